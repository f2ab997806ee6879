// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A plain registry: identifiers to values, both ways, with numeric ids in registration order. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final List<T> byNum = new ArrayList<>();
    private final Map<T, Integer> toNum = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return registry.add(id, value);
    }
    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return registry.add(Identifier.parse(id), value);
    }
    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return registry.add(key.identifier(), value);
    }
    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.wrap(registry.add(id, value));
    }

    /**
     * No freezing exists here, and re-adding the same value under its id is accepted; Minecraft
     * throws for a duplicate key and for registration into a frozen registry.
     */
    public synchronized <V extends T> V add(Identifier id, V value) {
        T old = byId.get(id);
        if (old != null) {
            if (old == value) return value;
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.identifier());
        }
        byId.put(id, value);
        byValue.put(value, id);
        toNum.put(value, byNum.size());
        byNum.add(value);
        return value;
    }

    public Identifier getKey(T value) { return byValue.get(value); }
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Identifier id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }
    public T getValue(Identifier id) { return id == null ? null : byId.get(id); }
    public T getValue(ResourceKey<T> k) { return k == null ? null : byId.get(k.identifier()); }
    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(getValue(id)); }
    public Optional<T> getOptional(ResourceKey<T> k) { return Optional.ofNullable(getValue(k)); }
    public Optional<Holder.Reference<T>> get(Identifier id) { return getOptional(id).map(this::wrap); }
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    public boolean containsValue(T value) { return byValue.containsKey(value); }
    public Set<Identifier> keySet() { return byId.keySet(); }
    public int getId(T value) { Integer n = toNum.get(value); return n == null ? -1 : n; }
    public T byId(int n) { return n >= 0 && n < byNum.size() ? byNum.get(n) : null; }
    public int size() { return byNum.size(); }
    public Stream<T> stream() { return new ArrayList<>(byNum).stream(); }
    @Override public Iterator<T> iterator() { return new ArrayList<>(byNum).iterator(); }

    /**
     * A value never added still gets a cached Reference with a null key, kept even if it is added
     * later; Minecraft's wrapAsHolder gives a direct holder for such a value.
     */
    public synchronized Holder.Reference<T> wrap(T value) {
        return holders.computeIfAbsent(value, v -> {
            Identifier id = byValue.get(v);
            return new Holder.Reference<>(id == null ? null : ResourceKey.create(key, id), v);
        });
    }
    public Holder<T> wrapAsHolder(T value) { return wrap(value); }

    @Override public String toString() { return "Registry[" + key.identifier() + "]"; }
}
