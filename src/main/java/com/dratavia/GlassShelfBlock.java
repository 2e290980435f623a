/*
 * Half-depth rack block that holds nine glasses in a GlassShelfEntity and faces the player who
 * places it. A click is mapped by slotAt to one of nine slots from the hit point. On the server,
 * empty glassware in hand is racked there, an empty main-hand click takes one glass out, and the
 * other cases open the shelf menu. Breaking or replacing the block spills the rack's glasses.
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The glassware rack: a half-depth shelf holding nine glasses in three rows of three. */
public class GlassShelfBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    // Half-block shapes against the back of the shelf, one per facing.
    private static final VoxelShape NORTH = box(0, 0, 8, 16, 16, 16);
    /**
     * Each box covers the half of the block away from the shelf's front, so FACING south gets the
     * north half, z from 0 to 8.
     */
    private static final VoxelShape SOUTH = box(0, 0, 0, 16, 16, 8);
    private static final VoxelShape EAST = box(0, 0, 0, 8, 16, 16);
    private static final VoxelShape WEST = box(8, 0, 0, 16, 16, 16);

    /**
     * Wood behaviour from spruce planks with hardness and resistance set to 1.5; noOcclusion
     * because the shelf fills only half the block.
     */
    public GlassShelfBlock() {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS).strength(1.5f).noOcclusion());
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING); }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Reversing the look direction makes the open side face the placing player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override public BlockState rotate(BlockState state, Rotation rot) { return state.setValue(FACING, rot.rotate(state.getValue(FACING))); }
    @Override public BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
    @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            // NORTH is the fallback, and FACING only ever holds a horizontal direction.
            default -> NORTH;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GlassShelfEntity(pos, state);
    }

    /** The world-space direction a 0..2 column index runs across this rack. */
    public static net.minecraft.core.Direction right(BlockState state) {
        // The column axis is counter-clockwise from FACING, which is the right-hand side of a
        // viewer standing in front of the rack. A north-facing rack therefore counts columns
        // toward the west.
        return state.getValue(FACING).getCounterClockWise();
    }

    // Slot index = column + row * 3, rows counted from the bottom.
    public static int slotAt(BlockState state, BlockPos pos, Vec3 hit) {
        net.minecraft.core.Direction right = right(state);
        // Projects the hit offset from the block centre onto the column axis, giving a value from
        // -0.5 to 0.5.
        double across = (hit.x - pos.getX() - 0.5) * right.getStepX() + (hit.z - pos.getZ() - 0.5) * right.getStepZ();
        // Example for a north-facing rack hit 0.1 in from the west edge: across = 0.4, (0.4 + 0.5)
        // * 3 = 2.7, floored to column 2. The clamp catches the edges, such as across = 0.5 giving
        // 3.
        int column = Math.max(0, Math.min(2, (int) Math.floor((across + 0.5) * 3)));
        double up = hit.y - pos.getY();
        // Rows split at 5/16 and 10/16 of the block height; a hit at 0.7 is row 2, so with column
        // 2 the slot is 8.
        int row = up < 5.0 / 16.0 ? 0 : up < 10.0 / 16.0 ? 1 : 2;
        return row * 3 + column;
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Without the rack's block entity nothing happens, and vanilla handling may continue.
        if (!(level.getBlockEntity(pos) instanceof GlassShelfEntity shelf)) return InteractionResult.PASS;
        // The client only reports success; every change to the rack is made on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        ItemStack held = player.getItemInHand(hand);
        int slot = slotAt(state, pos, hit.getLocation());
        // Sneaking skips both racking and taking, so a sneaking click can only reach the menu.
        // CONSUME is returned even when nothing fit, so a full rack still swallows the click.
        if (!player.isShiftKeyDown() && GlassShelfEntity.glassware(held)) {
            // insert shrinks the held stack itself, which is how the glasses leave the player's
            // hand.
            if (shelf.insert(held, slot)) {
                level.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.5f, 1.4f);
            }
            return InteractionResult.CONSUME;
        }
        // Taking is limited to the main hand, so the off-hand pass of the same click does not
        // remove a second glass.
        if (!player.isShiftKeyDown() && hand == InteractionHand.MAIN_HAND && !shelf.glasses.get(slot).isEmpty()) {
            var one = shelf.takeFrom(slot);
            // A glass that does not fit in the inventory is dropped at the player instead of being
            // lost.
            if (!player.getInventory().add(one)) player.drop(one, false);
            level.playSound(null, pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.5f, 1.6f);
            return InteractionResult.CONSUME;
        }
        // The menu is opened only for the main hand, so one click does not open it twice.
        if (hand == InteractionHand.MAIN_HAND) player.openMenu(shelf);
        return InteractionResult.CONSUME;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The same-block check keeps the glasses when only the state changes, for example a
        // rotation.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof GlassShelfEntity shelf) {
            Containers.dropContents(level, pos, shelf.glasses);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Both interaction paths share use, so holding a non-glass item behaves like an empty
        // hand.
        InteractionResult result = use(state, level, pos, player, hand, hit);
        return result == InteractionResult.PASS
                ? net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : net.minecraft.world.ItemInteractionResult.valueOf(result.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<GlassShelfBlock> codec() { return MapCodec.unit(GlassShelfBlock::new); }
}
