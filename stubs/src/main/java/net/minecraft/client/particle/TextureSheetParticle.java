// Stand-in for Minecraft's TextureSheetParticle: only the members dratavia calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Keeps the picked sprite but never draws it, unlike Minecraft's particle.
 */
public abstract class TextureSheetParticle extends Particle {
    protected float quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2f;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    public void pickSprite(SpriteSet sprites) { sprite = sprites.get(random); }
}
