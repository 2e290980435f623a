/*
 * Places a cigar store that faces its placer and keeps its items in a HumidorEntity. Clicks reach
 * use through useItemOn with the clicked hand and through useWithoutItem as the main hand; use's
 * InteractionResult is converted to an ItemInteractionResult where the game expects one. Holding
 * an acceptable cigar inserts it, and an empty main hand withdraws from the highest filled slot.
 * Breaking the block drops the stored cigars through the entity. Branches that change items, play
 * sounds or send messages run only on the server, while both sides return matching results.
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HumidorBlock extends BaseEntityBlock {

    /**
     * Reuses the vanilla horizontal facing property, so only the four horizontal directions occur.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * Box in sixteenths of a block, 12 long on X (2 to 14), 8 deep on Z (4 to 12) and 7 high;
     * Z_SHAPE is the same box turned a quarter.
     */
    private static final VoxelShape X_SHAPE = Block.box(2, 0, 4, 14, 7, 12);
    private static final VoxelShape Z_SHAPE = Block.box(4, 0, 2, 12, 7, 14);

    public HumidorBlock() {
        // Copies spruce planks' properties, then strength sets both hardness and blast resistance
        // to 1.5; noOcclusion keeps neighbouring faces from being culled behind the partial model.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS)
                .strength(1.5f)
                .noOcclusion());
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        // The front turns toward the placer: a player looking north places a humidor facing south.
        return this.defaultBlockState().setValue(FACING, c.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState s, Rotation r) {
        return s.setValue(FACING, r.rotate(s.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState s, net.minecraft.world.level.block.Mirror m) {
        // Mirroring is applied as the rotation the mirror implies for the current facing, so it
        // reuses rotate.
        return s.rotate(m.getRotation(s.getValue(FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState s) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        // A humidor facing north or south (Z axis) gets X_SHAPE, so the box's long side runs
        // across the facing direction.
        return s.getValue(FACING).getAxis() == Direction.Axis.Z ? X_SHAPE : Z_SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
        return new HumidorEntity(p, s);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Without a HumidorEntity at pos the click passes on untouched.
        if (!(level.getBlockEntity(pos) instanceof HumidorEntity humidor)) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        // Every CigarItem is handled in this branch, including stacks that accepts rejects, so
        // they end here with a message instead of passing on.
        if (held.getItem() instanceof CigarItem) {
            if (!HumidorEntity.accepts(held)) {
                if (!level.isClientSide)
                    player.displayClientMessage(Component.literal(held.getItem() instanceof PipeItem
                            ? "Pipes don't go in a humidor" : "Put it out first"), true);
                return InteractionResult.CONSUME;
            }
            if (!level.isClientSide) {
                // insert returns false when all slots are filled; with instabuild the held stack
                // keeps its count.
                if (humidor.insert(held, player.getAbilities().instabuild)) {
                    level.playSound(null, pos, SoundEvents.CHISELED_BOOKSHELF_INSERT, SoundSource.BLOCKS, 0.6f, 1.3f);
                } else {
                    player.displayClientMessage(Component.literal("The humidor is full"), true);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other held item passes; only an empty main hand withdraws.
        if (!held.isEmpty() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!level.isClientSide) {
            ItemStack out = humidor.take();
            if (out.isEmpty()) {
                player.displayClientMessage(Component.literal("The humidor is empty"), true);
            } else {
                // When the inventory has no room the cigar is dropped at the player rather than
                // lost.
                if (!player.getInventory().add(out)) player.drop(out, false);
                level.playSound(null, pos, SoundEvents.CHISELED_BOOKSHELF_PICKUP, SoundSource.BLOCKS, 0.6f, 1.3f);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState s, Level l, BlockPos p, BlockState n, boolean moving) {
        // Contents drop only when the block is replaced by a different block; a state change on
        // the same block, such as a new facing, keeps them.
        if (!s.is(n.getBlock()) && l.getBlockEntity(p) instanceof HumidorEntity humidor) {
            humidor.dropContents();
        }
        super.onRemove(s, l, p, n, moving);
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                                                   BlockPos pos, Player player, InteractionHand hand,
                                                                   BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        // PASS becomes PASS_TO_DEFAULT_BLOCK_INTERACTION so the game may go on to its default
        // handling; the other results use returns (SUCCESS, CONSUME) are mapped to the
        // ItemInteractionResult constant of the same name.
        return r == InteractionResult.PASS
                ? net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : net.minecraft.world.ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // No hand is given here, so MAIN_HAND is assumed, which the withdraw branch requires.
        return use(state, level, pos, player, net.minecraft.world.InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<HumidorBlock> codec() {
        // The block has no codec fields, so a unit codec simply builds a new HumidorBlock.
        return MapCodec.unit(HumidorBlock::new);
    }
}
