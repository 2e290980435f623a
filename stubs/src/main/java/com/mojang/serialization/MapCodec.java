// Stand-in for DataFixerUpper's MapCodec: only the members dratavia calls.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

import com.google.gson.JsonObject;

/** Reads a value from the fields of a JSON object. */
public abstract class MapCodec<A> {
    public abstract A decode(JsonObject json);

    /** Needs no fields: always the given value. */
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject json) {
                return value.get();
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public S decode(JsonObject json) {
                return to.apply(self.decode(json));
            }
        };
    }
}
