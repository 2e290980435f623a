// Stand-in for Minecraft's ParticleType: only the members dratavia calls.
package net.minecraft.core.particles;

/** A kind of particle, registered under its id. Drawing particles is the engine's part: the stand-in shows none. */
public abstract class ParticleType<T extends ParticleOptions> {
}
