package com.dratavia;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

/**
 * Running the bar means buying the bar. Each upgrade is a levelled purchase (or a staff member,
 * who adds a wage to the bill).
 */
public final class BarUpgrades {

    /** An item the bar can be stocked with, and its price. */
    public record Supply(Supplier<ItemStack> stack, int price) {}

    /**
     * This is built on the first call to supplies() and the same list is returned after that.
     */
    private static List<Supply> supplies;

    public static List<Supply> supplies() {
        if (supplies == null) {
            var list = new ArrayList<Supply>();
            // one of any product we sell can be put out as stock
            for (var product : BarProducts.ALL)
                list.add(new Supply(product::icon, Math.max(2, product.whole() / 3)));
            // the barware
            list.add(new Supply(() -> new ItemStack(Dratavia.SHOT_GLASS.get()), 2));
            list.add(new Supply(() -> new ItemStack(Dratavia.BEER_MUG.get()), 3));
            list.add(new Supply(() -> new ItemStack(Dratavia.ROCKS_GLASS.get()), 3));
            list.add(new Supply(() -> new ItemStack(Dratavia.HIGHBALL_GLASS.get()), 3));
            list.add(new Supply(() -> new ItemStack(Dratavia.MARTINI_GLASS.get()), 4));
            list.add(new Supply(() -> new ItemStack(Dratavia.MARGARITA_GLASS.get()), 4));
            supplies = list;
        }
        return supplies;
    }

    /**
     * Each listed price is one level. The number before the prices is the wage, not a price.
     */
    public enum Upgrade {
        // prices per level
        ADVERTISING("Street sign",      "Customers come in a little more often",        0, 300, 800),
        PREMISES("Bigger premises",     "Room for 3 more customers",                    0, 500, 1200),
        COMFORT("Comfy furnishings",    "Customers wait a bit longer before giving up", 0, 400),
        BARKEEP("Hire a barkeep",       "Pours draught beer and shots for customers",  40, 600, 1000);

        public final String title;
        public final String description;
        public final int wage;
        private final int[] prices;

        /**
         * The number of prices sets maxLevel(). Comfort has 1 level and the others have 2.
         */
        Upgrade(String title, String description, int wage, int... prices) {
            this.title = title;
            this.description = description;
            this.wage = wage;
            this.prices = prices;
        }

        public int maxLevel() { return prices.length; }

        /** Price of the next level, or -1 if already maxed. */
        public int price(int currentLevel) {
            // currentLevel is the number of levels already owned. For example, Premises at level 0
            // costs 500 to upgrade, and at level 2 the result is -1.
            return currentLevel < prices.length ? prices[currentLevel] : -1;
        }

        /**
         * Only an upgrade with a nonzero wage counts as staff, which here is only the barkeep.
         */
        public boolean staff() { return wage > 0; }
    }

    private BarUpgrades() {}
}
