/*
 * Runs a still's batch cycle on each server tick: slots 3 and 0 refill fuel and water, an item
 * taken from slot 1 fixes the spirit and serving count, progress advances only on ticks where a
 * batch is heated and has water, and finished servings are pushed to output until the batch runs
 * out. The fields below are the machine state reported by the getter overrides and persisted by
 * the save and load overrides. Once spirit is non-empty the batch is fixed, and every serving of
 * it is a copy of one initialized result item.
 */
package com.dratavia;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Distillation Still: burns coal or charcoal and uses water to distil a spirit over {@link #DISTILL_TICKS} ticks.
 * A bottled input (a spirit's wash or must, or wine of a single grape) gives one serving; a raw ingredient gives four,
 * each needing a glass bottle.
 */
public class DistillationStillEntity extends MachineEntity {
    /**
     * Ticks of burning per batch; one 1200-tick fuel load therefore covers three batches of
     * continuous work.
     */
    public static final int DISTILL_TICKS = 400;

    /**
     * Empty means no batch; while it is set, slot 1 is not consumed.
     */
    public String spirit = "";
    public int progress = 0;
    public int fuel = 0;
    public int water = 0;
    public int servings = 0;

    /**
     * True when the batch came from a bottled input, which needs no glass bottle per serving.
     */
    public boolean bottledInput = false;
    /**
     * Built at the first serving of a batch so every serving is a copy of the same item with the
     * same random id; it is kept across saves.
     */
    private ItemStack batchResult = ItemStack.EMPTY;

    public DistillationStillEntity(BlockPos pos, BlockState state) {
        super(Dratavia.STILL_ENTITY.get(), pos, state);
    }

    @Override
    public boolean isStill() {
        return true;
    }

    @Override
    public int progressValue() {
        return progress;
    }

    @Override
    public int progressTotal() {
        return DISTILL_TICKS;
    }

    @Override
    public int fuelValue() {
        return fuel;
    }

    @Override
    public int liquidValue() {
        return water;
    }

    @Override
    public int outputValue() {
        return ready() ? servings : 0;
    }

    public boolean heated() {
        return fuel > 0;
    }

    public boolean ready() {
        return !spirit.isEmpty() && progress >= DISTILL_TICKS;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, DistillationStillEntity still) {
        if (level.isClientSide) return;

        // Fuel refills only once it has run fully out, so each coal or charcoal is burned 1200
        // ticks at a time.
        if (still.fuel == 0 && (still.getItem(3).is(Items.COAL) || still.getItem(3).is(Items.CHARCOAL))) {
            still.take(3, 1);
            still.fuel = 1200;
            still.sync();
        }
        // A water bucket gives four units and is swapped for an empty bucket; water is not drawn
        // down per tick, only reset when a batch finishes.
        if (still.water == 0 && still.getItem(0).is(Items.WATER_BUCKET)) {
            still.take(0, 1);
            still.water = 4;
            still.setItem(0, new ItemStack(Items.BUCKET));
        }
        if (still.spirit.isEmpty()) {
            ItemStack item = still.getItem(1);
            if (!item.isEmpty() && still.canPlaceItem(1, item)) {
                String name = "";
                // A spirit's wash or its must (except moonshine's) distils to that spirit.
                for (Map.Entry<String, Supplier<Item>> spiritEntry : Dratavia.SPIRIT_WASH.entrySet())
                    if (!spiritEntry.getKey().equals("moonshine") && (item.is(spiritEntry.getValue().get()) || item.is(Dratavia.MUST.get(spiritEntry.getKey()).get()))) name = spiritEntry.getKey();
                // Wine of a single grape variety distils to brandy.
                if (item.getItem() instanceof WineItem && Arrays.asList(Dratavia.GRAPES).contains(WineData.variety(item))) name = "brandy";

                // Bottled input makes one serving and sets water to one whatever was there before.
                if (!name.isEmpty()) {
                    still.spirit = name;
                    still.progress = 0;
                    still.water = 1;
                    still.servings = 1;
                    still.bottledInput = true;
                } else {
                    // Cactus to tequila, potato to vodka, molasses to rum, anything else to whiskey.
                    still.spirit = item.is(Items.CACTUS) ? "tequila" : item.is(Items.POTATO) ? "vodka"
                            : item.is(Dratavia.MOLASSES.get()) ? "rum" : "whiskey";
                    // Raw input makes four servings and keeps the current water, so the still only
                    // works once water is above zero.
                    still.servings = 4;
                    still.progress = 0;
                    still.bottledInput = false;
                }
                still.take(1, 1);
                still.batchResult = ItemStack.EMPTY;
            }
        }

        // A raw batch waits for a glass bottle in slot 4 before each serving.
        if (still.ready() && (still.bottledInput || still.getItem(4).is(Items.GLASS_BOTTLE))) {
            // Built once so later servings copy it rather than getting a new random id.
            if (still.batchResult.isEmpty()) {
                still.batchResult = new ItemStack(Dratavia.WINE.get(still.spirit).get());
                WineData.initialize(still.batchResult, level, UUID.randomUUID());
                still.setChanged();
            }
            if (still.output(still.batchResult.copy())) {
                if (!still.bottledInput) still.take(4, 1);
                // For example, a raw batch goes 4, 3, 2, 1; the output at 1 clears the batch,
                // including water, so the next batch needs water again.
                if (--still.servings <= 0) {
                    still.spirit = "";
                    still.progress = 0;
                    still.water = 0;
                    still.bottledInput = false;
                    still.batchResult = ItemStack.EMPTY;
                }
                still.sync();
            }
        }

        // Progress stops at DISTILL_TICKS, so fuel burns only while a batch is still distilling.
        boolean working = !still.spirit.isEmpty() && still.water > 0 && still.progress < DISTILL_TICKS && still.heated();
        // Visual state: 0 without water, 2 once the spirit is ready, 1 otherwise.
        FiredMachineBlock.setBurning(level, pos, working, still.water == 0 ? 0 : still.ready() ? 2 : 1);
        if (!working) return;
        still.fuel--;
        still.progress++;

        // Clients are synced every 20 ticks and at completion; other ticks only mark the block
        // changed.
        if (still.progress % 20 == 0 || still.ready()) still.sync();
        else still.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("BatchResult", batchResult.saveOptional(registries));
        super.saveAdditional(tag, registries);
        tag.putString("Spirit", spirit);
        tag.putInt("Progress", progress);
        tag.putInt("Fuel", fuel);
        tag.putInt("Water", water);
        tag.putInt("Servings", servings);
        tag.putBoolean("BottledInput", bottledInput);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        this.batchResult = ItemStack.parseOptional(registries, tag.getCompound("BatchResult"));
        super.loadAdditional(tag, registries);
        spirit = tag.getString("Spirit");
        // Only spirits this still can make are kept; anything else is cleared.
        if (!Dratavia.SPIRIT_WASH.containsKey(spirit) || spirit.equals("moonshine")) {
            // A spirit survives loading if it has a wash other than moonshine, or is brandy, vodka
            // or rum; moonshine, for example, becomes empty.
            if (!spirit.equals("brandy") && !spirit.equals("vodka") && !spirit.equals("rum")) spirit = "";
        }
        // Clamped to the ranges tick produces: progress 0 to 400, fuel 0 to 1200.
        progress = Math.max(0, Math.min(DISTILL_TICKS, tag.getInt("Progress")));
        fuel = Math.max(0, Math.min(1200, tag.getInt("Fuel")));
        // When Water, Servings or BottledInput are absent, a pending spirit loads as a one-serving
        // bottled batch with one water unit.
        water = tag.contains("Water") ? Math.max(0, Math.min(4, tag.getInt("Water"))) : (spirit.isEmpty() ? 0 : 1);
        servings = tag.contains("Servings") ? Math.max(0, Math.min(4, tag.getInt("Servings"))) : (spirit.isEmpty() ? 0 : 1);
        bottledInput = tag.contains("BottledInput") ? tag.getBoolean("BottledInput") : !spirit.isEmpty();
    }
}
