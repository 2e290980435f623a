// Stand-in for Minecraft's ClientGamePacketListener: only the members dratavia calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
