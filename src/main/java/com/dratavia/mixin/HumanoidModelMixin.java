/*
 * Reposes the arms after the model's method_17087 finishes by checking each hand of the entity in
 * turn. A cigar that is not in the mouth gets the hold pose. A wine item gets the sip pose only
 * while the entity is using an item with that same hand. Running at TAIL lets these poses replace
 * the ones the original method set.
 */
package com.dratavia.mixin;

import com.dratavia.CigarItem;
import com.dratavia.WineItem;
import com.dratavia.client.ArmPoses;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_572;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public class HumanoidModelMixin {
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void pose(class_1309 entity, float swing, float swingAmount, float age, float yaw, float pitch, CallbackInfo ci) {
        class_572<?> model = (class_572<?>) (Object) this;
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = entity.method_5998(hand);
            // field_5808 takes the arm from method_6068, and the other hand takes the opposite arm
            // via method_5928, so each hand poses its own side.
            class_1306 arm = hand == class_1268.field_5808 ? entity.method_6068() : entity.method_6068().method_5928();
            if (stack.method_7909() instanceof CigarItem && !CigarItem.inMouth(stack)) {
                ArmPoses.hold(model, entity, arm);
            } else if (stack.method_7909() instanceof WineItem && entity.method_6115() && entity.method_6058() == hand) {
                ArmPoses.sip(model, entity, arm);
            }
        }
    }
}
