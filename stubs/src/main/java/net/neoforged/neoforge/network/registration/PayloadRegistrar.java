// Stand-in for NeoForge's PayloadRegistrar: only the members dratavia calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records each payload type's codec and handler, per direction, for PacketDistributor. */
public class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_SERVER = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // Registering the same type again here silently replaces the earlier registration, while
        // NeoForge rejects a payload type that is already registered.
        TO_CLIENT.put(type, new Registration<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type, new Registration<>(codec, handler));
        return this;
    }

    /** The registration for a type in one direction; sending an unregistered payload fails, as on the host. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> registration(CustomPacketPayload.Type<T> type,
            boolean toServer) {
        Registration<?> found = (toServer ? TO_SERVER : TO_CLIENT).get(type);
        if (found == null) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + "bound payload registered for " + type.id());
        }
        return (Registration<T>) found;
    }
}
