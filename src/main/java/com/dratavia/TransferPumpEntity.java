/*
 * Moves one item per call from the container behind the pump, through a connected run of copper
 * pipes, into the first reachable container that will take it. When there is a water source below,
 * it can instead feed water to a machine. `tick` calls `transfer` every eighth game tick.
 * `transfer` picks the source behind the pump and breadth-first searches outward from the block in
 * front, recording each position's parent. Pipes extend the search, and any other block is tried
 * as a destination. On the first success, `sendFlow` rebuilds the parent chain into a route and
 * hands it to `PipeFlowNetwork.send`.
 */
package com.dratavia;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class TransferPumpEntity extends SyncedEntity {
    public TransferPumpEntity(BlockPos pos, BlockState state) {
        super(Dratavia.PUMP_ENTITY.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, TransferPumpEntity pump) {
        // The pump works only on the server, only when ENABLED, and only without a redstone
        // signal, so a powered pump pauses.
        if (level.isClientSide || level.getGameTime() % 8 != 0 || !state.getValue(TransferPumpBlock.ENABLED) || level.hasNeighborSignal(pos)) return;
        transfer(level, pos, state);
    }

    public static boolean transfer(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(TransferPumpBlock.FACING);
        BlockPos sourcePos = pos.relative(facing.getOpposite());
        // The source is the block on the side opposite FACING. It counts only when its chunk is
        // loaded and `AutomationPorts` accepts its state from that side; otherwise it is null.
        Container source = level.hasChunkAt(sourcePos) && AutomationPorts.accepts(level.getBlockState(sourcePos), facing)
            ? level.getBlockEntity(sourcePos) instanceof Container c ? c : null : null;
        boolean waterBelow = level.getFluidState(pos.below()).is(FluidTags.WATER) && level.getFluidState(pos.below()).isSource();
        // With no source container and no water source block below, there is nothing to send.
        if (source == null && !waterBelow) return false;

        // Breadth-first search along copper pipes, remembering each position's parent to rebuild the route.
        Map<BlockPos, BlockPos> parents = new HashMap<>();
        // Giving the front block the pump as its parent makes the rebuilt route start at the pump,
        // because the pump itself has no parent entry.
        parents.put(pos.relative(facing), pos);
        ArrayDeque<BlockPos> pending = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        // Marking the pump and source as seen keeps the search from running back through them.
        pending.add(pos.relative(facing)); seen.add(pos); seen.add(sourcePos);
        // Machines offer slot 5 first, then slot 0, and barrels offer only slot 3. Other worldly
        // containers offer the slots for FACING, and plain containers offer every slot. A
        // water-only pump offers none.
        int[] sourceSlots = source == null ? new int[0] : source instanceof MachineEntity ? new int[] {5, 0}
            : source instanceof BarrelEntity ? new int[] {3}
            : source instanceof WorldlyContainer w ? w.getSlotsForFace(facing)
            : IntStream.range(0, source.getContainerSize()).toArray();

        // The search ends when the queue empties or 128 positions are seen. Positions more than 32
        // blocks away by Manhattan distance are skipped.
        while (!pending.isEmpty() && seen.size() < 128) {
            BlockPos next = pending.removeFirst();
            if (!seen.add(next) || !level.hasChunkAt(next) || next.distManhattan(pos) > 32) continue;
            if (level.getBlockState(next).getBlock() instanceof CopperPipeBlock) {
                for (Direction d : Direction.values()) {
                    BlockPos adjacent = next.relative(d);
                    if (!seen.contains(adjacent) && !parents.containsKey(adjacent)) {
                        parents.put(adjacent, next); pending.add(adjacent);
                    }
                }
                continue;
            }
            // This is the target's face toward the block it was reached from. For example, a
            // parent at x+1 gives the delta (1,0,0), which is EAST.
            Direction targetFace = Direction.fromDelta(parents.get(next).getX() - next.getX(),
                parents.get(next).getY() - next.getY(), parents.get(next).getZ() - next.getZ());
            if (!AutomationPorts.accepts(level.getBlockState(next), targetFace)
                || !(level.getBlockEntity(next) instanceof Container target) || target == source) continue;
            // Pumped water takes nothing from the source. It only sends a water bucket along the
            // route for display.
            if (waterBelow && target instanceof MachineEntity machine && machine.acceptPumpedWater()) {
                sendFlow(level, pos, next, parents, new ItemStack(Items.WATER_BUCKET)); return true;
            }
            for (int slot : sourceSlots) {
                ItemStack item = source.getItem(slot);
                // Wine stacks go through `WineData.initialize` before the emptiness and component
                // checks, so those checks see the initialized stack.
                if (item.getItem() instanceof WineItem) WineData.initialize(item, level, UUID.randomUUID());
                // Machine slot 0 only gives up empty buckets.
                if (item.isEmpty() || source instanceof MachineEntity && slot == 0 && !item.is(Items.BUCKET)
                    || source instanceof WorldlyContainer w && !w.canTakeItemThroughFace(slot, item, facing)) continue;
                for (int dest = 0; dest < target.getContainerSize(); dest++) {
                    if (!target.canPlaceItem(dest, item) || target instanceof WorldlyContainer w && !w.canPlaceItemThroughFace(dest, item,
                        Direction.fromDelta(parents.get(next).getX() - next.getX(), parents.get(next).getY() - next.getY(), parents.get(next).getZ() - next.getZ()))) continue;
                    ItemStack current = target.getItem(dest);
                    if (current.getItem() instanceof WineItem) WineData.initialize(current, level, UUID.randomUUID());
                    int limit = Math.min(target.getMaxStackSize(), item.getMaxStackSize());
                    // Machine slots hold fewer items than a full stack.
                    if (target instanceof MachineEntity) limit = Math.min(limit, dest == 2 ? 2 : dest == 4 ? 16 : 1);
                    // A filled slot takes the item only if its item and components match and it is
                    // below the limit.
                    if (!current.isEmpty() && (!ItemStack.isSameItemSameComponents(current, item) || current.getCount() >= limit)) continue;
                    // Exactly one item moves per call. If the source yields nothing, the next
                    // destination slot is tried.
                    ItemStack moved = source.removeItem(slot, 1);
                    if (moved.isEmpty()) continue;
                    if (current.isEmpty()) target.setItem(dest, moved); else { current.grow(1); target.setChanged(); }
                    source.setChanged(); target.setChanged();
                    sendFlow(level, pos, next, parents, moved.copyWithCount(1)); return true;
                }
            }
        }
        return false;
    }

    /**
     * Following parents from the target reaches the pump and then null. Prepending each step gives
     * a route running pump, first pipe, and so on, ending at the target.
     */
    private static void sendFlow(Level level, BlockPos pump, BlockPos target, Map<BlockPos, BlockPos> parents, ItemStack item) {
        LinkedList<BlockPos> route = new LinkedList<>();
        for (BlockPos at = target; at != null; at = parents.get(at)) route.addFirst(at);
        PipeFlowNetwork.send(level, pump, route, item);
    }
}
