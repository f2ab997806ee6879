/*
 * Keeps, per owner name, the research completed and the cheats switched on, and keeps clients'
 * copies of the cheats current. A chat message that matches a cheat code toggles that cheat
 * through addCheat or removeCheat. Each of these updates the map under the class lock, broadcasts
 * a ResearchClientboundPacket and marks the save dirty. Research is only read, saved and loaded
 * here, never sent to clients; syncAll replays every cheat to one player.
 */
package com.britenix.reignofnether.research;

import com.britenix.reignofnether.forge.event.ServerChatEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.player.RTSSaveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Server side: the research each owner has completed and the cheats each has turned on. */
public class ResearchServerEvents {

    // cheat codes a player may type into chat to toggle
    public static final List<String> CHEATS = List.of("operationcwal", "greedisgood", "modifythephasevariance");

    /**
     * Keyed by owner name; an owner with nothing recorded has no entry, which the lookups treat as
     * an empty set.
     */
    private static final Map<String, Set<String>> research = new HashMap<>();
    private static final Map<String, Set<String>> cheats = new HashMap<>();

    public static synchronized boolean playerHasResearch(String owner, String researchName) {
        Set<String> set = research.get(owner);
        return set != null && set.contains(researchName);
    }

    public static synchronized boolean playerHasCheat(String owner, String cheat) {
        Set<String> set = cheats.get(owner);
        return set != null && set.contains(cheat);
    }

    public static void addCheat(String owner, String cheat) {
        // Only the map change is held under the lock; the packet and the dirty mark happen after
        // the lock is released.
        synchronized (ResearchServerEvents.class) {
            cheats.computeIfAbsent(owner, k -> new HashSet<>()).add(cheat);
        }
        ResearchClientboundPacket.setCheat(owner, cheat, true);
        RTSSaveData.markDirty();
    }

    public static void removeCheat(String owner, String cheat) {
        synchronized (ResearchServerEvents.class) {
            Set<String> set = cheats.get(owner);
            if (set != null)
                set.remove(cheat);
        }
        ResearchClientboundPacket.setCheat(owner, cheat, false);
        RTSSaveData.markDirty();
    }

    /** A defeated owner loses what they researched and their cheats. */
    public static void removeAllFor(String owner) {
        List<String> had;
        synchronized (ResearchServerEvents.class) {
            research.remove(owner);
            Set<String> set = cheats.remove(owner);
            // The removed set is copied while locked, so the packets below are sent without
            // holding the lock; an owner with no cheats sends none.
            had = set == null ? List.of() : new ArrayList<>(set);
        }
        for (String cheat : had)
            ResearchClientboundPacket.setCheat(owner, cheat, false);
        RTSSaveData.markDirty();
    }

    /** Sends every owner's cheats to a player who just joined. */
    public static void syncAll(ServerPlayer target) {
        // Clearing first drops whatever the player's client already held, so after the replay it
        // matches the server.
        ResearchClientboundPacket.clear(target);
        List<String[]> pairs = new ArrayList<>();
        synchronized (ResearchServerEvents.class) {
            // Pairs are gathered under the lock and sent afterwards; for example, two owners with
            // one and two cheats yield three packets.
            cheats.forEach((owner, set) -> set.forEach(c -> pairs.add(new String[] { owner, c })));
        }
        for (String[] pair : pairs)
            ResearchClientboundPacket.setCheat(pair[0], pair[1], true, target);
    }

    /** Writes research and cheats as owner -> {name: true}, for the world save. */
    public static synchronized CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("research", saveMap(research));
        tag.put("cheats", saveMap(cheats));
        return tag;
    }

    /**
     * loadMap empties each map before filling it, so loading replaces the state, and a missing key
     * leaves that map empty. Only the inner keys are kept; the stored booleans are not read.
     */
    public static synchronized void load(CompoundTag tag) {
        loadMap(tag.getCompoundOrEmpty("research"), research);
        loadMap(tag.getCompoundOrEmpty("cheats"), cheats);
    }

    private static CompoundTag saveMap(Map<String, Set<String>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach((owner, set) -> {
            CompoundTag names = new CompoundTag();
            for (String name : set)
                names.putBoolean(name, true);
            tag.put(owner, names);
        });
        return tag;
    }

    private static void loadMap(CompoundTag tag, Map<String, Set<String>> map) {
        map.clear();
        for (String owner : tag.keySet())
            map.put(owner, new HashSet<>(tag.getCompoundOrEmpty(owner).keySet()));
    }

    /** An RTS player typing a cheat code into chat toggles it; the code is not broadcast. */
    @SubscribeEvent
    public static void onChat(ServerChatEvent.Submitted evt) {
        // Trimmed and lowercased, so " GreedIsGood " matches the listed code.
        String text = evt.getRawText().trim().toLowerCase();
        if (!CHEATS.contains(text))
            return;
        ServerPlayer player = evt.getPlayer();
        String name = player.getName().getString();
        // A player who is not an RTS player returns before the cancel, so their message goes to
        // chat as usual.
        if (!PlayerServerEvents.isRTSPlayer(name))
            return;
        evt.setCanceled(true);
        boolean on = !playerHasCheat(name, text);
        if (on)
            addCheat(name, text);
        else
            removeCheat(name, text);
        player.sendSystemMessage(Component.translatable(on ? "research.reignofnether.cheat_enabled"
                : "research.reignofnether.cheat_disabled", text));
    }
}
