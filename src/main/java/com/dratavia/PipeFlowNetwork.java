package com.dratavia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** The animation wire for pumped liquid: one packet carries the route and
 * the liquid, and nearby clients replay it locally. */
public final class PipeFlowNetwork {
    public record Flow(List<BlockPos> path, ItemStack item) implements CustomPacketPayload {
        public static final Type<Flow> TYPE = AlcoholNetwork.type("pipe_flow");

        public static final StreamCodec<RegistryFriendlyByteBuf, Flow> CODEC =
                AlcoholNetwork.codec(Flow::read, Flow::write);

        @Override
        public Type<Flow> type() {
            return TYPE;
        }

        static void write(Flow flow, RegistryFriendlyByteBuf buf) {
            // Wire order is count, positions, then the optional stack. read must consume fields in
            // the same order.
            buf.writeVarInt(flow.path.size());
            for (BlockPos pos : flow.path) buf.writeBlockPos(pos);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, flow.item);
        }

        static Flow read(RegistryFriendlyByteBuf buf) {
            int length = buf.readVarInt();
            // Routes shorter than 2 or longer than 130 positions are rejected.
            if (length < 2 || length > 130) throw new IllegalArgumentException("Invalid pipe route");
            List<BlockPos> path = new ArrayList<>();
            for (int i = 0; i < length; i++) path.add(buf.readBlockPos());
            // The route is stored as an unmodifiable list.
            return new Flow(List.copyOf(path), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }
    }

    /** Sends the visual flow for a pour to players within 96 blocks of the pump. */
    public static void send(Level level, BlockPos pump, List<BlockPos> path, ItemStack item) {
        // Only the server sends, and only routes of at least 2 positions, which matches read's
        // lower bound. The item is copied so later changes to the stack do not alter the packet.
        if (level instanceof ServerLevel server && path.size() >= 2) {
            // A null excluded player means nobody is skipped. The radius of 96 is measured from
            // the pump's block centre.
            PacketDistributor.sendToPlayersNear(server, null, pump.getX() + 0.5, pump.getY() + 0.5,
                    pump.getZ() + 0.5, 96, new Flow(List.copyOf(path), item.copy()));
        }
    }
}
