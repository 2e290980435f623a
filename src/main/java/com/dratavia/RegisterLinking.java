/*
 * Runs a per-player picking session that assigns a cash register's customer door or its seats by
 * right-clicking blocks. start stores the register position, mode and start time under one key in
 * the player's persistent data. The right-click handler reads that tag back on the server, cancels
 * the event for blocks it accepts and updates the CashRegisterEntity. A player tick handler marks
 * the register's seats and door with particles every 10 ticks and ends the session after TIMEOUT
 * or once the register is gone. stop removes the key, and every handler treats its absence as no
 * active session.
 */
package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Cash-register layout picking, kept in the player's persistent data.
 * Door mode: right-click a wooden door for customers to come in through.
 * Seat mode: bar stools, chairs, stairs, slabs and trapdoors are toggled;
 * sneak-click ends picking.
 */
@EventBusSubscriber(modid = "dratavia")
public final class RegisterLinking {

    private static final String KEY = "DrataviaRegisterLink";
    /**
     * Measured in game ticks and compared against game time elapsed since the session's Since
     * value.
     */
    private static final int TIMEOUT = 40 * 60; // 2 minutes

    public enum Mode { DOOR, SEATS }

    /**
     * Overwrites any earlier session for this player, so only one register and mode is picked at a
     * time; the position is packed with asLong and read back with BlockPos.of.
     */
    public static void start(Player player, BlockPos register, Mode mode) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Register", register.asLong());
        tag.putString("Mode", mode.name());
        tag.putLong("Since", player.level().getGameTime());
        player.getPersistentData().put(KEY, tag);
        player.displayClientMessage(Component.literal(mode == Mode.DOOR
            ? "Right-click a wooden door for customers to come in through"
            : "Right-click bar stools, chairs, stairs, slabs or trapdoors to add or remove seats · sneak-click to finish"), true);
    }

    /** Ends picking, optionally telling the player. */
    public static void stop(Player player, boolean told) {
        if (player.getPersistentData().contains(KEY)) {
            player.getPersistentData().remove(KEY);
            if (told) player.displayClientMessage(Component.literal("Done picking"), true);
        }
    }

    /**
     * Returns null when the player has no session, which both event handlers use as the signal to
     * do nothing.
     */
    static CompoundTag link(Player player) {
        return player.getPersistentData().contains(KEY) ? player.getPersistentData().getCompound(KEY) : null;
    }

    @SubscribeEvent
    public static void click(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // Session data and register changes are handled on the server only.
        if (player.level().isClientSide) return;
        CompoundTag link = link(player);
        if (link == null) return;
        BlockPos regPos = BlockPos.of(link.getLong("Register"));
        // If the register block was broken or replaced, the session ends without a message.
        if (!(player.level().getBlockEntity(regPos) instanceof CashRegisterEntity register)) {
            stop(player, false);
            return;
        }
        if (event.getPos().equals(regPos)) return; // clicks on the register itself are left alone

        BlockState state = player.level().getBlockState(event.getPos());
        // sneak-click ends picking; only the main-hand event acts
        if (player.isShiftKeyDown()) {
            // Cancelled for either hand, while stop and its message run once, for the main hand.
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) stop(player, true);
            return;
        }
        // Mode.valueOf throws on a string that is not a Mode name; start writes only Mode.name().
        if (Mode.valueOf(link.getString("Mode")) == Mode.DOOR) {
            // Non-door clicks are left uncancelled, so normal block use and placement still go
            // ahead.
            if (!(state.getBlock() instanceof DoorBlock)) {
                // hint only on empty-handed clicks, so placing blocks stays quiet
                if (event.getHand() == InteractionHand.MAIN_HAND && player.getMainHandItem().isEmpty())
                    player.displayClientMessage(Component.literal("That's not a door · place a wooden door, then right-click it"), true);
                return;
            }
            // Cancelled for any door, iron ones included, so the door does not open or close while
            // being picked; iron doors are then rejected below.
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                if (!state.is(BlockTags.WOODEN_DOORS)) {
                    player.displayClientMessage(Component.literal("Customers can only open wooden doors"), true);
                    return;
                }
                // always store the lower half of the door
                BlockPos anchor = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER ? event.getPos().below() : event.getPos();
                // A click on an upper half at y 65 stores y 64, the same position as a click on
                // the lower half.
                register.setDoor(anchor);
                player.displayClientMessage(Component.literal("Door set · customers will come in through here"), true);
                // A door pick ends the session at once, while seat mode stays open until a
                // sneak-click or the timeout.
                stop(player, false);
            }
        } else {
            if (!SeatEntity.seat(state)) {
                if (event.getHand() == InteractionHand.MAIN_HAND && player.getMainHandItem().isEmpty())
                    player.displayClientMessage(Component.literal("Pick a bar stool, chair, stairs, slab or trapdoor"), true);
                return;
            }
            // Accepted seat blocks are cancelled for both hands, so the clicked block's own use,
            // such as a trapdoor opening, does not run.
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                // at the limit, existing seats can still be removed
                if (register.seats.size() >= CashRegisterEntity.MAX_SEATS && !register.seats.contains(event.getPos())) {
                    player.displayClientMessage(Component.literal("That's the most seats one register can manage (32)"), true);
                    return;
                }
                // The message reads true as added and false as removed, and the count it shows is
                // taken after the toggle.
                boolean added = register.toggleSeat(event.getPos());
                player.displayClientMessage(Component.literal((added ? "Seat added" : "Seat removed") + " · " + register.seats.size() + " seats · sneak-click to finish"), true);
            }
        }
    }

    /** Shows particles over the linked seats and door while picking, and ends picking after the timeout. */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Only server players are handled, and only on every 10th tick by tickCount, so markers
        // refresh twice a second and the timeout is noticed up to 9 ticks late.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 10 != 0) return;
        CompoundTag link = link(player);
        if (link == null) return;
        // A session started at game time 1000 ends on the first checked tick after 3400.
        if (player.level().getGameTime() - link.getLong("Since") > TIMEOUT) { stop(player, true); return; }
        BlockPos regPos = BlockPos.of(link.getLong("Register"));
        if (!(player.level().getBlockEntity(regPos) instanceof CashRegisterEntity register)) { stop(player, false); return; }
        ServerLevel sl = player.serverLevel();
        // This sendParticles overload sends only to the given player, so other players never see
        // the markers; the true argument lets them show at long range.
        for (BlockPos seat : register.seats)
            sl.sendParticles(player, ParticleTypes.HAPPY_VILLAGER, true, seat.getX() + 0.5, seat.getY() + 0.9, seat.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0);
        // The door marker is centred one block above the stored lower half, at the seam with the
        // upper half, spread 0.5 vertically.
        if (register.door != null)
            sl.sendParticles(player, ParticleTypes.WAX_ON, true, register.door.getX() + 0.5, register.door.getY() + 1, register.door.getZ() + 0.5, 3, 0.2, 0.5, 0.2, 0);
    }

    private RegisterLinking() {}
}
