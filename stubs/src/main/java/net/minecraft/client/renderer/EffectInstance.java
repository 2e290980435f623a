// Stand-in for Minecraft's EffectInstance: only the members dratavia calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;

public class EffectInstance {
    private static final AbstractUniform UNIFORM = new AbstractUniform();

    public AbstractUniform safeGetUniform(String name) { return UNIFORM; }
}
