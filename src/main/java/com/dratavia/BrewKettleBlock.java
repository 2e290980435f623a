package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The brew kettle: a single-block fired machine whose menu turns grain, water and hops into wort. */
public class BrewKettleBlock extends FiredMachineBlock {

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so this is needed for the block model to
        // show.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrewKettleEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the kettle.
        return level.isClientSide ? null
                : createTickerHelper(type, Dratavia.KETTLE_ENTITY.get(), BrewKettleEntity::tick);
    }

    /**
     * Both the held-item and empty-hand paths end here and open the menu, so the item in hand has
     * no effect.
     */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof MachineEntity machine) {
            // The position and the machine type go with the menu, so the client side can find the
            // machine and lay out the kettle's slots.
            sp.openMenu(machine, (RegistryFriendlyByteBuf buf) -> {
                buf.writeBlockPos(pos);
                buf.writeBoolean(machine.isStill());
            });
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        // ItemInteractionResult has no PASS, so PASS is mapped by hand and every other result is
        // mapped by name.
        return r == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<BrewKettleBlock> codec() {
        return MapCodec.unit(BrewKettleBlock::new);
    }
}
