package com.dratavia;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A copper pipe: connects to neighbouring pipes, transfer pumps and containers whose automation ports accept that
 * side. Each connection arm is a thin voxel-shape protrusion toward that neighbour. Connectivity is decided at
 * placement and whenever a neighbour updates.
 */
public class CopperPipeBlock extends Block {
    public static final Map<Direction, BooleanProperty> CONNECTIONS = new EnumMap<>(Direction.class);
    static {
        // One boolean state property per direction, named after that direction.
        for (Direction d : Direction.values()) CONNECTIONS.put(d, BooleanProperty.create(d.getName()));
    }

    public CopperPipeBlock() {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.COPPER_BLOCK).noOcclusion());
        BlockState state = this.stateDefinition.any();
        // Every arm starts off. Placement and neighbour updates turn them on.
        for (BooleanProperty p : CONNECTIONS.values()) state = state.setValue(p, false);
        this.registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All six arms are registered as state properties.
        builder.add(CONNECTIONS.values().toArray(BooleanProperty[]::new));
    }

    /** True if {@code level} holds a pipe, pump or container at {@code pos}, and it {@link AutomationPorts accepts} you from {@code side}. */
    private boolean connects(LevelAccessor level, BlockPos pos, Direction side) {
        // The neighbour must accept this side through its ports and must also be a pipe, a pump or
        // a container.
        return AutomationPorts.accepts(level.getBlockState(pos), side) && (level.getBlockState(pos).getBlock() instanceof CopperPipeBlock
                || level.getBlockState(pos).getBlock() instanceof TransferPumpBlock
                || level.getBlockEntity(pos) instanceof Container);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState state = defaultBlockState();
        for (Direction d : Direction.values()) {
            // Each neighbour is asked about its own face toward this pipe, hence the opposite
            // direction.
            state = state.setValue(CONNECTIONS.get(d), connects(ctx.getLevel(), ctx.getClickedPos().relative(d), d.getOpposite()));
        }
        return state;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Re-derive this arm from the neighbour now in that position.
        return state.setValue(CONNECTIONS.get(direction), connects(level, neighborPos, direction.getOpposite()));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The hub spans 5 to 11 on every axis. Each arm fills the gap from the hub to the block
        // edge: 0 to 5 or 11 to 16.
        VoxelShape shape = box(5, 5, 5, 11, 11, 11); // central hub
        for (Direction d : Direction.values()) {
            if (!state.getValue(CONNECTIONS.get(d))) continue;
            shape = Shapes.or(shape, switch (d) {
                case NORTH -> box(5, 5, 0, 11, 11, 5);
                case SOUTH -> box(5, 5, 11, 11, 11, 16);
                case WEST -> box(0, 5, 5, 5, 11, 11);
                case EAST -> box(11, 5, 5, 16, 11, 11);
                case DOWN -> box(5, 0, 5, 11, 5, 11);
                case UP -> box(5, 11, 5, 11, 16, 11);
            });
        }
        return shape;
    }
}
