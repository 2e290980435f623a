/*
 * Every click on the tub funnels into use, which finds the TubEntity at the clicked position and
 * lets it decide what is accepted. The checks run in a fixed order: sneak, then fruit, then glass
 * bottle, and anything else passes. The tub itself stores nothing; the grape type, count and
 * stomps live on the entity and are read back here to choose messages and drops. useItemOn and
 * useWithoutItem both delegate to use and translate its result.
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Crushing tub backed by a TubEntity. Grapes go in by hand, landings in the basin stomp them
 * (TubStomping), a glass bottle draws the must, and sneak-use takes a grape back out.
 */
public class TubBlock extends BaseEntityBlock {

    // An open basin: its floor is 3 pixels up, inside walls 2 pixels thick.
    private static final VoxelShape BASIN = Shapes.or(
            Block.box(0, 0, 0, 16, 3, 16),
            Block.box(0, 3, 0, 2, 10, 16),
            Block.box(14, 3, 0, 16, 10, 16),
            Block.box(2, 3, 0, 14, 10, 2),
            Block.box(2, 3, 14, 14, 10, 16));

    public TubBlock() {
        // Spruce plank properties; noOcclusion keeps the open basin from hiding the faces of
        // neighbouring blocks.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS).noOcclusion());
    }

    @Override
    public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return BASIN;
    }

    @Override
    public RenderShape getRenderShape(BlockState s) {
        // The model draws the tub; TubRenderer adds the grapes and juice.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
        return new TubEntity(p, s);
    }

    /**
     * Returns PASS, SUCCESS or CONSUME. On the client, sidedSuccess gives SUCCESS so the hand
     * swings; on the server it gives CONSUME.
     */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Without a TubEntity at pos the click falls through to normal item handling.
        if (!(level.getBlockEntity(pos) instanceof TubEntity tub)) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        // Sneaking is checked first, so a sneaking player holding grapes or a bottle takes a grape
        // out instead of adding or bottling.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                ItemStack fruit = tub.takeFruit();
                // An empty result means there was nothing to return; when the inventory is full
                // the grape drops at the player.
                if (!fruit.isEmpty() && !player.getInventory().add(fruit)) player.drop(fruit, false);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!Dratavia.fruitType(held).isEmpty()) {
            // Success even when refused, so the grapes are not eaten instead.
            if (!level.isClientSide) {
                // The second argument is the creative flag, passed so the entity can decide
                // whether to use up the held grapes.
                if (tub.add(held, player.getAbilities().instabuild)) {
                    level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 0.6f, 1.0f);
                } else {
                    // The full check comes first: 16 grapes already stomped 8 times reads "The tub
                    // is full", while 10 grapes stomped 8 times reads "Bottle the must first".
                    player.displayClientMessage(Component.literal(tub.count >= 16 ? "The tub is full"
                            : tub.stomps >= 8 ? "Bottle the must first" : "The tub holds other grapes"), true);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (held.is(Items.GLASS_BOTTLE)) {
            if (!level.isClientSide) {
                ItemStack must = tub.bottle();
                // An empty stack means the must is not ready, so the recipe hint is shown.
                if (must.isEmpty()) {
                    player.displayClientMessage(Component.literal("Fill with 16 grapes; stomp 8 times."), true);
                } else {
                    // One bottle per must; creative players keep theirs.
                    if (!player.getAbilities().instabuild) held.shrink(1);
                    // If that was the last bottle, the must takes its place in hand. A creative
                    // player's stack never shrinks, so their must goes to the inventory.
                    if (held.isEmpty()) player.setItemInHand(hand, must);
                    else if (!player.getInventory().add(must)) player.drop(must, false);
                    level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8f, 1.0f);
                }
            }
            // Success either way, so the bottle does not fill from water behind the tub.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void onRemove(BlockState s, Level l, BlockPos p, BlockState n, boolean moving) {
        // The grapes still in the tub drop when it is broken.
        if (!s.is(n.getBlock()) && !l.isClientSide && l.getBlockEntity(p) instanceof TubEntity tub
                && tub.count > 0) {
            // The drop must come before super.onRemove, which removes the block entity once the
            // block changes. The !s.is check skips a mere state change of the same block.
            Block.popResource(l, p, new ItemStack(Dratavia.FRUIT.get(tub.grape).get(), tub.count));
        }
        super.onRemove(s, l, p, n, moving);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        // PASS becomes PASS_TO_DEFAULT_BLOCK_INTERACTION, so an empty-hand or unrelated click can
        // still reach useWithoutItem.
        return r == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The hand here is always empty, so only the sneak branch or PASS can apply.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<TubBlock> codec() {
        return MapCodec.unit(TubBlock::new);
    }
}
