// Stand-in for Minecraft's TextureAtlasSprite: only the members dratavia calls. Every sprite
// spans its whole (absent) atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    public float getU0() { return 0; }
    public float getU1() { return 1; }
    public float getV0() { return 0; }
    public float getV1() { return 1; }
}
