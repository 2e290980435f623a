/*
 * Renders up to eight stored items inside the humidor block, in two rows of four, turned to match
 * the block's `FACING` property. It reads the items from the block entity's `smokes` list and
 * expects that list to hold at least eight entries.
 */
package com.dratavia.client;

import com.dratavia.HumidorBlock;
import com.dratavia.HumidorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class HumidorRenderer implements BlockEntityRenderer<HumidorEntity> {
    public HumidorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(HumidorEntity humidor, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        pose.pushPose();
        // Moves the origin to the block's centre on the floor so the rotation below turns around
        // the block's middle.
        pose.translate(0.5D, 0.0D, 0.5D);
        Direction facing = humidor.getBlockState().getValue(HumidorBlock.FACING);
        pose.mulPose(Axis.YP.rotationDegrees(180F - facing.toYRot()));

        for (int slot = 0; slot < 8; slot++) {
            ItemStack stack = humidor.smokes.get(slot);
            if (stack.isEmpty()) continue;
            int row = slot / 4;
            int position = slot % 4;
            pose.pushPose();
            // Heights are 1.6 and 2.9 pixels for rows 0 and 1. The four positions sit at -2.1,
            // -0.7, 0.7 and 2.1 pixels along Z, and row 1 is shifted a further 0.4 pixel.
            pose.translate(0.0D, (1.6D + row * 1.3D) / 16.0D,
                    (position - 1.5D) * 1.4D / 16.0D + row * 0.4D / 16.0D);
            pose.mulPose(Axis.YP.rotationDegrees(90F));
            // The slot index is passed as the seed so each item renders the same way from frame to
            // frame.
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE,
                    light, overlay, pose, buffers, humidor.getLevel(), slot);
            pose.popPose();
        }
        pose.popPose();
    }
}
