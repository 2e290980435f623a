// Stand-in for Minecraft's StairBlock: only the members dratavia calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;

    /**
     * Ignores base, unlike Minecraft's stair, which keeps it as the block it defers some behaviour
     * to.
     */
    public StairBlock(BlockState base, BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, Half.BOTTOM));
    }

    /**
     * Registers no shape or waterlogged property, unlike Minecraft's stair, so corners never form
     * and each stair stays straight.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, HALF); }

    /** A half slab with a step on the back (facing) half. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean bottom = state.getValue(HALF) == Half.BOTTOM;
        VoxelShape slab = bottom ? box(0, 0, 0, 16, 8, 16) : box(0, 8, 0, 16, 16, 16);
        double y0 = bottom ? 8 : 0, y1 = bottom ? 16 : 8;
        VoxelShape step = switch (state.getValue(FACING)) {
            case NORTH -> box(0, y0, 0, 16, y1, 8);
            case SOUTH -> box(0, y0, 8, 16, y1, 16);
            case WEST -> box(0, y0, 0, 8, y1, 16);
            default -> box(8, y0, 0, 16, y1, 16);
        };
        return Shapes.or(slab, step);
    }
}
