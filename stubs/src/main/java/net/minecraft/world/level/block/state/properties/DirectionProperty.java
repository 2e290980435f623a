// Stand-in for Minecraft's DirectionProperty: only the members dratavia calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, List<Direction> values) { super(name, Direction.class, values); }

    public static DirectionProperty create(String name, Direction... values) { return new DirectionProperty(name, Arrays.asList(values)); }

    public static DirectionProperty create(String name, Iterable<Direction> values) {
        List<Direction> list = new java.util.ArrayList<>();
        values.forEach(list::add);
        return new DirectionProperty(name, list);
    }
}
