/*
 * Client mirror of the alliances as a map from owner to the set of its allies. Each pair is stored
 * in both directions, so isAllied answers the same either way round. Unlike the server copy, it
 * has no locking.
 */
package com.britenix.reignofnether.alliance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Client side copy of the alliances, kept from both sides like the server's. */
public class AlliancesClient {

    private static final Map<String, Set<String>> allies = new HashMap<>();

    public static boolean isAllied(String a, String b) {
        Set<String> set = allies.get(a);
        return set != null && set.contains(b);
    }

    public static void addAlliance(String a, String b) {
        // Sets ignore duplicates, so adding a pair twice leaves one entry each way. Unlike the
        // server, there is no guard against an owner allied with itself.
        allies.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        allies.computeIfAbsent(b, k -> new HashSet<>()).add(a);
    }

    /**
     * An unknown pair is a no-op. Sets that become empty stay in the map, and isAllied still
     * returns false for them.
     */
    public static void removeAlliance(String a, String b) {
        if (allies.containsKey(a))
            allies.get(a).remove(b);
        if (allies.containsKey(b))
            allies.get(b).remove(a);
    }

    public static void resetAllAlliances() {
        allies.clear();
    }
}
