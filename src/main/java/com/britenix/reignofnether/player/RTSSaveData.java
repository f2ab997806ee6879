/*
 * Stores the RTS match in the overworld's saved data, with no fields of its own. save reads
 * PlayerServerEvents.rtsPlayers, ResourcesServerEvents.resourcesList and the research state as
 * they stand at save time. load clears and refills those same lists. The server start calls
 * load(MinecraftServer) once. Changes such as a match start or a defeat call markDirty so the next
 * world save writes them.
 */
package com.britenix.reignofnether.player;

import com.britenix.reignofnether.compat.SavedDataTypes;
import com.britenix.reignofnether.research.ResearchServerEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.util.Faction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The match in the world save: RTS players and bots, their resources, research and cheats. It
 * holds no copy of its own: saving writes the live state, loading replaces it.
 */
public class RTSSaveData extends SavedData {

    /**
     * Ties the storage name to a fresh-instance factory, the tag loader and the tag saver. Both
     * static methods use this one type, so they reach the same stored instance.
     */
    private static final SavedDataType<RTSSaveData> TYPE = SavedDataTypes.of("saved-rts-data",
            RTSSaveData::new, RTSSaveData::load, RTSSaveData::save);

    /** Reads the saved match into the live state; called once the server has started. */
    public static void load(MinecraftServer server) {
        // Fetching the instance here is what runs load(CompoundTag) for the saved tag. The
        // returned object is not kept.
        server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Marks the match as changed, so the next world save writes it. */
    public static void markDirty() {
        // Before the server has started there is no level to mark, so the change is not flagged.
        if (PlayerServerEvents.serverLevel != null)
            PlayerServerEvents.serverLevel.getDataStorage().computeIfAbsent(TYPE).setDirty();
    }

    /**
     * Each live list is cleared, then refilled, under the same lock its other users take. Readers
     * that lock the list see it either before or after the load, never part-way.
     */
    private static RTSSaveData load(CompoundTag tag) {
        synchronized (PlayerServerEvents.rtsPlayers) {
            PlayerServerEvents.rtsPlayers.clear();
            ListTag players = tag.getListOrEmpty("players");
            for (int i = 0; i < players.size(); i++) {
                CompoundTag p = players.getCompoundOrEmpty(i);
                Faction faction;
                try {
                    // A missing faction reads as NONE. A name that matches no constant also falls
                    // back to NONE, instead of failing the whole load.
                    faction = Faction.valueOf(p.getStringOr("faction", "NONE"));
                } catch (IllegalArgumentException e) {
                    faction = Faction.NONE;
                }
                // A missing id reads as 0, which isBot counts as a human, since only negative ids
                // are bots.
                RTSPlayer rtsPlayer = new RTSPlayer(p.getStringOr("name", ""), p.getIntOr("id", 0), faction);
                rtsPlayer.startTick = p.getLongOr("startTick", 0L);
                // Reserving moves the bot counter below every loaded bot id. For example, after
                // bots -1 and -3 load, the counter goes -1 to -2 to -4, so the next new bot gets
                // -4.
                if (rtsPlayer.isBot())
                    RTSPlayer.reserveBotId(rtsPlayer.id);
                PlayerServerEvents.rtsPlayers.add(rtsPlayer);
            }
        }
        synchronized (ResourcesServerEvents.resourcesList) {
            ResourcesServerEvents.resourcesList.clear();
            ListTag resources = tag.getListOrEmpty("resources");
            for (int i = 0; i < resources.size(); i++) {
                CompoundTag r = resources.getCompoundOrEmpty(i);
                ResourcesServerEvents.resourcesList.add(new Resources(r.getStringOr("owner", ""),
                        r.getIntOr("food", 0), r.getIntOr("wood", 0), r.getIntOr("ore", 0)));
            }
        }
        // When the save has no research entry, an empty tag is passed.
        ResearchServerEvents.load(tag.getCompoundOrEmpty("research"));
        return new RTSSaveData();
    }

    /**
     * Writes with the same keys that load reads, and takes each list's lock while walking it.
     */
    private CompoundTag save(CompoundTag tag) {
        ListTag players = new ListTag();
        synchronized (PlayerServerEvents.rtsPlayers) {
            for (RTSPlayer rtsPlayer : PlayerServerEvents.rtsPlayers) {
                CompoundTag p = new CompoundTag();
                p.putString("name", rtsPlayer.name);
                // a human's entity id is renewed when they join again
                p.putInt("id", rtsPlayer.id);
                p.putString("faction", rtsPlayer.faction.name());
                p.putLong("startTick", rtsPlayer.startTick);
                players.add(p);
            }
        }
        tag.put("players", players);
        ListTag resources = new ListTag();
        synchronized (ResourcesServerEvents.resourcesList) {
            for (Resources res : ResourcesServerEvents.resourcesList) {
                CompoundTag r = new CompoundTag();
                r.putString("owner", res.ownerName);
                r.putInt("food", res.food);
                r.putInt("wood", res.wood);
                r.putInt("ore", res.ore);
                resources.add(r);
            }
        }
        tag.put("resources", resources);
        tag.put("research", ResearchServerEvents.save());
        return tag;
    }
}
