// Stand-in for Minecraft's ItemContainerContents: only the members dratavia calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** The slots of a container carried on an item, trailing empty slots dropped. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int size = items.size();
        while (size > 0 && items.get(size - 1).isEmpty()) size--;
        List<ItemStack> copy = new ArrayList<>(size);
        for (int i = 0; i < size; i++) copy.add(items.get(i).copy());
        return size == 0 ? EMPTY : new ItemContainerContents(List.copyOf(copy));
    }

    /** The slots in order, as stored. */
    public List<ItemStack> items() {
        return items;
    }

    /** Copies the stored slots into the list, the rest of which is cleared. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) list.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    public Iterable<ItemStack> nonEmptyItemsCopy() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack stack : items) if (!stack.isEmpty()) out.add(stack.copy());
        return out;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents c) || c.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), c.items.get(i))) return false;
        return true;
    }

    @Override public int hashCode() { return items.size(); }
}
