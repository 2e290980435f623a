// Stand-in for Minecraft's ClampedItemPropertyFunction: a value an item model's overrides read.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
    float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity holder, int seed);

    /** The value, held to 0..1. */
    default float call(ItemStack stack, ClientLevel level, LivingEntity holder, int seed) {
        return Math.max(0, Math.min(1, unclampedCall(stack, level, holder, seed)));
    }
}
