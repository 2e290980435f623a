/*
 * Defines a horizontally facing, blast-resistant safe whose SafeEntity records an owner. Placement
 * copies any block entity data carried by the item into the new entity, then makes a placing
 * player the owner if the entity still has none. Clicks with or without an item go through use on
 * the server. use claims an unowned safe, refuses players that the entity's mayUse rejects and
 * otherwise opens the entity's menu. The same mayUse check stops rejected players from mining the
 * block, and the item tooltip shows a positive stored Balance.
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class SafeBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public SafeBlock() {
        // Hardness 5 and explosion resistance 1200; requiresCorrectToolForDrops makes it drop
        // nothing when mined without the proper tool.
        super(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0f, 1200.0f).sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops());
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }
    /**
     * The block has no constructor arguments, so the codec just builds a new instance.
     */
    @Override protected MapCodec<SafeBlock> codec() { return MapCodec.unit(SafeBlock::new); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
    /**
     * Faces the placing player: someone looking north places it facing south.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite()); }
    @Override public BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }
    /**
     * Mirroring is applied as the rotation that the mirror gives for the current facing.
     */
    @Override public BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
    @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SafeEntity(pos, state); }
    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The item's data is loaded before the owner check below, so whether the placer becomes
        // owner depends on the owner left after this load.
        CompoundTag blockEntityData = ItemData.get(stack).getCompound("BlockEntityTag"); if (!blockEntityData.isEmpty() && !level.isClientSide && level.getBlockEntity(pos) instanceof SafeEntity safe) safe.loadWithComponents(blockEntityData, level.registryAccess());
        if (!level.isClientSide && placer instanceof Player player && level.getBlockEntity(pos) instanceof SafeEntity entity && entity.owner == null) { entity.owner = player.getUUID(); entity.sync(); }
    }
    @Override protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = use(state, level, pos, player, hand, hit);
        // PASS becomes PASS_TO_DEFAULT_BLOCK_INTERACTION so the game goes on to useWithoutItem.
        // Other results map by enum name; use returns only SUCCESS or CONSUME, and both names
        // exist in ItemInteractionResult.
        return result == InteractionResult.PASS ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION : ItemInteractionResult.valueOf(result.name());
    }
    /**
     * Empty-hand clicks are routed to use as main-hand interactions.
     */
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit); }
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Gives SUCCESS on the client so the hand swings while the server decides; on the server
        // it gives CONSUME when the player is not a ServerPlayer or the block entity is missing.
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer) || !(level.getBlockEntity(pos) instanceof SafeEntity safe)) return InteractionResult.sidedSuccess(level.isClientSide);
        // A safe left without an owner, for example one placed by a non-player, is claimed by the
        // first player to use it.
        if (safe.owner == null) { safe.owner = player.getUUID(); safe.sync(); }
        if (!safe.mayUse(player)) { player.displayClientMessage(Component.literal("This safe belongs to someone else"), true); return InteractionResult.CONSUME; }
        // Opens the entity as the menu provider and passes pos along as extra menu data.
        serverPlayer.openMenu(safe, pos); return InteractionResult.CONSUME;
    }
    /**
     * Zero progress means players that mayUse rejects can never mine it, while everyone else mines
     * it at the normal rate.
     */
    @Override public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof SafeEntity safe && !safe.mayUse(player) ? 0.0f : super.getDestroyProgress(state, player, level, pos);
    }
    @Override public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // a safe item carries its stored balance in the block entity data
        CompoundTag safe = ItemData.get(stack).getCompound("BlockEntityTag");
        // CompoundTag.getInt gives 0 for a missing key, so an item with no stored Balance, or a
        // zero or negative one, shows the gray hint instead.
        if (safe != null && safe.getInt("Balance") > 0)
            tooltip.add(Component.literal("Holds $" + safe.getInt("Balance")).withStyle(ChatFormatting.GOLD));
        else
            tooltip.add(Component.literal("Store your bar's money; spend it on upgrades and supplies").withStyle(ChatFormatting.GRAY));
    }
}
