// Stand-in for Minecraft's Pose: only the members dratavia calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, SLEEPING, CROUCHING
}
