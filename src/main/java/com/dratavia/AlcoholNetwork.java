/*
 * Defines the custom packets of the "dratavia" channel and registers a handler for each of them.
 * On the server, helpers build these packets from a player's data and send them. Drink state, the
 * cigar held in the mouth and cigar puffs go to the player and to everyone tracking them. Pipe
 * flow also goes to the client, and the stand request goes from client to server. Registration
 * must run during RegisterPayloadHandlersEvent before any of these packets can be sent.
 */
package com.dratavia;

import com.dratavia.client.AlcoholClient;
import com.dratavia.client.CigarEffects;
import com.dratavia.client.CigarMouthLayer;
import com.dratavia.client.PipeFlowRenderer;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class AlcoholNetwork {
    /**
     * Wraps a read function and a write consumer as a StreamCodec. The write consumer takes its
     * arguments as (value, buffer), the reverse of encode's order. Each payload's read and write
     * must handle the same fields in the same order.
     */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> codec(Function<RegistryFriendlyByteBuf, T> read,
            BiConsumer<T, RegistryFriendlyByteBuf> write) {
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf b) {
                return read.apply(b);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf b, T v) {
                write.accept(v, b);
            }
        };
    }

    public static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dratavia", path));
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server compare this version string, so it should change whenever a payload's
        // wire layout changes.
        PayloadRegistrar r = event.registrar("2");
        r.playToClient(State.TYPE, State.CODEC, (m, c) -> AlcoholClient.receive(m));
        // The request carries no data, so the handler acts only on its sender, and only when that
        // sender is a ServerPlayer.
        r.playToServer(Stand.TYPE, Stand.CODEC, (m, c) -> {
            if (c.player() instanceof ServerPlayer p) {
                AlcoholSystem.stand(p);
            }
        });
        r.playToClient(CigarMouth.TYPE, CigarMouth.CODEC, (m, c) -> CigarMouthLayer.receive(m));
        r.playToClient(CigarPuff.TYPE, CigarPuff.CODEC, (m, c) -> CigarEffects.exhale(m.entityId()));
        r.playToClient(PipeFlowNetwork.Flow.TYPE, PipeFlowNetwork.Flow.CODEC, (m, c) -> PipeFlowRenderer.receive(m));
    }

    /**
     * Sent as six varints in declaration order. When state() builds it, pending is in hundreds
     * rather than raw units.
     */
    public record State(int entityId, int intoxication, int phase, int remaining, int hangover, int pending)
            implements CustomPacketPayload {
        public static final Type<State> TYPE = AlcoholNetwork.type("state");
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = codec(
                b -> new State(b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
                        b.readVarInt()),
                (m, b) -> {
                    b.writeVarInt(m.entityId);
                    b.writeVarInt(m.intoxication);
                    b.writeVarInt(m.phase);
                    b.writeVarInt(m.remaining);
                    b.writeVarInt(m.hangover);
                    b.writeVarInt(m.pending);
                });

        /**
         * Leaves pending at zero for callers that have no pending amount.
         */
        public State(int entityId, int intoxication, int phase, int remaining, int hangover) {
            this(entityId, intoxication, phase, remaining, hangover, 0);
        }

        @Override
        public Type<State> type() {
            return TYPE;
        }
    }

    public record Stand() implements CustomPacketPayload {
        public static final Type<Stand> TYPE = AlcoholNetwork.type("stand");
        /**
         * Nothing is written; decoding just creates a new empty request.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Stand> CODEC =
                codec(b -> new Stand(), (m, b) -> {});

        @Override
        public Type<Stand> type() {
            return TYPE;
        }
    }

    /**
     * Sends are skipped for players with no network connection and for fake players such as those
     * used by machines.
     */
    private static boolean real(ServerPlayer p) {
        return p.connection != null && !(p instanceof FakePlayer);
    }

    /**
     * Sends the player's own drink state to themselves and to every client tracking them.
     */
    public static void sync(ServerPlayer p) {
        if (real(p)) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, state(p));
        }
    }

    /**
     * Sends target's state to observer only. The connection check applies to observer, not target.
     */
    public static void sendTo(ServerPlayer observer, ServerPlayer target) {
        if (real(observer)) {
            PacketDistributor.sendToPlayer(observer, state(target));
        }
    }

    private static State state(ServerPlayer p) {
        // Keys missing from the tag read as 0. Pending rounds up to hundreds: 250 becomes
        // (250+99)/100 = 3, 100 becomes 1 and 0 stays 0.
        CompoundTag t = AlcoholSystem.data(p);
        // pending amount is sent in hundreds, rounded up
        return new State(p.getId(), t.getInt("Intoxication"), t.getInt("Phase"), t.getInt("Remaining"),
                t.getInt("Hangover"), (t.getInt("Pending") + 99) / 100);
    }

    /**
     * Called on the client; the server responds by running AlcoholSystem.stand for the sender.
     */
    public static void stand() {
        PacketDistributor.sendToServer(new Stand());
    }

    /**
     * The optional item codec allows an empty stack, which is how a mouth with no cigar is sent.
     */
    public record CigarMouth(int entityId, ItemStack cigar) implements CustomPacketPayload {
        public static final Type<CigarMouth> TYPE = AlcoholNetwork.type("cigarmouth");
        public static final StreamCodec<RegistryFriendlyByteBuf, CigarMouth> CODEC = codec(
                b -> new CigarMouth(b.readVarInt(), ItemStack.OPTIONAL_STREAM_CODEC.decode(b)),
                (m, b) -> {
                    b.writeVarInt(m.entityId);
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(b, m.cigar);
                });

        @Override
        public Type<CigarMouth> type() {
            return TYPE;
        }
    }

    public static void cigar(ServerPlayer p) {
        if (real(p)) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, cigarState(p));
        }
    }

    /**
     * Sends the target's cigar to one observer only; as in sendTo, the connection check applies to
     * the observer.
     */
    public static void cigarTo(ServerPlayer observer, ServerPlayer target) {
        if (real(observer)) {
            PacketDistributor.sendToPlayer(observer, cigarState(target));
        }
    }

    public record CigarPuff(int entityId) implements CustomPacketPayload {
        public static final Type<CigarPuff> TYPE = AlcoholNetwork.type("cigarpuff");
        /**
         * Only the entity id is sent; the client plays the exhale effect for that entity.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CigarPuff> CODEC = codec(
                b -> new CigarPuff(b.readVarInt()), (m, b) -> b.writeVarInt(m.entityId));

        @Override
        public Type<CigarPuff> type() {
            return TYPE;
        }
    }

    /**
     * Broadcasts a puff from this player to themselves and to everyone tracking them.
     */
    public static void puff(ServerPlayer p) {
        if (real(p)) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new CigarPuff(p.getId()));
        }
    }

    private static CigarMouth cigarState(ServerPlayer p) {
        // A copy is sent so later changes to the mouth stack cannot alter the payload before it is
        // encoded.
        return new CigarMouth(p.getId(), CigarMouthState.mouthCigar(p).copy());
    }
}
