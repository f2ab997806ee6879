// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.gamerules.GameRule;

/** The values of the game rules of one world; unset rules read as their defaults. */
public class GameRules {
    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(GameRule<T> rule) {
        Object v = values.get(rule);
        return v == null ? rule.defaultValue() : (T) v;
    }
    public synchronized <T> void set(GameRule<T> rule, T value, MinecraftServer server) { values.put(rule, value); }
    public <T> void set(GameRule<T> rule, T value) { set(rule, value, null); }
    public boolean getBoolean(GameRule<Boolean> rule) { return get(rule); }
    public int getInt(GameRule<Integer> rule) { return get(rule); }
}
