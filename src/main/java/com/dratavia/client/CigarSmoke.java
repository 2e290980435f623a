/*
 * A pale translucent smoke particle: the constructor takes the spawn velocity, turns off gravity
 * and collision, and picks a lifetime, size and sway phase; each tick then adds a slow rise and a
 * circular drift while the sprite grows and fades. Provider builds one per spawn request with the
 * shared sprite set.
 */
package com.dratavia.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** Pale grey smoke: slow, gently swaying, growing and fading out. */
public final class CigarSmoke extends TextureSheetParticle {
    /**
     * size is the starting quad size that growth scales from; phase offsets the sway.
     */
    private final float size, phase;

    CigarSmoke(ClientLevel level, double x, double y, double z,
               double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z);
        this.xd = dx; this.yd = dy; this.zd = dz;
        this.gravity = 0f;
        this.friction = 0.97f;
        this.hasPhysics = false;
        // Lifetime is 34 to 51 ticks.
        this.lifetime = 34 + random.nextInt(18);
        // Moving sideways picks the larger size: exhaled smoke has forward speed 0.038 in its
        // velocity, while tip embers pass dx = dz = 0 and get 0.024.
        this.size = Math.abs(dx) + Math.abs(dz) > .01 ? .044f : .024f;
        this.quadSize = this.size;
        // A random phase keeps neighbouring particles from swaying in step.
        this.phase = random.nextFloat() * 6.28f;
        setColor(.79f, .81f, .83f);
        this.alpha = .50f;
        pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.yd += .00045;                      // smoke rises, slowly
        // Sine and cosine of the same angle push the particle around a small circle, 0.0003 per
        // tick.
        this.xd += Math.sin(this.age * .16 + phase) * .0003;
        this.zd += Math.cos(this.age * .16 + phase) * .0003;
        float t = (float) this.age / this.lifetime;
        // Grows linearly with age, to 3.6 times its starting size at the end of its life.
        this.quadSize = this.size * (1f + 2.6f * t);
        // Fades in over the first 3 ticks, then out linearly: at age 1 of 40, alpha is 0.5 × 0.975
        // × 1/3 ≈ 0.16.
        this.alpha = .50f * (1f - t) * Math.min(1f, this.age / 3f);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Provider for Dratavia#CIGAR_SMOKE. */
    public static final class Provider
            implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type,
                                       ClientLevel level, double x, double y,
                                       double z, double dx, double dy,
                                       double dz) {
            return new CigarSmoke(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
