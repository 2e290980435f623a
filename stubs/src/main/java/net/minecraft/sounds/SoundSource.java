// Stand-in for Minecraft's SoundSource: only the members dratavia calls.
package net.minecraft.sounds;

public enum SoundSource {
    RECORDS, WEATHER, BLOCKS, NEUTRAL, PLAYERS
}
