/*
 * Builds the item lists shown as recipe inputs, leaving out a glass bottle entry where it is
 * implied. Arguments are plain objects, so anything that is not an ItemStack never matches and is
 * kept.
 */
package com.dratavia.compat;

import com.dratavia.Dratavia;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class JeiWortRecipes {
    public static List<Object> kettleInputs(Object water, Object grain, Object hop, Object smoke, Object bottle) {
        return isBottle(bottle) ? List.of(water, grain, hop, smoke) : List.of(water, grain, hop, smoke, bottle);
    }

    public static List<Object> pair(Object wort, Object filler) {
        // Only a beer whose kind is in Dratavia.BEERS, paired with a glass bottle, collapses to
        // the wort alone; a WINE item whose kind is outside BEERS keeps both entries.
        return isBeer(wort) && isBottle(filler) ? List.of(wort) : List.of(wort, filler);
    }

    private static boolean isBottle(Object value) {return value instanceof ItemStack stack && stack.is(Items.GLASS_BOTTLE);}
    private static boolean isBeer(Object value) {
        if (value instanceof ItemStack stack)
            for (String kind : Dratavia.BEERS)
                if (stack.is(Dratavia.WINE.get(kind).get())) return true;
        return false;
    }
    private JeiWortRecipes() {}
}
