/*
 * Draws the glasses stored on a glass shelf block. There are nine slots in three tiers of three
 * columns, with up to two copies shown per slot. Each item is placed relative to the block's
 * facing and the right-hand direction the block reports, turned toward the front, and scaled to
 * 0.4.
 */
package com.dratavia.client;

import com.dratavia.GlassShelfBlock;
import com.dratavia.GlassShelfEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class GlassShelfRenderer implements BlockEntityRenderer<GlassShelfEntity> {
    /**
     * Base heights of the three tiers in block units: 1, 6 and 11 pixels.
     */
    private static final float[] TIER = {1f / 16f, 6f / 16f, 11f / 16f};

    public GlassShelfRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(GlassShelfEntity shelf, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        BlockState state = shelf.getBlockState();
        Direction front = state.getValue(GlassShelfBlock.FACING);
        Direction right = GlassShelfBlock.right(state);
        float scale = 0.4f;
        for (int slot = 0; slot < 9; slot++) {
            ItemStack glass = shelf.glasses.get(slot);
            if (glass.isEmpty()) continue;
            // Slots fill column by column within a tier, then tier by tier. For example, slot 7 is
            // in tier 2, column 1, which is the middle of the top shelf.
            int tier = slot / 3;
            int column = slot % 3;
            // Stacks of two or more show two copies. Larger counts are not drawn any differently.
            int count = Math.min(2, glass.getCount());
            for (int i = 0; i < count; i++) {
                // Columns sit at -1/3, 0 and +1/3 along the right direction. When two copies show,
                // they split 0.07 to either side of that point.
                float along = (column - 1) / 3f + (count == 2 ? (i == 0 ? -0.07f : 0.07f) : 0f);
                // A negative step along the facing direction pushes items 0.22 blocks toward the
                // back of the shelf.
                float depth = -0.22f;
                pose.pushPose();
                pose.translate(
                        0.5 + right.getStepX() * along + front.getStepX() * depth,
                        TIER[tier] + scale * 0.5f - scale * 2f / 16f,
                        0.5 + right.getStepZ() * along + front.getStepZ() * depth);
                // Turns each item to face the block's front direction.
                pose.mulPose(Axis.YP.rotationDegrees(180f - front.toYRot()));
                pose.scale(scale, scale, scale);
                // The slot index is passed as the seed, so items whose rendering depends on the
                // seed stay steady from frame to frame.
                Minecraft.getInstance().getItemRenderer().renderStatic(glass, ItemDisplayContext.NONE,
                        light, overlay, pose, buffers, shelf.getLevel(), slot);
                pose.popPose();
            }
        }
    }
}
