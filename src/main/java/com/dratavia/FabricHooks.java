/*
 * Wires server-side behaviour into Fabric events when initialize is called. Each server tick runs
 * AlcoholSystem, CigarMouthState and TubStomping, in that order, for every online player. Alcohol
 * and cigar state is sent to players when they join or start tracking another player. A world
 * change resets a player's alcohol state, and a broken block is passed to forageSeeds. While
 * AlcoholSystem.incapacitated is true, block, item and entity use and both attack callbacks return
 * class_1269.field_5814 (method_22431 for items) instead of their usual result.
 */
package com.dratavia;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

public final class FabricHooks {
    public static void initialize() {
        // AlcoholNetwork.register runs first, ahead of the handlers below that call
        // AlcoholNetwork's send methods.
        AlcoholNetwork.register();
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                AlcoholSystem.tick(player);
                CigarMouthState.tick(player);
                TubStomping.tick(player);
            }
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // On join, only the joining player's own connection is sent both states; other players
            // receive them through START_TRACKING below.
            AlcoholNetwork.sync(handler.field_14140);
            AlcoholNetwork.cigar(handler.field_14140);
        });
        EntityTrackingEvents.START_TRACKING.register((tracked, player) -> {
            // Only tracked players have state to send; no packet is sent for any other entity. The
            // observer receives the target's data.
            if (tracked instanceof class_3222 target) {
                AlcoholNetwork.sendTo(player, target);
                AlcoholNetwork.cigarTo(player, target);
            }
        });
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> AlcoholSystem.reset(player));
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, be) -> Dratavia.forageSeeds(world, player, pos, state));
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // An incapacitated player gets field_5814 before the block state is even read.
            if (AlcoholSystem.incapacitated(player)) {
                return class_1269.field_5814;
            }
            class_2680 state = world.method_8320(hit.method_17777());
            // RackBlock and TubBlock receive the interaction through their own use only when
            // method_5715 is true; any other block, or a false check, returns field_5811.
            if (player.method_5715()) {
                class_2248 block = state.method_26204();
                if (block instanceof RackBlock rack) {
                    return rack.use(state, world, hit.method_17777(), player, hand, hit);
                }
                class_2248 secondBlock = state.method_26204();
                if (secondBlock instanceof TubBlock tub) {
                    return tub.use(state, world, hit.method_17777(), player, hand, hit);
                }
            }
            return class_1269.field_5811;
        });
        // Both branches wrap the stack in the used hand; incapacitation only decides which wrapper
        // method is called.
        UseItemCallback.EVENT.register((player, world, hand) -> AlcoholSystem.incapacitated(player)
                ? class_1271.method_22431(player.method_5998(hand))
                : class_1271.method_22430(player.method_5998(hand)));
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
                AlcoholSystem.incapacitated(player) ? class_1269.field_5814 : class_1269.field_5811);
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
                AlcoholSystem.incapacitated(player) ? class_1269.field_5814 : class_1269.field_5811);
        AttackBlockCallback.EVENT.register((player, world, hand, pos, dir) ->
                AlcoholSystem.incapacitated(player) ? class_1269.field_5814 : class_1269.field_5811);
        WildPlantGeneration.register();
    }
}
