// Stand-in for Minecraft's DataComponents: only the members dratavia calls.
package net.minecraft.core.component;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data",
            CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag));
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("minecraft:potion_contents",
            contents -> {
                CompoundTag tag = new CompoundTag();
                // Only the potion is saved and read here; Minecraft's potion contents also keep a
                // custom colour and custom effects.
                contents.potion().ifPresent(p -> tag.putString("potion", Potions.name(p)));
                return tag;
            },
            tag -> ((CompoundTag) tag).contains("potion") ? new PotionContents(Potions.byName(((CompoundTag) tag).getString("potion"))) : PotionContents.EMPTY);
    /** Saved as a list of {slot, item} entries, empty slots left out. */
    public static final DataComponentType<ItemContainerContents> CONTAINER = new DataComponentType<>("minecraft:container",
            contents -> {
                ListTag list = new ListTag();
                for (int i = 0; i < contents.items().size(); i++) {
                    if (contents.items().get(i).isEmpty()) continue;
                    CompoundTag entry = new CompoundTag();
                    entry.putInt("slot", i);
                    entry.put("item", contents.items().get(i).saveOptional(null));
                    list.add(entry);
                }
                return list;
            },
            tag -> {
                ListTag list = (ListTag) tag;
                int size = 0;
                for (int i = 0; i < list.size(); i++) size = Math.max(size, list.getCompound(i).getInt("slot") + 1);
                ItemStack[] items = new ItemStack[size];
                java.util.Arrays.fill(items, ItemStack.EMPTY);
                for (int i = 0; i < list.size(); i++)
                    items[list.getCompound(i).getInt("slot")] = ItemStack.parseOptional(null, list.getCompound(i).getCompound("item"));
                return ItemContainerContents.fromItems(java.util.List.of(items));
            });
    public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>("minecraft:food",
            food -> {
                CompoundTag tag = new CompoundTag();
                tag.putInt("nutrition", food.nutrition());
                tag.putFloat("saturation", food.saturation());
                tag.putBoolean("can_always_eat", food.canAlwaysEat());
                tag.putFloat("eat_seconds", food.eatSeconds());
                return tag;
            },
            tag -> {
                CompoundTag t = (CompoundTag) tag;
                return new FoodProperties(t.getInt("nutrition"), t.getFloat("saturation"), t.getBoolean("can_always_eat"),
                        t.contains("eat_seconds") ? t.getFloat("eat_seconds") : 1.6F);
            });

    private DataComponents() {}

    /** Loads the types above, so that they can be found by id. */
    static void init() {}
}
