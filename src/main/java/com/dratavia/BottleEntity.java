package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The one item a placed bottle block holds, kept with all its data. */
public class BottleEntity extends SyncedEntity {
    public ItemStack bottle = ItemStack.EMPTY;

    public BottleEntity(BlockPos pos, BlockState state) {
        super(Dratavia.BOTTLE_ENTITY.get(), pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // saveOptional and parseOptional round-trip an empty block as ItemStack.EMPTY.
        tag.put("Bottle", bottle.saveOptional(registries));
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        bottle = ItemStack.parseOptional(registries, tag.getCompound("Bottle"));
    }
}
