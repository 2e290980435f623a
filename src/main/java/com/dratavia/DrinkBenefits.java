package com.dratavia;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * What a drink does beyond being drunk: beer gives saturation, wine and mead give regeneration that grows with age,
 * and spirits aged long enough give resistance.
 *
 * <p>A cooldown on the game clock keeps a quick series of drinks from stacking these benefits.
 */
public final class DrinkBenefits {
    private static final String LAST = "DrataviaBenefitTick";

    /** Ten seconds of game time between benefits. */
    public static final int COOLDOWN = 200;

    private DrinkBenefits() {}

    /** Applies the benefit of a drink of the given kind with no age. */
    public static void apply(Player player, String variety) {
        apply(player, variety, 0);
    }

    /** {@code age} is the drink's age in days; it scales the wine and aged-spirit effects. */
    public static void apply(Player player, String variety, long age) {
        if (player.level().isClientSide) return;
        boolean beer = Arrays.asList(Dratavia.BEERS).contains(variety);
        boolean wine = Arrays.asList(Dratavia.GRAPES).contains(variety) || variety.equals("champagne");
        // Spirits give nothing until they are ten days old.
        boolean agedSpirit = WineData.SPIRITS_THAT_AGE.contains(variety) && age >= 10;
        if (!beer && !wine && !variety.equals("mead") && !agedSpirit) return;

        long now = player.level().getGameTime();
        CompoundTag data = player.getPersistentData();
        // Still cooling down from the last benefit.
        if (data.contains(LAST) && now >= data.getLong(LAST) && now - data.getLong(LAST) < COOLDOWN) return;
        // Stamped only for drinks that give a benefit, so other drinks never restart the cooldown.
        data.putLong(LAST, now);
        if (beer) {
            // Saturation lasts a single tick at level I.
            player.addEffect(new MobEffectInstance(MobEffects.SATURATION, 1, 0));
        } else if (agedSpirit) {
            // An aged spirit gives resistance, longer after thirty days.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, age >= 30 ? 1200 : 600, 0));
        } else {
            // The older the drink, the longer the regeneration; from thirty days it is also stronger.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                    age >= 30 ? 200 : (age >= 10 ? 160 : (age >= 3 ? 140 : 100)),
                    age >= 30 ? 1 : 0));
        }
    }

    /** Feeds the player a little and puts out any fire. */
    public static void refresh(Player player) {
        if (player.level().isClientSide) return;
        // One hunger point with a saturation modifier of 0.5.
        player.getFoodData().eat(1, 0.5f);
        player.clearFire();
    }
}
