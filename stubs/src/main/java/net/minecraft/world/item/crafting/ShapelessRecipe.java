// Stand-in for Minecraft's ShapelessRecipe: only the members dratavia calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The grid holds exactly the ingredients, one stack each, in any slots. */
public class ShapelessRecipe implements CraftingRecipe {
    private final String group;
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) if (!input.getItem(i).isEmpty()) stacks.add(input.getItem(i));
        return stacks.size() == ingredients.size() && assign(stacks, 0, new boolean[ingredients.size()]);
    }

    /** Gives each stack from index on its own ingredient. */
    private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int j = 0; j < ingredients.size(); j++) {
            if (used[j] || !ingredients.get(j).test(stacks.get(index))) continue;
            used[j] = true;
            if (assign(stacks, index + 1, used)) return true;
            used[j] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= ingredients.size();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    /** The vanilla layout: group, category, ingredients and result {id, count, components}. */
    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        private static final MapCodec<ShapelessRecipe> CODEC = new MapCodec<>() {
            @Override
            public ShapelessRecipe decode(JsonObject json) {
                NonNullList<Ingredient> ingredients = NonNullList.create();
                // Ingredients are kept just as read: vanilla drops empty ones and rejects a recipe
                // with none or with more than nine, while here an empty one stays, matches only
                // empty stacks, and so keeps the recipe from ever matching.
                for (JsonElement e : json.getAsJsonArray("ingredients")) ingredients.add(Ingredient.fromJson(e));
                return new ShapelessRecipe(json.has("group") ? json.get("group").getAsString() : "",
                        CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : null),
                        RecipeManager.result(json.getAsJsonObject("result")), ingredients);
            }
        };
        private static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public ShapelessRecipe decode(RegistryFriendlyByteBuf buf) {
                String group = buf.readUtf();
                CraftingBookCategory category = CraftingBookCategory.values()[buf.readVarInt()];
                NonNullList<Ingredient> ingredients = NonNullList.create();
                for (int n = buf.readVarInt(); n > 0; n--) ingredients.add(Ingredient.STREAM_CODEC.decode(buf));
                return new ShapelessRecipe(group, category, ItemStack.OPTIONAL_STREAM_CODEC.decode(buf), ingredients);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ShapelessRecipe recipe) {
                buf.writeUtf(recipe.group);
                buf.writeVarInt(recipe.category.ordinal());
                buf.writeVarInt(recipe.ingredients.size());
                for (Ingredient ingredient : recipe.ingredients) Ingredient.STREAM_CODEC.encode(buf, ingredient);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.result);
            }
        };

        @Override
        public MapCodec<ShapelessRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
