// Stand-in for Minecraft's WorldBorder: the stand-in's levels have the largest border.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    public static final int MAX_SIZE = 29999984;

    public boolean isWithinBounds(BlockPos pos) {
        return Math.abs(pos.getX()) < MAX_SIZE && Math.abs(pos.getZ()) < MAX_SIZE;
    }
}
