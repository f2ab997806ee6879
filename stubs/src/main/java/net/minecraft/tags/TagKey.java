// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A named set of registry values. Membership: the values bound to it explicitly, or a rule on the
 * value's registry id given when the tag was made (see BlockTags, ItemTags).
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    /**
     * Unlike Minecraft, where membership comes from tag data bound to registry holders, this stub
     * keeps it in static maps shared by every tag.
     */
    private static final Map<TagKey<?>, Predicate<Identifier>> RULES = new ConcurrentHashMap<>();
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }
    /** A tag whose members are the registered values whose id passes the rule. */
    public static <T> TagKey<T> withRule(ResourceKey<? extends Registry<T>> registry, String path, Predicate<Identifier> rule) {
        TagKey<T> t = create(registry, Identifier.withDefaultNamespace(path));
        RULES.put(t, rule);
        return t;
    }

    @SafeVarargs
    public final TagKey<T> bind(T... values) {
        Set<Object> s = MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
        for (T v : values) s.add(v);
        return this;
    }

    @SuppressWarnings("unchecked")
    public boolean contains(T value) {
        if (value == null) return false;
        Set<Object> s = MEMBERS.get(this);
        if (s != null && s.contains(value)) return true;
        Predicate<Identifier> rule = RULES.get(this);
        if (rule == null) return false;
        Registry<T> reg = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(registry.identifier());
        Identifier id = reg == null ? null : reg.getKey(value);
        return id != null && rule.test(id);
    }

    /** Membership by registry id alone, by the tag's rule (for keys with no registered value, e.g. damage types). */
    public boolean containsId(Identifier id) {
        Predicate<Identifier> rule = RULES.get(this);
        return id != null && rule != null && rule.test(id);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> reg) { return registry.equals(reg); }
    @Override public String toString() { return "TagKey[" + registry.identifier() + " / " + location + "]"; }
}
