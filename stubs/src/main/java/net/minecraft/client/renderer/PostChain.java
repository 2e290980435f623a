// Stand-in for Minecraft's PostChain: only the members dratavia calls. Keeps its temporary
// targets and passes; processing draws nothing.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final RenderTarget screen;
    private final Map<String, RenderTarget> targets = new HashMap<>();

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screen, ResourceLocation name) {
        this.screen = screen;
    }

    public RenderTarget getTempTarget(String name) {
        return targets.computeIfAbsent(name, n -> new RenderTarget(screen.width, screen.height));
    }

    public PostPass addPass(String program, RenderTarget in, RenderTarget out, boolean useLinearFilter) { return new PostPass(); }

    public void resize(int width, int height) {
        for (RenderTarget target : targets.values()) { target.width = width; target.height = height; }
    }

    public void process(float partialTick) {}

    @Override
    public void close() {}
}
