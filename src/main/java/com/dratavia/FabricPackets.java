/*
 * Sends a payload to a player and to every player tracking them, so one call updates every nearby
 * view of that player.
 */
package com.dratavia;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class FabricPackets {
    public static void tracking(class_3222 player, class_8710 payload) {
        // The player is sent the payload directly, since the tracking loop below only covers
        // observers.
        ServerPlayNetworking.send(player, payload);
        for (class_3222 observer : PlayerLookup.tracking(player)) {
            ServerPlayNetworking.send(observer, payload);
        }
    }
}
