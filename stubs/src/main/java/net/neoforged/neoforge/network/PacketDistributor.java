// Stand-in for NeoForge's PacketDistributor: only the members dratavia calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads. Client and server share one process, and its one client plays as the server
 * player its game mode names: a payload for that player, or one from the client, goes through its
 * codec on a netty buffer and the copy read back is handed to the handler registered for its type.
 * Payloads for players with no client here are dropped. An entity is tracked by the players in
 * its level.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = client();
        if (sender != null) deliver(payload, true, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == client()) toClient(payload);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        ServerPlayer client = client();
        if (client != null && (client == entity || client.level() == entity.level())) toClient(payload);
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z,
            double radius, CustomPacketPayload payload) {
        ServerPlayer client = client();
        if (client != null && client != excluded && client.level() == level
                && client.distanceToSqr(x, y, z) < radius * radius) toClient(payload);
    }

    /** The server player this process's client plays as; null when no client is playing. */
    private static ServerPlayer client() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.gameMode == null ? null : minecraft.gameMode.server;
    }

    private static void toClient(CustomPacketPayload payload) {
        deliver(payload, false, Minecraft.getInstance().player);
    }

    /** The receiving side's handler gets the payload as read back from the wire, and the player of that side. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, Player player) {
        PayloadRegistrar.Registration<T> registration =
                PayloadRegistrar.registration((CustomPacketPayload.Type<T>) payload.type(), toServer);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        buffer.release();
        registration.handler().handle(received, () -> player);
    }
}
