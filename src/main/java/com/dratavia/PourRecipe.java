package com.dratavia;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;

/**
 * A shapeless recipe that pours from its drink bottles instead of using them up: each bottle
 * comes back one sip poorer. When the recipe makes a bottle itself (vermouth), a grape wine in
 * the grid becomes that bottle instead, so it is used whole and must still be full.
 */
public class PourRecipe extends ShapelessRecipe {

    /** Copies group, category, result and ingredients from the parsed vanilla recipe. */
    public PourRecipe(ShapelessRecipe base) {
        super(base.getGroup(), base.category(), base.getResultItem(RegistryAccess.EMPTY), base.getIngredients());
    }

    /** A grape wine poured into a recipe whose result is a bottle: it turns into the result. */
    private boolean whole(ItemStack stack) {
        return getResultItem(RegistryAccess.EMPTY).getItem() instanceof WineItem && stack.getItem() instanceof WineItem
                && List.of(Dratavia.GRAPES).contains(WineData.variety(stack));
    }

    @Override
    public boolean matches(CraftingInput grid, Level level) {
        for (int i = 0; i < grid.size(); i++) {
            ItemStack stack = grid.getItem(i);
            // A bottle that is used whole must be unopened. Sipped bottles may hold any amount.
            if (whole(stack) && WineData.servingsRemaining(stack) < WineData.SERVINGS_PER_BOTTLE) return false;
        }
        return super.matches(grid, level);
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput grid) {
        // Other items keep their usual remainder, so the shaker comes back and glass and ice do
        // not.
        NonNullList<ItemStack> left = super.getRemainingItems(grid);
        for (int i = 0; i < grid.size(); i++) {
            ItemStack stack = grid.getItem(i);
            // pourOne hands back the bottle with one serving fewer, or an empty glass bottle for
            // the last sip.
            if (stack.getItem() instanceof WineItem) left.set(i, whole(stack) ? ItemStack.EMPTY : WineData.pourOne(stack));
        }
        return left;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Dratavia.POUR_SHAPELESS.get();
    }

    /** Reuses the vanilla shapeless format and wraps the result. */
    public static class Serializer implements RecipeSerializer<PourRecipe> {
        private static final MapCodec<PourRecipe> CODEC = RecipeSerializer.SHAPELESS_RECIPE.codec()
                .xmap(PourRecipe::new, r -> r);
        private static final StreamCodec<RegistryFriendlyByteBuf, PourRecipe> STREAM =
                RecipeSerializer.SHAPELESS_RECIPE.streamCodec().map(PourRecipe::new, r -> r);

        @Override
        public MapCodec<PourRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, PourRecipe> streamCodec() {
            return STREAM;
        }
    }
}
