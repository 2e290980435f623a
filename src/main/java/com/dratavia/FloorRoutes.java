package com.dratavia;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

import org.jetbrains.annotations.Nullable;

/**
 * Static helpers only; no instances.
 */
public final class FloorRoutes {
    private FloorRoutes() {
    }

    // One step from a standing spot towards dir: checks the neighbour one block up, level and
    // one block down, and returns the allowed spot whose floor height (BarWorker.floorAt) is
    // closest to the current one. Climbing more than 0.1 onto a block entity is refused.
    @Nullable
    static BlockPos step(BlockGetter level, BlockPos from, Direction dir, Predicate<BlockPos> ok) {
        // A NaN floor means `from` is not a standing spot, so no step is possible.
        double h = BarWorker.floorAt(level, from);
        if (Double.isNaN(h)) return null;
        BlockPos n = from.relative(dir);
        BlockPos best = null;
        // 9 is above any accepted gap (at most 1.01), so the first accepted candidate always
        // replaces it. On equal gaps the earlier, higher candidate stays, because the test is
        // strict.
        double bestGap = 9;
        for (int dy = 1; dy >= -1; dy--) {
            BlockPos q = n.above(dy);
            if (!ok.test(q)) continue;
            double hq = BarWorker.floorAt(level, q);
            if (Double.isNaN(hq) || hq > h + 0.1 && level.getBlockEntity(q.below()) != null) continue;
            double gap = Math.abs(hq - h);
            // The stair rule looks under the higher of the two spots. Stepping up checks the
            // target's floor; stepping level or down checks the start's. So a 1.0 rise needs a
            // bottom stair there, while a 0.5 slab step passes anywhere.
            BlockPos higher = hq > h ? q : from;
            BlockState below = level.getBlockState(higher.below());
            // A bottom-half stair allows a full block step; anything else only a half block.
            boolean stair = below.getBlock() instanceof StairBlock
                    && below.getValue(StairBlock.HALF) == Half.BOTTOM;
            if (gap > (stair ? 1.01 : 0.6)) continue;
            if (gap < bestGap) {
                best = q;
                bestGap = gap;
            }
        }
        // Null when none of the three heights passes.
        return best;
    }

    // A route through `allowed`, avoiding cobwebs first and allowing them as the fallback.
    @Nullable
    public static List<BlockPos> route(BlockGetter level, BlockPos start, BlockPos goal,
                                       Predicate<BlockPos> allowed, int limit) {
        // The cobweb-tolerant search runs only if the first returns null. Each search has its own
        // limit, so the worst case does twice the work.
        List<BlockPos> result = search(level, start, goal, allowed, true, limit);
        return result != null ? result : search(level, start, goal, allowed, false, limit);
    }

    // Node-capped breadth-first search. If the goal isn't reached, settles for the nearest spot
    // it did reach, as long as that is close enough.
    @Nullable
    private static List<BlockPos> search(BlockGetter level, BlockPos start, BlockPos goal,
                                         Predicate<BlockPos> allowed, boolean dodgeWebs, int limit) {
        // Only spots offered by step are tested; the start itself never is.
        Predicate<BlockPos> ok = q -> allowed.test(q) && (!dodgeWebs || !level.getBlockState(q).is(Blocks.COBWEB))
                // Doors are never part of the route.
                && !level.getBlockState(q).is(BlockTags.DOORS);
        // Maps each reached spot to the spot it was reached from. The start maps to itself, which
        // ends the walk back.
        Map<BlockPos, BlockPos> from = new HashMap<>();
        java.util.ArrayDeque<BlockPos> open = new java.util.ArrayDeque<>();
        open.add(start);
        from.put(start, start);
        BlockPos nearest = start;
        double nearestDistance = Double.MAX_VALUE;
        boolean found = false;
        // The limit caps discovered spots, not polled ones. With a limit of 1 or less the loop
        // never runs and the result is null.
        while (!open.isEmpty() && from.size() < limit) {
            BlockPos cell = open.poll();
            // Track the closest spot reached; height differences count double.
            double dx = cell.getX() - goal.getX(), dz = cell.getZ() - goal.getZ();
            // Example: the same column one block up gives d = 4 and still counts as close. Two
            // blocks up gives 16 and does not.
            double dy = (cell.getY() - goal.getY()) * 2;
            double d = dx * dx + dz * dz + dy * dy;
            if (d < nearestDistance) {
                nearest = cell;
                nearestDistance = d;
            }
            if (cell.equals(goal)) {
                found = true;
                break;
            }
            // Breadth-first order over the four horizontal steps, so a found route has the fewest
            // steps among the spots reached.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos n = step(level, cell, dir, ok);
                // The first discovery of a spot wins and it is never queued again.
                if (n != null && !from.containsKey(n)) {
                    from.put(n, cell);
                    open.add(n);
                }
            }
        }
        // A partial route only counts if it ended close to the goal.
        if (!found && nearestDistance > 4) return null;
        // The route excludes the start and ends at the goal or nearest spot. It is empty when that
        // spot is the start.
        LinkedList<BlockPos> route = new LinkedList<>();
        BlockPos at = found ? goal : nearest;
        while (!at.equals(start)) {
            route.addFirst(at);
            at = from.get(at);
        }
        return route;
    }
}
