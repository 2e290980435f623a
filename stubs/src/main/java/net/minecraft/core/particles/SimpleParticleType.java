// Stand-in for Minecraft's SimpleParticleType: only the members dratavia calls.
package net.minecraft.core.particles;

/** A particle type with no values: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    /** overrideLimiter: shown even beyond the normal particle distance (ignored: nothing is drawn). */
    public SimpleParticleType(boolean overrideLimiter) {
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
