// Stand-in for Minecraft's Registry: ids to objects and back, with tags. Only the members dratavia and the stand-in call.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private static final Map<ResourceKey<?>, Registry<?>> DATA = new HashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * Registries never freeze in this stub, so entries can be added at any time; Minecraft throws
     * once its built-in registries are frozen.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + registry.key.location());
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    /** A data-driven registry: one entry per JSON file under data/<namespace>/<registry path>/. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> data(ResourceKey<? extends Registry<T>> key, Function<JsonElement, T> reader) {
        // Built once per key on first request and kept for the life of the process; Minecraft
        // reloads data registries from the data packs with each world it loads.
        return (Registry<T>) DATA.computeIfAbsent(key, k -> {
            Registry<T> registry = new Registry<>(key);
            ResourceManager.listJson("data", key.location().getPath()).forEach((id, json) -> register(registry, id, reader.apply(json)));
            return registry;
        });
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public T get(ResourceLocation id) { return byId.get(id); }
    public T get(ResourceKey<T> key) { return byId.get(key.location()); }
    public ResourceLocation getKey(T value) { return ids.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public boolean containsKey(ResourceKey<T> key) { return byId.containsKey(key.location()); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
    public Stream<T> stream() { return byId.values().stream(); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(ids.get(value)).map(id -> ResourceKey.create(key, id));
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byId.entrySet().stream().map(e -> new AbstractMap.SimpleImmutableEntry<>(ResourceKey.create(key, e.getKey()), e.getValue()))
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    public Holder<T> wrapAsHolder(T value) { return new Holder.Reference<>(getResourceKey(value).orElse(null), value); }

    /** Adds entries to a tag in code (the vanilla tags the stand-in knows). */
    public void bindTag(TagKey<T> tag, Collection<T> values) { tags.computeIfAbsent(tag, t -> new HashSet<>()).addAll(values); }

    /** Whether the value is in the tag: the entries bound in code and those of data/<ns>/tags/<registry>/<name>.json. */
    public boolean isInTag(TagKey<T> tag, T value) {
        return tags.computeIfAbsent(tag, t -> new HashSet<>()).contains(value) || dataTag(tag.location(), new HashSet<>()).contains(value);
    }

    private final Map<ResourceLocation, Set<T>> dataTags = new HashMap<>();

    private Set<T> dataTag(ResourceLocation tag, Set<ResourceLocation> seen) {
        if (dataTags.containsKey(tag) || !seen.add(tag)) return dataTags.getOrDefault(tag, Set.of());
        Set<T> values = new HashSet<>(tags.getOrDefault(TagKey.create(key, tag), Set.of()));
        String dir = "tags/" + key.location().getPath();
        JsonElement json = ResourceManager.listJson("data", dir).get(tag);
        if (json != null) for (JsonElement e : json.getAsJsonObject().getAsJsonArray("values")) {
            String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
            if (id.startsWith("#")) values.addAll(dataTag(ResourceLocation.parse(id.substring(1)), seen));
            else if (get(ResourceLocation.parse(id)) != null) values.add(get(ResourceLocation.parse(id)));
        }
        dataTags.put(tag, values);
        return values;
    }
}
