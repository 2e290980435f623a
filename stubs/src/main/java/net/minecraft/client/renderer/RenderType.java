// Stand-in for Minecraft's RenderType: only the members dratavia calls. Names a way of drawing.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull " + texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType("entity_translucent " + texture); }

    @Override public String toString() { return name; }
}
