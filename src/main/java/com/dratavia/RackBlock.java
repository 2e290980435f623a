/*
 * Stores wine bottles in a rack whose contents live in a RackEntity. Every click goes through use,
 * which is reached by useItemOn with an item in hand and by useWithoutItem with an empty hand. A
 * sneaking click takes a bottle out with rack.take. A WineItem held without sneaking is stored
 * with rack.insert, and anything else passes. When the block itself is replaced, the entity drops
 * its contents.
 */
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Wine rack backed by a RackEntity. A bottle in hand is stored; sneak-use takes the last one back,
 * aged (Dratavia.sneakInteraction makes a sneaking click reach the block even with an item in hand).
 */
public class RackBlock extends BaseEntityBlock {

    /** The open side, toward the player who placed it; RackRenderer lights the bottles from there. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public RackBlock() {
        // noOcclusion stops the rack from hiding the faces of neighbouring blocks.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS).noOcclusion());
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        // getHorizontalDirection is the way the player looks, so its opposite turns the open side
        // toward them.
        return defaultBlockState().setValue(FACING, c.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState s, Rotation r) {
        return s.setValue(FACING, r.rotate(s.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState s, Mirror m) {
        return s.rotate(m.getRotation(s.getValue(FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState s) {
        // The model draws the rack; RackRenderer adds the bottles.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
        return new RackEntity(p, s);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // If there is no RackEntity at the position, the click passes.
        if (!(level.getBlockEntity(pos) instanceof RackEntity rack)) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        // Sneaking is checked before the held item, so a sneak-click while holding a bottle takes
        // one out instead of storing another.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                // Only the server changes the rack; the client just returns success so the hand
                // swings.
                ItemStack out = rack.take();
                if (out.isEmpty()) {
                    player.displayClientMessage(Component.literal("The rack is empty"), true);
                } else {
                    // The bottle goes into the inventory and is dropped at the player only when it
                    // does not fit.
                    if (!player.getInventory().add(out)) player.drop(out, false);
                    level.playSound(null, pos, SoundEvents.CHISELED_BOOKSHELF_PICKUP, SoundSource.BLOCKS, 0.6f, 1.2f);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other held item, or an empty hand, passes.
        if (!(held.getItem() instanceof WineItem)) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // Creative players keep their bottle, because insert stores a one-count copy.
            if (rack.insert(held, player.getAbilities().instabuild)) {
                level.playSound(null, pos, SoundEvents.CHISELED_BOOKSHELF_INSERT, SoundSource.BLOCKS, 0.6f, 1.2f);
            } else {
                player.displayClientMessage(Component.literal("The rack is full"), true);
            }
        }
        // Success even when full, so the bottle is not drunk instead.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState s, Level l, BlockPos p, BlockState n, boolean moving) {
        // Contents drop only when the block itself changes, aged by their time in the rack.
        if (!s.is(n.getBlock()) && l.getBlockEntity(p) instanceof RackEntity rack) {
            // The entity holds the bottles, so it handles the drop itself.
            rack.dropContents();
        }
        // The super call removes the block entity, so dropContents has to run first.
        super.onRemove(s, l, p, n, moving);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A held item that use passes on becomes PASS_TO_DEFAULT_BLOCK_INTERACTION, so the default
        // interaction can still run.
        InteractionResult r = use(state, level, pos, player, hand, hit);
        return r == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A click with no item always counts as the main hand.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<RackBlock> codec() {
        return MapCodec.unit(RackBlock::new);
    }
}
