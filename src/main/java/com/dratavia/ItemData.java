package com.dratavia;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * A stack's custom data as a compound tag. get hands out a copy, so a change reaches the stack
 * only through set or update, and copies of one stack never share a tag.
 */
public final class ItemData {
    private ItemData() {}

    /** Never null: a stack without custom data, ItemStack.EMPTY included, reads as an empty tag. */
    public static CompoundTag get(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Stores the tag as the stack's custom data. An empty tag is stored too; callers that want the
     * component gone remove it themselves.
     */
    public static void set(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Reads the tag, lets edit change it and writes it back. */
    public static void update(ItemStack stack, Consumer<CompoundTag> edit) {
        CompoundTag tag = get(stack);
        edit.accept(tag);
        set(stack, tag);
    }
}
