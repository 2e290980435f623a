/*
 * Holds one cigar stack on a block. On the client it puts out smoke at the lit tip at intervals
 * set in CigarItem. Every 20 game ticks the server calls CigarItem.advance on a held cigar, swaps
 * in the burned-out stack once that returns true, and syncs the result. The stack is stored in NBT
 * as an optional item, so an empty holder saves and loads too.
 */
package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CigarHolderEntity extends SyncedEntity {
    public ItemStack cigar = ItemStack.EMPTY;

    public CigarHolderEntity(BlockPos pos, BlockState state) {
        super(Dratavia.CIGAR_HOLDER_ENTITY.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CigarHolderEntity holder) {
        if (level.isClientSide) {
            if (CigarItem.lit(holder.cigar) && level.getGameTime() % CigarItem.HOLDER_SMOKE_INTERVAL == 0) {
                Direction facing = state.getValue(CigarHolderBlock.FACING);
                // The tip offset is negated and then projected along the facing's X and Z steps,
                // which places the smoke at the cigar's tip in the direction the holder faces.
                double tip = -CigarItem.tipZ(holder.cigar);
                level.addParticle(Dratavia.CIGAR_SMOKE.get(),
                        pos.getX() + 0.5 + facing.getStepX() * tip,
                        pos.getY() + 0.1875 + CigarItem.tipY(holder.cigar),
                        pos.getZ() + 0.5 + facing.getStepZ() * tip, 0, 0.009, 0);
            }
            return;
        }
        // An empty holder does nothing. A held cigar is stepped only on ticks whose game time is a
        // multiple of 20.
        if (holder.cigar.isEmpty() || level.getGameTime() % 20 != 0) return;
        if (CigarItem.advance(holder.cigar, level.getGameTime()))
            holder.cigar = CigarItem.burnedOut(holder.cigar);
        // Syncs on every step, including steps where the cigar is not yet burned out.
        holder.sync();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // saveOptional also handles an empty stack, so an empty holder writes a valid tag.
        tag.put("Cigar", cigar.saveOptional(registries));
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        cigar = ItemStack.parseOptional(registries, tag.getCompound("Cigar"));
    }
}
