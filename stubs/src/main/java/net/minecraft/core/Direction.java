// Stand-in for Minecraft's Direction: only the members dratavia calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int dx, dy, dz, data2d;

    Direction(int dx, int dy, int dz, int data2d) { this.dx = dx; this.dy = dy; this.dz = dz; this.data2d = data2d; }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }
    public BlockPos getNormal() { return new BlockPos(dx, dy, dz); }
    public int get2DDataValue() { return data2d; }
    public String getName() { return name().toLowerCase(); }
    public Axis getAxis() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }

    public Direction getOpposite() { return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; }; }

    public Direction getClockWise() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("No clockwise for " + this); };
    }

    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

    public float toYRot() { return (data2d & 3) * 90; }

    /**
     * Negative values wrap by floorMod here, so -1 gives EAST; Minecraft uses the absolute
     * remainder, giving WEST.
     */
    public static Direction from2DDataValue(int v) { return List.of(SOUTH, WEST, NORTH, EAST).get(Math.floorMod(v, 4)); }

    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5)); }

    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // A zero vector gives DOWN here, since 0 beats negative infinity; Minecraft starts at the
        // smallest positive float and keeps NORTH.
        double most = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > most) { most = dot; best = d; }
        }
        return best;
    }

    public static Direction fromDelta(int x, int y, int z) {
        for (Direction d : values()) if (d.dx == x && d.dy == y && d.dz == z) return d;
        return null;
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)), VERTICAL(List.of(UP, DOWN));

        private final List<Direction> list;

        Plane(List<Direction> list) { this.list = list; }

        public Stream<Direction> stream() { return list.stream(); }
        @Override public Iterator<Direction> iterator() { return list.iterator(); }
    }
}
