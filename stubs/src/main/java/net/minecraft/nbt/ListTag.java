// Stand-in for Minecraft's ListTag: only the members dratavia calls.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Mixes element types freely; Minecraft's ListTag rejects a mismatched element.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : this) copy.add(t.copy());
        return copy;
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag.Value v && v.value() instanceof String s ? s : "";
    }
}
