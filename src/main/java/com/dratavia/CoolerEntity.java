package com.dratavia;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Cooler: holds up to twelve drinks (three rows of four), wines or cocktails. Drinks come out last in, first out.
 * The contents round-trip through the block item's container component, so they survive the block being broken.
 */
public class CoolerEntity extends SyncedEntity {
    public static final int CAPACITY = 12;
    public static final int COLUMNS = 4;
    public static final int ROWS = 3;

    // Bounds of the area the drinks are spread over, in pixels.
    public static final float MIN_X = 2f, MAX_X = 14f;
    public static final float MIN_Z = 3.5f, MAX_Z = 12.5f;

    public final List<ItemStack> drinks = new ArrayList<>();

    /** Changed every time the contents change; seeds the spread of the drinks. */
    public int shuffle = 0;
    /** What the contents were just before the last reshuffle, to slide from (not synced). */
    public int previousShuffle = 0;
    public int previousCount = 0;
    /** Game time of the last reshuffle the client saw, to time the slide (not synced). */
    public long changedAt = Long.MIN_VALUE;

    public CoolerEntity(BlockPos pos, BlockState state) {
        super(Dratavia.COOLER_ENTITY.get(), pos, state);
    }

    public static boolean accepts(ItemStack stack) {
        return stack.getItem() instanceof WineItem || stack.getItem() instanceof CocktailItem;
    }

    public boolean full() {
        return drinks.size() >= CAPACITY;
    }

    public boolean insert(ItemStack stack) {
        // A level is needed for the wine data and for the random draw in reshuffle.
        if (full() || !accepts(stack) || level == null) return false;
        if (stack.getItem() instanceof WineItem) WineData.initialize(stack, level, UUID.randomUUID());
        // Only one item is stored, and the caller's stack is not shrunk here.
        drinks.add(stack.copyWithCount(1));
        reshuffle();
        return true;
    }

    /** Takes the last drink out; wine comes out chilled. */
    public ItemStack takeLast() {
        if (drinks.isEmpty()) return ItemStack.EMPTY;
        // Last in, first out: the newest drink is removed.
        ItemStack out = drinks.remove(drinks.size() - 1);
        if (out.getItem() instanceof WineItem && level != null) WineItem.chill(out, level);
        reshuffle();
        return out;
    }

    /** Each change reshuffles where the drinks sit. */
    private void reshuffle() {
        // Loops until the value differs, so every change reads as a new shuffle even when the draw
        // repeats the old one.
        int next = shuffle;
        while (next == shuffle) next = level.random.nextInt();
        shuffle = next;
        sync();
    }

    /** Where one drink sits and how it leans. */
    public record Spot(float x, float z, float yaw, float leanX, float leanZ) {}

    /** Where each of {@code count} drinks sits, seeded by the shuffle. */
    public static List<Spot> layout(int count, int seed) {
        // The count goes into the seed, so one shuffle gives a different layout for each drink
        // count. For example, shuffle 5 with count 3 gives seed 158.
        Random random = new Random(seed * 31L + count);
        int cells[] = new int[COLUMNS * ROWS];
        for (int i = 0; i < cells.length; i++) cells[i] = i;
        // A Fisher–Yates shuffle of the twelve cells, so each drink gets its own cell and no two
        // overlap.
        for (int i = cells.length - 1; i > 0; i--) {
            int swap = random.nextInt(i + 1);
            int hold = cells[i];
            cells[i] = cells[swap];
            cells[swap] = hold;
        }
        // Each cell is (14 - 2) / 4 = 3 pixels wide and (12.5 - 3.5) / 3 = 3 pixels deep.
        float cellW = (MAX_X - MIN_X) / COLUMNS, cellD = (MAX_Z - MIN_Z) / ROWS;
        List<Spot> spots = new ArrayList<>(count);
        // A count above twelve still yields only twelve spots.
        for (int n = 0; n < Math.min(count, cells.length); n++) {
            int col = cells[n] % COLUMNS, row = cells[n] / COLUMNS;
            // The jitter is at most ±15% of a cell, so a drink stays near its cell's centre. The
            // leans fall within ±12.
            float x = MIN_X + cellW * (col + 0.5f) + (random.nextFloat() - 0.5f) * cellW * 0.3f;
            float z = MIN_Z + cellD * (row + 0.5f) + (random.nextFloat() - 0.5f) * cellD * 0.3f;
            spots.add(new Spot(x, z, random.nextFloat() * 360f, (random.nextFloat() - 0.5f) * 24f, (random.nextFloat() - 0.5f) * 24f));
        }
        return spots;
    }

    // --- Persistence -------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty cooler writes neither key, so it loads as no drinks with shuffle 0.
        if (drinks.isEmpty()) return;
        ListTag list = new ListTag();
        for (ItemStack drink : drinks) list.add(drink.save(registries));
        tag.put("Drinks", list);
        tag.putInt("Shuffle", shuffle);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Captured before they are overwritten below, so the client can slide from the old layout.
        int oldShuffle = shuffle, oldCount = drinks.size();
        super.loadAdditional(tag, registries);
        drinks.clear();
        ListTag list = tag.getList("Drinks", Tag.TAG_COMPOUND);
        // Stops at capacity and skips anything that isn't wine or a cocktail. Each kept drink is
        // forced to a count of one.
        for (int i = 0; i < list.size() && drinks.size() < CAPACITY; i++) {
            ItemStack drink = ItemStack.parseOptional(registries, list.getCompound(i));
            if (accepts(drink)) {
                drink.setCount(1);
                drinks.add(drink);
            }
        }
        shuffle = tag.getInt("Shuffle");
        // On the client, a changed shuffle starts a slide from the old layout. The first load has nothing before it
        // to slide from.
        if (loaded && level != null && level.isClientSide && shuffle != oldShuffle) {
            previousShuffle = oldShuffle;
            previousCount = oldCount;
            changedAt = level.getGameTime();
        }
        loaded = true;
    }

    private boolean loaded;

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!drinks.isEmpty()) {
            components.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(drinks));
            // Where the drinks sit leaves with the block too.
            CompoundTag layout = new CompoundTag();
            layout.putInt("Shuffle", shuffle);
            components.set(DataComponents.CUSTOM_DATA, CustomData.of(layout));
        }
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        drinks.clear();
        // The list has exactly CAPACITY slots, so no more than twelve drinks come back. Empty and
        // non-drink slots are skipped.
        NonNullList<ItemStack> items = NonNullList.withSize(CAPACITY, ItemStack.EMPTY);
        input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        for (ItemStack stack : items) {
            if (accepts(stack)) drinks.add(stack.copyWithCount(1));
        }
        // Without custom data, the shuffle reads as 0.
        shuffle = input.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt("Shuffle");
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // These keys travel as the components above, so they are dropped from the item's tag.
        tag.remove("Drinks");
        tag.remove("Shuffle");
    }
}
