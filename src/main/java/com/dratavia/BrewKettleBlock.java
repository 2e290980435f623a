package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The brew kettle: a single-block fired machine whose menu turns grain, water and hops into wort. */
public class BrewKettleBlock extends FiredMachineBlock {

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrewKettleEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the kettle.
        return level.isClientSide ? null
                : createTickerHelper(type, Dratavia.KETTLE_ENTITY.get(), BrewKettleEntity::tick);
    }

    @Override
    protected MapCodec<BrewKettleBlock> codec() {
        return MapCodec.unit(BrewKettleBlock::new);
    }
}
