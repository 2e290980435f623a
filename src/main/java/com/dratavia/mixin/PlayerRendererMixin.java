/*
 * Extends class_1007 with drinking, drunk-face and cigar visuals. The constructor injection swaps
 * the class_5697 layer for DrinkingItemLayer and appends face and cigar layers. method_4218 hides
 * two model parts when DrunkSkinEvents.showFace holds. method_4215 is wrapped so
 * AlcoholClient.playerRender can transform the pose stack for one player only. The constructor
 * written here only satisfies the superclass and is not run by Mixin.
 */
package com.dratavia.mixin;

import com.dratavia.client.AlcoholClient;
import com.dratavia.client.CigarMouthLayer;
import com.dratavia.client.DrinkingItemLayer;
import com.dratavia.client.DrunkFaceLayer;
import com.dratavia.client.DrunkSkinEvents;
import com.dratavia.client.PlayerRenderContext;

import net.minecraft.class_1007;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_5697;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerRendererMixin extends class_922<class_742, class_591<class_742>> {
    protected PlayerRendererMixin(class_5617.class_5618 ctx, class_591<class_742> model, float radius) {
        super(ctx, model, radius);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void layers(class_5617.class_5618 ctx, boolean slim, CallbackInfo ci) {
        class_1007 self = (class_1007) (Object) this;
        // Replace the vanilla held item layer with the drinking-aware one
        this.field_4738.removeIf(layer -> ((Object) layer).getClass() == class_5697.class);
        // New layers go to the end of the list, so these three draw after the layers already
        // present.
        this.field_4738.add(new DrinkingItemLayer(self));
        this.field_4738.add(new DrunkFaceLayer((class_3883) self));
        this.field_4738.add(new CigarMouthLayer((class_3883) self));
    }

    @Inject(method = "method_4218", at = @At("TAIL"))
    private void skin(class_742 player, CallbackInfo ci) {
        if (DrunkSkinEvents.showFace(player) && !player.method_7325()) {
            // Set at TAIL so these flags take effect after the original method's own assignments;
            // both parts stay visible when method_7325 is true, even if showFace holds.
            this.field_4737.field_3398.field_3665 = false;
            this.field_4737.field_3394.field_3665 = false;
        }
    }

    // Pushed here and popped in after, so transforms applied by playerRender stay local to this player
    @Inject(method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"))
    private void before(class_742 player, float yaw, float partial, class_4587 pose, class_4597 buffers, int light, CallbackInfo ci) {
        pose.method_22903();
        AlcoholClient.playerRender(new PlayerRenderContext(player, (class_1007) (Object) this, pose, partial));
    }

    @Inject(method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("RETURN"))
    private void after(class_742 player, float yaw, float partial, class_4587 pose, class_4597 buffers, int light, CallbackInfo ci) {
        // RETURN matches each normal return of the method, so the push made in before is balanced
        // on every such exit.
        pose.method_22909();
    }
}
