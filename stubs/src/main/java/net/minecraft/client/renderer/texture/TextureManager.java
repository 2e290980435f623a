// Stand-in for Minecraft's TextureManager: only the members dratavia calls. Keeps the textures
// registered under their locations.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> prefixes = new HashMap<>();

    /** The texture registered under the location, or null when none is. */
    public AbstractTexture getTexture(ResourceLocation location) { return textures.get(location); }

    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    /** Registers under a fresh "dynamic/<name>_<n>" location and returns it. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = prefixes.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + n);
        register(location, texture);
        return location;
    }

    public void release(ResourceLocation location) {
        AbstractTexture texture = textures.remove(location);
        if (texture != null) texture.close();
    }
}
