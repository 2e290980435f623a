// Stand-in for Minecraft's DataComponentPatch: only the members dratavia calls.
package net.minecraft.core.component;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A stack's changes over its item's components: set values, and removed ones as Optional.empty(). */
public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Optional<?>> changes;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = Map.copyOf(changes);
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return changes.entrySet();
    }
}
