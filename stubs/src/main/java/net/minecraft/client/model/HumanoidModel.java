// Stand-in for Minecraft's HumanoidModel: only the members dratavia calls. Poses the head from the
// look angles and the arms from their arm poses, NeoForge's added poses through their transformers.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/**
 * Poses only the head, hat and arms. It ignores ageInTicks, crouching and attackTime, while
 * Minecraft's model also bobs the arms, bends for crouching, swings an arm on attack and poses the
 * legs.
 */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel {
    public final ModelPart head, hat, body, rightArm, leftArm;
    public ArmPose leftArmPose = ArmPose.EMPTY, rightArmPose = ArmPose.EMPTY;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
        body.yRot = 0;
        rightArm.x = -5;
        leftArm.x = 5;
        rightArm.y = leftArm.y = 2;
        float swing = (float) Math.cos(limbSwing * 0.6662f) * limbSwingAmount;
        rightArm.xRot = -swing;
        leftArm.xRot = swing;
        rightArm.yRot = leftArm.yRot = rightArm.zRot = leftArm.zRot = 0;
        pose(rightArmPose, rightArm, entity, HumanoidArm.RIGHT);
        pose(leftArmPose, leftArm, entity, HumanoidArm.LEFT);
        hat.copyFrom(head);
    }

    private void pose(ArmPose pose, ModelPart arm, T entity, HumanoidArm side) {
        if (pose == ArmPose.ITEM) arm.xRot = arm.xRot * 0.5f - (float) Math.PI / 10f;
        else pose.applyTransform(this, entity, side);
    }

    protected ModelPart getArm(HumanoidArm arm) { return arm == HumanoidArm.LEFT ? leftArm : rightArm; }

    @Override
    public void translateToHand(HumanoidArm arm, PoseStack pose) { getArm(arm).translateAndRotate(pose); }

    public enum ArmPose {
        /**
         * Only two of Minecraft's arm poses exist here, so poses such as BLOCK and BOW_AND_ARROW
         * are missing.
         */
        EMPTY(false), ITEM(false);

        private final IArmPoseTransformer transformer;

        ArmPose(boolean twoHanded) { this(twoHanded, null); }

        /** NeoForge's added poses: the transformer poses the arm. */
        ArmPose(boolean twoHanded, IArmPoseTransformer transformer) { this.transformer = transformer; }

        public void applyTransform(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
            if (transformer != null) transformer.applyTransform(model, entity, arm);
        }
    }
}
