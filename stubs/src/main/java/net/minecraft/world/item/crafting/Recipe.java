// Stand-in for Minecraft's Recipe: only the members dratavia calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    ItemStack getResultItem(HolderLookup.Provider registries);

    /** What stays in each slot after crafting: each item's crafting remainder. */
    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> left = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < left.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.getItem().hasCraftingRemainingItem(stack)) left.set(i, stack.getItem().getCraftingRemainingItem(stack));
        }
        return left;
    }

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    default String getGroup() {
        return "";
    }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
