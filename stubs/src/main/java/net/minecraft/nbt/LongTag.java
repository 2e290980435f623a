// Stand-in for Minecraft's LongTag: only the members dratavia calls.
package net.minecraft.nbt;

public final class LongTag implements Tag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * Makes a new tag each call; Minecraft's valueOf caches small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    public long getAsLong() { return value; }

    @Override public byte getId() { return TAG_LONG; }
    @Override public LongTag copy() { return this; }
    @Override public boolean equals(Object o) { return o instanceof LongTag t && t.value == value; }
    @Override public int hashCode() { return Long.hashCode(value); }
    @Override public String toString() { return value + "L"; }
}
