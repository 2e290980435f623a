// Stand-in for Minecraft's PostPass: only the members dratavia calls.
package net.minecraft.client.renderer;

import java.util.function.IntSupplier;

public class PostPass {
    private final EffectInstance effect = new EffectInstance();

    public EffectInstance getEffect() { return effect; }

    public void addAuxAsset(String name, IntSupplier textureId, int width, int height) {}
}
