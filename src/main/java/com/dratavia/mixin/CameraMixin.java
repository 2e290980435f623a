/*
 * Adds extra tilt after the target's method_19321 finishes: a fresh CameraAngles for the current
 * partial tick goes to AlcoholClient.camera, and field_21518 is then rotated by its pitch and
 * roll. Injecting at TAIL makes this rotation build on the orientation the original method already
 * set.
 */
package com.dratavia.mixin;

import com.dratavia.client.AlcoholClient;
import com.dratavia.client.CameraAngles;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public class CameraMixin {
    @Shadow @Final private Quaternionf field_21518;

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void angles(class_1922 world, class_1297 entity, boolean detached, boolean reverse, float partial, CallbackInfo ci) {
        CameraAngles angles = new CameraAngles(partial);
        // Runs before the angles are read, so a pitch of 10 becomes rotateX of about -0.175
        // radians.
        AlcoholClient.camera(angles);
        // Apply the extra pitch and roll on top of the vanilla camera rotation
        field_21518.rotateX((float) Math.toRadians(-angles.getPitch()))
            .rotateZ((float) Math.toRadians(angles.getRoll()));
    }
}
