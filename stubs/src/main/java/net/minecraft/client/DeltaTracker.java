// Stand-in for Minecraft's DeltaTracker: the fraction of a tick a frame is drawn at.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = runsNormally -> 0f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
