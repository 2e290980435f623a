/*
 * Replaces first-person cigar rendering. A cigar held in the mouth is drawn at a fixed spot in
 * front of the camera, once per frame during the main-hand event. A cigar held in a hand cancels
 * the vanilla hand rendering. That hand's arm and the cigar are then drawn along a path driven by
 * CigarEffects.lift. Before each draw, CigarEffects.captureFirstPersonTip receives the current
 * pose so it can track the tip.
 */
package com.dratavia.client;

import com.dratavia.CigarItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "dratavia", value = Dist.CLIENT)
public final class FirstPersonCigar {
    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ItemStack stack = event.getItemStack();
        if (player == null) return;
        ItemStack mouth = CigarMouthLayer.mouth(player.getId());
        // RenderHandEvent fires once per hand, so limiting this to the main hand keeps the mouth
        // cigar from being drawn twice.
        if (!mouth.isEmpty() && event.getHand() == InteractionHand.MAIN_HAND) {
            // Draw the cigar held in the mouth at a fixed spot in front of the camera.
            PoseStack head = event.getPoseStack();
            head.pushPose();
            head.translate(0.055, -0.18, -0.78);
            head.scale(0.7F, 0.7F, 0.7F);
            CigarEffects.captureFirstPersonTip(player, mouth, head, true);
            minecraft.getItemRenderer().renderStatic(mouth, ItemDisplayContext.NONE, event.getPackedLight(), OverlayTexture.NO_OVERLAY, head, event.getMultiBufferSource(), minecraft.level, 0);
            head.popPose();
        }
        if (!(stack.getItem() instanceof CigarItem)) return;
        // Vanilla rendering is cancelled even for a cigar flagged as in the mouth. That hand then
        // shows nothing, because the mouth copy is drawn above.
        event.setCanceled(true);
        if (CigarItem.inMouth(stack)) return;
        // Whether the rendered hand is the player's right hand.
        boolean right = (event.getHand() == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        float side = right ? 1F : -1F;
        float progress = CigarEffects.lift(player.getId(), right ? HumanoidArm.RIGHT : HumanoidArm.LEFT, event.getPartialTick());
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // At progress 0 the cigar sits at (0.32 * side, -0.18, -0.85), turned by -25 * side
        // degrees around Y and -12 degrees around X. At progress 1 it moves to (0.05 * side,
        // -0.14, -0.78) with no rotation.
        pose.translate(side * (0.32 - 0.27 * progress), -0.18 + 0.04 * progress, -0.85 + 0.07 * progress);
        pose.scale(0.7F, 0.7F, 0.7F);
        pose.mulPose(Axis.YP.rotationDegrees(side * (-25F + 25F * progress)));
        pose.mulPose(Axis.XP.rotationDegrees(-12F + 12F * progress));
        // An invisible player gets no arm drawn, but the cigar is still drawn.
        if (!player.isInvisible()) {
            pose.pushPose();
            Quaternionf rotation = new Quaternionf().rotationXYZ(-0.5F, 0F, side * 0.4F);
            // The wrist point on the arm model is rotated and then subtracted from the offset.
            // This makes the unrotated wrist point land at (-side * 0.02, -0.11, 0.1) in the
            // cigar's frame after the rotation is applied.
            Vector3f wrist = new Vector3f(-side * 6F / 16F, 0.71875F, 0F).rotate(rotation);
            pose.translate(-side * 0.02 - wrist.x, -0.11 - wrist.y, 0.1 - wrist.z);
            pose.mulPose(rotation);
            // The cast assumes the local player's renderer is a PlayerRenderer. renderRightHand
            // and renderLeftHand draw only the arm with the player's skin.
            PlayerRenderer skin = (PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(player);
            if (right) skin.renderRightHand(pose, event.getMultiBufferSource(), event.getPackedLight(), player);
            else skin.renderLeftHand(pose, event.getMultiBufferSource(), event.getPackedLight(), player);
            pose.popPose();
        }
        CigarEffects.captureFirstPersonTip(player, stack, pose, false);
        minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE, event.getPackedLight(), OverlayTexture.NO_OVERLAY, pose, event.getMultiBufferSource(), minecraft.level, 0);
        pose.popPose();
    }
}
