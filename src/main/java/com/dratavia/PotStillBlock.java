package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The copper pot still, set on a lit campfire. Bottles of sour mash are poured in by hand (the
 * glass comes back) or by pipe, and empty glass bottles draw the moonshine off (PotStillEntity).
 */
public class PotStillBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /** 0 empty, 1 mash in the pot, 2 moonshine ready; shown in the porthole. */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 2);

    public PotStillBlock() {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.COPPER_BLOCK).noOcclusion());
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(STAGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, STAGE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front faces back toward the player who places it.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so this is needed for the block model to
        // show.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PotStillEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the still.
        return level.isClientSide ? null
                : createTickerHelper(type, Dratavia.POT_STILL_ENTITY.get(), PotStillEntity::tick);
    }

    /**
     * Sour mash pours in one bottle per use, an empty glass bottle draws off one jar, and an empty
     * main hand takes the bottled output. Any other held item passes.
     */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof PotStillEntity still)) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        if (PotStillEntity.isMash(held)) {
            // CONSUME stops the bottle's own use.
            if (still.full()) {
                if (!level.isClientSide) player.displayClientMessage(Component.literal("The pot still is full"), true);
                return InteractionResult.CONSUME;
            }
            if (!level.isClientSide) {
                still.mash++;
                still.sync();
                // Creative players keep the mash and get no empty bottle back. The bottle goes to
                // the inventory, so repeated pours stack the glass there.
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                    ItemStack empty = new ItemStack(Items.GLASS_BOTTLE);
                    if (!player.getInventory().add(empty)) player.drop(empty, false);
                }
                level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.8f, 0.8f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (held.is(Items.GLASS_BOTTLE)) {
            if (still.jars <= 0) {
                if (!level.isClientSide) player.displayClientMessage(Component.literal("No moonshine to draw off"), true);
                return InteractionResult.CONSUME;
            }
            if (!level.isClientSide) {
                ItemStack jar = still.takeJar();
                if (!player.getAbilities().instabuild) held.shrink(1);
                // The jar replaces the used-up bottle in hand; otherwise it goes to the inventory.
                if (held.isEmpty()) player.setItemInHand(hand, jar);
                else if (!player.getInventory().add(jar)) player.drop(jar, false);
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8f, 0.8f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!held.isEmpty() || hand != InteractionHand.MAIN_HAND || still.output.isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide) {
            ItemStack out = still.removeItemNoUpdate(1);
            still.sync();
            if (!player.getInventory().add(out)) player.drop(out, false);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Only when the block itself goes, not on a stage change. The bottled output and the glass
        // kept from piped mash drop; the liquid in the pot is lost, as in a barrel.
        if (!state.is(newState.getBlock()) && !level.isClientSide && level.getBlockEntity(pos) instanceof PotStillEntity still) {
            Block.popResource(level, pos, still.output);
            Block.popResource(level, pos, new ItemStack(Items.GLASS_BOTTLE, still.bottles));
        }
        super.onRemove(state, level, pos, newState, moving);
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
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<PotStillBlock> codec() {
        return MapCodec.unit(PotStillBlock::new);
    }
}
