/*
 * Keeps one item standing on a surface as a block, with the item itself held in a BottleEntity.
 * The static place takes a UseOnContext, sets the block, then copies one item into the new entity
 * and takes it from the player. An empty main-hand click runs use, which returns the stored stack
 * to the hand and removes the block. onRemove pops whatever is still stored. The block stays only
 * while the block below has a sturdy top face, and updateShape destroys it when that stops being
 * true.
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A bottle, glass, mug, shaker, cocktail or cigarette pack set down on a surface by sneak-use. An
 * empty hand picks it back up.
 */
public class PlacedBottleBlock extends BaseEntityBlock {
    /**
     * place sets this to the opposite of the player's direction, so the item faces whoever set it
     * down; rotate and mirror keep it consistent when the block is transformed.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public PlacedBottleBlock() {
        // Strength 0.2 makes it quick to break, and noOcclusion stops the small shape from hiding
        // the faces of neighbouring blocks.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).strength(.2f).noOcclusion());
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<PlacedBottleBlock> codec() {
        // The constructor takes no arguments, so a unit codec that builds a new instance is
        // enough.
        return MapCodec.unit(PlacedBottleBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is turned into a rotation based on the current facing, then handled by rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Drawn by BottleRenderer instead of a block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // In pixels this is a 6 by 6 footprint centred in the block (5 to 11 on x and z) and 12
        // high; it is the shape the player targets and collides with.
        return box(5, 0, 5, 11, 12, 11);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BottleEntity(pos, state);
    }

    /** Needs a sturdy top face beneath it. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Both the state and the sturdiness check use pos.below(), the block directly underneath.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Survival depends only on the block below, so only an update from that side can remove
        // it; any other neighbour change keeps the state.
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            // Destroying the block runs onRemove, which pops the stored item; returning air then
            // matches the emptied position.
            level.destroyBlock(pos, true);
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    /**
     * Sets the held item down on the clicked top face, facing the player. Only a sneaking player
     * does; otherwise PASS lets the item's own use run, such as drinking.
     */
    public static InteractionResult place(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null || !player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        // The target is the space beyond the clicked face, and since the check below accepts only
        // UP, it is always the block above the one clicked.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        BlockState state = Dratavia.PLACED_BOTTLE.get().defaultBlockState()
                .setValue(FACING, player.getDirection().getOpposite());

        // The checks run in order: top face only, a replaceable space, a surviving state at that
        // spot, and permission for the player to act and use the item there.
        if (context.getClickedFace() != Direction.UP
                || !level.getBlockState(pos).canBeReplaced()
                || !state.canSurvive(level, pos)
                || !level.mayInteract(player, pos)
                || !player.mayUseItemAt(pos, Direction.UP, context.getItemInHand())) {
            return InteractionResult.FAIL;
        }
        // Only the server sets the block, stores the item and plays the sound; a null player in
        // playSound means every nearby player hears it.
        if (!level.isClientSide) {
            level.setBlock(pos, state, Block.UPDATE_ALL);
            // The entity is looked up after setBlock, because it exists only once the block is in
            // place.
            if (level.getBlockEntity(pos) instanceof BottleEntity entity) {
                // One item is stored with all its data, so a bottle keeps its vintage and servings.
                entity.bottle = context.getItemInHand().copyWithCount(1);
                entity.sync();
            }
            // Creative players keep the held item, and the stored stack is a separate copy.
            if (!player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
            level.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, .6f, 1.2f);
        }
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** An empty hand picks the item back up. */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Use continues only when a BottleEntity holds an item and the main hand is empty; an
        // off-hand click always passes.
        if (!(level.getBlockEntity(pos) instanceof BottleEntity entity) || entity.bottle.isEmpty()
                || !player.getItemInHand(hand).isEmpty() || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            ItemStack bottle = entity.bottle;
            // Cleared before removeBlock, so onRemove pops nothing and the item isn't given twice.
            entity.bottle = ItemStack.EMPTY;
            // The stored stack goes straight into the empty main hand, not into the inventory.
            player.setItemInHand(hand, bottle);
            // By now entity.bottle is empty, so the onRemove that this triggers drops nothing.
            level.removeBlock(pos, false);
            level.playSound(null, pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, .4f, 1.4f);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With an item in hand, use passes because the hand is not empty, and the result becomes
        // PASS_TO_DEFAULT_BLOCK_INTERACTION.
        InteractionResult result = use(state, level, pos, player, hand, hit);
        return result == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(result.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A click with no item always counts as the main hand.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The item drops only when the block actually changes and only on the server, then is
        // cleared so it can't drop again.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof BottleEntity entity) {
            // If the stored stack is empty, popResource drops nothing.
            Block.popResource(level, pos, entity.bottle);
            entity.bottle = ItemStack.EMPTY;
        }
        // The super call removes the block entity, so the item has to be read and cleared before
        // it.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
