package com.dratavia.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** A small bubble rising from fermenting liquid, wobbling a little, and popping after a short life. */
public final class FermentationBubble extends TextureSheetParticle {
    private final float phase;

    FermentationBubble(ClientLevel level, double x, double y, double z,
                       double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z);
        this.xd = dx; this.yd = dy; this.zd = dz;
        this.gravity = 0f;
        this.friction = 0.9f;
        this.hasPhysics = false;
        // Lives 8 to 19 ticks.
        this.lifetime = 8 + random.nextInt(12);
        this.quadSize = .02f + random.nextFloat() * .02f;
        // A random phase keeps neighbouring bubbles from wobbling in step.
        this.phase = random.nextFloat() * 6.28f;
        this.alpha = .8f;
        pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.yd += .002;                        // bubbles rise
        this.xd += Math.sin(this.age * .8 + phase) * .0015;
        this.zd += Math.cos(this.age * .8 + phase) * .0015;
        // Fades over the last 4 ticks, then the base class removes it at the end of its life.
        this.alpha = .8f * Math.min(1f, (this.lifetime - this.age) / 4f);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Provider for Dratavia#BUBBLE. */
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
            return new FermentationBubble(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
