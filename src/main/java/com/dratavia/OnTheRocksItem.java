/*
 * Cocktail item whose stack carries a "Poured" compound holding the source bottle's variety and
 * ABV. pour writes that compound, and type and alcohol read it back, falling back to whiskey and
 * 40 when it is absent. The name, tooltip, kind and strength are all derived from those two
 * readings.
 */
package com.dratavia;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A pour over ice cubes in a rocks glass. Crafted from glass, ice and a
 * wine bottle with at least two servings left; the glass remembers the
 * bottle's variety and strength. */
public class OnTheRocksItem extends CocktailItem {
    public static final String KEY = "Poured";

    public OnTheRocksItem() {
        super(0f, Dratavia.ROCKS_GLASS, Vessel.ROCKS, "");
    }

    /** A fresh glass carrying the bottle's variety and strength. */
    public static ItemStack pour(ItemStack bottle) {
        ItemStack out = new ItemStack(Dratavia.ON_THE_ROCKS.get());
        CompoundTag source = new CompoundTag();
        source.putString("Type", WineData.variety(bottle));
        source.putFloat("ABV", WineData.alcohol(bottle));
        ItemData.update(out, tag -> tag.put(KEY, source));
        return out;
    }

    public static String type(ItemStack stack) {
        CompoundTag tag = ItemData.get(stack);
        // A stack without the Poured compound reads as whiskey.
        return tag.contains(KEY) ? tag.getCompound(KEY).getString("Type") : "whiskey";
    }

    public static float alcohol(ItemStack stack) {
        CompoundTag source = ItemData.get(stack).getCompound(KEY);
        // A stored ABV is clamped to 0..MAX_ABV, and a missing ABV reads as 40.
        return source.contains("ABV") ? Math.max(0, Math.min(WineData.MAX_ABV, source.getFloat("ABV"))) : 40;
    }

    @Override
    public float strength(ItemStack stack) {
        // Works out to ABV / 5, so 40% gives 8.0 and 12.5% gives 2.5.
        return alcohol(stack) / 10f * 2f;
    }

    @Override
    protected String kind(ItemStack stack) {
        return type(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        String type = type(stack);
        // A type with no WINE registration keeps the base item name.
        if (!Dratavia.WINE.containsKey(type)) return super.getName(stack);
        return Component.translatable("item.dratavia.on_the_rocks.of",
                Component.translatable(Dratavia.WINE.get(type).get().getDescriptionId()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> text, TooltipFlag flag) {
        // Locale.ROOT keeps the decimal point fixed, so 40 prints as "40.0% ABV".
        text.add(Component.literal(String.format(Locale.ROOT, "%.1f%% ABV · a double over ice", alcohol(stack)))
                .withStyle(ChatFormatting.GRAY));
        text.add(Component.literal("Chilled · refreshing").withStyle(ChatFormatting.AQUA));
    }
}
