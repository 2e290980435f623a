// Stand-in for Minecraft's LootTable: reads a block's table from data/<ns>/loot_table/blocks/ and rolls its item entries,
// with the functions the mod's tables use (copy_components, copy_custom_data, set_count) and the block_state_property condition.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class LootTable {
    private static Map<ResourceLocation, JsonElement> tables;

    private LootTable() {}

    /** The block's drops; a vanilla block with no table of the mod's drops itself. */
    public static List<ItemStack> blockDrops(BlockState state, BlockEntity be) {
        if (tables == null) tables = ResourceManager.listJson("data", "loot_table");
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        List<ItemStack> drops = new ArrayList<>();
        JsonElement table = id == null ? null : tables.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
        // A minecraft block with no table drops one of itself here, where in the game a block with
        // no loot table drops nothing.
        if (table == null) {
            if (id != null && id.getNamespace().equals("minecraft") && !state.isAir()) drops.add(new ItemStack(state.getBlock()));
            return drops;
        }
        if (!table.getAsJsonObject().has("pools")) return drops;
        for (JsonElement pool : table.getAsJsonObject().getAsJsonArray("pools")) {
            JsonObject p = pool.getAsJsonObject();
            if (!passes(p, state)) continue;
            // Rolls given as an object, such as a uniform range, count as one here; the game draws
            // the number from it.
            int rolls = p.has("rolls") && p.get("rolls").isJsonPrimitive() ? p.get("rolls").getAsInt() : 1;
            // Each roll adds every passing item entry, where the game picks one entry per roll by
            // weight; entry types other than minecraft:item are skipped.
            for (int r = 0; r < rolls; r++) for (JsonElement entry : p.getAsJsonArray("entries")) {
                JsonObject e = entry.getAsJsonObject();
                if (!e.get("type").getAsString().equals("minecraft:item") || !passes(e, state)) continue;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(e.get("name").getAsString())));
                if (e.has("functions")) for (JsonElement f : e.getAsJsonArray("functions")) apply(f.getAsJsonObject(), stack, be);
                if (p.has("functions")) for (JsonElement f : p.getAsJsonArray("functions")) apply(f.getAsJsonObject(), stack, be);
                if (!stack.isEmpty()) drops.add(stack);
            }
        }
        return drops;
    }

    private static void apply(JsonObject f, ItemStack stack, BlockEntity be) {
        switch (f.get("function").getAsString()) {
            case "minecraft:set_count" -> stack.setCount(f.get("count").getAsInt());
            case "minecraft:copy_components" -> {
                if (be == null) return;
                DataComponentMap components = be.collectComponents();
                for (JsonElement type : f.getAsJsonArray("include"))
                    copy(components, stack, DataComponentType.byId(type.getAsString()));
            }
            case "minecraft:copy_custom_data" -> {
                if (be == null) return;
                CompoundTag source = be.saveWithoutMetadata(be.getLevel().registryAccess());
                CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                for (JsonElement op : f.getAsJsonArray("ops")) {
                    // The source is a top-level key here and the target is always replaced; the
                    // game takes NBT paths and can also merge or append.
                    Tag value = source.get(op.getAsJsonObject().get("source").getAsString());
                    if (value == null) continue;
                    String[] path = op.getAsJsonObject().get("target").getAsString().split("\\.");
                    CompoundTag into = data;
                    for (int i = 0; i < path.length - 1; i++) {
                        if (!into.contains(path[i], Tag.TAG_COMPOUND)) into.put(path[i], new CompoundTag());
                        into = into.getCompound(path[i]);
                    }
                    into.put(path[path.length - 1], value.copy());
                }
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
            }
            default -> { }
        }
    }

    /** The pool's or entry's block_state_property conditions hold for the state; other conditions pass (no explosion here). */
    private static boolean passes(JsonObject o, BlockState state) {
        if (o.has("conditions")) for (JsonElement c : o.getAsJsonArray("conditions")) {
            JsonObject condition = c.getAsJsonObject();
            if (!condition.get("condition").getAsString().equals("minecraft:block_state_property")) continue;
            for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet())
                for (Property<?> property : state.getProperties())
                    if (property.getName().equals(wanted.getKey()) && !value(state, property).equals(wanted.getValue().getAsString())) return false;
        }
        return true;
    }

    private static <T extends Comparable<T>> String value(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    @SuppressWarnings("unchecked")
    private static <T> void copy(DataComponentMap from, ItemStack to, DataComponentType<T> type) {
        if (type != null && from.get(type) != null) to.set(type, from.get(type));
    }
}
