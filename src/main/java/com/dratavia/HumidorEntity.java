/*
 * Stores up to SLOTS single cigars together with the game time each one went in. insert fills the
 * lowest empty slot and take empties the highest filled one. Both take and dropContents add the
 * whole days stored as age before a cigar leaves. Each change to the slots calls sync, and items
 * and times are saved together so ages survive reloads.
 */
package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class HumidorEntity extends SyncedEntity {

    public static final int SLOTS = 8;
    /**
     * Each slot holds one cigar or ItemStack.EMPTY, and the list keeps SLOTS entries.
     */
    public final NonNullList<ItemStack> smokes = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    /** Game time at which each slot's cigar went in. */
    private long[] since = new long[SLOTS];

    public HumidorEntity(BlockPos pos, BlockState state) {
        super(Dratavia.HUMIDOR_ENTITY.get(), pos, state);
    }

    /** Only unlit cigars are accepted; pipes are not. */
    public static boolean accepts(ItemStack stack) {
        return stack.getItem() instanceof CigarItem
                && !(stack.getItem() instanceof PipeItem)
                && !CigarItem.lit(stack);
    }

    public int count() {
        int n = 0;
        for (ItemStack s : smokes) if (!s.isEmpty()) n++;
        return n;
    }

    public boolean insert(ItemStack stack, boolean creative) {
        // A level is required because the insertion time is read from level.getGameTime().
        if (!accepts(stack) || level == null) return false;
        for (int i = 0; i < SLOTS; i++) {
            if (smokes.get(i).isEmpty()) {
                // A copy of one cigar is stored, so the held stack can then be shrunk on its own.
                ItemStack one = stack.copyWithCount(1);
                // Stored cigars drop the in-mouth flag; an emptied custom data component is removed.
                CompoundTag data = ItemData.get(one);
                data.remove("InMouth");
                if (data.isEmpty()) one.remove(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
                else ItemData.set(one, data);
                smokes.set(i, one);
                since[i] = level.getGameTime();
                if (!creative) stack.shrink(1);
                sync();
                return true;
            }
        }
        return false;
    }

    /** Whole days this slot has spent in the humidor. */
    public long daysIn(int slot) {
        // Elapsed ticks are divided by 24000 ticks per day and floored; a cigar put in at 10000
        // and read at 60000 gives 50000 / 24000 = 2 days. A since value later than the current
        // time counts as 0 days.
        return level == null ? 0 : Math.max(0, level.getGameTime() - since[slot]) / 24000L;
    }

    /** Withdraws the cigar in the highest filled slot, ageing it by the days it spent inside. */
    public ItemStack take() {
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (!smokes.get(i).isEmpty()) {
                ItemStack out = smokes.set(i, ItemStack.EMPTY);
                CigarItem.addAge(out, daysIn(i));
                // The emptied slot's time is cleared; insert writes a new time when the slot is
                // filled again.
                since[i] = 0L;
                sync();
                return out;
            }
        }
        return ItemStack.EMPTY;
    }

    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < SLOTS; i++) {
            // Age is added to the stored stacks in place before they drop, so a broken humidor
            // ages its cigars the same way take does.
            if (!smokes.get(i).isEmpty()) CigarItem.addAge(smokes.get(i), daysIn(i));
        }
        net.minecraft.world.Containers.dropContents(level, worldPosition, smokes);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, smokes, registries);
        tag.putLongArray("Since", since);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first leaves slots that are missing from the tag empty instead of keeping old
        // stacks.
        smokes.clear();
        ContainerHelper.loadAllItems(tag, smokes, registries);
        long[] s = tag.getLongArray("Since");
        // A missing Since array, or one whose length is not SLOTS, resets every time to 0, so ages
        // are then counted from game time 0.
        since = s.length == SLOTS ? s : new long[SLOTS];
    }
}
