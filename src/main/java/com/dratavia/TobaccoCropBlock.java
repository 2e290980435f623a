package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Farmed tobacco. It grows on farmland like wheat and, once ripe at age 7, puts up an upper half
 * in the block above. A ripe plant is harvested by hand from either half: the upper half goes and
 * the lower half drops back to age 3 to regrow.
 */
public class TobaccoCropBlock extends CropBlock {
    public static final EnumProperty<DoubleBlockHalf> HALF = EnumProperty.create("half", DoubleBlockHalf.class);

    public TobaccoCropBlock() {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT));
        registerDefaultState(stateDefinition.any().setValue(AGE, 0).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, HALF);
    }

    protected ItemLike getBaseSeedId() {
        return Dratavia.TOBACCO_SEEDS.get();
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The upper half stands on its own ripe lower half, not on farmland.
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockState below = level.getBlockState(pos.below());
            return below.is(this) && below.getValue(HALF) == DoubleBlockHalf.LOWER && isMaxAge(below);
        }
        return super.canSurvive(state, level, pos);
    }

    // The upper half is always at age 7, so it neither ticks nor takes bone meal; only the lower
    // half grows, and it grows its upper half as it ripens.

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.randomTick(state, level, pos, random);
        growTop(level, pos);
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        super.performBonemeal(level, random, pos, state);
        growTop(level, pos);
    }

    /** A ripe lower half puts up its upper half when the block above is free. */
    private void growTop(Level level, BlockPos pos) {
        BlockState lower = level.getBlockState(pos);
        if (lower.is(this) && lower.getValue(HALF) == DoubleBlockHalf.LOWER && isMaxAge(lower)
                && level.getBlockState(pos.above()).canBeReplaced()) {
            level.setBlock(pos.above(), lower.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Either half can be clicked. The age that counts is the lower half's.
        BlockPos lowerPos = state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
        BlockState lower = level.getBlockState(lowerPos);
        // Only a ripe plant reacts. Otherwise PASS lets the held item act normally.
        if (!lower.is(this) || !isMaxAge(lower))
            return InteractionResult.PASS;
        if (!level.isClientSide) {
            // Gives 3 or 4 leaves, plus one seed half the time.
            popResource(level, lowerPos, new ItemStack(Dratavia.TOBACCO_LEAF.get(), 3 + level.random.nextInt(2)));
            if (level.random.nextBoolean())
                popResource(level, lowerPos, new ItemStack(getBaseSeedId()));
            if (level.getBlockState(lowerPos.above()).is(this))
                level.setBlock(lowerPos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // Written last, from the state read before the upper half was removed.
            level.setBlock(lowerPos, lower.setValue(AGE, 3), Block.UPDATE_ALL);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        // use returns only PASS, SUCCESS or CONSUME. The latter two exist by name in
        // ItemInteractionResult.
        return r == InteractionResult.PASS ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }
}
