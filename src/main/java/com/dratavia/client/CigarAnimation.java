/*
 * Gives the cigar item its client-side behaviour: a held arm pose and a custom draw in the hand.
 * When the cigar is not in the mouth, getArmPose picks the HOLD pose and renderHand draws the
 * item. renderHand works out two anchors, one at the player's hand and one at the mouth. It then
 * places the cigar between them by the lift value from CigarEffects. While CigarItem reports the
 * cigar as in the mouth, neither the pose nor this hand draw is used.
 */
package com.dratavia.client;

import com.dratavia.CigarItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client extensions for the cigar: held with the HOLD arm pose, except while
 *  the cigar sits in the mouth. */
public final class CigarAnimation implements IClientItemExtensions {
    public static final CigarAnimation INSTANCE = new CigarAnimation();

    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        // Returning null gives no custom pose, so the arm isn't forced into HOLD while the cigar
        // is in the mouth.
        return CigarItem.inMouth(stack) ? null : ArmPoses.HOLD.getValue();
    }

    /**
     * Draws the held cigar, blended between its place in the hand and the
     * mouth by the current lift.
     */
    public static void renderHand(
            PlayerModel<AbstractClientPlayer> model,
            LivingEntity entity,
            ItemStack stack,
            HumanoidArm arm,
            PoseStack pose,
            MultiBufferSource buffers,
            int light)
    {
        if (CigarItem.inMouth(stack)) return;
        // Mirrors the sideways offsets so a cigar in the left hand sits symmetrically to one in
        // the right.
        float sign = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // Both anchors start from fresh identity stacks, so their translations and rotations are
        // in model space and can be blended. They are applied to the caller's pose only
        // afterwards.
        PoseStack hand = new PoseStack();
        model.translateToHand(arm, hand);
        hand.translate(sign / 16.0F, 0.65625D, -0.09375D);
        hand.mulPose(Axis.XP.rotationDegrees(18.0F));
        PoseStack mouth = new PoseStack();
        model.head.translateAndRotate(mouth);
        mouth.translate(sign * 0.055D, -0.125D, -0.469375D);
        CigarMouthLayer.upright(hand, stack);
        CigarMouthLayer.upright(mouth, stack);
        // Lift 0 keeps the hand placement, 1 gives the mouth placement, and 0.5 puts the cigar
        // halfway, with position blended linearly and rotation by slerp.
        float lift = CigarEffects.lift(
                entity.getId(),
                arm,
                Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
        Vector3f position = hand.last().pose().getTranslation(new Vector3f())
                .lerp(mouth.last().pose().getTranslation(new Vector3f()), lift);
        Quaternionf rotation = hand.last().pose().getUnnormalizedRotation(new Quaternionf())
                .slerp(mouth.last().pose().getUnnormalizedRotation(new Quaternionf()), lift);
        // Pushed and popped around the draw so the blended transform does not leak into the
        // caller's later rendering.
        pose.pushPose();
        pose.translate(position.x, position.y, position.z);
        pose.mulPose(rotation);
        // The tip is recorded with the final transform before drawing, so it matches where the
        // cigar appears.
        CigarEffects.captureRenderedTip(entity, stack, pose, false);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                stack,
                ItemDisplayContext.NONE,
                light,
                OverlayTexture.NO_OVERLAY,
                pose,
                buffers,
                entity.level(),
                0);
        pose.popPose();
    }
}
