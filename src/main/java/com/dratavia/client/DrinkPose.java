/*
 * A four-number record describing how a drink is raised to the mouth in first and third person,
 * with fixed presets and a lookup that picks one from the held stack. The lookup checks the
 * cocktail vessel first, then the shot glass, then beer-like wines, then the wine variety, and
 * falls back to BOTTLE. drinkable and mug are stack tests; CoolerRenderer uses mug to size and
 * place beers.
 */
package com.dratavia.client;

import com.dratavia.CocktailItem;
import com.dratavia.ShotGlassItem;
import com.dratavia.WineData;
import com.dratavia.WineItem;

import net.minecraft.world.item.ItemStack;

/** How each vessel is held at the mouth, first and third person. */
public record DrinkPose(float thirdTilt, float firstTilt, float lipY, float lipZ) {
    public static final DrinkPose BOTTLE = new DrinkPose(110f, 70f, 8f, 0f);
    public static final DrinkPose MUG = new DrinkPose(145f, 35f, 4.4f, -3f);
    public static final DrinkPose MARTINI = new DrinkPose(125f, 50f, -0.75f, -3.25f);
    public static final DrinkPose ROCKS = new DrinkPose(140f, 45f, -2.5f, -3f);
    public static final DrinkPose HIGHBALL = new DrinkPose(130f, 55f, 1.5f, -2f);
    public static final DrinkPose MARGARITA = new DrinkPose(125f, 50f, -1.5f, -3.5f);
    public static final DrinkPose JAR = new DrinkPose(135f, 45f, 3f, -2.5f);
    public static final DrinkPose SHOT = new DrinkPose(150f, 80f, -3f, -2f);

    /**
     * Any wine or cocktail item counts, but a shot glass counts only when it is filled.
     */
    public static boolean drinkable(ItemStack stack) {
        return stack.getItem() instanceof WineItem
                || stack.getItem() instanceof CocktailItem
                || ShotGlassItem.filled(stack);
    }
    public static boolean mug(ItemStack stack) {
        if (!(stack.getItem() instanceof WineItem)) return false;
        String v = WineData.variety(stack);
        // Any variety containing "lager" matches, while pale_ale and wheat_beer must match
        // exactly.
        return v.contains("lager") || v.equals("pale_ale") || v.equals("wheat_beer");
    }

    /**
     * The order matters. A shot glass is matched by item type, so even an empty one gets SHOT, and
     * mug is checked before the variety switch. Any other non-wine item maps to "" and so gets
     * BOTTLE.
     */
    public static DrinkPose of(ItemStack stack) {
        if (stack.getItem() instanceof CocktailItem cocktail) {
            return switch (cocktail.vessel()) {
                case ROCKS -> ROCKS;
                case HIGHBALL -> HIGHBALL;
                case MARGARITA -> MARGARITA;
                default -> MARTINI;
            };
        }
        if (stack.getItem() instanceof ShotGlassItem) return SHOT;
        if (mug(stack)) return MUG;
        String variety = stack.getItem() instanceof WineItem ? WineData.variety(stack) : "";
        return switch (variety) {
            // These poses share BOTTLE's tilts and change only the lip height, except mead, whose
            // tilts also differ. A new instance is created on every call.
            case "whiskey" -> new DrinkPose(110f, 70f, 6f, 0f);
            case "brandy" -> new DrinkPose(110f, 70f, 6.5f, 0f);
            case "rum" -> new DrinkPose(110f, 70f, 6f, 0f);
            case "mead" -> new DrinkPose(115f, 65f, 4.5f, 0f);
            case "moonshine" -> JAR;
            default -> BOTTLE;
        };
    }
}
