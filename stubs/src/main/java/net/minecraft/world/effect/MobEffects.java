// Stand-in for Minecraft's MobEffects: only the members dratavia calls, registered under
// "minecraft:" ids when the class loads.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Each constant registers one effect and keeps the holder that wraps it.
 */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", MobEffectCategory.BENEFICIAL);
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", MobEffectCategory.HARMFUL);
    public static final Holder<MobEffect> DIG_SPEED = register("haste", MobEffectCategory.BENEFICIAL);
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue", MobEffectCategory.HARMFUL);
    public static final Holder<MobEffect> CONFUSION = register("nausea", MobEffectCategory.HARMFUL);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", MobEffectCategory.BENEFICIAL);
    public static final Holder<MobEffect> BLINDNESS = register("blindness", MobEffectCategory.HARMFUL);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", MobEffectCategory.HARMFUL);
    public static final Holder<MobEffect> SATURATION = register("saturation", MobEffectCategory.BENEFICIAL);
    public static final Holder<MobEffect> LUCK = register("luck", MobEffectCategory.BENEFICIAL);

    private MobEffects() {}

    private static Holder<MobEffect> register(String id, MobEffectCategory category) {
        // Every effect gets color 0 here, where Minecraft gives each effect its own color.
        MobEffect effect = Registry.register(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id),
                new MobEffect(category, 0));
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
    }
}
