// Stand-in for Minecraft's RecipeInput: only the members dratavia calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** The stacks a recipe is matched against. */
public interface RecipeInput {
    ItemStack getItem(int index);

    int size();
}
