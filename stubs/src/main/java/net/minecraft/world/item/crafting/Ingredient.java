// Stand-in for Minecraft's Ingredient: only the members dratavia calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * One recipe slot: the stacks it accepts. A listed stack that carries components (NeoForge's
 * "neoforge:components" ingredient) accepts only stacks with those same component values.
 */
public final class Ingredient implements Predicate<ItemStack> {
    static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Ingredient decode(RegistryFriendlyByteBuf buf) {
            List<ItemStack> items = new ArrayList<>();
            for (int n = buf.readVarInt(); n > 0; n--) items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
            return new Ingredient(items);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, Ingredient ingredient) {
            buf.writeVarInt(ingredient.items.size());
            for (ItemStack stack : ingredient.items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };
    private final List<ItemStack> items;

    private Ingredient(List<ItemStack> items) {
        this.items = items;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (items.isEmpty()) return stack.isEmpty();
        for (ItemStack wanted : items) {
            if (!stack.is(wanted.getItem())) continue;
            boolean same = true;
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : wanted.getComponentsPatch().entrySet())
                same &= Objects.equals(stack.get((DataComponentType) e.getKey()), e.getValue().orElse(null));
            if (same) return true;
        }
        return false;
    }

    /** {"item": id}, {"tag": id}, a list of those, or {"type": "neoforge:components", "items": ..., "components": {...}}. */
    static Ingredient fromJson(JsonElement json) {
        List<ItemStack> items = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) items.addAll(fromJson(e).items);
            return new Ingredient(items);
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("item")) {
            items.add(RecipeManager.stack(object.get("item").getAsString(), null));
        } else if (object.has("tag")) {
            items.addAll(tag(object.get("tag").getAsString()));
        } else if (object.has("items")) {
            JsonElement ids = object.get("items");
            JsonArray list = ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
            if (!ids.isJsonArray()) list.add(ids);
            for (JsonElement id : list) {
                String name = id.getAsString();
                // Items taken from a "#" tag get no components here, so they match whatever
                // component values a stack has, while NeoForge applies the components to every
                // listed item, tagged ones included.
                if (name.startsWith("#")) items.addAll(tag(name.substring(1)));
                else items.add(RecipeManager.stack(name, object.getAsJsonObject("components")));
            }
        }
        // An object with none of item, tag or items gives an ingredient with no stacks, which
        // matches only an empty slot, while vanilla's codec rejects such JSON.
        return new Ingredient(items);
    }

    private static List<ItemStack> tag(String id) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.parse(id));
        List<ItemStack> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) if (BuiltInRegistries.ITEM.isInTag(tag, item)) items.add(new ItemStack(item));
        return items;
    }
}
