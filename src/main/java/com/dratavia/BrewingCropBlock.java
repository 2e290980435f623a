/*
 * Defines a hops or barley crop that looks and behaves like wheat. It is harvested by using it
 * once ripe: the server drops two or three of the crop item, sometimes a seed, and sets the plant
 * back to age 0. Both kinds of interaction, with or without an item in hand, go through the same
 * use method.
 */
package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Hops or barley crop; a ripe plant is harvested by hand and resets to its first age. */
public class BrewingCropBlock extends CropBlock {
    /**
     * Either "hops" or any other value, which means barley, since every check only compares
     * against "hops".
     */
    private final String kind;
    public BrewingCropBlock(String kind) {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT));
        this.kind = kind;
    }

    protected ItemLike getBaseSeedId() {
        return kind.equals("hops") ? Dratavia.HOPS_SEEDS.get() : Dratavia.BARLEY_SEEDS.get();
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // An unripe plant passes, so normal item use on the crop still goes ahead.
        if (!isMaxAge(state))
            return InteractionResult.PASS;
        if (!level.isClientSide) {
            popResource(level, pos, new ItemStack(kind.equals("hops") ? Dratavia.HOPS.get() : Dratavia.BARLEY.get(),
                    2 + level.random.nextInt(2)));
            // There is a one in two chance of dropping a seed.
            if (level.random.nextBoolean())
                popResource(level, pos, new ItemStack(getBaseSeedId()));
            // Replanting at age 0 instead of breaking keeps the crop in place.
            level.setBlock(pos, getStateForAge(0), Block.UPDATE_ALL);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        // PASS hands the click on to the plain block interaction. Other results are matched by
        // enum constant name.
        return r == InteractionResult.PASS ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }
}
