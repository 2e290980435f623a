/*
 * Abstract base block for fire-powered machines that keeps a lit flag, a fill level from 0 to 2
 * and a horizontal facing in its block state, glows at light 9 and puffs a cloud particle while
 * lit. Right-clicking on the server, with or without an item, opens the MachineEntity's menu and
 * sends the block position and the machine's isStill flag to the client. setBurning is the static
 * way to change lit and fill from outside. Both setBurning and onRemove remove a MachineTopBlock
 * standing directly above when that top's belongsTo accepts this block.
 */
package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base for fire-powered machines. It owns the {@code lit}, {@code fill}
 * and {@code facing} block state properties.
 */
public abstract class FiredMachineBlock extends BaseEntityBlock {

    /** Fill level 0/1/2. */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 2);
    /** Horizontal facing. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    protected FiredMachineBlock() {
        // Behaviour is copied from the cauldron. Light is computed per state from the lit
        // property, so changing lit through setBurning is enough to switch the glow between 9 and
        // 0.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.CAULDRON)
                .noOcclusion()
                .lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 9 : 0));
        // Every machine starts unlit, empty and facing north; getStateForPlacement then changes
        // only the facing.
        registerDefaultState(stateDefinition.any()
                .setValue(BlockStateProperties.LIT, Boolean.FALSE)
                .setValue(FILL, 0)
                .setValue(FACING, Direction.NORTH));
    }

    /**
     * All three properties must be registered here, or the setValue calls in the constructor and
     * in setBurning would be rejected as unknown properties.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(BlockStateProperties.LIT, FILL, FACING); }

    @Override public BlockState rotate(BlockState state, Rotation rot) { return state.setValue(FACING, rot.rotate(state.getValue(FACING))); }
    /**
     * The mirror is turned into a rotation relative to the current facing, so only FACING changes
     * and lit and fill are kept.
     */
    @Override public BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }

    /**
     * The player's horizontal look direction is reversed, so a player looking north places a
     * machine whose FACING is south.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Face the player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The same-block check skips state-only changes, such as setBurning switching lit or fill,
        // which would otherwise spill the inventory each time the machine lights.
        if (!state.is(newState.getBlock()) && !level.isClientSide) {
            if (level.getBlockEntity(pos) instanceof MachineEntity me) Containers.dropContents(level, pos, me);
            // Take our top half with us when the base goes.
            BlockState above = level.getBlockState(pos.above());
            // Only a top whose belongsTo accepts this block is removed, so a different machine's
            // top standing above is left in place.
            if (above.getBlock() instanceof MachineTopBlock top && top.belongsTo(this))
                level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 35);
        }
        // The superclass call must still run for every change so the block entity is handled as
        // usual.
        super.onRemove(state, level, pos, newState, moved);
    }

    /** Set the burning state and fill level. */
    public static void setBurning(Level level, BlockPos pos, boolean lit, int fill) {
        BlockState state = level.getBlockState(pos);
        // Blocks without the lit property are left untouched, and the state is written only when
        // lit or fill actually differ, avoiding redundant block updates.
        if (state.hasProperty(BlockStateProperties.LIT)
                && (state.getValue(BlockStateProperties.LIT) != lit || state.getValue(FILL) != fill)) {
            level.setBlock(pos, state.setValue(BlockStateProperties.LIT, lit).setValue(FILL, fill), Block.UPDATE_ALL);
        }
        // Clear this machine's top block above, server side only.
        BlockState above = level.getBlockState(pos.above());
        // state was read before the write above, so belongsTo is tested against the block found at
        // pos; this removal runs even when lit and fill already matched.
        if (!level.isClientSide && above.getBlock() instanceof MachineTopBlock top && top.belongsTo(state.getBlock()))
            level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Client-side visual only: unlit machines emit nothing, lit ones one cloud per call,
        // spread 0.45 to 0.55 across x, just above the top and drifting slowly upwards.
        if (!state.getValue(BlockStateProperties.LIT)) return;
        // A rising cloud while lit.
        level.addParticle(ParticleTypes.CLOUD, pos.getX() + 0.45 + random.nextDouble() * 0.1,
                pos.getY() + 1.03, pos.getZ() + 0.5, 0.0, 0.025, 0.0);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block model to be
        // drawn.
        return RenderShape.MODEL;
    }

    /**
     * Both the held-item and empty-hand paths end here and open the menu, so the item in hand has
     * no effect.
     */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Only the server opens the menu, and only when a MachineEntity is present at pos.
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof MachineEntity machine) {
            // The position and the machine type go with the menu, so the client side can find the
            // machine and lay out its slots.
            sp.openMenu(machine, (RegistryFriendlyByteBuf buf) -> {
                // The position is written before the isStill flag; whatever reads this buffer must
                // take them in the same order.
                buf.writeBlockPos(pos);
                buf.writeBoolean(machine.isStill());
            });
        }
        // Returns SUCCESS on the client and CONSUME on the server, even when no machine was found.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        // use only yields SUCCESS or CONSUME here, both of which exist by the same name in
        // ItemInteractionResult, so the valueOf lookup by name finds a match.
        return r == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The empty-hand path is treated as a main-hand use, so it reaches the same menu-opening
        // code.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }
}
