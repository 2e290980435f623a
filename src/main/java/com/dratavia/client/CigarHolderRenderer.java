/*
 * Block entity renderer that draws the stored item of a cigar holder centred in the block, lifted
 * to a height chosen by item type and turned to follow the block's FACING; empty holders draw
 * nothing.
 */
package com.dratavia.client;

import com.dratavia.CigarHolderBlock;
import com.dratavia.CigarHolderEntity;
import com.dratavia.CigaretteItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;

/** Draws the cigar or cigarette resting in the holder block. */
public class CigarHolderRenderer
        implements BlockEntityRenderer<CigarHolderEntity> {

    public CigarHolderRenderer(
            BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(CigarHolderEntity holder, float partialTick,
                       PoseStack pose, MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        if (holder.cigar.isEmpty())
            return;
        // Cigarettes sit at 0.14375 blocks, every other item at 0.15625, slightly higher.
        double y = holder.cigar.getItem() instanceof CigaretteItem ? .14375 : .15625;
        pose.pushPose();
        pose.translate(0.5, y, 0.5);
        // Rotates by 180° minus the facing's yaw: a facing with yaw 0 gives 180°, one with yaw 180
        // gives 0°.
        pose.mulPose(Axis.YP.rotationDegrees(180f -
            holder.getBlockState().getValue(CigarHolderBlock.FACING).toYRot()));
        // NONE display context draws the raw model with no display transform, so placement comes
        // only from the pose set above.
        Minecraft.getInstance().getItemRenderer().renderStatic(holder.cigar,
            ItemDisplayContext.NONE, packedLight, packedOverlay, pose,
            buffers, holder.getLevel(), 0);
        pose.popPose();
    }
}
