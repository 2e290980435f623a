// Stand-in for Minecraft's DifficultyInstance: only the members dratavia calls.
package net.minecraft.world;

public class DifficultyInstance {
}
