/*
 * Draws up to nine bottles from rack.bottles on a 3x3 grid of shelf positions, skipping empty
 * slots. The whole grid is rotated to match the block's FACING. Each bottle is drawn at half size
 * and tipped back.
 */
package com.dratavia.client;

import com.dratavia.RackBlock;
import com.dratavia.RackEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;

/** Draws the bottles standing on the shelf. */
public class RackRenderer implements BlockEntityRenderer<RackEntity> {
    public RackRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(RackEntity rack, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Replaces the packed light passed in with the light of the block on the FACING side, so
        // the bottles take the brightness of the space in front of the rack.
        light = LevelRenderer.getLightColor(rack.getLevel(),
                rack.getBlockPos().relative(rack.getBlockState().getValue(RackBlock.FACING)));
        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // Rotates about the block centre, set up by the translate before it. The 180 added to the
        // facing angle turns the shelf face toward FACING.
        pose.mulPose(Axis.YP.rotationDegrees(-rack.getBlockState().getValue(RackBlock.FACING).toYRot() + 180));
        for (int i = 0; i < 9; i++) {
            if (rack.bottles.get(i).isEmpty()) continue;
            // The index maps row by row. For example, i = 5 gives col 2 and row 1, which the
            // translate turns into x = 4.6/16 ≈ 0.29 and y = 8/16 = 0.5.
            int col = i % 3, row = i / 3;
            pose.pushPose();
            pose.translate((col - 1) * 4.6 / 16.0, (3.5 + row * 4.5) / 16.0, -0.2);
            pose.mulPose(Axis.XP.rotationDegrees(-70));
            pose.scale(0.5f, 0.5f, 0.5f);
            // Passes the slot index as the render seed, so each slot's model gets its own stable
            // seed.
            Minecraft.getInstance().getItemRenderer().renderStatic(rack.bottles.get(i),
                    ItemDisplayContext.NONE, light, overlay, pose, buffers, rack.getLevel(), i);
            pose.popPose();
        }
        pose.popPose();
    }
}
