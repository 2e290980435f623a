/*
 * Renders the drinks of an open cooler. It builds the current spot layout and the layout from
 * before the last change, both with CoolerEntity.layout. Over SLIDE_TICKS it eases each drink from
 * its old spot to its new one: drinks that had a spot hop across in an arc, and new ones fall in
 * from above. All positions are in pixels, sixteenths of a block, inside a frame turned to the
 * block's facing.
 */
package com.dratavia.client;

import com.dratavia.CocktailItem;
import com.dratavia.CoolerBlock;
import com.dratavia.CoolerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws the drinks in an open cooler in their layout, animating changes to it. */
public class CoolerRenderer implements BlockEntityRenderer<CoolerEntity> {
    /**
     * SLIDE_TICKS is measured in game ticks. ICE_TOP and SINK are in pixels, so a drink rests at 4
     * - 2.5 = 1.5 pixels above the block's floor before any lift.
     */
    private static final float SLIDE_TICKS = 10f;
    private static final float ICE_TOP = 4f;

    private static final float SINK = 2.5f;   // pushed into the ice

    public CoolerRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(CoolerEntity cooler, float pt, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // A level is required because it supplies the game time for the slide and is passed to the
        // item renderer.
        if (cooler.drinks.isEmpty()
                || !cooler.getBlockState().getValue(CoolerBlock.OPEN)
                || cooler.getLevel() == null) return;

        int count = cooler.drinks.size();
        // Spot i belongs to drink i, so the current layout must hold at least count spots. Indices
        // beyond the old layout's size are drinks that were just added.
        List<CoolerEntity.Spot> now = CoolerEntity.layout(count, cooler.shuffle);
        List<CoolerEntity.Spot> before = CoolerEntity.layout(cooler.previousCount,
                cooler.previousShuffle);
        // no recorded change: draw the layout as it stands
        boolean arrived = cooler.changedAt == Long.MIN_VALUE;
        // For example, with the change at tick 100, game time 105 and partial tick 0.5, t = 5.5 /
        // 10 = 0.55. The clamp holds t at 1 once the slide is over.
        float t = arrived ? 1f : Mth.clamp((cooler.getLevel().getGameTime()
                - cooler.changedAt + pt) / SLIDE_TICKS, 0f, 1f);
        // Smoothstep easing, with zero speed at both ends: t = 0.55 gives 0.3025 × 1.9 ≈ 0.575.
        float eased = t * t * (3 - 2 * t);

        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // The rotation turns about the block's centre, so layout coordinates follow the cooler's
        // front. A FACING whose yRot is 0 is turned 180°.
        pose.mulPose(Axis.YP.rotationDegrees(180f
                - cooler.getBlockState().getValue(CoolerBlock.FACING).toYRot()));
        pose.translate(-0.5, 0, -0.5);

        for (int i = 0; i < count; i++) {
            ItemStack stack = cooler.drinks.get(i);
            CoolerEntity.Spot to = now.get(i);
            // A new drink starts at its own target spot with no lean, so only the drop moves it.
            CoolerEntity.Spot from = i < before.size() ? before.get(i)
                    : new CoolerEntity.Spot(to.x(), to.z(), to.yaw(), 0, 0);
            // new arrivals drop in from above; survivors hop over to new spots
            float drop = i < before.size() ? 0 : (1 - eased) * 6f;
            float hop = i < before.size() ? Mth.sin(eased * Mth.PI) * 1.5f : 0;

            float x = Mth.lerp(eased, from.x(), to.x());
            float z = Mth.lerp(eased, from.z(), to.z());
            // rotLerp turns the shorter way around, so a yaw change from 350° to 10° passes
            // through 0° and not 180°.
            float yaw = Mth.rotLerp(eased, from.yaw(), to.yaw());
            float lx = Mth.lerp(eased, from.leanX(), to.leanX());
            float lz = Mth.lerp(eased, from.leanZ(), to.leanZ());

            boolean mug = DrinkPose.mug(stack);
            boolean cocktail = stack.getItem() instanceof CocktailItem;
            float scale = cocktail ? 0.55f : mug ? 0.46f : 0.5f;
            float base = mug ? 2f : 0;

            pose.pushPose();
            pose.translate(x / 16f, (ICE_TOP - SINK + drop + hop) / 16f, z / 16f);
            pose.mulPose(Axis.YP.rotationDegrees(yaw));
            pose.mulPose(Axis.XP.rotationDegrees(lx));   // resting tilt, if any
            pose.mulPose(Axis.ZP.rotationDegrees(lz));
            // Lifts the model by half its scaled 16-pixel height, so its base rests on the spot.
            // Mugs lift 2 pixels less: (8 - 2) × 0.46 = 2.76 pixels.
            pose.translate(0f, (8 - base) * scale / 16f, 0f);
            pose.scale(scale, scale, scale);
            // The drink's index serves as the render seed, so each drink gets a stable seed of its
            // own.
            Minecraft.getInstance().getItemRenderer().renderStatic(stack,
                    ItemDisplayContext.NONE, light, overlay, pose, buffers,
                    cooler.getLevel(), i);
            pose.popPose();
        }
        pose.popPose();
    }
}
