/*
 * Shapeless crafting recipe that additionally refuses the grid if any WineItem in it has fewer
 * than WineData.SERVINGS_PER_BOTTLE servings left. Its serializer reuses the vanilla shapeless
 * codecs and wraps each decoded recipe into this class.
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;

/**
 * A shapeless recipe that only matches when every wine bottle in the grid
 * still has at least ten servings.
 */
public class FullBottleRecipe extends ShapelessRecipe {

    /**
     * Copies group, category, result and ingredients from an already decoded shapeless recipe;
     * RegistryAccess.EMPTY is passed to read the stored result item.
     */
    public FullBottleRecipe(ShapelessRecipe base) {
        super(base.getGroup(), base.category(), base.getResultItem(RegistryAccess.EMPTY), base.getIngredients());
    }

    @Override
    public boolean matches(CraftingInput grid, Level level) {
        // Each slot is checked before the ingredient match, and non-wine items are ignored. A wine
        // bottle with one serving fewer than SERVINGS_PER_BOTTLE fails the whole recipe.
        for (int i = 0; i < grid.size(); i++) {
            ItemStack stack = grid.getItem(i);
            if (stack.getItem() instanceof WineItem && WineData.servingsRemaining(stack) < WineData.SERVINGS_PER_BOTTLE) return false;
        }
        return super.matches(grid, level);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Must return this serializer's registered entry so the recipe is saved and synced in this
        // format and not as a plain shapeless recipe.
        return Dratavia.FULL_BOTTLE_SHAPELESS.get();
    }

    /** Reuses the vanilla shapeless format and wraps the result. */
    public static class Serializer implements RecipeSerializer<FullBottleRecipe> {
        /**
         * Decoding wraps the vanilla result; encoding passes the instance through unchanged, which
         * works because this class is a ShapelessRecipe.
         */
        private static final MapCodec<FullBottleRecipe> CODEC = RecipeSerializer.SHAPELESS_RECIPE.codec()
                .xmap(FullBottleRecipe::new, r -> r);
        private static final StreamCodec<RegistryFriendlyByteBuf, FullBottleRecipe> STREAM =
                RecipeSerializer.SHAPELESS_RECIPE.streamCodec().map(FullBottleRecipe::new, r -> r);

        @Override
        public MapCodec<FullBottleRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, FullBottleRecipe> streamCodec() {
            return STREAM;
        }
    }
}
