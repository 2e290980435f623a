// Stand-in for Minecraft's CraftingBookCategory: only the members dratavia calls.
package net.minecraft.world.item.crafting;

/** The recipe book tab of a crafting recipe, "category" in its JSON. */
public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC;

    /** The category a recipe's JSON names; misc when absent. */
    static CraftingBookCategory byName(String name) {
        return name == null ? MISC : valueOf(name.toUpperCase(java.util.Locale.ROOT));
    }
}
