/*
 * Lets the cigar and drink first-person renderers take over the target's method_3228. One
 * HandRenderContext carries the hand, stack, pose stack, buffers, light and partial tick to each
 * renderer. A renderer sets cancelled to claim the hand, and the original method is then cancelled
 * at its head.
 */
package com.dratavia.mixin;

import com.dratavia.client.FirstPersonCigar;
import com.dratavia.client.FirstPersonDrink;
import com.dratavia.client.HandRenderContext;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public class ItemInHandMixin {
    @Inject(method = "method_3228", at = @At("HEAD"), cancellable = true)
    private void render(class_742 player, float partial, float pitch, class_1268 hand, float swing, class_1799 stack, float equip, class_4587 pose, class_4597 buffers, int light, CallbackInfo ci) {
        HandRenderContext context = new HandRenderContext(hand, stack, pose, buffers, light, partial);
        // Custom first-person renderers take over the vanilla hand rendering when they draw
        FirstPersonCigar.render(context);
        // The drink renderer is tried only when the cigar renderer did not claim the hand, so the
        // cigar takes priority and at most one of them draws.
        if (!context.cancelled) FirstPersonDrink.render(context);
        if (context.cancelled) ci.cancel();
    }
}
