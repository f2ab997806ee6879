/*
 * Stores the server's nation state in the overworld's saved data: nations, territory flags, peace
 * and alliance pairs, and two tick maps keyed by string. getInstance fetches or creates the one
 * shared instance, and load rebuilds it from the NBT that save(CompoundTag) writes. Callers change
 * the public lists and maps directly, then call save() so the data storage writes them out. Each
 * section has its own tag key.
 */
package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.compat.SavedDataTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Persists every nation and their diplomacy with the level save so relations
 * survive across game sessions.
 */
public class NationSaveData extends SavedData {

    /**
     * Mutable and shared with callers. Changes are persisted only after save() marks the data
     * dirty.
     */
    public final List<Nation> nations = new ArrayList<>();
    public final List<TerritoryFlag> territoryFlags = new ArrayList<>();
    /**
     * Each entry is a two-element array of names, stored as a and b in the order given.
     */
    public final List<String[]> peacePairs = new ArrayList<>();
    public final List<String[]> alliancePairs = new ArrayList<>();
    public final Map<String, Long> truceEndTicks = new HashMap<>();
    public final Map<String, Long> warStartTicks = new HashMap<>();

    private static NationSaveData create() {
        return new NationSaveData();
    }

    @Nonnull
    public static NationSaveData getInstance(LevelAccessor level) {
        MinecraftServer server = level.getServer();
        // Without a server there is no data storage, so each call returns a new empty instance
        // whose contents are never saved.
        if (server == null) // client
            return create();
        // Always the overworld's storage, so every dimension shares one instance under the
        // saved-nation-data id.
        DimensionDataStorage storage = server.overworld().getDataStorage();

        return storage.computeIfAbsent(SavedDataTypes.of("saved-nation-data",
                NationSaveData::create, NationSaveData::load, NationSaveData::save));
    }

    public static NationSaveData load(CompoundTag tag) {
        NationSaveData data = create();
        // Each section is optional: a missing key, or one that is not a list, leaves that
        // collection empty. Every list element is cast to CompoundTag.
        if (tag.get("nations") instanceof ListTag nationsList)
            for (Tag t : nationsList)
                data.nations.add(Nation.load((CompoundTag) t));

        if (tag.get("territoryFlags") instanceof ListTag flagsList)
            for (Tag t : flagsList)
                data.territoryFlags.add(TerritoryFlag.load((CompoundTag) t));

        // A missing a or b field loads as an empty string rather than failing.
        if (tag.get("peace") instanceof ListTag peaceList)
            for (Tag t : peaceList)
                data.peacePairs.add(new String[]{
                        ((CompoundTag) t).getStringOr("a", ""),
                        ((CompoundTag) t).getStringOr("b", "")
                });

        if (tag.get("alliances") instanceof ListTag allianceList)
            for (Tag t : allianceList)
                data.alliancePairs.add(new String[]{
                        ((CompoundTag) t).getStringOr("a", ""),
                        ((CompoundTag) t).getStringOr("b", "")
                });

        // If a key repeats, the last value read wins. A missing end reads as 0, and a missing key
        // as an empty string.
        if (tag.get("truces") instanceof ListTag trucesList)
            for (Tag t : trucesList)
                data.truceEndTicks.put(((CompoundTag) t).getStringOr("key", ""),
                        ((CompoundTag) t).getLongOr("end", 0));

        if (tag.get("wars") instanceof ListTag warsList)
            for (Tag t : warsList)
                data.warStartTicks.put(((CompoundTag) t).getStringOr("key", ""),
                        ((CompoundTag) t).getLongOr("start", 0));

        ReignOfNether.LOGGER.info("NationSaveData.load: " + data.nations.size()
                + " nations, " + data.peacePairs.size() + " treaties, "
                + data.alliancePairs.size() + " alliances");
        return data;
    }

    /**
     * Writes under the same keys that load reads. Truce and war entries come out in HashMap order,
     * which load does not depend on.
     */
    public CompoundTag save(CompoundTag tag) {
        ListTag nationList = new ListTag();
        for (Nation n : this.nations)
            nationList.add(n.save());
        tag.put("nations", nationList);

        ListTag flagList = new ListTag();
        for (TerritoryFlag flag : this.territoryFlags)
            flagList.add(flag.save());
        tag.put("territoryFlags", flagList);

        tag.put("peace", savePairs(this.peacePairs));
        tag.put("alliances", savePairs(this.alliancePairs));

        ListTag truceList = new ListTag();
        this.truceEndTicks.forEach((key, end) -> {
            CompoundTag t = new CompoundTag();
            t.putString("key", key);
            t.putLong("end", end);
            truceList.add(t);
        });
        tag.put("truces", truceList);

        ListTag warList = new ListTag();
        this.warStartTicks.forEach((key, start) -> {
            CompoundTag t = new CompoundTag();
            t.putString("key", key);
            t.putLong("start", start);
            warList.add(t);
        });
        tag.put("wars", warList);

        return tag;
    }

    /**
     * Reads only the first two elements of each pair, so every pair needs at least two.
     */
    private static ListTag savePairs(List<String[]> pairs) {
        ListTag list = new ListTag();
        for (String[] pair : pairs) {
            CompoundTag t = new CompoundTag();
            t.putString("a", pair[0]);
            t.putString("b", pair[1]);
            list.add(t);
        }
        return list;
    }

    /**
     * Only marks the data dirty; the actual write happens when the data storage next saves.
     */
    public void save() {
        this.setDirty();
    }
}
