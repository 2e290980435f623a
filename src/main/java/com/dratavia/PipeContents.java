package com.dratavia;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Tint colours for what a pumped flow carries: water and the dratavia
 * liquid intermediates (must, wort, wash, mash). Anything else is not a
 * liquid. */
public final class PipeContents {
    /** @return the item's liquid color when it reads as one, else -1. */
    public static int liquidColor(ItemStack item) {
        if (item.is(Items.WATER_BUCKET)) return 0x3F76E4; // vanilla-ish blue

        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item.getItem());
        // Items outside the dratavia namespace are never liquids.
        if (key == null || !key.getNamespace().equals("dratavia")) return -1;

        String id = key.getPath();
        // Only these id suffixes count as liquid.
        boolean liquid = id.endsWith("_must") || id.endsWith("_wort")
                || id.endsWith("_wash") || id.endsWith("_mash");
        if (!liquid) return -1;
        // Checks run in order and the first match wins. An id containing two names takes the
        // earlier colour.
        if (id.contains("grenache")) return 0xA73B55;
        if (id.contains("merlot")) return 0x77376D;
        if (id.contains("chardonnay")) return 0xC4AE4D;
        if (id.contains("pinot_noir")) return 0x6C304A;
        if (id.contains("champagne")) return 0xE2BE78;
        if (id.contains("vermouth")) return 0xC9C27A;
        if (id.equals("tequila")) return 0xE1E9CD;
        if (id.contains("tequila")) return 0xA5AD69;
        if (id.contains("dark_lager")) return 0x613621;
        if (id.contains("whiskey")) return 0xB77724;
        if (id.contains("wheat")) return 0xE4BD59;
        if (id.contains("honey") || id.equals("mead")) return 0xDDA333;
        if (id.contains("pale_ale")) return 0xC98424;
        // Any other dratavia liquid gets this default amber.
        return 0xE2B031; // other liquids
    }
}
