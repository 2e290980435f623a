package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The glass a placed shot glass block holds, with its shot (ShotGlassItem keeps it in custom data). */
public class ShotGlassEntity extends SyncedEntity {
    public ItemStack glass = ItemStack.EMPTY;

    public ShotGlassEntity(BlockPos pos, BlockState state) {
        super(Dratavia.SHOT_GLASS_ENTITY.get(), pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // saveOptional and parseOptional round-trip an empty block as ItemStack.EMPTY.
        tag.put("Glass", glass.saveOptional(registries));
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        glass = ItemStack.parseOptional(registries, tag.getCompound("Glass"));
    }
}
