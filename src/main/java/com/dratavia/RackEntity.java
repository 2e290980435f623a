/*
 * Holds up to nine wine bottles in fixed slots and records, for each slot, the game time its
 * bottle went in. When a bottle leaves through take or dropContents, it is credited with the whole
 * game days it spent on the rack, at 24000 ticks per day. insert fills the lowest empty slot and
 * take empties the highest filled one, and both call sync after a change. The timestamps are saved
 * next to the items, and a load without nine timestamps marks every slot with Long.MIN_VALUE.
 */
package com.dratavia;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wine rack: 9 bottles, each aging from its own timestamp.
 */
public class RackEntity extends SyncedEntity {

    public final NonNullList<ItemStack> bottles = NonNullList.withSize(9, ItemStack.EMPTY);
    /**
     * Parallel to bottles: index i holds the game time slot i was filled, 0 when empty or filled
     * without a level, or Long.MIN_VALUE after a load without usable timestamps.
     */
    private long[] agingSince = new long[9];

    public RackEntity(BlockPos pos, BlockState state) {
        super(Dratavia.RACK_ENTITY.get(), pos, state);
    }

    /**
     * Returns false when the item is not a WineItem or all nine slots are full; otherwise one
     * bottle goes in and the stack loses one item unless creative is set.
     */
    public boolean insert(ItemStack stack, boolean creative) {
        if (!(stack.getItem() instanceof WineItem)) return false;
        if (level != null && !level.isClientSide) WineData.initialize(stack, level, UUID.randomUUID());
        for (int i = 0; i < 9; i++) {
            if (bottles.get(i).isEmpty()) {
                bottles.set(i, stack.copyWithCount(1));
                agingSince[i] = level == null ? 0 : level.getGameTime();
                if (!creative) stack.shrink(1);
                sync();
                return true;
            }
        }
        return false;
    }

    public ItemStack take() {
        // Scans from slot 8 downward, so with slots filled from 0 upward the last bottle inserted
        // comes out first.
        for (int i = 8; i >= 0; i--) {
            if (!bottles.get(i).isEmpty()) {
                ItemStack bottle = bottles.set(i, ItemStack.EMPTY);
                if (level != null) {
                    // Age is elapsed ticks divided by 24000, rounded down: a bottle inserted at
                    // tick 10000 and taken at tick 58000 gains 2. Math.max stops a start time
                    // ahead of the current time from giving a negative age.
                    WineData.initialize(bottle, level, UUID.randomUUID());
                    // MIN_VALUE marks a bottle loaded without a stored aging start; it gains no age
                    WineData.addAge(bottle,
                        agingSince[i] == Long.MIN_VALUE ? 0 : Math.max(0, level.getGameTime() - agingSince[i]) / 24000L);
                }
                agingSince[i] = 0;
                sync();
                return bottle;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Ages each bottle in place the same way take does, then spills the list at the block's
     * position; the slots and timestamps are not cleared here, and nothing happens without a
     * level.
     */
    public void dropContents() {
        if (level != null) {
            for (int i = 0; i < bottles.size(); i++) if (!bottles.get(i).isEmpty()) {
                WineData.initialize(bottles.get(i), level, UUID.randomUUID());
                WineData.addAge(bottles.get(i),
                    agingSince[i] == Long.MIN_VALUE ? 0 : Math.max(0, level.getGameTime() - agingSince[i]) / 24000L);
            }
            Containers.dropContents(level, worldPosition, bottles);
        }
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries); ContainerHelper.saveAllItems(tag, bottles, registries);
        // Written as a nine-long array, the exact length loadAdditional accepts.
        tag.putLongArray("AgingSince", agingSince);
    }
    @Override public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Clearing first makes slots absent from the saved item list come out empty instead of
        // keeping earlier stacks.
        super.loadAdditional(tag, registries); bottles.clear(); ContainerHelper.loadAllItems(tag, bottles, registries);
        long[] saved = tag.getLongArray("AgingSince");
        agingSince = saved.length == 9 ? saved : new long[9];
        // no usable aging timestamps saved: mark every slot so its bottle gains no age
        if (saved.length != 9) Arrays.fill(agingSince, Long.MIN_VALUE);
    }
}
