// Stand-in for Minecraft's ClientboundAddEntityPacket: only the members dratavia calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;

/** Plain: client and server share one process, so nothing is carried. */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    public ClientboundAddEntityPacket(Entity entity, ServerEntity serverEntity) {
    }
}
