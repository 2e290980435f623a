// Stand-in for Minecraft's PlayerModelPart: only the members dratavia calls.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    HAT
}
