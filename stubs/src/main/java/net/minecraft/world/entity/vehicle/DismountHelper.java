// Stand-in for Minecraft's DismountHelper: only the members dratavia calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class DismountHelper {
    private DismountHelper() {}

    /**
     * Where an entity of the type can stand in the block: on the block's own floor, or on a full
     * block below, with room for its height. Null if there is none. The stand-in knows no
     * dangerous blocks.
     */
    @Nullable
    public static Vec3 findSafeDismountLocation(EntityType<?> type, BlockGetter level, BlockPos pos, boolean checkDangerous) {
        VoxelShape here = level.getBlockState(pos).getCollisionShape(level, pos);
        double floor;
        if (!here.isEmpty()) floor = here.max(Direction.Axis.Y);
        else {
            VoxelShape below = level.getBlockState(pos.below()).getCollisionShape(level, pos.below());
            floor = below.isEmpty() || below.max(Direction.Axis.Y) < 1.0 ? Double.NEGATIVE_INFINITY : below.max(Direction.Axis.Y) - 1.0;
        }
        if (Double.isInfinite(floor) || floor >= 1.0) return null;
        double feet = pos.getY() + floor, head = feet + type.getDimensions().height();
        for (BlockPos p = pos; p.getY() < head; p = p.above()) {
            VoxelShape shape = level.getBlockState(p).getCollisionShape(level, p);
            if (!shape.isEmpty() && p.getY() + shape.max(Direction.Axis.Y) > feet + 1.0E-7
                    && p.getY() + shape.min(Direction.Axis.Y) < head) return null;
        }
        return new Vec3(pos.getX() + 0.5, feet, pos.getZ() + 0.5);
    }
}
