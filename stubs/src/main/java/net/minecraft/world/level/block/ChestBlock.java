// Stand-in for Minecraft's ChestBlock: a block holding a ChestBlockEntity (a single chest; chests do not join here).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends BaseEntityBlock {
    /**
     * Registers no facing, chest type or waterlogged property, unlike Minecraft's ChestBlock.
     */
    public ChestBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends ChestBlock> codec() { return MapCodec.unit(this); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
}
