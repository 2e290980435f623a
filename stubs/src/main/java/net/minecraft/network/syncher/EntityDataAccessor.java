// Stand-in for Minecraft's EntityDataAccessor: only the members dratavia calls.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
