// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.gamerules;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A named world setting with a default value; every rule made is listed in all(). */
public final class GameRule<T> {
    private static final Map<String, GameRule<?>> ALL = Collections.synchronizedMap(new LinkedHashMap<>());
    private final String id;
    private final T defaultValue;

    public GameRule(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
        ALL.put(id, this);
    }

    public static GameRule<Boolean> registerBoolean(String id, boolean defaultValue) { return new GameRule<>(id, defaultValue); }
    public static GameRule<Integer> registerInteger(String id, int defaultValue) { return new GameRule<>(id, defaultValue); }

    public String id() { return id; }
    public String getId() { return id; }
    public T defaultValue() { return defaultValue; }
    @SuppressWarnings("unchecked") public Class<T> valueClass() { return (Class<T>) defaultValue.getClass(); }
    /** Reads a command/config string into this rule's value type. */
    @SuppressWarnings("unchecked") public T parse(String s) {
        if (defaultValue instanceof Boolean) return (T) Boolean.valueOf(s);
        if (defaultValue instanceof Integer) return (T) Integer.valueOf(s);
        return (T) s;
    }
    public static Collection<GameRule<?>> all() { synchronized (ALL) { return java.util.List.copyOf(ALL.values()); } }
    public static GameRule<?> byId(String id) { return ALL.get(id); }
    @Override public String toString() { return id; }
}
