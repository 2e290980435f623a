// Stand-in for DataFixerUpper's Codec: only the members dratavia calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Reads a value from JSON, the only format the stand-in loads data from. */
public interface Codec<A> {
    Codec<String> STRING = JsonElement::getAsString;

    A decode(JsonElement json);

    /** The value as the field of that name in an object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject json) {
                return self.decode(json.get(name));
            }
        };
    }
}
