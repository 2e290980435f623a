// Stand-in for Minecraft's SmeltingRecipe: only the members dratavia calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A furnace recipe: one ingredient smelts into the result. */
public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient ingredient;
    private final ItemStack result;

    public SmeltingRecipe(Ingredient ingredient, ItemStack result) {
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SMELTING_RECIPE;
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeType.SMELTING;
    }

    /** The vanilla layout's ingredient and result; the furnace's time and experience are not read. */
    static class Serializer implements RecipeSerializer<SmeltingRecipe> {
        private static final MapCodec<SmeltingRecipe> CODEC = new MapCodec<>() {
            @Override
            public SmeltingRecipe decode(JsonObject json) {
                // Group and cooking book category are not read either, though Minecraft's cooking
                // recipes keep both.
                return new SmeltingRecipe(Ingredient.fromJson(json.get("ingredient")), RecipeManager.result(json.getAsJsonObject("result")));
            }
        };
        private static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public SmeltingRecipe decode(RegistryFriendlyByteBuf buf) {
                return new SmeltingRecipe(Ingredient.STREAM_CODEC.decode(buf), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, SmeltingRecipe recipe) {
                // Only the ingredient and result go on the wire here; Minecraft's cooking
                // serializer also writes group, category, experience and cooking time.
                Ingredient.STREAM_CODEC.encode(buf, recipe.ingredient);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.result);
            }
        };

        @Override
        public MapCodec<SmeltingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
