// Stand-in for Minecraft's PlayerModel: only the members dratavia calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve, rightSleeve, jacket;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        leftSleeve = root.getChild("left_sleeve");
        rightSleeve = root.getChild("right_sleeve");
        jacket = root.getChild("jacket");
    }

    /** Slim arms are a pixel narrower, so the hand sits half a pixel further in. */
    @Override
    public void translateToHand(HumanoidArm arm, PoseStack pose) {
        ModelPart part = getArm(arm);
        float shift = slim ? 0.5f * (arm == HumanoidArm.RIGHT ? 1 : -1) : 0;
        part.x += shift;
        part.translateAndRotate(pose);
        part.x -= shift;
    }
}
