package com.dratavia;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A dart board, mounted on a wall: a thin slab against the wall behind it. It breaks when that wall stops supporting it.
 */
public class DartBoardBlock extends HorizontalDirectionalBlock {
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public DartBoardBlock() {
        // Without collision, the board never blocks movement.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.DARK_OAK_PLANKS).strength(1.0F).noOcclusion().noCollission());
        // Facing north: the board sits on the south side, against that wall.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // The board is a box at z 13 to 16 when facing north. It is rotated once for each
            // horizontal facing and cached.
            shapes.put(facing, SeatBlock.rotate(box(1, 1, 13, 15, 15, 16), facing));
        }
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // The block has no settings of its own, so the codec always yields this instance.
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking a wall's side faces away from that wall; clicking a top or bottom face turns the board toward the player.
        Direction facing = context.getClickedFace().getAxis().isHorizontal() ? context.getClickedFace()
                : context.getHorizontalDirection().getOpposite();
        BlockState state = defaultBlockState().setValue(FACING, facing);
        // Returning null cancels the placement when no sturdy face stands behind.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    /** The block behind the board must present a sturdy face toward it. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // The backing block lies opposite the facing. For example, a board facing north is backed
        // by the block to its south, checked on that block's north face.
        BlockPos backing = pos.relative(facing.getOpposite());
        return level.getBlockState(backing).isFaceSturdy(level, backing, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only an update from the block behind can unseat the board, and then it turns to air.
        // Updates from any other side leave it as it is.
        return direction == state.getValue(FACING).getOpposite() && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }
}
