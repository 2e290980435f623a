/*
 * Abstract block entity that holds six item stacks, saves them to NBT, exposes them as a Container
 * and opens a MachineMenu over them. Subclasses supply the progress, fuel, liquid and output
 * numbers through abstract methods, and the data view reads those live each time the menu asks.
 * The mutating helpers take, output, removeItem, setItem and clearContent call sync() after
 * changing a slot. Which items each slot accepts, and the display name, depend on isStill().
 */
package com.dratavia;

import java.util.Arrays;
import java.util.UUID;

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
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Shared core for the brew kettle and distillation still: a six-slot
 * container (water, feed, hops, fuel, bottle, output), sync, pipe intake, and
 * the menu contract. Everything the GUI shows flows through {@link #data}. */
public abstract class MachineEntity extends SyncedEntity implements Container, MenuProvider {
    /** 0 water, 1 feed, 2 hops (kettle only), 3 fuel, 4 bottle, 5 output. */
    protected final NonNullList<ItemStack> items = NonNullList.withSize(6, ItemStack.EMPTY);

    protected MachineEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // --- Type facts the shared machinery needs ---
    public abstract boolean isStill();

    /**
     * Read live as data index 0; progressTotal is not part of the data view.
     */
    public abstract int progressValue();

    public abstract int progressTotal();

    public abstract int fuelValue();

    public abstract int liquidValue();

    public abstract int outputValue();

    /** Fills an empty tank from a pumped water flow. */
    public boolean acceptPumpedWater() {
        // A pumped fill sets the tank to 4 and is refused unless the tank is at 0, so a partly
        // filled tank is not topped up. Any subclass other than these two returns false.
        if (this instanceof BrewKettleEntity kettle && kettle.water == 0) {
            kettle.water = 4;
            kettle.sync();
            return true;
        }
        if (this instanceof DistillationStillEntity still && still.water == 0) {
            still.water = 4;
            still.sync();
            return true;
        }
        return false;
    }

    // --- Shared helpers for the tick subclasses ---
    protected boolean take(int slot, int count) {
        // Leaves the slot untouched when it holds fewer than count, e.g. take(slot, 2) on a stack
        // of 1 returns false. The shrink and the sync happen only together.
        if (items.get(slot).getCount() < count) return false;
        items.get(slot).shrink(count);
        sync();
        return true;
    }

    /** Places finished output in slot 5, merging while it matches. */
    protected boolean output(ItemStack stack) {
        // Wine is initialized with a fresh random UUID, and only when a level is present, before
        // the merge check below.
        if (stack.getItem() instanceof WineItem && level != null) {
            WineData.initialize(stack, level, UUID.randomUUID());
        }

        ItemStack existing = items.get(5);
        if (existing.getItem() instanceof WineItem && level != null) {
            WineData.initialize(existing, level, UUID.randomUUID());
        }
        // Refuses when slot 5 holds a different item or different components, or when the merged
        // count would pass the stack limit. For example, 60 plus 8 with a limit of 64 returns
        // false and leaves both stacks as they were.
        if (!existing.isEmpty() && (!ItemStack.isSameItemSameComponents(existing, stack)
                || existing.getCount() + stack.getCount() > existing.getMaxStackSize())) return false;
        // An empty slot stores the caller's stack object itself, so later changes to that object
        // show up in slot 5.
        if (existing.isEmpty()) items.set(5, stack);
        else existing.grow(stack.getCount());
        sync();
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The items are written into the same tag after the superclass data, and loadAdditional
        // reads them back from there.
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first matters because loadAllItems fills only the slots present in the tag.
        // Without it, a slot saved as empty would keep its old stack.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    // --- Menu contract ---
    @Override
    public Component getDisplayName() {
        return Component.translatable(isStill() ? "block.dratavia.distillation_still" : "block.dratavia.brew_kettle");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The menu gets this container and the live data view, so it reads slots and progress
        // straight from this entity.
        return new MachineMenu(id, inventory, this, data, isStill());
    }

    @Override
    public int getContainerSize() {
        // Must match the six-element items list.
        return 6;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int i) {
        return items.get(i);
    }

    @Override
    public ItemStack removeItem(int i, int n) {
        ItemStack s = ContainerHelper.removeItem(items, i, n);
        // Syncs only when something was actually removed, so a request on an empty slot sends
        // nothing.
        if (!s.isEmpty()) sync();
        return s;
    }

    @Override
    public ItemStack removeItemNoUpdate(int i) {
        // Takes the whole stack without calling sync().
        return ContainerHelper.takeItem(items, i);
    }

    @Override
    public void setItem(int i, ItemStack s) {
        items.set(i, s);
        // The stored stack is clamped after insertion to the smaller of the container limit and
        // the item's own limit. For example, 20 of an item that stacks to 16 is cut to 16.
        if (s.getCount() > Math.min(getMaxStackSize(), s.getMaxStackSize()))
            s.setCount(Math.min(getMaxStackSize(), s.getMaxStackSize()));
        sync();
    }

    @Override
    public boolean stillValid(Player p) {
        // Valid while this exact entity still occupies its position and the player is within 8
        // blocks of the block centre, since 64 is the squared distance.
        return level != null && level.getBlockEntity(worldPosition) == this
                && p.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64;
    }

    @Override
    public void clearContent() {
        items.clear();
        sync();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Slot 5 falls to the default and rejects every item, so nothing can be inserted into the
        // output. Slot 2 accepts hops only on the kettle.
        return switch (slot) {
            case 0 -> stack.is(Items.WATER_BUCKET);
            // Still feed is the listed crops, every spirit wash except moonshine, tequila and
            // whiskey must, and wine whose variety is in GRAPES. Kettle feed is barley, malt,
            // roasted malt or wheat.
            case 1 -> isStill()
                    ? stack.is(Items.CACTUS) || stack.is(Items.POTATO) || stack.is(Dratavia.MOLASSES.get())
                            || stack.is(Dratavia.BARLEY.get()) || stack.is(Dratavia.MALT.get())
                            || com.dratavia.Dratavia.SPIRIT_WASH.entrySet().stream()
                                    .anyMatch(e -> !e.getKey().equals("moonshine") && stack.is(e.getValue().get()))
                            || com.dratavia.Dratavia.MUST.get("tequila").get() == stack.getItem()
                            || com.dratavia.Dratavia.MUST.get("whiskey").get() == stack.getItem()
                            || stack.getItem() instanceof WineItem
                                    && Arrays.asList(com.dratavia.Dratavia.GRAPES)
                                            .contains(WineData.variety(stack))
                    : stack.is(Dratavia.BARLEY.get()) || stack.is(Dratavia.MALT.get()) || stack.is(Dratavia.ROASTED_MALT.get()) || stack.is(Items.WHEAT);
            case 2 -> !isStill() && stack.is(Dratavia.HOPS.get());
            case 3 -> stack.is(Items.COAL) || stack.is(Items.CHARCOAL);
            case 4 -> stack.is(Items.GLASS_BOTTLE);
            default -> false;
        };
    }

    /** Progress values the menu syncs to the client GUI. */
    public final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            // Each index is computed on demand from the abstract getters, so the values are never
            // cached here.
            return switch (i) {
                case 0 -> progressValue();
                case 1 -> fuelValue();
                case 2 -> liquidValue();
                case 3 -> outputValue();
                default -> 0;
            };
        }

        @Override
        public void set(int i, int v) {
        }

        @Override
        public int getCount() {
            // Must equal the number of indices that get answers, 0 through 3.
            return 4;
        }
    };
}
