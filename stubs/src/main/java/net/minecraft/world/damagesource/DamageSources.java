// Stand-in for Minecraft's DamageSources: the sources dratavia and the stand-in hand out.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(player); }
}
