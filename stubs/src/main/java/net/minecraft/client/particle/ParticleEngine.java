// Stand-in for Minecraft's ParticleEngine: the provider registered for each particle type, and the
// live particles it made, ticked each client tick. Nothing is drawn.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;

public class ParticleEngine implements ResourceManagerReloadListener {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    /** The provider gets the type's sprite set, empty until the resources load. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        spriteSets.put(BuiltInRegistries.PARTICLE_TYPE.getKey(type), sprites);
        providers.put(type, registration.create(sprites));
    }

    /**
     * The client's resource load: each sprite set gets a sprite for each texture its particles/<type>.json
     * names. The host shows its missing-texture sprite for a texture it cannot read; here that texture
     * is left out, so that a particle picking from a set left empty throws, as on the host.
     */
    @Override
    public void onResourceManagerReload(ResourceManager resources) {
        ResourceManager.listJson("assets", "particles").forEach((id, json) -> {
            MutableSpriteSet set = spriteSets.get(id);
            if (set == null) return;
            set.sprites.clear();
            for (JsonElement texture : json.getAsJsonObject().getAsJsonArray("textures")) {
                ResourceLocation name = ResourceLocation.parse(texture.getAsString());
                try (InputStream in = resources.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "textures/particle/" + name.getPath() + ".png")).open()) {
                    if (ImageIO.read(in) != null) set.sprites.add(new TextureAtlasSprite());
                } catch (IOException unreadable) {}
            }
        });
    }

    /** Makes and adds a particle through the type's provider; null when the type has none. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        Particle particle = provider == null ? null
                : provider.createParticle(options, Minecraft.getInstance().level, x, y, z, dx, dy, dz);
        if (particle != null) particles.add(particle);
        return particle;
    }

    /** The number of live particles, as the debug screen shows it. */
    public String countParticles() { return String.valueOf(particles.size()); }

    public void tick() {
        particles.forEach(Particle::tick);
        particles.removeIf(particle -> !particle.isAlive());
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** The sprites of one particle type; picking from an empty set throws. */
    private static final class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite get(RandomSource random) { return sprites.get(random.nextInt(sprites.size())); }
    }
}
