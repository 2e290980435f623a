/*
 * After the target's method_3129 fills in its input, the local player and this object, cast to
 * class_744, are handed to AlcoholClient.input. The call is skipped while field_1724 is null.
 */
package com.dratavia.mixin;

import com.dratavia.client.AlcoholClient;

import net.minecraft.class_310;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_743.class)
public class KeyboardInputMixin {
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void block(boolean slow, float multiplier, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) AlcoholClient.input(mc.field_1724, (class_744) (Object) this);
    }
}
