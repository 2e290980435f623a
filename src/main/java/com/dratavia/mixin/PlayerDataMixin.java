/*
 * Gives every class_1657 an NBT compound and an optional forced pose, exposed through the
 * PlayerData interface. The compound is written under DrataviaData when method_5652 runs and
 * replaced by the stored one in method_5749. The forced pose is not saved here, and while it is
 * non-null it short-circuits method_7318.
 */
package com.dratavia.mixin;

import com.dratavia.PlayerData;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerDataMixin implements PlayerData {
    @Unique private class_2487 dratavia$data = new class_2487();
    @Unique private class_4050 dratavia$pose;

    @Override
    public class_2487 dratavia$data() {
        return dratavia$data;
    }

    @Override
    public void dratavia$force(class_4050 pose) {
        // Passing null clears the override, so method_7318 runs its own pose logic again.
        dratavia$pose = pose;
    }

    @Inject(method = "method_5652", at = @At("TAIL"))
    private void save(class_2487 tag, CallbackInfo ci) {
        tag.method_10566("DrataviaData", dratavia$data);
    }

    @Inject(method = "method_5749", at = @At("TAIL"))
    private void load(class_2487 tag, CallbackInfo ci) {
        // Assigns a new compound instead of merging into the old one, so a reference taken from
        // dratavia$data before loading no longer sees the loaded values.
        dratavia$data = tag.method_10562("DrataviaData");
    }

    @Inject(method = "method_7318", at = @At("HEAD"), cancellable = true)
    private void pose(CallbackInfo ci) {
        // A forced pose replaces the vanilla pose update
        if (dratavia$pose != null) {
            ((class_1657) (Object) this).method_18380(dratavia$pose);
            ci.cancel();
        }
    }
}
