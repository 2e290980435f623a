package com.dratavia;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Generic wild crop, parameterised by {@code kind}. Tobacco grows two blocks tall;
 * every other kind stays a single block.
 * <p>
 * The lower half grows on random ticks (see {@link #randomTick}). Harvesting a fully
 * grown plant drops its produce (and seeds where the kind has them) and resets the
 * lower half to age 0.
 */
public final class WildCropBlock extends BushBlock {
    /**
     * Age 2 is the mature, harvestable stage; only a lower half at age 2 can hold a tobacco upper
     * half.
     */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 2);
    public static final EnumProperty<DoubleBlockHalf> HALF = EnumProperty.create("half", DoubleBlockHalf.class);

    private final String kind;

    public WildCropBlock(String kind) {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS).noCollission().noOcclusion().randomTicks());
        this.kind = kind;
        // A freshly placed plant starts fully grown as a lower half, so it can be harvested at
        // once.
        registerDefaultState(this.stateDefinition.any().setValue(AGE, 2).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, HALF);
    }

    @Override
    protected boolean mayPlaceOn(BlockState ground, BlockGetter level, BlockPos pos) {
        return ground.is(BlockTags.DIRT) || ground.is(Blocks.FARMLAND) || ground.is(Blocks.MOSS_BLOCK);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            // Only tobacco is two blocks tall, so the upper half only exists (and only
            // survives) for that kind.
            return kind.equals("tobacco")
                    && level.getBlockState(pos.below()).is(this)
                    && level.getBlockState(pos.below()).getValue(AGE) == 2;
        }
        // The lower half uses the bush check against the ground below, so it needs dirt, farmland
        // or moss. The upper half's ground is its own lower half, so it is checked separately
        // above.
        return super.canSurvive(state, level, pos);
    }

    // ── Shape ─────────────────────────────────────────────────────────────────

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            return Block.box(1, 0, 1, 15, 16, 15);
        }
        // A lower half is a full block tall for tobacco and three quarters tall for every other
        // kind.
        return Block.box(1, 0, 1, 15, kind.equals("tobacco") ? 16 : 12, 15);
    }

    // ── Growth ────────────────────────────────────────────────────────────────

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        // Upper halves and mature lower halves never tick, so a plant stops growing at age 2 until
        // a harvest resets it to 0.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER && state.getValue(AGE) < 2;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The lower half grows on one in three random ticks. Tobacco only grows past
        // age 1 when the block above is free for its upper half.
        if (state.getValue(HALF) != DoubleBlockHalf.LOWER || random.nextInt(3) != 0) {
            return;
        }
        // Tobacco that is blocked above waits at age 1 and keeps retrying on later ticks. At age 0
        // it still grows to 1.
        if (state.getValue(AGE) >= 1 && kind.equals("tobacco") && !level.getBlockState(pos.above()).canBeReplaced()) {
            return;
        }
        // Random ticks only reach a lower half below age 2, so nextAge is 1 or 2 and stays within
        // AGE's range.
        int nextAge = state.getValue(AGE) + 1;
        level.setBlock(pos, state.setValue(AGE, nextAge), Block.UPDATE_ALL);

        // The lower half reaches age 2 before the upper half is placed, because an upper half only
        // survives above a lower half at age 2.
        if (nextAge == 2 && kind.equals("tobacco") && level.getBlockState(pos.above()).canBeReplaced()) {
            level.setBlock(pos.above(), state.setValue(AGE, 2).setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
    }

    // ── Placement / breaking ──────────────────────────────────────────────────

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Placing a mature tobacco lower half also places its upper half, but only on the server
        // and only when the space above can be replaced.
        if (!level.isClientSide && kind.equals("tobacco") && state.getValue(HALF) == DoubleBlockHalf.LOWER
                && state.getValue(AGE) == 2 && level.getBlockState(pos.above()).canBeReplaced()) {
            // The upper half keeps the lower half's age 2, which canSurvive requires of the block
            // below.
            level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
    }

    // An upper half without its lower half becomes air; a mature tobacco lower half
    // that loses its upper half drops back to age 1.
    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER && direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // Dropping back to age 1 makes the lower half tick again, so it regrows its upper half
        // once the space above is free.
        if (state.getValue(HALF) == DoubleBlockHalf.LOWER && direction == Direction.UP && kind.equals("tobacco")
                && state.getValue(AGE) == 2 && !neighbor.is(this)) {
            return state.setValue(AGE, 1);
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    // ── Right-click to harvest ────────────────────────────────────────────────

    /**
     * Right-clicking a full-grown plant (either half) harvests it: drops this kind's produce
     * and seeds (if any) and resets the lower half to age 0. Works with any hand/item.
     */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hitResult) {
        // Either half can be clicked. The age that counts is always the lower half's.
        BlockPos lowerPos = state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
        BlockState lower = level.getBlockState(lowerPos);
        // PASS lets the click fall through to the default interaction.
        if (!lower.is(this) || lower.getValue(AGE) < 2) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            ItemStack drop = switch (kind) {
                // nextInt(2) adds 0 or 1, so most kinds drop 2–3 items and wormwood drops 1–2.
                case "tobacco" -> new ItemStack(Dratavia.TOBACCO_LEAF.get(), 2 + level.random.nextInt(2));
                case "barley" -> new ItemStack(Dratavia.BARLEY.get(), 2 + level.random.nextInt(2));
                case "hops" -> new ItemStack(Dratavia.HOPS.get(), 2 + level.random.nextInt(2));
                case "mint" -> new ItemStack(Dratavia.MINT.get(), 2 + level.random.nextInt(2));
                case "wormwood" -> new ItemStack(Dratavia.WORMWOOD.get(), 1 + level.random.nextInt(2));
                // Every kind not listed here needs an entry keyed by its name in both FRUIT and
                // SEEDS.
                default -> new ItemStack(Dratavia.FRUIT.get(kind).get(), 2 + level.random.nextInt(2));
            };
            ItemStack carryOver = switch (kind) {
                case "tobacco" -> new ItemStack(Dratavia.TOBACCO_SEEDS.get());
                case "barley" -> new ItemStack(Dratavia.BARLEY_SEEDS.get());
                case "hops" -> new ItemStack(Dratavia.HOPS_SEEDS.get());
                case "mint", "wormwood" -> ItemStack.EMPTY;
                default -> new ItemStack(Dratavia.SEEDS.get(kind).get());
            };
            popResource(level, lowerPos, drop);
            if (!carryOver.isEmpty()) {
                popResource(level, lowerPos, carryOver);
            }

            if (kind.equals("tobacco")) {
                // Tobacco is two blocks tall: harvesting removes the upper half as well.
                level.setBlock(lowerPos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            // This is written last, from the state read before the upper half was removed.
            // Removing the upper half sets this block to age 1 through updateShape, and this write
            // replaces that with age 0.
            level.setBlock(lowerPos, lower.setValue(AGE, 0), Block.UPDATE_ALL);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    // The item variant of use(), for right-clicking the plant while holding an item.
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // valueOf works because use only returns PASS, SUCCESS or CONSUME, names that both enums
        // share. Any other result name would throw.
        InteractionResult result = use(state, level, pos, player, hand, hitResult);
        return result == InteractionResult.PASS ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(result.name());
    }

    /**
     * There is no hand here, and use does not depend on the hand.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // Route bare-hand right-clicks through the same handler.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hitResult);
    }

    @Override
    protected MapCodec<WildCropBlock> codec() {
        // Only the kind is serialized, and the constructor rebuilds the block properties from it.
        return Codec.STRING.fieldOf("kind").xmap(WildCropBlock::new, crop -> crop.kind);
    }
}
