/*
 * Runs a shot glass set down in the world, with its item stack held in a ShotGlassEntity block
 * entity. ShotGlassItem.useOn calls place, which puts the block above the clicked top face and
 * stores one copy of the held glass. Both useItemOn and useWithoutItem pass through use, which
 * either pours a WineItem into an empty stored glass or hands the glass back. onRemove drops
 * whatever glass is still stored, and updateShape breaks the block once its support is gone.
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
 * A shot glass set down on a surface. A bottle pours into it; an empty hand takes it back.
 */
public class ShotGlassBlock extends BaseEntityBlock {
    /**
     * Set at placement to the opposite of the player's direction, so the glass faces whoever put
     * it down.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public ShotGlassBlock() {
        // The low strength makes it quick to break; noOcclusion is needed because the small shape
        // leaves neighbouring faces visible.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).strength(.2f).noOcclusion());
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<ShotGlassBlock> codec() {
        // The block has no constructor parameters, so the codec carries no fields.
        return MapCodec.unit(ShotGlassBlock::new);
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
        // A mirror is turned into the rotation it causes on this facing, so only FACING changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block model is skipped, so the glass is drawn only by its block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // In sixteenths of a block: 4 wide on X and Z, centred, and 4.5 tall, which is also used
        // for collision.
        return box(6, 0, 6, 10, 4.5, 10);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShotGlassEntity(pos, state);
    }

    /** Needs a sturdy top face beneath it. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change below can remove the support; if it has gone, the block breaks with drops
        // and becomes air.
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            level.destroyBlock(pos, true);
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    /** Sets the held glass down on the clicked top face, facing the player. */
    public static InteractionResult place(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        // Only the UP face is accepted below, so this is the space on top of the clicked block.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        BlockState state = Dratavia.PLACED_SHOT_GLASS.get().defaultBlockState()
                .setValue(FACING, player.getDirection().getOpposite());

        // Any failed check returns FAIL: wrong face, space not replaceable, no sturdy support, or
        // the player may not edit here.
        if (context.getClickedFace() != Direction.UP
                || !level.getBlockState(pos).canBeReplaced()
                || !state.canSurvive(level, pos)
                || !level.mayInteract(player, pos)
                || !player.mayUseItemAt(pos, Direction.UP, context.getItemInHand())) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide) {
            level.setBlock(pos, state, Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof ShotGlassEntity entity) {
                // The copy keeps the stack's data, so a filled glass set down while sneaking stays
                // filled.
                entity.glass = context.getItemInHand().copyWithCount(1);
                entity.sync();
            }
            if (!player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
            level.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, .6f, 1.5f);
        }
        // The client gets SUCCESS so the arm swings; the server gets CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Fill it from a bottle, or take it — depending what's in your hand. */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With no block entity, or nothing stored, the click goes on to default handling.
        if (!(level.getBlockEntity(pos) instanceof ShotGlassEntity entity) || entity.glass.isEmpty()) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.getItemInHand(hand);

        /* A bottle pours into it; an empty hand takes it. */
        if (held.getItem() instanceof WineItem) {
            // An already filled glass takes nothing, but CONSUME still stops the bottle from being
            // used on anything else.
            if (ShotGlassItem.filled(entity.glass)) {
                return InteractionResult.CONSUME;
            }
            if (!level.isClientSide) {
                // pour builds a fresh glass from the bottle's variety and ABV, replacing the
                // stored stack.
                entity.glass = ShotGlassItem.pour(held);
                if (!player.getAbilities().instabuild) {
                    ItemStack refund = WineData.pourOne(held);
                    // For a stack of 3 bottles, one is removed and the refund goes to the
                    // inventory or is dropped; a single bottle is swapped in hand for the refund.
                    if (held.getCount() > 1) {
                        held.shrink(1);
                        if (!player.getInventory().add(refund)) {
                            player.drop(refund, false);
                        }
                    } else {
                        player.setItemInHand(hand, refund);
                    }
                }
                entity.sync();
                level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, .7f, 1.6f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other held item, or the off hand, falls through to default block handling.
        if (!held.isEmpty() || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // The glass is cleared before removeBlock so that onRemove finds an empty stack and
            // drops no second copy.
            ItemStack glass = entity.glass;
            entity.glass = ItemStack.EMPTY;
            player.setItemInHand(hand, glass);
            level.removeBlock(pos, false);
            level.playSound(null, pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, .4f, 1.6f);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // use returns only PASS, CONSUME or SUCCESS; PASS lets the game try the empty-hand path,
        // and the other two map by name.
        InteractionResult result = use(state, level, pos, player, hand, hit);
        return result == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(result.name());
    }

    /** An empty hand takes the glass. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Reached only empty-handed, so the main hand is assumed.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block copies the stored glass with its shot data, or gives a plain glass if the
        // block entity is missing.
        return level.getBlockEntity(pos) instanceof ShotGlassEntity entity ? entity.glass.copy()
                : new ItemStack(Dratavia.SHOT_GLASS.get());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // This runs only when the block changes type, not when FACING changes, and only on the
        // server; the stored glass drops and is cleared.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof ShotGlassEntity entity) {
            Block.popResource(level, pos, entity.glass);
            entity.glass = ItemStack.EMPTY;
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
