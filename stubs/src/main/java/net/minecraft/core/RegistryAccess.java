// Stand-in for Minecraft's RegistryAccess: the built-in registries and the data-driven ones read from the class path.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public interface RegistryAccess extends HolderLookup.Provider {
    /**
     * Minecraft's EMPTY holds no registries, so it throws for each key; this one serves them all.
     */
    RegistryAccess EMPTY = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            if (key.equals(Registries.PLACED_FEATURE)) registry = Registry.data(Registries.PLACED_FEATURE, PlacedFeature::new);
            if (registry == null) throw new IllegalStateException("Missing registry: " + key);
            return (Registry<T>) registry;
        }
    };
}
