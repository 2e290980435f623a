/*
 * Defines a barrel block that faces away from whoever places it and leaves all storage and timing
 * to a BarrelEntity. On the server, the ticker runs BarrelEntity.tick every tick, and that entity
 * writes the STAGE property back to this block. Any right-click, with or without an item in hand,
 * goes through use() and opens the entity's menu. Breaking the barrel, or replacing it with a
 * different block, drops the container's contents first.
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BarrelBlock extends BaseEntityBlock {

    // barrel on four short legs, lid slightly above the block top
    private static final VoxelShape BODY = Shapes.or(
            Block.box(0, 4, 1, 16, 18, 15),     // the barrel body
            Block.box(1, 4, 0, 15, 18, 16),     //   ...with its bulge
            Block.box(1, 18, 1, 15, 19, 15),    // lid rim
            Block.box(1, 0, 1, 4, 4, 4),        // supports
            Block.box(12, 0, 1, 15, 4, 4),
            Block.box(1, 0, 12, 4, 4, 15),
            Block.box(12, 0, 12, 15, 4, 15));

    /**
     * Outline and collision return the same fixed shape for every state. The union is symmetric
     * under a quarter turn (the body spans 0–16 on x, and the bulge spans 0–16 on z), so FACING
     * never needs a rotated shape. The lid rim reaches y=19, above the top of the block.
     */
    @Override
    public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return BODY;
    }

    @Override
    public VoxelShape getCollisionShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return BODY; // you can't walk through a barrel
    }

    /**
     * Reuses the vanilla horizontal facing property, so rotate() and mirror() can use the standard
     * Rotation and Mirror helpers.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /** 0 empty, 1 fermenting, 2 ready to bottle or output waiting */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 2);

    public BarrelBlock() {
        // Copies the vanilla barrel's properties. noOcclusion is needed because the shape is not a
        // full cube (gaps around the legs, lid above the top), so neighbouring faces must not be
        // culled.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.BARREL).noOcclusion());
        // New barrels start empty (STAGE 0). From then on, only BarrelEntity.work changes STAGE.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(STAGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // Both properties must be registered here, or every setValue call on them fails.
        b.add(FACING, STAGE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The opposite of the player's horizontal direction, so the barrel's front faces the
        // player who placed it.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is turned into the rotation it implies for the current FACING, then applied
        // through rotate().
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default, so MODEL is needed for the block model to
        // render.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BarrelEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker at all. createTickerHelper only returns BarrelEntity::tick when
        // the requested type is the barrel's entity type.
        return level.isClientSide ? null
                : createTickerHelper(type, Dratavia.BARREL_ENTITY.get(), BarrelEntity::tick);
    }

    /**
     * Shared by both interaction hooks below. The hand argument is never read.
     */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Only the server opens the menu, and only for a ServerPlayer with a BarrelEntity at the
        // position. The position is passed along as extra opening data for the client-side menu.
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof BarrelEntity barrel) {
            sp.openMenu(barrel, pos);
        }
        // Gives SUCCESS on the client (arm swing) and CONSUME on the server, so no other
        // interaction runs.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // no ambient effects
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A STAGE change keeps the same block, so contents are dropped only when the block itself
        // changes or is removed.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BarrelEntity barrel) {
            Containers.dropContents(level, pos, barrel);
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Holding an item still opens the menu. use() only returns SUCCESS or CONSUME here, and
        // both exist under the same name in ItemInteractionResult, so valueOf maps them directly.
        InteractionResult r = use(state, level, pos, player, hand, hit);
        return r == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<BarrelBlock> codec() {
        // The codec carries no fields because the constructor takes no arguments.
        return MapCodec.unit(BarrelBlock::new);
    }
}
