/*
 * Turns a fence-like panel into a support that a grape vine can grow on and climb. A vine lives
 * only while a column of trellises with the same grape reaches soil. It ages on random ticks or
 * with bone meal. From age 2 it becomes established and spreads its grape, at age 0, onto a bare
 * trellis directly above, either when it grows or through a scheduled tick when such a trellis
 * appears. Losing support drops a seed and strips the vine. Using a ripe vine harvests it back to
 * age 1, and breaking it drops a seed plus fruit if ripe.
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * GRAPE 0 is a bare trellis. Any other value is a 1-based index into Dratavia.GRAPES. AGE runs
 * from 0 to 3, and 3 is ripe.
 */
public class TrellisBlock extends HorizontalDirectionalBlock implements BonemealableBlock {
    /**
     * Set true when a vine reaches age 2 or is harvested, and set false when it loses support.
     */
    public static final BooleanProperty ESTABLISHED = BooleanProperty.create("established");
    /**
     * The 0–4 range limits vines to the first four entries of `Dratavia.GRAPES`.
     */
    public static final IntegerProperty GRAPE = IntegerProperty.create("grape", 0, 4);
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);

    public TrellisBlock() {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_FENCE).noOcclusion().randomTicks());
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(GRAPE, 0).setValue(AGE, 0).setValue(ESTABLISHED, false));
    }

    @Override
    protected MapCodec<TrellisBlock> codec() {
        // The codec just builds a fresh block, since the constructor takes no arguments.
        return MapCodec.unit(TrellisBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, GRAPE, AGE, ESTABLISHED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState below = context.getLevel().getBlockState(context.getClickedPos().below());
        // A trellis placed on another trellis copies its facing so columns line up; otherwise it
        // faces the placing player.
        return defaultBlockState().setValue(FACING, below.getBlock() instanceof TrellisBlock ? below.getValue(FACING) : context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation the mirror implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is a 4-pixel-thick panel through the block centre. For NORTH/SOUTH it spans
        // the full X width with z from 6 to 10, and for EAST/WEST it is the same panel turned.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? box(0, 0, 6, 16, 16, 10) : box(6, 0, 0, 10, 16, 16);
    }

    public static boolean hasSoil(LevelReader level, BlockPos pos) {
        BlockState state = level.getBlockState(pos.below());
        // Soil is anything tagged as dirt, or farmland.
        return state.is(BlockTags.DIRT) || state.is(Blocks.FARMLAND);
    }

    // A vine is supported when an unbroken column of trellises with the same grape reaches soil.
    public static boolean hasVineSupport(LevelReader level, BlockPos pos, BlockState state) {
        // The walk checks for soil under the current position before stepping down, so the lowest
        // vine trellis must sit directly on soil. For example, a vine at y=65 above a same-grape
        // trellis at y=64 on dirt returns true on the second pass. Reaching the minimum build
        // height returns false.
        int variety = state.getValue(GRAPE);
        if (variety == 0) return false;
        BlockPos cursor = pos;
        while (cursor.getY() > level.getMinBuildHeight()) {
            if (hasSoil(level, cursor)) return true;
            cursor = cursor.below();
            BlockState below = level.getBlockState(cursor);
            // A bare trellis, a different grape or a non-trellis block breaks the column.
            if (!(below.getBlock() instanceof TrellisBlock) || below.getValue(GRAPE) != variety) return false;
        }
        return false;
    }

    /**
     * A vine can climb only onto a bare trellis directly above it.
     */
    private static boolean canClimb(LevelReader level, BlockPos pos) {
        BlockState above = level.getBlockState(pos.above());
        return above.getBlock() instanceof TrellisBlock && above.getValue(GRAPE) == 0;
    }

    public static void extendVine(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.getValue(AGE) < 2 || !hasVineSupport(level, pos, state) || !canClimb(level, pos)) return;
        BlockState above = level.getBlockState(pos.above());
        // The current block is marked established. The block above takes this block's facing and
        // grape and restarts at age 0.
        level.setBlock(pos, state.setValue(ESTABLISHED, true), Block.UPDATE_ALL);
        level.setBlock(pos.above(), above.setValue(FACING, state.getValue(FACING)).setValue(GRAPE, state.getValue(GRAPE)).setValue(AGE, 0), Block.UPDATE_ALL);
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        // Bare trellises never get random ticks.
        return state.getValue(GRAPE) > 0;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Growth needs support, raw brightness of at least 9, and then wins one roll in four.
        if (!hasVineSupport(level, pos, state) || level.getRawBrightness(pos, 0) < 9 || random.nextInt(4) != 0) return;
        // Age is capped at 3. A ripe vine leaves the state unchanged, so nothing is written, but
        // `extendVine` still runs and a ripe vine can keep climbing.
        BlockState grown = state.setValue(AGE, Math.min(3, state.getValue(AGE) + 1));
        if (grown.getValue(AGE) >= 2) grown = grown.setValue(ESTABLISHED, true);
        // The identity comparison works because block states with the same properties are the same
        // object.
        if (grown != state) level.setBlock(pos, grown, Block.UPDATE_ALL);
        extendVine(level, pos, grown);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // This runs for the tick scheduled in `updateShape` when a bare trellis appears above a
        // grown vine.
        if (state.getValue(GRAPE) > 0) extendVine(level, pos, state);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState other, LevelAccessor level, BlockPos pos, BlockPos neighbor) {
        // Only a change below is checked. When the lowest vine loses soil, it resets to bare, and
        // that shape change reaches the trellis above. That trellis now stands on a bare trellis,
        // so it resets too, and the whole column strips from the bottom up, one seed each.
        if (direction == Direction.DOWN && state.getValue(GRAPE) > 0 && !hasVineSupport(level, pos, state)) {
            if (level instanceof Level world && !world.isClientSide) popResource(world, pos, new ItemStack(Dratavia.SEEDS.get(Dratavia.GRAPES[state.getValue(GRAPE) - 1]).get()));
            return state.setValue(GRAPE, 0).setValue(AGE, 0).setValue(ESTABLISHED, false);
        }
        // A vine of age 2 or more with a newly bare trellis above schedules a one-tick tick, so
        // `extendVine` runs from `tick` rather than inside the shape update.
        if (direction == Direction.UP && state.getValue(GRAPE) > 0 && state.getValue(AGE) >= 2 && other.getBlock() instanceof TrellisBlock && other.getValue(GRAPE) == 0) level.scheduleTick(pos, this, 1);
        return super.updateShape(state, direction, other, level, pos, neighbor);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An empty-hand click goes through the same harvest logic as the main hand.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = use(state, level, pos, player, hand, hit);
        // `use` returns only PASS, SUCCESS or CONSUME. SUCCESS and CONSUME exist by the same names
        // in `ItemInteractionResult`, so `valueOf` succeeds, and PASS falls through to the
        // empty-hand path.
        return result == InteractionResult.PASS ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION : ItemInteractionResult.valueOf(result.name());
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only ripe vines (grape set, age 3) can be harvested.
        if (state.getValue(GRAPE) <= 0 || state.getValue(AGE) != 3) return InteractionResult.PASS;
        if (!level.isClientSide) {
            String grape = Dratavia.GRAPES[state.getValue(GRAPE) - 1];
            // A harvest gives 2 to 4 fruit, since `nextInt(3)` yields 0–2, plus a seed one time in
            // three. Dropping to age 1 means two more growth steps are needed to ripen again.
            popResource(level, pos, new ItemStack(Dratavia.FRUIT.get(grape).get(), 2 + level.random.nextInt(3)));
            if (level.random.nextInt(3) == 0) popResource(level, pos, new ItemStack(Dratavia.SEEDS.get(grape).get()));
            level.setBlock(pos, state.setValue(AGE, 1).setValue(ESTABLISHED, true), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1, 1);
        }
        // This yields SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Drops happen only when the block is replaced by a different block. State changes such as
        // the support reset keep the same block, so that reset's seed is not dropped twice.
        if (!state.is(newState.getBlock()) && state.getValue(GRAPE) > 0 && !level.isClientSide) {
            String grape = Dratavia.GRAPES[state.getValue(GRAPE) - 1];
            popResource(level, pos, new ItemStack(Dratavia.SEEDS.get(grape).get()));
            if (state.getValue(AGE) == 3) popResource(level, pos, new ItemStack(Dratavia.FRUIT.get(grape).get(), 2));
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bone meal applies only to a supported vine that can still age or can climb.
        return state.getValue(GRAPE) > 0 && hasVineSupport(level, pos, state) && (state.getValue(AGE) < 3 || canClimb(level, pos));
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Bone meal never fails its roll; any limit comes from `isValidBonemealTarget` and the
        // support recheck below.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Support is rechecked here because it may have changed since validation.
        if (!hasVineSupport(level, pos, state)) return;
        BlockState grown = state.setValue(AGE, Math.min(3, state.getValue(AGE) + 1));
        if (grown.getValue(AGE) >= 2) grown = grown.setValue(ESTABLISHED, true);
        level.setBlock(pos, grown, Block.UPDATE_ALL);
        extendVine(level, pos, grown);
    }
}
