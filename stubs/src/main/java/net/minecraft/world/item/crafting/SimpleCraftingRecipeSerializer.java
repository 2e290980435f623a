// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: only the members dratavia calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** For recipes made from their category alone. */
public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) {
        this.codec = new MapCodec<>() {
            @Override
            public T decode(JsonObject json) {
                // A missing category reaches byName as null here, where Minecraft's codec falls
                // back to MISC.
                return constructor.create(CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : null));
            }
        };
        this.streamCodec = new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buf) {
                return constructor.create(CraftingBookCategory.values()[buf.readVarInt()]);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, T recipe) {
                buf.writeVarInt(recipe.category().ordinal());
            }
        };
    }

    @Override
    public MapCodec<T> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
