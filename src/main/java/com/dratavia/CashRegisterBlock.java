/*
 * Defines the pub's cash register block, a horizontally facing block with an open flag, a block
 * entity and a server-only ticker. Using the block on the server ends any register linking for the
 * player and opens the register menu, with the block position sent along for the client. A
 * register item can carry a saved pub profile under BlockEntityTag. The tooltip summarises that
 * profile, and setPlacedBy loads it into the new block entity. Contents are dropped only when the
 * block is actually replaced, not when its state merely changes.
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CashRegisterBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Set to false by default. Nothing in this class changes it.
     */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    /**
     * A 12 by 12 footprint, centred, and 9 pixels tall.
     */
    private static final VoxelShape X_SHAPE = box(2, 0, 2, 14, 9, 14);
    /**
     * Both axes share one box, so the facing check in getShape returns the same shape either way.
     */
    private static final VoxelShape Z_SHAPE = X_SHAPE;

    public CashRegisterBlock() {
        super(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.5f).sound(SoundType.METAL)
                .noOcclusion());
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, OPEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Face back toward the player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation the mirror implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter l, BlockPos p, CollisionContext c) {
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? Z_SHAPE : X_SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CashRegisterEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level,
                                                                  BlockState state, BlockEntityType<T> type) {
        // No ticker is made on the client, so CashRegisterEntity.tick only runs on the server.
        return level.isClientSide ? null
                : createTickerHelper(type, Dratavia.CASH_REGISTER_ENTITY.get(),
                        (l, p, s, be) -> CashRegisterEntity.tick(l, p, s, be));
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof CashRegisterEntity reg) {
            // Linking is stopped before the menu opens, with false as its second argument.
            RegisterLinking.stop(sp, false);
            // The position is sent as extra menu data, which the client-side CashRegisterMenu
            // constructor reads back with readBlockPos.
            sp.openMenu(reg, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Describes the pub profile carried on a broken register's item, if any. */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tip,
                                TooltipFlag flag) {
        CompoundTag saved = ItemData.get(stack).getCompound("BlockEntityTag");
        if (saved != null && saved.contains("Profile")) {
            CompoundTag p = saved.getCompound("Profile");
            // A profile with no saved reputation is shown as 50.
            int rep = p.contains("Reputation") ? p.getInt("Reputation") : 50;
            // Maps reputation to between one and five stars. For example, 50 gives (50+10)/20 = 3,
            // 89 gives 99/20 = 4, and 0 gives 0, which is raised to 1.
            int stars = Math.max(1, Math.min(5, (rep + 10) / 20));
            tip.add(Component.literal("Saved pub · " + "★".repeat(stars) + "☆".repeat(5 - stars))
                    .withStyle(ChatFormatting.GOLD));
            List<String> bits = new ArrayList<>();
            CompoundTag levels = p.getCompound("UpgradeLevels");
            // Lists only the upgrades at level 1 or above, in enum order, such as "title 2".
            for (BarUpgrades.Upgrade u : BarUpgrades.Upgrade.values())
                if (levels.getInt(u.name()) > 0) bits.add(u.title + " " + levels.getInt(u.name()));
            if (!bits.isEmpty()) tip.add(Component.literal("Upgrades: " + String.join(", ", bits))
                    .withStyle(ChatFormatting.GRAY));
            int regulars = p.getList("Regulars", Tag.TAG_COMPOUND).size();
            if (regulars > 0) tip.add(Component.literal(regulars + (regulars == 1 ? " regular" : " regulars"))
                    .withStyle(ChatFormatting.GRAY));
            // The saved style is clamped into the bounds of STYLES, so an out-of-range value can't
            // index past the array.
            int s = Math.max(0, Math.min(CashRegisterEntity.STYLES.length - 1, p.getInt("Style")));
            tip.add(Component.literal("Customers: " + CashRegisterEntity.STYLES[s])
                    .withStyle(ChatFormatting.GRAY));
            tip.add(Component.literal("Place it to reopen this pub; set the door and seats again")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tip.add(Component.literal(
                    "Runs a pub. Break it to take the pub's upgrades, regulars and reputation with you")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos,
                         BlockState next, boolean moving) {
        // Checking the block, not the state, means a change in facing or the open flag keeps the
        // contents. Only a real replacement drops them.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof CashRegisterEntity reg) {
            reg.dropContents();
        }
        super.onRemove(state, level, pos, next, moving);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        // PASS lets the default block interaction run. Other results are matched by enum constant
        // name.
        return r == InteractionResult.PASS ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<CashRegisterBlock> codec() {
        // The codec carries no fields, because every instance is built by the no-argument
        // constructor.
        return MapCodec.unit(CashRegisterBlock::new);
    }

    /** Restores the pub profile carried on the placed item, if any. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            LivingEntity placer, ItemStack stack) {
        // Super runs first, so the block entity exists before the profile is loaded into it.
        super.setPlacedBy(level, pos, state, placer, stack);
        CompoundTag saved = ItemData.get(stack).getCompound("BlockEntityTag");
        // The profile is loaded only on the server and only when the item carries one, so a plain
        // register starts fresh.
        if (!level.isClientSide && saved.contains("Profile")
                && level.getBlockEntity(pos) instanceof CashRegisterEntity reg)
            reg.loadProfile(saved.getCompound("Profile"));
    }
}
