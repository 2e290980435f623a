/*
 * Holds up to 16 fruit of a single grape variety and turns them into must. Fruit is added one at a
 * time. Once the tub is full, it must be stomped 8 times, each stomp at least 8 game ticks after
 * the last. `bottle` then trades 4 fruit for one must per call. Adding or taking fruit resets the
 * stomps. Each change calls `sync`, and the state is saved and clamped on load.
 */
package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class TubEntity extends SyncedEntity {
    /**
     * An empty string means the tub holds no variety.
     */
    public String grape = "";
    public int count = 0;
    public int stomps = 0;
    /**
     * Starting at -20 puts the first stomp at least 20 ticks past the last, so it clears the
     * 8-tick limit even at game time 0.
     */
    private long lastStomp = -20L;

    public TubEntity(BlockPos pos, BlockState state) {
        super(Dratavia.TUB_ENTITY.get(), pos, state);
    }

    public boolean add(ItemStack stack, boolean creative) {
        String type = Dratavia.fruitType(stack);
        // Fruit is refused when it is not fruit, is the wrong variety, the tub is full, or
        // stomping has finished.
        if (type.isEmpty() || !grape.isEmpty() && !grape.equals(type) || count >= 16 || stomps >= 8) return false;
        grape = type;
        count++;
        stomps = 0;
        if (!creative) stack.shrink(1);
        sync();
        return true;
    }

    // Stomping only works on a full tub and is rate-limited.
    public void stomp() {
        if (level == null || level.isClientSide || count < 16 || stomps >= 8 || level.getGameTime() - lastStomp < 8) return;
        lastStomp = level.getGameTime();
        stomps++;
        sync();
        // The pitch rises 0.06 per stomp, from 0.86 to 1.28 at the eighth.
        level.playSound(null, worldPosition, SoundEvents.SLIME_SQUISH, SoundSource.BLOCKS, 0.65F, 0.8F + stomps * 0.06F);
    }

    public ItemStack bottle() {
        if (count < 4 || stomps < 8 || grape.isEmpty()) return ItemStack.EMPTY;
        ItemStack must = new ItemStack(Dratavia.MUST.get(grape).get());
        count -= 4;
        // A full, stomped tub gives four must. Once fewer than 4 fruit remain, the stomps reset,
        // and at zero the variety clears.
        if (count < 4) stomps = 0;
        if (count == 0) grape = "";
        sync();
        return must;
    }

    public ItemStack takeFruit() {
        if (count == 0 || grape.isEmpty()) return ItemStack.EMPTY;
        ItemStack fruit = new ItemStack(Dratavia.FRUIT.get(grape).get());
        count--;
        stomps = 0;
        if (count == 0) grape = "";
        sync();
        return fruit;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Grape", grape);
        tag.putInt("Count", count);
        tag.putInt("Stomps", stomps);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        grape = tag.getString("Grape");
        // Loaded values are clamped to their valid ranges. A grape missing from `FRUIT` empties
        // the tub.
        count = Math.max(0, Math.min(16, tag.getInt("Count")));
        stomps = Math.max(0, Math.min(8, tag.getInt("Stomps")));
        if (!Dratavia.FRUIT.containsKey(grape)) { grape = ""; count = 0; stomps = 0; }
    }
}
