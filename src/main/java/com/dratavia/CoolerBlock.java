/*
 * Runs the cooler block: its facing, an OPEN lid flag and a footprint that follows the facing.
 * Both click hooks route into use, which either stores an accepted drink in the CoolerEntity and
 * forces the lid open, or, with an empty main hand, takes the last drink from an open cooler or
 * toggles the lid. All changes to the stack, the entity and the block state happen on the server;
 * the client only reports success.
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
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Horizontal-facing block backed by a CoolerEntity. A drink goes in and opens the lid; an empty hand
 * takes the last drink out of an open cooler, or opens and closes the lid. Sneaking only works the lid.
 * The drinks leave with the block's item through the entity's components.
 */
public class CoolerBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Set true on every insert and flipped by empty-hand clicks that take nothing.
     */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    /** The drinks spread wider across the front than deep, so the box is long across it. */
    private static final VoxelShape X_SHAPE = Block.box(1, 0, 2, 15, 10, 14);
    /**
     * X_SHAPE is 14 wide on x and 12 deep on z; this one is the same box turned a quarter.
     */
    private static final VoxelShape Z_SHAPE = Block.box(2, 0, 1, 14, 10, 15);

    public CoolerBlock() {
        // Plank properties with the strength raised to 1.5.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS).strength(1.5f).noOcclusion());
        // A new cooler faces north with its lid closed until placement sets the facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, OPEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        // Faces the placer: looking east gives FACING west.
        return defaultBlockState().setValue(FACING, c.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState s, Rotation r) {
        return s.setValue(FACING, r.rotate(s.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState s, Mirror m) {
        // Mirroring is turned into a rotation so only FACING changes.
        return s.rotate(m.getRotation(s.getValue(FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState s) {
        // The model draws the box and lid; CoolerRenderer adds the drinks.
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        // North or south facing lies on the Z axis, so the front runs along x and the wide X_SHAPE
        // is used; east or west uses Z_SHAPE.
        return s.getValue(FACING).getAxis() == Direction.Axis.Z ? X_SHAPE : Z_SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
        return new CoolerEntity(p, s);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // No cooler entity at pos means the click falls through.
        if (!(level.getBlockEntity(pos) instanceof CoolerEntity cooler)) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        // Any stack the entity accepts takes this branch, whichever hand holds it.
        if (CoolerEntity.accepts(held)) {
            // Success even when full, so the drink's own use does not run; the stack stays untouched.
            if (!level.isClientSide) {
                // Only when insert reports success is the hand stack shrunk and the lid opened.
                if (cooler.insert(held)) {
                    if (!player.getAbilities().instabuild) held.shrink(1);
                    // UPDATE_ALL sends the new state to clients and neighbours.
                    level.setBlock(pos, state.setValue(OPEN, true), Block.UPDATE_ALL);
                    level.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.6f, 1.2f);
                } else {
                    // The second argument puts the message above the hotbar instead of in chat.
                    player.displayClientMessage(Component.literal("The cooler is full"), true);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // From here on only an empty main hand acts.
        if (!held.isEmpty() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!level.isClientSide) {
            boolean open = state.getValue(OPEN);
            // A closed cooler opens on the first click and gives its last drink on the second;
            // sneaking or an empty cooler only toggles the lid.
            if (open && !player.isShiftKeyDown() && !cooler.drinks.isEmpty()) {
                player.setItemInHand(hand, cooler.takeLast());
                level.playSound(null, pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.5f, 1.4f);
            } else {
                level.setBlock(pos, state.setValue(OPEN, !open), Block.UPDATE_ALL);
                // The sound follows the old value: open true means the lid is closing.
                level.playSound(null, pos, open ? SoundEvents.FENCE_GATE_CLOSE : SoundEvents.FENCE_GATE_OPEN,
                        SoundSource.BLOCKS, 0.6f, 1.2f);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Item clicks run the shared logic; PASS becomes PASS_TO_DEFAULT_BLOCK_INTERACTION so the
        // game may go on to useWithoutItem.
        InteractionResult r = use(state, level, pos, player, hand, hit);
        return r == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Empty-hand clicks carry no hand, so the main hand is passed, which the take and toggle
        // branch requires.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<CoolerBlock> codec() {
        // No constructor arguments, so the codec just builds a new block.
        return MapCodec.unit(CoolerBlock::new);
    }
}
