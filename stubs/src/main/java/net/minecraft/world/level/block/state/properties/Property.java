// Stand-in for Minecraft's block state Property: a name and its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values) {
        this.name = name;
        this.clazz = clazz;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }
    public List<T> getPossibleValues() { return values; }

    /**
     * Minecraft's enum properties use each value's serialized name; this stub lowercases the
     * constant's name instead.
     */
    public String getName(T value) { return value instanceof Enum<?> e ? e.name().toLowerCase() : String.valueOf(value); }

    public Optional<T> getValue(String text) { return values.stream().filter(v -> getName(v).equals(text)).findFirst(); }

    @Override public boolean equals(Object o) { return o instanceof Property<?> p && p.name.equals(name) && p.clazz == clazz && p.values.equals(values); }
    @Override public int hashCode() { return 31 * name.hashCode() + values.hashCode(); }
    @Override public String toString() { return name; }
}
