// Stand-in for Minecraft's DoorBlock: two halves that open and close together.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public DoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    /**
     * Registers no hinge or powered property, unlike Minecraft's door, so an open door always
     * turns clockwise whatever its hinge side.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(HALF, FACING, OPEN); }

    public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (state.is(this) && state.getValue(OPEN) != open) level.setBlock(pos, state.setValue(OPEN, open), UPDATE_CLIENTS | UPDATE_IMMEDIATE);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Every door opens by hand here, iron included, with no sound or game event, unlike
        // Minecraft's, which passes for door types that cannot be opened by hand.
        level.setBlock(pos, state.cycle(OPEN), UPDATE_CLIENTS | UPDATE_IMMEDIATE);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** A thin slab on the side the door closes against, turned a quarter when open. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction side = state.getValue(OPEN) ? state.getValue(FACING).getClockWise() : state.getValue(FACING);
        return switch (side) {
            case NORTH -> box(0, 0, 13, 16, 16, 16);
            case SOUTH -> box(0, 0, 0, 16, 16, 3);
            case WEST -> box(13, 0, 0, 16, 16, 16);
            default -> box(0, 0, 0, 3, 16, 16);
        };
    }

    /** The halves follow each other; a half without its partner goes. */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.getValue(HALF);
        if (direction.getAxis() != Direction.Axis.Y || half == DoubleBlockHalf.LOWER != (direction == Direction.UP))
            return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
        return neighbor.is(this) && neighbor.getValue(HALF) != half
                ? neighbor.setValue(HALF, half) : Blocks.AIR.defaultBlockState();
    }
}
