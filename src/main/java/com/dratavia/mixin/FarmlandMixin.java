/*
 * Cancels the target's method_9554 at its head whenever the block directly above the farmland is a
 * TrellisBlock, so the farmland block itself is left unchanged. The fall is still passed to the
 * entity through method_5747, with a multiplier of 1.0 and the source from
 * method_48963().method_48827().
 */
package com.dratavia.mixin;

import com.dratavia.TrellisBlock;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2344;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2344.class)
public class FarmlandMixin {
    @Inject(method = "method_9554", at = @At("HEAD"), cancellable = true)
    private void protect(class_1937 world, class_2680 state, class_2338 pos, class_1297 entity, float distance, CallbackInfo ci) {
        // Farmland under a trellis is not trampled; the entity still takes fall damage
        if (world.method_8320(pos.method_10084()).method_26204() instanceof TrellisBlock) {
            entity.method_5747(distance, 1.0F, world.method_48963().method_48827());
            ci.cancel();
        }
    }
}
