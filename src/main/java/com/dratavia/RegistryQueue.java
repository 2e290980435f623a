package com.dratavia;

import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;

final class RegistryQueue<T> {
    private final class_2378<T> registry;

    private RegistryQueue(class_2378<T> registry) {
        this.registry = registry;
    }

    static <T> RegistryQueue<T> create(class_2378<T> registry, String namespace) {
        return new RegistryQueue<>(registry);
    }

    <V extends T> Supplier<V> register(String name, Supplier<V> factory) {
        // Registers immediately under the dratavia namespace. The factory runs exactly once, and
        // the returned supplier always yields that same instance.
        V value = class_2378.method_10230(registry, class_2960.method_60655("dratavia", name), factory.get());
        return () -> value;
    }
}
