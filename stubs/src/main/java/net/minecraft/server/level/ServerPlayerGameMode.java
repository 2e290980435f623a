// Stand-in for Minecraft's ServerPlayerGameMode: the server's handling of a player's clicks, with the NeoForge events
// it fires first (RightClickBlock, RightClickItem, BreakEvent). Only what dratavia's jobs go through.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameType; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        player.getAbilities().instabuild = type.isCreative();
        return true;
    }

    public boolean isCreative() { return gameType.isCreative(); }

    /** A right click on a block: the event, the block's use with the item, without it, then the item's use on the block. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return InteractionResult.PASS;
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean skipBlock = player.isShiftKeyDown() && holding;
        if (event.getUseBlock() == TriState.TRUE || event.getUseBlock() == TriState.DEFAULT && !skipBlock) {
            ItemInteractionResult withItem = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        if (stack.isEmpty() || event.getUseItem() == TriState.FALSE) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (isCreative()) stack.setCount(count);
        return result;
    }

    /** A right click with an item in the air: the event, then the item's use, whose result goes in the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        ItemStack held = result.getObject();
        if (held == stack && held.getCount() == count) return result.getResult();
        if (isCreative() && held != ItemStack.EMPTY) held.setCount(count);
        player.setItemInHand(hand, held.isEmpty() ? ItemStack.EMPTY : held);
        return result.getResult();
    }

    /** The player breaks the block: the event, then the block goes and drops, unless it needs a tool the player does not hold. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        state = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (!removed || isCreative()) return removed;
        ItemStack tool = player.getMainHandItem();
        if (!state.requiresCorrectToolForDrops() || tool.getItem().isCorrectToolForDrops(tool, state)) Block.dropResources(state, level, pos, be, player, tool.copy());
        return true;
    }
}
