/*
 * Takes over first-person rendering of a drinkable item while the local player uses it. Over 7
 * ticks, with smoothstep easing, the item moves from a low side position to a spot in front of the
 * view and tilts by the item's firstTilt. The endpoint is chosen so the item's lip lands at a
 * fixed point near the mouth.
 */
package com.dratavia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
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

/** Replaces the vanilla first-person pose of a drinkable item in use with a lift and tilt toward the mouth. */
@EventBusSubscriber(modid = "dratavia", value = Dist.CLIENT)
public final class FirstPersonDrink {
    @SubscribeEvent
    public static void render(RenderHandEvent e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ItemStack stack = e.getItemStack();
        if (player == null || !DrinkPose.drinkable(stack) || !player.isUsingItem()) return;
        // Only the hand doing the using is replaced. The other hand keeps vanilla rendering.
        if (player.getUsedItemHand() != e.getHand()) return;
        e.setCanceled(true);

        DrinkPose pose = DrinkPose.of(stack);
        boolean right = (e.getHand() == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        // Progress is ticks of use plus the partial tick, clamped over 7 ticks and eased with
        // smoothstep. At 3.5 ticks it is 0.5.
        float time = player.getTicksUsingItem() + e.getPartialTick();
        float raw = Math.min(1f, time / 7f);
        float progress = raw * raw * (3f - 2f * raw);
        Quaternionf middle = Axis.XP.rotationDegrees(pose.firstTilt());
        // The lip offset is scaled to item size (0.6 of a pixel in blocks) and rotated by the full
        // tilt. Subtracting it from (0, -0.12, -0.6) means that at progress 1 the tilted lip sits
        // exactly on that point.
        Vector3f lip = new Vector3f(0f, pose.lipY() * 0.6f / 16f, pose.lipZ() * 0.6f / 16f).rotate(middle);
        Vector3f relaxed = new Vector3f(0f, -0.12f, -0.6f).sub(lip);
        // The start position is mirrored for the left hand through the sign of x.
        Vector3f position = new Vector3f(right ? 0.48f : -0.48f, -0.52f, -0.72f).lerp(relaxed, progress);
        PoseStack stackPose = e.getPoseStack();
        stackPose.pushPose();
        stackPose.translate(position.x, position.y, position.z);
        // Slerping from identity turns in the tilt gradually: none at progress 0 and all of
        // firstTilt at progress 1.
        stackPose.mulPose(new Quaternionf().slerp(middle, progress));
        stackPose.scale(0.6f, 0.6f, 0.6f);
        mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE, e.getPackedLight(), OverlayTexture.NO_OVERLAY, stackPose, e.getMultiBufferSource(), mc.level, 0);
        stackPose.popPose();
    }
}
