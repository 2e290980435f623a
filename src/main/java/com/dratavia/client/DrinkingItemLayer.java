/*
 * Draws the item held in a player's hand in third person. Cigars go to CigarAnimation.renderHand.
 * A drinkable item that is being used, drawn in the arm that is using it, moves along an eased
 * path from a pose fixed to the hand to a pose fixed to the mouth. Every other case falls back to
 * the inherited item-in-hand rendering. Both poses are built in fresh PoseStacks from the parent
 * model's arm and head transforms. Their translations are lerped and their rotations slerped, and
 * the result is applied on top of the incoming pose stack.
 */
package com.dratavia.client;

import com.dratavia.CigarItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Third-person pose for drinkable items while they are used; cigars are handed to CigarAnimation. */
public final class DrinkingItemLayer extends PlayerItemInHandLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public DrinkingItemLayer(PlayerRenderer renderer) {
        super(renderer, Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer());
    }

    @Override
    protected void renderArmWithItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm, PoseStack poseStack,
                                     MultiBufferSource buffer, int light) {
        if (stack.getItem() instanceof CigarItem) {
            CigarAnimation.renderHand(getParentModel(), entity, stack, arm, poseStack, buffer, light);
            return;
        }
        // The arm doing the using is the main arm when the main hand is used, and the other arm
        // when the off hand is used. For example, a left-handed player drinking from the off hand
        // gives RIGHT.
        HumanoidArm use = entity.getUsedItemHand() == InteractionHand.MAIN_HAND ? entity.getMainArm() : entity.getMainArm().getOpposite();
        // The last check compares the used stack's item with this stack's item. Without it, a
        // drinkable item could take the drinking pose while a different item is the one being
        // used.
        if (!DrinkPose.drinkable(stack) || !entity.isUsingItem() || arm != use || entity.getUseItem().getItem() != stack.getItem()) {
            super.renderArmWithItem(entity, stack, context, arm, poseStack, buffer, light);
            return;
        }
        boolean left = arm == HumanoidArm.LEFT;
        float side = left ? -1.0F : 1.0F;
        DrinkPose pose = DrinkPose.of(stack);
        // These stacks start from identity, so they hold only model-relative transforms. They are
        // blended below and then composed onto poseStack, which already carries the entity
        // transform.
        PoseStack hand = new PoseStack();
        getParentModel().translateToHand(arm, hand);
        hand.mulPose(Axis.XP.rotationDegrees(-90.0F));
        hand.mulPose(Axis.YP.rotationDegrees(180.0F));
        // The sign of side mirrors the sideways offset for the left arm, one pixel outward on
        // either side.
        hand.translate(side / 16.0F, 0.1875F, -0.5625F);
        // The same side sign mirrors this tilt around Z for the left arm.
        hand.mulPose(Axis.ZP.rotationDegrees(-15.0F * side));
        PoseStack mouth = new PoseStack();
        getParentModel().head.translateAndRotate(mouth);
        // This offset moves from the head pivot toward the mouth. Lip offsets are in pixels, so
        // they are scaled by 0.6 to match the item scale used below and divided by 16 to get block
        // units.
        mouth.translate(0.0F, -0.125F, -0.253125F);
        mouth.mulPose(Axis.XP.rotationDegrees(pose.thirdTilt()));
        mouth.translate(0.0F, -pose.lipY() * 0.6F / 16.0F, pose.lipZ() * 0.6F / 16.0F);
        Matrix4f h = hand.last().pose();
        Matrix4f m = mouth.last().pose();
        // Use time in ticks, plus the partial tick, is spread over 7 ticks and clamped at 1. At
        // 3.5 ticks raw is 0.5.
        float raw = Math.min(1.0F, (entity.getTicksUsingItem() + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true)) / 7.0F);
        // Smoothstep easing: raw 0.25 gives 0.15625 and raw 0.5 gives 0.5, so the motion starts
        // and ends slowly.
        float progress = raw * raw * (3.0F - 2.0F * raw);
        Vector3f pos = h.getTranslation(new Vector3f()).lerp(m.getTranslation(new Vector3f()), progress);
        // Rotations are slerped, not lerped component by component, so the blended orientation
        // stays a proper rotation along the way.
        Quaternionf rot = h.getUnnormalizedRotation(new Quaternionf()).slerp(m.getUnnormalizedRotation(new Quaternionf()), progress);
        poseStack.pushPose();
        poseStack.translate(pos.x, pos.y, pos.z);
        poseStack.mulPose(rot);
        poseStack.scale(0.6F, 0.6F, 0.6F);
        // The item is drawn with display context NONE, so only the blended transform and the 0.6
        // scale place it. The left flag still follows the arm.
        Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer().renderItem(entity, stack, ItemDisplayContext.NONE, left, poseStack, buffer, light);
        poseStack.popPose();
    }
}
