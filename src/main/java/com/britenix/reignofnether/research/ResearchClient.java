package com.britenix.reignofnether.research;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

/** Client side: the cheats each owner has on, as synced from the server. */
public class ResearchClient {

    /**
     * Owner name to the cheat codes that owner has on, as last synced.
     */
    private static final Map<String, Set<String>> cheats = new HashMap<>();

    /** Whether the local player has the cheat on. */
    public static boolean hasCheat(String cheat) {
        Minecraft mc = Minecraft.getInstance();
        // No local player means no owner to look up, so no cheat counts as on.
        if (mc.player == null)
            return false;
        Set<String> set = cheats.get(mc.player.getName().getString());
        return set != null && set.contains(cheat);
    }

    /**
     * Turning a cheat off never creates an owner entry; a set emptied by removals is kept, not
     * dropped.
     */
    static void setCheat(String owner, String cheat, boolean on) {
        if (on)
            cheats.computeIfAbsent(owner, k -> new HashSet<>()).add(cheat);
        else if (cheats.containsKey(owner))
            cheats.get(owner).remove(cheat);
    }

    static void clear() {
        cheats.clear();
    }
}
