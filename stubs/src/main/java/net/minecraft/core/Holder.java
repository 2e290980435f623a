// Stand-in for Minecraft's Holder: only the members dratavia calls. Holders are equal when they hold the same object.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    /**
     * Minecraft's direct holder is its own record type; here it is a keyless Reference.
     */
    static <T> Holder<T> direct(T value) { return new Reference<>(null, value); }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
        @Override public boolean equals(Object o) { return o instanceof Holder<?> h && h.value() == value; }
        @Override public int hashCode() { return System.identityHashCode(value); }
        @Override public String toString() { return "Reference{" + key + "}"; }
    }
}
