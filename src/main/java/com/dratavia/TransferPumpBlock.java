/*
 * A copper block that holds a TransferPumpEntity and keeps two state values: the facing of its
 * output and whether it is enabled. Placement points the facing back at the player, and rotate and
 * mirror keep it right when structures are turned or flipped. Only the server gets a ticker, which
 * runs TransferPumpEntity::tick for each pump. Both click paths go through use, which flips
 * ENABLED for an empty main hand and otherwise passes, so the held item's own action runs.
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The transfer pump: draws from the container behind it and pushes along the copper pipes at its
 * front (TransferPumpEntity). An empty-hand click pauses or restarts it.
 */
public class TransferPumpBlock extends BaseEntityBlock {

    /** The output side, where the arrow points; the input is the opposite side. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /** False while paused. */
    public static final BooleanProperty ENABLED = BooleanProperty.create("enabled");

    public TransferPumpBlock() {
        // Copies every copper block property; noOcclusion stops the block from hiding the faces of
        // its neighbours.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.COPPER_BLOCK).noOcclusion());
        // A new pump runs.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ENABLED, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // Both properties must be registered here, or the setValue calls in the constructor and in
        // placement would throw.
        b.add(FACING, ENABLED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The arrow faces back toward the player, so the block clicked to place it against is its
        // input.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rot) {
        // Only FACING turns, and ENABLED is kept; CLOCKWISE_90 turns a NORTH pump to EAST.
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes a rotation of the current facing: a half turn for a facing it flips,
        // none for one it keeps.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default, so without this the pump's model would not
        // render.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TransferPumpEntity(pos, state);
    }

    /**
     * createTickerHelper gives null when the type is not PUMP_ENTITY, so no other entity is ticked
     * here.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server pumps.
        return level.isClientSide ? null
                : createTickerHelper(type, Dratavia.PUMP_ENTITY.get(), TransferPumpEntity::tick);
    }

    /**
     * An empty main hand toggles ENABLED. Any held item passes, so pipes can be placed against the
     * pump.
     */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // The off hand can never toggle, even when empty, so a click flips the pump at most once.
        if (!player.getItemInHand(hand).isEmpty() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // The new value comes from the state passed in, and UPDATE_ALL carries it to
            // neighbours and clients.
            boolean enabled = !state.getValue(ENABLED);
            level.setBlock(pos, state.setValue(ENABLED, enabled), Block.UPDATE_ALL);
            // true shows the message above the hotbar rather than in chat.
            player.displayClientMessage(Component.literal(enabled ? "Pump running" : "Pump paused"), true);
        }
        // SUCCESS on the client swings the arm; CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        // PASS becomes PASS_TO_DEFAULT_BLOCK_INTERACTION; the other results share their names.
        return r == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // No hand is passed here, so the main hand is assumed, which use accepts.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<TransferPumpBlock> codec() {
        // The block has no settings to encode, so unit just builds a new one.
        return MapCodec.unit(TransferPumpBlock::new);
    }
}
