/*
 * Custom crafting recipe that matches exactly one rocks glass, one ice cubes and one wine stack
 * with at least two servings left, with no other items in the grid. find locates those three
 * slots, and matches, assemble and getRemainingItems each run it again on the grid. The result is
 * OnTheRocksItem.pour of the bottle. In the remainders, the bottle slot holds the bottle after two
 * pourOne calls, and every other slot stays empty, so the glass and ice are consumed.
 */
package com.dratavia;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** glass + ice + a wine bottle with at least two pours left → the rocks
 * glass. The bottle returns two pours poorer; cubes, glass, and containers
 * never come back. The glass takes the variety, not the brewer's name. */
public class OnTheRocksRecipe extends CustomRecipe {
    public OnTheRocksRecipe(CraftingBookCategory category) {
        super(category);
    }

    /**
     * Grid indices of the three ingredients.
     */
    private record Parts(int glass, int ice, int bottle) {
    }

    private static Parts find(CraftingInput grid) {
        int glass = -1;
        int ice = -1;
        int bottle = -1;

        for (int i = 0; i < grid.size(); i++) {
            ItemStack stack = grid.getItem(i);
            if (stack.isEmpty()) continue;

            // A second glass, ice or wine fails the `< 0` guard and falls through to the null
            // return, as does wine with fewer than 2 servings or any other item.
            if (stack.is(Dratavia.ROCKS_GLASS.get()) && glass < 0) {
                glass = i;
            } else if (stack.is(Dratavia.ICE_CUBES.get()) && ice < 0) {
                ice = i;
            } else if (stack.getItem() instanceof WineItem && bottle < 0
                    && WineData.servingsRemaining(stack) >= 2) {
                bottle = i;
            } else {
                return null;
            }
        }

        // All three ingredients must be present; for example, a glass and ice with no bottle
        // returns null.
        return glass >= 0 && ice >= 0 && bottle >= 0 ? new Parts(glass, ice, bottle) : null;
    }

    @Override
    public boolean matches(CraftingInput grid, Level level) {
        return find(grid) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput grid, HolderLookup.Provider access) {
        Parts parts = find(grid);

        // Returns empty when the grid no longer matches.
        return parts == null ? ItemStack.EMPTY : OnTheRocksItem.pour(grid.getItem(parts.bottle()));
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput grid) {
        NonNullList<ItemStack> left = NonNullList.withSize(grid.size(), ItemStack.EMPTY);
        Parts parts = find(grid);

        if (parts != null) {
            // pourOne is applied twice to the bottle's stack, and the result goes back into the
            // bottle's own slot.
            left.set(parts.bottle(), WineData.pourOne(WineData.pourOne(grid.getItem(parts.bottle()))));
        }

        return left;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid of at least 3 cells fits, e.g. 2x2 but not 1x2.
        return width * height >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Dratavia.ON_THE_ROCKS_RECIPE.get();
    }
}
