// Stand-in for Minecraft's DataComponentType: only the members dratavia calls.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.Tag;

/** A kind of item data, with its id and its form in a saved stack's "components" tag. */
public final class DataComponentType<T> {
    static final Map<String, DataComponentType<?>> BY_ID = new HashMap<>();
    private final String id;
    private final Function<T, Tag> save;
    private final Function<Tag, T> load;

    DataComponentType(String id, Function<T, Tag> save, Function<Tag, T> load) {
        this.id = id;
        this.save = save;
        this.load = load;
        BY_ID.put(id, this);
    }

    /** The type saved under this id, or null. */
    public static DataComponentType<?> byId(String id) {
        DataComponents.init();
        return BY_ID.get(id);
    }

    public String id() { return id; }

    public Tag save(T value) { return save.apply(value); }

    public T load(Tag tag) { return load.apply(tag); }

    @Override public String toString() { return id; }
}
