package com.dratavia;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The full menu of what a bar sells — spirits, mixed drinks, draught, bottles, cigars.
 */
public final class BarProducts {

    /**
     * The order of constants matters only where ordinal() is used; the switches below match by
     * name.
     */
    public enum Kind { SPIRIT, BEER, WINE, COCKTAIL, CIGAR, CIGARETTES }

    /**
     * @param shot  price per pour, or 0 if the product can only be bought whole (bottles, cigars)
     * @param whole price for the complete item (bottle / drink / cigar)
     */
    public record Product(String id, Kind kind, Supplier<Item> item, int shot, int whole) {
        public boolean shots()     { return shot > 0; }
        /**
         * Both flags are read from shot alone, so a product with shot 0 sells only whole, whatever
         * its whole price.
         */
        public boolean wholeOnly() { return shot == 0; }
        public ItemStack icon()    { return new ItemStack(item.get()); }
        public Component name()    { return item.get().getDescription(); }

        public int price(boolean asShot) { return asShot ? shot : whole; }

        /** Alcohol per sip, in drinks. */
        public float drinksPerSip() {
            return switch (kind) {
                // Example: a default alcohol of 20 gives 20 / 40 = 0.5 drinks per sip.
                case SPIRIT, BEER, WINE -> WineData.defaultAlcohol(icon()) / 40f;
                // Strength is divided by 16, so a strength of 8 gives 0.5 drinks per sip. A
                // cocktail whose item is not a CocktailItem gets 0.
                case COCKTAIL -> item.get() instanceof CocktailItem c
                        ? c.strength(icon()) / 4f / 4f : 0f;
                case CIGAR, CIGARETTES -> 0f;
            };
        }

        /** How many sips (uses) one pour or whole purchase gets you. */
        public int sips(boolean asShot) {
            // This applies to every kind, including ones that have no shot price.
            if (asShot) return 1; // a shot is a single sip
            return switch (kind) {
                case COCKTAIL     -> COCKTAIL_SIPS;
                case CIGAR        -> 12;
                case CIGARETTES   -> 6;
                // Spirits, beer and wine give 10 sips whole, the same count matches() requires for
                // a full stack.
                default           -> 10;
            };
        }

        /** Smokable, not drinkable. */
        public boolean smoke() { return kind == Kind.CIGAR || kind == Kind.CIGARETTES; }
    }

    public static final int COCKTAIL_SIPS = 4;

    /**
     * The registry lookup happens inside the supplier, so Dratavia.WINE is only read when the item
     * is first asked for.
     */
    private static Supplier<Item> wine(String d) { return () -> Dratavia.WINE.get(d).get(); }

    /**
     * A product's index in this list is what get(int) resolves, so reordering or inserting entries
     * changes which product an index means.
     */
    public static final List<Product> ALL = List.of(
            // spirits — poured by the shot, or stocked whole
            spirit("vodka", 7, 150),
            spirit("tequila", 8, 180),
            spirit("whiskey", 9, 200),
            spirit("rum", 7, 140),
            spirit("brandy", 10, 220),
            spirit("moonshine", 8, 60),
            spirit("vermouth", 6, 30),
            // draught
            beer("pale_lager", 6),
            beer("pale_ale", 7),
            beer("dark_lager", 7),
            beer("wheat_beer", 7),
            // bottled wine — whole only
            wine("grenache", 38),
            wine("merlot", 40),
            wine("chardonnay", 36),
            wine("pinot_noir", 45),
            wine("champagne", 85),
            wine("mead", 28),
            // mixed drinks
            cocktail("martini", () -> Dratavia.MARTINI.get(), 14),
            cocktail("margarita", () -> Dratavia.MARGARITA.get(), 12),
            cocktail("old_fashioned", () -> Dratavia.OLD_FASHIONED.get(), 14),
            cocktail("screwdriver", () -> Dratavia.SCREWDRIVER.get(), 10),
            cocktail("mojito", () -> Dratavia.MOJITO.get(), 12),
            cocktail("sangria", () -> Dratavia.SANGRIA.get(), 11),
            // the tobacconist
            new Product("cigar", Kind.CIGAR, () -> Dratavia.CIGAR.get(), 0, 18),
            new Product("cigarette_pack", Kind.CIGARETTES, () -> Dratavia.CIGARETTE_PACK.get(), 0, 14)
    );

    private static Product spirit(String drink, int shot, int whole) {
        return new Product(drink, Kind.SPIRIT, wine(drink), shot, whole);
    }
    private static Product beer(String drink, int whole) {
        return new Product(drink, Kind.BEER, wine(drink), 0, whole);
    }
    private static Product wine(String drink, int whole) {
        return new Product(drink, Kind.WINE, wine(drink), 0, whole);
    }
    private static Product cocktail(String drink, Supplier<Item> item, int whole) {
        return new Product(drink, Kind.COCKTAIL, item, 0, whole);
    }

    public static Product get(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < ALL.size() ? ALL.get(index) : null;
    }

    /** Does what the player is holding satisfy this product? */
    public static boolean matches(Product product, ItemStack stack) {
        if (stack.isEmpty()) return false;
        return switch (product.kind()) {
            // Only an unopened stack counts, meaning the right variety with all 10 servings left.
            case SPIRIT, BEER, WINE -> stack.getItem() instanceof WineItem
                    && WineData.variety(stack).equals(product.id())
                    && WineData.servingsRemaining(stack) == WineData.SERVINGS_PER_BOTTLE;
            // A lit cigar does not count as the product.
            case CIGAR -> stack.is(product.item().get()) && !CigarItem.lit(stack);
            // Cocktails and cigarettes are matched by item alone, with no data checks.
            default -> stack.is(product.item().get());
        };
    }

    private BarProducts() {}
}
