/*
 * Block entity of the glass shelf: nine slots for empty glassware, kept in the public glasses list
 * that GlassShelfBlock reads directly for slot checks and drops. Racking goes through insert,
 * which fills a preferred slot, then matching stacks, then empty slots; taking hands out one glass
 * at a time. The same list is exposed as a Container and as a MenuProvider for GlassShelfMenu and
 * is saved to and loaded from NBT. Most mutating calls end with sync(), and setChanged also asks
 * the level for a block update on the server.
 */
package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the glass shelf: nine glassware slots, exposed as a
 * container and as a menu.
 */
public class GlassShelfEntity extends SyncedEntity implements Container, MenuProvider {
    /**
     * Matches the nine positions that GlassShelfBlock.slotAt can return.
     */
    public static final int SLOTS = 9;

    public final NonNullList<ItemStack> glasses = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    public GlassShelfEntity(BlockPos pos, BlockState state) {
        super(Dratavia.GLASS_SHELF_ENTITY.get(), pos, state);
    }

    /** What the rack will hold: empty glassware. A filled shot glass is not accepted. */
    public static boolean glassware(ItemStack stack) {
        // && binds tighter than ||, so the filled check applies only to shot glasses; a mug or any
        // other listed glass is accepted as it is.
        return stack.is(Dratavia.BEER_MUG.get()) || stack.is(Dratavia.SHOT_GLASS.get()) && !ShotGlassItem.filled(stack)
                || stack.is(Dratavia.ROCKS_GLASS.get()) || stack.is(Dratavia.HIGHBALL_GLASS.get())
                || stack.is(Dratavia.MARTINI_GLASS.get()) || stack.is(Dratavia.MARGARITA_GLASS.get());
    }

    public int count(Item item) {
        // Totals the glass count across all slots, so two stacks of 3 give 6.
        int n = 0;
        for (ItemStack s : glasses) if (s.is(item)) n += s.getCount();
        return n;
    }

    public ItemStack take(Item item) {
        // Scans from slot 0 and takes a single glass from the first slot holding the item, or
        // EMPTY when none does.
        for (int i = 0; i < SLOTS; i++) if (glasses.get(i).is(item)) return takeFrom(i);
        return ItemStack.EMPTY;
    }

    /** Takes a single glass out of the given slot, or nothing if the slot is invalid or empty. */
    public ItemStack takeFrom(int slot) {
        if (slot < 0 || slot >= SLOTS || glasses.get(slot).isEmpty()) return ItemStack.EMPTY;
        // split(1) removes one glass from the stored stack, so the slot empties once its last
        // glass is taken.
        ItemStack one = glasses.get(slot).split(1);
        sync();
        return one;
    }

    /** Rack as much as fits, the preferred slot first; returns whether anything was moved. */
    public boolean insert(ItemStack stack, int preferred) {
        // The caller's stack is mutated in place: whatever is racked is removed from it.
        if (!glassware(stack)) return false;
        int before = stack.getCount();
        // An out-of-range preferred slot is skipped, and the two passes below still place the
        // stack.
        if (preferred >= 0 && preferred < SLOTS) merge(preferred, stack);
        for (int i = 0; i < SLOTS && !stack.isEmpty(); i++) {
            // Matching slots are filled before empty ones so glasses of a kind gather together;
            // merge still skips stacks whose components differ.
            if (glasses.get(i).is(stack.getItem())) merge(i, stack);
        }
        for (int i = 0; i < SLOTS && !stack.isEmpty(); i++) {
            if (glasses.get(i).isEmpty()) merge(i, stack);
        }
        if (stack.getCount() != before) sync();
        // Reports any movement, even partial, e.g. 10 glasses with room for 4 returns true and
        // leaves 6 in the caller's stack.
        return stack.getCount() != before;
    }

    // Moves as much of the stack as fits into slot i.
    private void merge(int i, ItemStack stack) {
        ItemStack slot = glasses.get(i);
        if (slot.isEmpty()) {
            // An empty slot receives up to a full stack split off the source.
            glasses.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        } else if (ItemStack.isSameItemSameComponents(slot, stack)) {
            // Tops up a matching stack only to its maximum: with a maximum of 64, a slot holding
            // 60 and a stack of 10 moves 4 and leaves 6.
            int move = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
            slot.grow(move);
            stack.shrink(move);
        }
    }

    // ------------------------------------------------------------------
    // Container
    // ------------------------------------------------------------------

    @Override public int getContainerSize() { return SLOTS; }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : glasses) if (!s.isEmpty()) return false;
        return true;
    }

    @Override public ItemStack getItem(int slot) { return glasses.get(slot); }

    @Override
    public ItemStack removeItem(int slot, int count) {
        // The helper splits count items off the slot and returns EMPTY when there is nothing to
        // remove; sync runs only when something was taken.
        ItemStack s = ContainerHelper.removeItem(glasses, slot, count);
        if (!s.isEmpty()) sync();
        return s;
    }

    /**
     * Unlike the other mutators, this empties the slot without calling sync.
     */
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(glasses, slot); }

    @Override public void setItem(int slot, ItemStack stack) { glasses.set(slot, stack); sync(); }

    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return glassware(stack); }

    /**
     * Uses the vanilla block-entity check, so the menu stays open only while this block entity is
     * still in the level and the player stays within reach.
     */
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }

    @Override public void clearContent() { glasses.clear(); sync(); }

    @Override
    public void setChanged() {
        super.setChanged();
        // The extra block update happens only on the server with a level attached, so nothing is
        // sent while loading or on the client.
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    // ------------------------------------------------------------------
    // MenuProvider
    // ------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        // Menu title taken from the block's translation key.
        return Component.translatable("block.dratavia.glass_shelf");
    }

    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int id, net.minecraft.world.entity.player.Inventory inv, Player player) {
        // Builds the menu on this entity, so the menu works on the same glasses list.
        return new GlassShelfMenu(id, inv, this);
    }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Writes the nine slots into the tag; the registries are passed along for item component
        // encoding.
        ContainerHelper.saveAllItems(tag, glasses, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first matters because loading only fills the slots stored in the tag, so a slot
        // that became empty would otherwise keep its old glass.
        glasses.clear();
        ContainerHelper.loadAllItems(tag, glasses, registries);
    }
}
