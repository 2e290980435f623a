/*
 * Plants a grape on a trellis when this item is used on a block. The clicked block is tried first
 * and then the block above it, so clicking the block under a trellis also plants. Planting needs
 * GRAPE at 0 and TrellisBlock.hasSoil to pass. Only the server writes the new state and takes a
 * seed, while both sides report success.
 */
package com.dratavia;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class GrapeSeedItem extends Item {
    /**
     * The grape name this seed plants; its position in Dratavia.GRAPES sets the stored GRAPE
     * value.
     */
    private final String grape;

    public GrapeSeedItem(String grape) {
        super(new Item.Properties());
        this.grape = grape;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        if (!(ctx.getLevel().getBlockState(pos).getBlock() instanceof TrellisBlock)) pos = pos.above();
        BlockState state = ctx.getLevel().getBlockState(pos);
        if (state.getBlock() instanceof TrellisBlock && state.getValue(TrellisBlock.GRAPE) == 0
                && TrellisBlock.hasSoil(ctx.getLevel(), pos)) {
            if (!ctx.getLevel().isClientSide) {
                // GRAPE holds the grape's index in Dratavia.GRAPES plus one, keeping 0 for an
                // empty trellis; the first grape gives 1.
                int type = Arrays.asList(Dratavia.GRAPES).indexOf(grape) + 1;
                // AGE is reset to 0 along with the grape, so the new vine starts at age 0 whatever
                // the trellis held before.
                ctx.getLevel().setBlock(pos, state.setValue(TrellisBlock.GRAPE, type)
                        .setValue(TrellisBlock.AGE, 0), Block.UPDATE_ALL);
                // With no player, or a player without instabuild (creative), one seed is used up.
                if (ctx.getPlayer() == null || !ctx.getPlayer().getAbilities().instabuild) {
                    ctx.getItemInHand().shrink(1);
                }
            }
            return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
        }
        return InteractionResult.PASS;
    }
}
