// Stand-in for Minecraft's MobEffect: only the members dratavia calls. An effect here only has
// a duration and a level; the stand-in applies no per-tick action.
package net.minecraft.world.effect;

public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {}
}
