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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A three-tap beer tower for the counter. Each tap pours from a keg up to three blocks below it:
 * the middle tap from under the tower, the side taps from under the blocks to its left and right.
 */
public class TapTowerBlock extends HorizontalDirectionalBlock {

    /** The tower runs across its front: long on X when facing along Z, and the reverse. */
    private static final VoxelShape X_SHAPE = Block.box(1, 0, 5, 15, 15, 11);
    private static final VoxelShape Z_SHAPE = Block.box(5, 0, 1, 11, 15, 15);

    public TapTowerBlock() {
        // No tool is needed for it to drop.
        super(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.0f).noOcclusion()
                .sound(SoundType.METAL));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return MapCodec.unit(TapTowerBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The taps face back toward the placing player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return s.getValue(FACING).getAxis() == Direction.Axis.Z ? X_SHAPE : Z_SHAPE;
    }

    /** The world direction tap 1 lies in, the same right-hand side as the glass shelf's. */
    public static Direction right(BlockState state) {
        return state.getValue(FACING).getCounterClockWise();
    }

    /** The tap a click hits: -1, 0 or 1, by thirds across the tower. */
    public static int tapAt(BlockState state, BlockPos tower, Vec3 hit) {
        Direction right = right(state);
        // `across` runs from -0.5 to 0.5 along right(), measured from the block centre.
        double across = (hit.x - tower.getX() - 0.5) * right.getStepX() + (hit.z - tower.getZ() - 0.5) * right.getStepZ();
        return Math.max(-1, Math.min(1, (int) Math.floor((across + 0.5) * 3) - 1));
    }

    /** The keg a tap pours from: the first one up to three blocks below its column, or null. */
    @Nullable
    public static KegEntity keg(Level level, BlockPos tower, BlockState state, int tap) {
        BlockPos column = tower.relative(right(state), tap);
        for (int down = 1; down <= 3; down++) {
            if (level.getBlockEntity(column.below(down)) instanceof KegEntity keg) return keg;
        }
        return null;
    }

    /** A beer mug on a tap pulls a pint from its keg; an empty hand shows what is on tap. */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.getItemInHand(hand);
        KegEntity keg = keg(level, pos, state, tapAt(state, pos, hit.getLocation()));
        if (held.is(Dratavia.BEER_MUG.get())) {
            // A dry tap still consumes the click, so the mug's own use does not run.
            if (keg == null || keg.servings <= 0) {
                if (!level.isClientSide) player.displayClientMessage(Component.literal("This tap is dry"), true);
                return InteractionResult.CONSUME;
            }
            if (!level.isClientSide) {
                ItemStack pint = keg.draw();
                if (pint.isEmpty()) return InteractionResult.CONSUME;
                if (!player.getAbilities().instabuild) held.shrink(1);
                // The pint replaces the used-up mug in hand; otherwise it goes to the inventory.
                if (held.isEmpty()) player.setItemInHand(hand, pint);
                else if (!player.getInventory().add(pint)) player.drop(pint, false);
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8f, 0.7f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!held.isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide)
            player.displayClientMessage(Component.literal(keg == null ? "No keg under this tap"
                    : keg.servings <= 0 ? "This tap is dry"
                    : keg.servings + "/" + KegEntity.CAPACITY + " pints of " + (Dratavia.WINE.containsKey(keg.beer)
                            ? Dratavia.WINE.get(keg.beer).get().getDescription().getString() : keg.beer)), true);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        return r == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }
}
