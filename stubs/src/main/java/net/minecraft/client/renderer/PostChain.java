// Stand-in for Minecraft's PostChain: only the members dratavia calls. Reads its chain file and the
// mod's programs through the resource manager and keeps the targets the file declares; processing
// draws nothing.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final ResourceManager resources;
    private final Map<String, RenderTarget> targets = new HashMap<>();

    /** Fails when the chain file is missing or not JSON; its "targets" (names) become the temp targets. */
    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screen, ResourceLocation name) throws IOException {
        this.resources = resources;
        JsonObject json = read(name);
        if (json.has("targets"))
            for (JsonElement target : json.getAsJsonArray("targets")) targets.put(target.getAsString(), new RenderTarget(screen.width, screen.height));
    }

    private JsonObject read(ResourceLocation id) throws IOException {
        try (Reader reader = new InputStreamReader(resources.getResourceOrThrow(id).open(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The target the chain file declares under this name, or null. */
    public RenderTarget getTempTarget(String name) { return targets.get(name); }

    /**
     * A pass of the program from the targets (the host's pass uses both when it runs). A program outside
     * the host's namespace is read: its file, and the vertex and fragment shaders it names outside it.
     */
    public PostPass addPass(String program, RenderTarget in, RenderTarget out, boolean useLinearFilter) throws IOException {
        Objects.requireNonNull(in, "in");
        Objects.requireNonNull(out, "out");
        ResourceLocation id = ResourceLocation.parse(program);
        if (!id.getNamespace().equals("minecraft")) {
            JsonObject json = read(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/program/" + id.getPath() + ".json"));
            for (String[] shader : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
                ResourceLocation file = ResourceLocation.parse(json.get(shader[0]).getAsString());
                if (!file.getNamespace().equals("minecraft"))
                    resources.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), "shaders/program/" + file.getPath() + shader[1]));
            }
        }
        return new PostPass();
    }

    public void resize(int width, int height) {
        for (RenderTarget target : targets.values()) { target.width = width; target.height = height; }
    }

    public void process(float partialTick) {}

    @Override
    public void close() {}
}
