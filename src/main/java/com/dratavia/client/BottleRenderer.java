/*
 * Renders the item stored in a placed-bottle block entity, centred on its block and turned to
 * match the block's FACING property. An empty glass bottle is drawn as two crossed copies in the
 * FIXED display context. Any other item is drawn once at three-quarter scale, and lager varieties,
 * pale_ale, wheat_beer and the beer mug item are set lower as mugs.
 */
package com.dratavia.client;

import com.dratavia.BottleEntity;
import com.dratavia.Dratavia;
import com.dratavia.PlacedBottleBlock;
import com.dratavia.WineData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.Items;

public class BottleRenderer implements BlockEntityRenderer<BottleEntity> {
    public BottleRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(BottleEntity bottle, float partial, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        String variety = WineData.variety(bottle.bottle);
        // Any variety containing "lager" counts as a mug, as do the two exact variety names and
        // the mug item.
        boolean mug = variety.contains("lager") || variety.equals("pale_ale")
                || variety.equals("wheat_beer") || bottle.bottle.is(Dratavia.BEER_MUG.get());
        // Negated because the facing's Y rotation and the pose rotation turn in opposite senses.
        float yaw = -bottle.getBlockState().getValue(PlacedBottleBlock.FACING).toYRot();
        if (bottle.bottle.is(Items.GLASS_BOTTLE)) {
            // Empty bottles are drawn as two crossed copies.
            for (int i = 0; i < 2; i++) {
                pose.pushPose();
                pose.translate(0.5, 0.30, 0.5);
                // Rotations of 45 and 135 degrees cross the two copies at right angles.
                pose.mulPose(Axis.YP.rotationDegrees(yaw + 45 + i * 90));
                pose.scale(0.60F, 0.60F, 0.60F);
                Minecraft.getInstance().getItemRenderer().renderStatic(bottle.bottle,
                        ItemDisplayContext.FIXED, light, overlay, pose, buffer, bottle.getLevel(), 0);
                pose.popPose();
            }
            return;
        }
        pose.pushPose();
        // Mugs sit lower than bottles.
        pose.translate(0.5, mug ? 0.28125 : 0.375, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(yaw)); // match the block's facing
        pose.scale(0.75F, 0.75F, 0.75F);
        Minecraft.getInstance().getItemRenderer().renderStatic(bottle.bottle,
                ItemDisplayContext.NONE, light, overlay, pose, buffer, bottle.getLevel(), 0);
        pose.popPose();
    }
}
