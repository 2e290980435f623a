// Stand-in for Minecraft's DamageSource: only the members dratavia calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    @Nullable private final Entity entity;

    public DamageSource(@Nullable Entity entity) {
        this.entity = entity;
    }

    /** The entity the damage is blamed on, or null. */
    @Nullable public Entity getEntity() { return entity; }
}
