package com.dratavia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/** Extra arm poses added through NeoForge enum extension. */
public final class ArmPoses {
    /** Arm raised toward the mouth while drinking. */
    public static final EnumProxy<HumanoidModel.ArmPose> SIP = new EnumProxy<>(
            HumanoidModel.ArmPose.class, false,
            (IArmPoseTransformer) (model, entity, arm) -> {
                // side mirrors the yaw for the left arm.
                ModelPart part = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
                float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
                // ease the arm up over the first 7 ticks of use
                float lift = Math.min(1f,
                        entity.getTicksUsingItem() / 7f);
                // lift reaches 1 at tick 7 of use. The arm follows half of the head's rotation.
                part.xRot = (-1.65f + model.head.xRot * 0.5f) * lift;
                part.yRot = (-0.6f * side + model.head.yRot * 0.5f) * lift;
                // Clears any roll the model carried from another pose.
                part.zRot = 0;
            });

    /** Arm held up in front, blended by CigarEffects.lift. */
    public static final EnumProxy<HumanoidModel.ArmPose> HOLD = new EnumProxy<>(
            HumanoidModel.ArmPose.class, false,
            (IArmPoseTransformer) (model, entity, arm) -> {
                ModelPart part = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
                float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
                // blends between the resting pose and the raised pose
                float lift = CigarEffects.lift(entity.getId(), arm,
                        Minecraft.getInstance().getTimer()
                                .getGameTimeDeltaPartialTick(true));
                // At lift 0, xRot is -0.30. At lift 1 it is -1.95 plus 0.6 of the head pitch.
                part.xRot = -0.30f + (-1.95f + model.head.xRot * 0.6f + 0.30f) * lift;
                part.yRot = side * (-0.08f - 0.82f * lift) + model.head.yRot * 0.6f * lift;
                // At full lift the roll reaches 0.
                part.zRot = side * (-0.08f + 0.08f * lift);
            });
}
