// Stand-in for Minecraft's RecipeManager: only the members dratavia calls.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * The recipes of data/<namespace>/recipe/*.json on the class path, each read by the serializer its
 * "type" names. Loaded on first use, after registration; a file that cannot be read is logged and skipped.
 */
public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private Map<ResourceLocation, RecipeHolder<?>> recipes;

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(recipes().get(id));
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // An all-empty input is tried against every recipe like any other, while vanilla returns
        // empty for it at once.
        for (RecipeHolder<?> holder : recipes().values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        }
        return Optional.empty();
    }

    private synchronized Map<ResourceLocation, RecipeHolder<?>> recipes() {
        // Read once per manager and then kept, while vanilla replaces its recipes on each data
        // reload.
        if (recipes == null) {
            recipes = new LinkedHashMap<>();
            RecipeSerializer.SHAPELESS_RECIPE.codec();
            ResourceManager.listJson("data", "recipe").forEach((id, json) -> {
                JsonObject object = json.getAsJsonObject();
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(object.get("type").getAsString()));
                try {
                    if (serializer == null) throw new IllegalArgumentException("Unknown recipe type " + object.get("type").getAsString());
                    recipes.put(id, new RecipeHolder<>(id, serializer.codec().decode(object)));
                } catch (IllegalArgumentException e) {
                    LOGGER.error("Parsing error loading recipe {}", id, e);
                }
            });
        }
        return recipes;
    }

    /** A recipe result: {"id", "count", "components"}. */
    static ItemStack result(JsonObject json) {
        ItemStack stack = stack(json.get("id").getAsString(), json.getAsJsonObject("components"));
        if (json.has("count")) stack.setCount(json.get("count").getAsInt());
        return stack;
    }

    /** One of the item with the components given in JSON, read as a saved stack's components are. */
    static ItemStack stack(String id, JsonObject components) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        if (components != null) {
            CompoundTag values = new CompoundTag();
            for (Map.Entry<String, JsonElement> e : components.entrySet()) {
                // A potion's contents may be given as the potion's id alone.
                JsonElement value = e.getValue();
                if (e.getKey().endsWith("potion_contents") && value.isJsonPrimitive()) {
                    JsonObject potion = new JsonObject();
                    potion.add("potion", value);
                    value = potion;
                }
                values.put(e.getKey(), compound(value.getAsJsonObject()));
            }
            tag.put("components", values);
        }
        return ItemStack.parse(null, tag).orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
    }

    private static CompoundTag compound(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement value = e.getValue();
            if (value.isJsonObject()) {
                tag.put(e.getKey(), compound(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                ListTag list = new ListTag();
                for (JsonElement element : value.getAsJsonArray()) list.add(compound(element.getAsJsonObject()));
                tag.put(e.getKey(), list);
            } else if (value.getAsJsonPrimitive().isBoolean()) {
                tag.putBoolean(e.getKey(), value.getAsBoolean());
            } else if (value.getAsJsonPrimitive().isNumber()) {
                if (value.getAsString().matches("-?\\d+")) tag.putInt(e.getKey(), value.getAsInt());
                else tag.putFloat(e.getKey(), value.getAsFloat());
            } else {
                tag.putString(e.getKey(), value.getAsString());
            }
        }
        return tag;
    }
}
