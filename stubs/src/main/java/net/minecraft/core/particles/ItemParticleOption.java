// Stand-in for Minecraft's ItemParticleOption: only the members dratavia calls.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/** Bits of an item; holds its own copy of the stack. */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack item;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) {
        this.type = type;
        this.item = item.copy();
    }

    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }
}
