// Stand-in for NeoForge's DeferredHolder: a registry entry that is filled when its registry is.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registry, id));
    }

    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }

    @Override public R value() { return get(); }
    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }

    /**
     * Holders compare by bound value identity, so an unbound holder equals only itself; NeoForge
     * compares holders by key instead.
     */
    @Override public boolean equals(Object o) { return o == this || o instanceof Holder<?> h && value != null && h.value() == value; }
    @Override public int hashCode() { return value == null ? key.hashCode() : System.identityHashCode(value); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
