package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The distillation still: a single-block fired machine whose menu distils washes, wine and raw
 * crops into spirits.
 */
public class DistillationStillBlock extends FiredMachineBlock {

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DistillationStillEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the still.
        return level.isClientSide ? null
                : createTickerHelper(type, Dratavia.STILL_ENTITY.get(), DistillationStillEntity::tick);
    }

    @Override
    protected MapCodec<DistillationStillBlock> codec() {
        return MapCodec.unit(DistillationStillBlock::new);
    }
}
