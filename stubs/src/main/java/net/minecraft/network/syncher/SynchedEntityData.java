// Stand-in for Minecraft's SynchedEntityData: only the members dratavia calls. Values are kept by
// accessor; client and server share the JVM, so the client's copy of an entity takes them unencoded.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) { this.values = values; }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Undefined entity data " + accessor.id());
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Undefined entity data " + accessor.id());
        values.put(accessor.id(), value);
    }

    /** The client's copy of an entity takes the server's values, as the entity-data packet carries them. */
    public void assignValues(SynchedEntityData from) { values.putAll(from.values); }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object owner) {}

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate entity data " + accessor.id());
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
