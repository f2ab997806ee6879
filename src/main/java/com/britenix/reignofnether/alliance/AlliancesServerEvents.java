/*
 * The server's authoritative alliance map, which stores each pair in both directions. Every change
 * is made under the AlliancesServerEvents.class lock, the same lock the synchronized static
 * methods take, and the matching packet is sent after the lock is released. syncAll rebuilds a
 * newly joined player's copy from a snapshot.
 */
package com.britenix.reignofnether.alliance;

import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/** Server side: who is allied with whom. Alliances are symmetric and kept from both sides. */
public class AlliancesServerEvents {

    private static final Map<String, Set<String>> allies = new HashMap<>();

    public static synchronized boolean isAllied(String a, String b) {
        Set<String> set = allies.get(a);
        return set != null && set.contains(b);
    }

    public static void addAlliance(String a, String b) {
        // An owner cannot ally with itself; nothing is stored and no packet goes out.
        if (a.equals(b))
            return;
        synchronized (AlliancesServerEvents.class) {
            allies.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
            allies.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
        }
        PacketHandler.send(new AllianceClientboundAddPacket(a, b), null);
    }

    public static void removeAlliance(String a, String b) {
        synchronized (AlliancesServerEvents.class) {
            if (allies.containsKey(a))
                allies.get(a).remove(b);
            if (allies.containsKey(b))
                allies.get(b).remove(a);
        }
        // The remove packet is sent even if no alliance existed.
        PacketHandler.send(new AllianceClientboundRemovePacket(a, b), null);
    }

    /** A copy, so callers may change alliances while iterating. */
    public static synchronized Collection<String> getAllAllies(String owner) {
        // The copy keeps the LinkedHashSet's order, in which allies were added.
        Set<String> set = allies.get(owner);
        return set == null ? List.of() : new ArrayList<>(set);
    }

    /** Sends every alliance to a player who just joined. */
    public static void syncAll(ServerPlayer target) {
        // Sent to the target before any add packets.
        PacketHandler.send(new AllianceClientboundRemovePacket(), target);
        List<String[]> pairs = new ArrayList<>();
        synchronized (AlliancesServerEvents.class) {
            allies.forEach((a, set) -> {
                // Each pair is stored both ways but is listed once, from the name that sorts
                // first. "a"↔"b" yields only {"a", "b"}, because "a".compareTo("b") < 0.
                for (String b : set)
                    if (a.compareTo(b) < 0)
                        pairs.add(new String[] { a, b });
            });
        }
        // Sent from the snapshot after the lock is released, so sending never holds the lock.
        for (String[] pair : pairs)
            PacketHandler.send(new AllianceClientboundAddPacket(pair[0], pair[1]), target);
    }
}
