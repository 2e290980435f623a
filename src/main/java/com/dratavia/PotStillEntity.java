package com.dratavia;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The pot still: 2-4 bottles of sour mash, heated by a lit campfire below for {@link #RUN_TICKS},
 * become one jar of moonshine each. Jars are drawn off with empty glass bottles; mash that came
 * through a pipe kept its bottle inside, and those bottles draw the jars into {@link #output}
 * by themselves.
 *
 * As a container, slot 0 takes sour mash (and always reads empty, so every pumped bottle arrives
 * through setItem) and slot 1 is the bottled output.
 */
public class PotStillEntity extends SyncedEntity implements WorldlyContainer {
    /** Bottles the pot holds, mash and finished jars together. */
    public static final int CAPACITY = 4;
    /** The smallest run the still cooks. */
    public static final int MIN_RUN = 2;
    /** 30 seconds over the fire. */
    public static final int RUN_TICKS = 600;
    private static final int[] SLOTS = {0, 1};

    /** Bottles of sour mash in the pot. */
    public int mash = 0;
    /** Moonshine made and not yet drawn off. */
    public int jars = 0;
    /** Glass bottles kept from piped mash. */
    public int bottles = 0;
    public int progress = 0;
    /** Bottled moonshine from piped runs, waiting for a pump or a hand. */
    public ItemStack output = ItemStack.EMPTY;

    public PotStillEntity(BlockPos pos, BlockState state) {
        super(Dratavia.POT_STILL_ENTITY.get(), pos, state);
    }

    public static boolean isMash(ItemStack stack) {
        return stack.is(Dratavia.SPIRIT_WASH.get("moonshine").get());
    }

    public boolean full() {
        return mash + jars >= CAPACITY;
    }

    /** A lit campfire directly below. */
    public boolean heated() {
        if (level == null) return false;
        BlockState below = level.getBlockState(worldPosition.below());
        return (below.is(Blocks.CAMPFIRE) || below.is(Blocks.SOUL_CAMPFIRE)) && below.getValue(CampfireBlock.LIT);
    }

    public boolean cooking() {
        return mash >= MIN_RUN && heated();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, PotStillEntity still) {
        if (level.isClientSide) return;
        // Without heat the run pauses and keeps its progress. When it ends, all the mash in the
        // pot turns into jars at once.
        if (still.cooking()) {
            if (++still.progress >= RUN_TICKS) {
                still.jars += still.mash;
                still.mash = 0;
                still.progress = 0;
                still.sync();
            } else {
                still.setChanged();
            }
        }
        // Bottles kept from piped mash draw one jar per tick into the output.
        if (still.jars > 0 && still.bottles > 0) {
            ItemStack jar = still.jar();
            if (still.output.isEmpty() || ItemStack.isSameItemSameComponents(still.output, jar)
                    && still.output.getCount() < still.output.getMaxStackSize()) {
                if (still.output.isEmpty()) still.output = jar;
                else still.output.grow(1);
                still.jars--;
                still.bottles--;
                still.sync();
            }
        }
        // Stage 0 empty, 1 mash in the pot, 2 moonshine ready. Written only when it differs.
        int stage = still.jars > 0 || !still.output.isEmpty() ? 2 : still.mash > 0 ? 1 : 0;
        if (state.getValue(PotStillBlock.STAGE) != stage)
            level.setBlock(pos, state.setValue(PotStillBlock.STAGE, stage), Block.UPDATE_ALL);
    }

    // One jar of moonshine at its default 60%. Every jar is built the same way, so they stack.
    private ItemStack jar() {
        ItemStack jar = new ItemStack(Dratavia.WINE.get("moonshine").get());
        if (level != null) WineData.initialize(jar, level, UUID.randomUUID());
        return jar;
    }

    /** Draws off one jar, or nothing when none is ready. The caller supplies the glass bottle. */
    public ItemStack takeJar() {
        if (jars <= 0) return ItemStack.EMPTY;
        jars--;
        sync();
        return jar();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Mash", mash);
        tag.putInt("Jars", jars);
        tag.putInt("Bottles", bottles);
        tag.putInt("Progress", progress);
        tag.put("Output", output.saveOptional(registries));
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clamped to what tick can produce.
        mash = Math.max(0, Math.min(CAPACITY, tag.getInt("Mash")));
        jars = Math.max(0, Math.min(CAPACITY, tag.getInt("Jars")));
        bottles = Math.max(0, Math.min(CAPACITY, tag.getInt("Bottles")));
        progress = Math.max(0, Math.min(RUN_TICKS, tag.getInt("Progress")));
        output = ItemStack.parseOptional(registries, tag.getCompound("Output"));
    }

    // --- Container: pipes and hoppers put mash in and take the bottled output ---

    @Override
    public int getContainerSize() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return output.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 1 ? output : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack taken = slot == 1 ? output.split(count) : ItemStack.EMPTY;
        if (!taken.isEmpty()) sync();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 1) return ItemStack.EMPTY;
        ItemStack taken = output;
        output = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 1) {
            output = stack;
        } else if (isMash(stack)) {
            // Each piped bottle of mash goes into the pot and its glass stays inside. Pipes and
            // hoppers bring one at a time, and canPlaceItem refuses a full pot.
            int added = Math.max(0, Math.min(stack.getCount(), CAPACITY - mash - jars));
            mash += added;
            bottles += added;
        }
        sync();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0 && isMash(stack) && !full();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Which faces take part is AutomationPorts' decision.
        return SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot == 1;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        output = ItemStack.EMPTY;
        sync();
    }
}
