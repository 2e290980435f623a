// Stand-in for Minecraft's SpawnGroupData: only the members dratavia calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
