// Stand-in for Minecraft's ParticleTypes: only the members dratavia calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla particle types the mod shows, registered under "minecraft:" ids. */
public final class ParticleTypes {
    /**
     * This stub registers only eight particle types. Its block and item types carry no codecs,
     * unlike Minecraft's, which define how their options are encoded.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>() {});
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new ParticleType<>() {});
    public static final SimpleParticleType CLOUD = register("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType FIREWORK = register("firework", new SimpleParticleType(false));
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType POOF = register("poof", new SimpleParticleType(false));
    public static final SimpleParticleType SPLASH = register("splash", new SimpleParticleType(false));
    public static final SimpleParticleType WAX_ON = register("wax_on", new SimpleParticleType(false));

    private ParticleTypes() {
    }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(id), type);
    }
}
