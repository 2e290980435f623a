// Stand-in for Minecraft's RecipeType: only the members dratavia calls.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple("crafting");
    RecipeType<SmeltingRecipe> SMELTING = simple("smelting");

    /**
     * The type is not put in any registry, unlike vanilla's simple recipe types.
     */
    private static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return "minecraft:" + name;
            }
        };
    }
}
