// Stand-in for Minecraft's CompoundTag: only the members dratavia calls.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /** A primitive, string or array entry. */
    record Value(byte id, Object value) implements Tag {
        @Override public byte getId() { return id; }
        @Override public Value copy() {
            return value instanceof int[] a ? new Value(id, a.clone()) : value instanceof long[] a ? new Value(id, a.clone()) : this;
        }
        @Override public boolean equals(Object o) {
            return o instanceof Value v && v.id == id && Arrays.deepEquals(new Object[]{value}, new Object[]{v.value});
        }
        @Override public int hashCode() { return Arrays.deepHashCode(new Object[]{value}); }
    }

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, v.copy());
        });
        return this;
    }

    public Set<String> getAllKeys() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.getId() == type || type == TAG_ANY_NUMERIC && t.getId() >= TAG_BYTE && t.getId() <= TAG_DOUBLE;
    }

    public void remove(String key) { tags.remove(key); }
    /**
     * Byte, int, float, double, string and array entries come back as this stub's Value record,
     * unlike Minecraft, which returns its own tag classes such as IntTag or StringTag; longs come
     * back as LongTag in both.
     */
    public Tag get(String key) { return tags.get(key); }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    private void value(String key, byte id, Object v) { tags.put(key, new Value(id, v)); }

    private Number number(String key) {
        Tag t = tags.get(key);
        if (t instanceof LongTag l) return l.getAsLong();
        return t instanceof Value v && v.value instanceof Number n ? n : 0;
    }

    private Object raw(String key, byte id) {
        return tags.get(key) instanceof Value v && v.id == id ? v.value : null;
    }

    public void putByte(String key, byte v) { value(key, TAG_BYTE, v); }
    public void putInt(String key, int v) { value(key, TAG_INT, v); }
    public void putLong(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { value(key, TAG_FLOAT, v); }
    public void putDouble(String key, double v) { value(key, TAG_DOUBLE, v); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void putString(String key, String v) { value(key, TAG_STRING, v); }
    public void putIntArray(String key, int[] v) { value(key, TAG_INT_ARRAY, v); }
    public void putLongArray(String key, long[] v) { value(key, TAG_LONG_ARRAY, v); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public byte getByte(String key) { return number(key).byteValue(); }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) {
        return raw(key, TAG_STRING) instanceof String s ? s : "";
    }

    public int[] getIntArray(String key) {
        return raw(key, TAG_INT_ARRAY) instanceof int[] a ? a : new int[0];
    }

    public long[] getLongArray(String key) {
        return raw(key, TAG_LONG_ARRAY) instanceof long[] a ? a : new long[0];
    }

    public boolean hasUUID(String key) { return getIntArray(key).length == 4; }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).getId() == type)) return l;
        return new ListTag();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Gives the map's own form, with entries such as key=Value[id=3, value=5], unlike Minecraft,
     * which prints SNBT text.
     */
    @Override public String toString() { return tags.toString(); }
}
