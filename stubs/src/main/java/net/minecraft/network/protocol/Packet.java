// Stand-in for Minecraft's Packet: only the members dratavia calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
