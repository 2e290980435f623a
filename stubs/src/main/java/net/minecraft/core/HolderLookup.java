// Stand-in for Minecraft's HolderLookup: only the members dratavia calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    /** Gives the registries by key; the level's RegistryAccess is one. */
    interface Provider {
        <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key);
    }
}
