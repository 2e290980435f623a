/*
 * Defines a seat block that faces its placer and has one hitbox per horizontal facing, all rotated
 * in the constructor from a single north-facing shape. Right-clicking without sneaking asks
 * SeatEntity.sit on the server, while the client only reports success. The seat height given at
 * construction is returned unchanged by seatHeight().
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A horizontal seat or couch: right-click to sit (see {@link SeatEntity}), per-facing hitbox. */
public class SeatBlock extends HorizontalDirectionalBlock {

    private final double seatHeight;
    /**
     * Filled once in the constructor, so getShape is only a map lookup.
     */
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    /** @param northShape the facing-NORTH hitbox; other facings are the rotated variants */
    public SeatBlock(BlockBehaviour.Properties properties, double seatHeight, VoxelShape northShape) {
        // noOcclusion keeps the partial shape from hiding the faces of neighboring blocks.
        super(properties.noOcclusion());
        this.seatHeight = seatHeight;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            shapes.put(d, rotate(northShape, d));
        }
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public double seatHeight() {
        return seatHeight;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The seat faces back toward the player placing it, the opposite of their horizontal look
        // direction.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (player.isShiftKeyDown()) {
            return InteractionResult.PASS; // sneaking does not sit down
        }
        // The client returns SUCCESS without sitting; only the server calls sit, and PASS on
        // failure lets other handling run.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        return SeatEntity.sit(level, pos, this, player) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /** Rotates a NORTH-facing shape clockwise to the given horizontal facing. */
    public static VoxelShape rotate(VoxelShape shape, Direction facing) {
        VoxelShape out = shape;
        // get2DDataValue is 0 for south, 1 west, 2 north and 3 east, so adding 2 mod 4 gives the
        // quarter turns from north: north 0, east 1, south 2, west 3.
        for (int i = 0; i < (facing.get2DDataValue() + 2) % 4; i++) { // steps from NORTH
            VoxelShape[] turned = {Shapes.empty()};
            // Each box maps x to 1-z and z to x: a back rail at z 0..0.25 spanning x 0..1 becomes
            // x 0.75..1 spanning z 0..1, the east edge. The one-element array lets the lambda
            // build up the union.
            out.forAllBoxes((x0, y0, z0, x1, y1, z1) ->
                    turned[0] = Shapes.or(turned[0], Shapes.box(1 - z1, y0, x0, 1 - z0, y1, x1)));
            out = turned[0];
        }
        return out;
    }
}
