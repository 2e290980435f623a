/*
 * Places a keg that holds one beer counted in servings and hands it out as pints, with the
 * contents kept in a KegEntity. use branches on the held item: a beer bottle is poured in and
 * swapped for a glass bottle, a beer mug draws one pint, and an empty hand shows the fill level;
 * any other item passes. useItemOn hands over the clicked hand, and useWithoutItem calls use as
 * the main hand. Filling, drawing, sounds and messages happen only on the server, while both sides
 * return matching results.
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
import net.minecraft.world.item.Items;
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

public class KegBlock extends BaseEntityBlock {

    /**
     * Reuses the vanilla horizontal facing property, so only the four horizontal directions occur.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public KegBlock() {
        // Copies spruce planks' properties, then strength sets both hardness and blast resistance
        // to 2.0; noOcclusion keeps neighbouring faces from being culled.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS)
                .strength(2.0f)
                .noOcclusion());
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        // The front turns toward the placer: a player looking east places a keg facing west.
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
        // A 14 by 15 by 14 box, inset one sixteenth on each side and one short of the top, used
        // for every facing.
        return Block.box(1, 0, 1, 15, 15, 15);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
        return new KegEntity(p, s);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Without a KegEntity at pos the click passes on untouched.
        if (!(level.getBlockEntity(pos) instanceof KegEntity keg)) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        // isBeer alone selects this branch, so a beer the keg refuses still ends here with a
        // message instead of passing on.
        if (KegEntity.isBeer(held)) {
            if (!keg.canTake(held)) {
                if (!level.isClientSide)
                    player.displayClientMessage(Component.literal(keg.servings >= KegEntity.CAPACITY ? "The keg is full"
                            : WineData.servingsRemaining(held) < WineData.SERVINGS_PER_BOTTLE ? "Only full bottles go in the keg"
                            : "This keg holds " + name(keg.beer)), true);
                return InteractionResult.CONSUME;
            }
            if (!level.isClientSide) {
                keg.fill(held);
                // Outside creative the bottle is used up and an empty glass bottle is given back,
                // dropped at the player when the inventory is full.
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                    ItemStack empty = new ItemStack(Items.GLASS_BOTTLE);
                    if (!player.getInventory().add(empty)) player.drop(empty, false);
                }
                level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.8f, 0.8f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (held.is(Dratavia.BEER_MUG.get())) {
            // servings reaches the client through the entity's sync, so this check gives CONSUME
            // on both sides.
            if (keg.servings <= 0) {
                if (!level.isClientSide) player.displayClientMessage(Component.literal("The keg is dry"), true);
                return InteractionResult.CONSUME;
            }
            if (!level.isClientSide) {
                ItemStack pint = keg.draw();
                // draw can still return EMPTY when the stored beer is not a key of Dratavia.WINE;
                // the mug is then kept.
                if (pint.isEmpty()) return InteractionResult.CONSUME;
                if (!player.getAbilities().instabuild) held.shrink(1);
                // The pint replaces the used-up mug in hand; otherwise it goes to the inventory.
                if (held.isEmpty()) player.setItemInHand(hand, pint);
                else if (!player.getInventory().add(pint)) player.drop(pint, false);
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8f, 0.7f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Other held items pass, so only an empty hand gets the status, such as "12/32 pints of"
        // followed by the beer's name.
        if (!held.isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide)
            player.displayClientMessage(Component.literal(keg.servings <= 0 ? "The keg is empty"
                    : keg.servings + "/" + KegEntity.CAPACITY + " pints of " + name(keg.beer)), true);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static String name(String beer) {
        // Shows the display name of the beer's registered item; a name that is not a key of
        // Dratavia.WINE is shown as the raw string.
        return Dratavia.WINE.containsKey(beer) ? Dratavia.WINE.get(beer).get().getDescription().getString() : beer;
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                                                   BlockPos pos, Player player, InteractionHand hand,
                                                                   BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        // PASS becomes PASS_TO_DEFAULT_BLOCK_INTERACTION; the other results use returns (SUCCESS,
        // CONSUME) are mapped to the ItemInteractionResult constant of the same name.
        return r == InteractionResult.PASS
                ? net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : net.minecraft.world.ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // No hand is given here, so MAIN_HAND is assumed.
        return use(state, level, pos, player, net.minecraft.world.InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<KegBlock> codec() {
        // The block has no codec fields, so a unit codec simply builds a new KegBlock.
        return MapCodec.unit(KegBlock::new);
    }
}
