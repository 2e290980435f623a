/*
 * Runs a fermentation batch on the server. Must plus yeast starts a batch, progress counts up to
 * FERMENT_TICKS, then one glass bottle per tick is filled into the output until liquid reaches
 * zero. Batch state lives in grape (empty means idle), progress, liquid and batchResult. The four
 * slots hold must, yeast, bottles and output, and ContainerData passes the counters to BarrelMenu.
 * work() also sets the block's STAGE and calls sync() when state changes. Loading clamps the
 * counters and resets any batch whose must type is no longer known.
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
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A fermentation barrel: must and yeast in, a fermenting period, then up to 4 bottles
 * drawn off a batch, one glass bottle each.
 */
public class BarrelEntity extends SyncedEntity implements Container, MenuProvider {

    public static final int FERMENT_TICKS = 1200; // one minute
    /**
     * Sets liquid at the start of a batch, so one batch gives four bottles. loadAdditional also
     * clamps liquid to this value.
     */
    public static final int BATCH_SIZE = 4;

    // slots: 0 must, 1 yeast, 2 bottles, 3 finished drink
    private final NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);

    /**
     * Runs from 0 to FERMENT_TICKS. Once it reaches FERMENT_TICKS, work() switches from fermenting
     * to bottling.
     */
    public int progress = 0;
    /**
     * Bottles still to be drawn from the current batch.
     */
    public int liquid = 0;
    /**
     * Drink id of the current batch. Every branch of work() keys off whether this is empty.
     */
    public String grape = "";
    // bottles set aside for the current batch
    public boolean bottlesReserved = false;
    /**
     * Built once per batch when the first bottle is drawn. Each bottle is a copy of it, so bottles
     * from one batch stack together.
     */
    private ItemStack batchResult = ItemStack.EMPTY;

    public final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case 0 -> progress;
                case 1 -> liquid;
                // ContainerData can only carry ints, so the drink goes across as its DRINKS index
                // plus one. indexOf returns -1 for an empty or unknown id, which becomes 0.
                case 2 -> Arrays.asList(Dratavia.DRINKS).indexOf(grape) + 1; // 0 = none
                case 3 -> bottlesReserved ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int i, int value) {
            switch (i) {
                case 0 -> progress = value;
                case 1 -> liquid = value;
                // The reverse mapping: 0 or any out-of-range value gives the empty (idle) id.
                case 2 -> grape = value > 0 && value <= Dratavia.DRINKS.length
                        ? Dratavia.DRINKS[value - 1] : "";
                case 3 -> bottlesReserved = value != 0;
            }
        }

        @Override
        public int getCount() {
            // Must match the four indices handled above, or the menu will not sync all of them.
            return 4;
        }
    };

    public BarrelEntity(BlockPos pos, BlockState state) {
        super(Dratavia.BARREL_ENTITY.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BarrelEntity barrel) {
        if (level.isClientSide) return;
        barrel.work();
    }

    public void work() {
        // level is null before the entity is placed in a world.
        if (level == null || level.isClientSide) return;

        // make sure any wine inside has its data set up
        for (ItemStack s : items)
            if (s.getItem() instanceof WineItem) WineData.initialize(s, level, UUID.randomUUID());
        if (batchResult.getItem() instanceof WineItem)
            WineData.initialize(batchResult, level, UUID.randomUUID());

        boolean changed = false;

        if (grape.isEmpty()) {
            // waiting for must + yeast
            String type = Dratavia.mustType(items.get(0));
            // Needs a recognised must in slot 0 and yeast in slot 1, and uses one of each.
            if (!type.isEmpty() && items.get(1).is(Dratavia.YEAST.get())) {
                grape = type;
                progress = 0;
                liquid = BATCH_SIZE;
                items.get(0).shrink(1);
                items.get(1).shrink(1);

                // anything but beer hands back one glass bottle
                ItemStack bottles = items.get(2);
                // Beer gives nothing back. Any other type returns one glass bottle: into an empty
                // bottle slot, onto a bottle stack with room, or otherwise dropped just above the
                // barrel.
                if (Arrays.asList(Dratavia.BEERS).contains(type))
                    ; // beer returns nothing
                else if (bottles.isEmpty())
                    items.set(2, new ItemStack(Items.GLASS_BOTTLE));
                else if (bottles.is(Items.GLASS_BOTTLE) && bottles.getCount() < bottles.getMaxStackSize())
                    bottles.grow(1);
                else // bottle slot can't take it: drop it on top
                    Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1,
                            worldPosition.getZ() + 0.5, new ItemStack(Items.GLASS_BOTTLE));
                // Cleared so a new batch never reuses the previous batch's result.
                bottlesReserved = false;
                batchResult = ItemStack.EMPTY;
                changed = true;
            }
        } else if (progress < FERMENT_TICKS) {
            // setChanged runs every tick so the count is saved. changed is only true on the tick
            // fermenting finishes, because the menu already gets progress through ContainerData.
            progress++;
            setChanged();
            changed = progress == FERMENT_TICKS;
        } else if (liquid > 0) {
            // bottling: one bottle per tick into the output slot
            ItemStack bottles = items.get(2), out = items.get(3);
            // Without glass bottles in slot 2, bottling waits with liquid unchanged.
            if (bottles.is(Items.GLASS_BOTTLE)) {
                if (batchResult.isEmpty()) {
                    batchResult = new ItemStack(Dratavia.SPIRIT_WASH.containsKey(grape)
                            ? Dratavia.SPIRIT_WASH.get(grape).get()
                            : Dratavia.WINE.get(grape).get());
                    // Spirit washes get no wine data; only wine results are initialised.
                    if (!Dratavia.SPIRIT_WASH.containsKey(grape))
                        WineData.initialize(batchResult, level, UUID.randomUUID());
                    setChanged();
                }
                // The output must be empty, or hold the same item with the same components and
                // have room. Otherwise nothing is used this tick and bottling retries later.
                if (out.isEmpty() || (ItemStack.isSameItemSameComponents(out, batchResult)
                        && out.getCount() < out.getMaxStackSize())) {
                    bottles.shrink(1);
                    // A copy, so later growth of the output stack never changes batchResult.
                    if (out.isEmpty()) items.set(3, batchResult.copy());
                    else out.grow(1);
                    // Example: liquid starts at 4, so with bottles and output room, four ticks
                    // give four bottles and the fourth resets the barrel.
                    liquid--;
                    changed = true;
                    // last bottle out frees the barrel for the next batch
                    if (liquid == 0) {
                        grape = "";
                        progress = 0;
                        bottlesReserved = false;
                        batchResult = ItemStack.EMPTY;
                    }
                }
                // out full: keep the bottle, retry once the output's been emptied
            }
        }

        // 0 when idle with an empty output, 1 while fermenting, 2 while bottling or when idle with
        // output waiting.
        int stage = grape.isEmpty() ? (items.get(3).isEmpty() ? 0 : 2) :
                (progress < FERMENT_TICKS ? 1 : 2);
        // Only writes the block when the stage actually differs, to avoid a block update every
        // tick.
        if (getBlockState().getValue(BarrelBlock.STAGE) != stage)
            level.setBlock(worldPosition, getBlockState().setValue(BarrelBlock.STAGE, stage), Block.UPDATE_ALL);
        if (changed) sync();
    }

    // --- persistence ---

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        ContainerHelper.saveAllItems(tag, items, lookup);
        tag.putInt("Progress", progress);
        tag.putInt("Liquid", liquid);
        tag.putString("Grape", grape);
        tag.putBoolean("BottlesReserved", bottlesReserved);
        // An empty stack is saved as an empty tag, which parseOptional reads back as EMPTY.
        tag.put("BatchResult", batchResult.saveOptional(lookup));
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        items.clear();
        ContainerHelper.loadAllItems(tag, items, lookup);
        // Clamps saved values to 0..FERMENT_TICKS and 0..BATCH_SIZE.
        progress = Math.max(0, Math.min(FERMENT_TICKS, tag.getInt("Progress")));
        liquid = Math.max(0, Math.min(BATCH_SIZE, tag.getInt("Liquid")));
        grape = tag.getString("Grape");
        bottlesReserved = tag.getBoolean("BottlesReserved");
        batchResult = ItemStack.parseOptional(lookup, tag.getCompound("BatchResult"));
        // return reserved bottles to the bottle slot
        if (Dratavia.MUST.containsKey(grape) && liquid != 0) {
            if (bottlesReserved) {
                ItemStack bottles = items.get(2);
                if (bottles.isEmpty()) items.set(2, new ItemStack(Items.GLASS_BOTTLE, liquid));
                else if (bottles.is(Items.GLASS_BOTTLE)) bottles.grow(liquid);
                bottlesReserved = false;
            }
        } else { // unknown must or nothing left: start clean
            // Otherwise, all batch state is reset, including a batch that had nothing left.
            grape = "";
            progress = 0;
            liquid = 0;
            bottlesReserved = false;
            batchResult = ItemStack.EMPTY;
        }
    }

    // --- screen ---

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.dratavia.fermentation_barrel");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The menu gets both this container and data, so the screen can show the counters.
        return new BarrelMenu(id, inv, this, data);
    }

    // --- Container ---

    @Override
    public int getContainerSize() {
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        // Only marks the entity dirty when something was actually removed.
        if (!result.isEmpty()) setChanged();
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // Clamps the count to the lower of the container's limit and the item's limit.
        if (stack.getCount() > Math.min(getMaxStackSize(), stack.getMaxStackSize()))
            stack.setCount(Math.min(getMaxStackSize(), stack.getMaxStackSize()));
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the barrel is replaced or the player is more than 8 blocks away (64
        // is 8 squared).
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }

    /**
     * Slot 3 accepts nothing, so the output can only be taken from, never filled by automation.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case 0 -> !Dratavia.mustType(stack).isEmpty();
            case 1 -> stack.is(Dratavia.YEAST.get());
            case 2 -> stack.is(Items.GLASS_BOTTLE);
            default -> false;
        };
    }
}
