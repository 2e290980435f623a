// Stand-in for Minecraft's CropBlock: ages 0 to 7 on farmland, by random ticks and bone meal.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override protected MapCodec<? extends CropBlock> codec() { return MapCodec.unit(this); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    @Override protected boolean mayPlaceOn(BlockState ground, BlockGetter level, BlockPos pos) { return ground.is(Blocks.FARMLAND); }

    public int getMaxAge() { return 7; }
    public int getAge(BlockState state) { return state.getValue(AGE); }
    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(AGE, age); }
    public final boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }
    protected ItemLike getBaseSeedId() { return Items.WHEAT_SEEDS; }

    @Override protected boolean isRandomlyTicking(BlockState state) { return !isMaxAge(state); }

    /** Grows one age, one time in 26 (dry farmland), where there is enough light. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The chance here never changes with wet farmland or nearby crops, unlike Minecraft's,
        // where a growth speed read from the surroundings sets the odds.
        if (level.getRawBrightness(pos, 0) >= 9 && getAge(state) < getMaxAge() && random.nextInt(26) == 0)
            level.setBlock(pos, state.setValue(AGE, getAge(state) + 1), UPDATE_CLIENTS);
    }

    public void growCrops(Level level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(AGE, Math.min(getMaxAge(), getAge(state) + 2 + level.random.nextInt(4))), UPDATE_CLIENTS);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getRawBrightness(pos, 0) >= 8 && super.canSurvive(state, level, pos);
    }

    /**
     * Has no outline per age, unlike Minecraft's crop, whose shape grows taller with age.
     */
    @Override public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(getBaseSeedId()); }
    @Override public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return !isMaxAge(state); }
    @Override public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }
    @Override public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) { growCrops(level, pos, state); }
}
