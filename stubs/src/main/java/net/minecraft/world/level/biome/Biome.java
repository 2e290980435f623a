// Stand-in for Minecraft's Biome: only its key matters to dratavia; climate and generation are the engine's.
package net.minecraft.world.level.biome;

public final class Biome {
}
