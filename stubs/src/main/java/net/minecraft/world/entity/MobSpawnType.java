// Stand-in for Minecraft's MobSpawnType: only the members dratavia calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
    EVENT
}
