// Stand-in for Minecraft's ParticleOptions: only the members dratavia calls.
package net.minecraft.core.particles;

/** A particle to show: its type and whatever values the type needs. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
