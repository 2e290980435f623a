// Stand-in for Minecraft's LevelAccessor: only the members dratavia calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean destroyBlock(BlockPos pos, boolean drop);

    RandomSource getRandom();

    long getGameTime();

    /** Runs the block's tick at pos after delay ticks, if the block is still there. */
    void scheduleTick(BlockPos pos, Block block, int delay);
}
