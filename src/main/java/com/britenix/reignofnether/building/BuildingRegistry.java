/*
 * Keeps every building type in one static LinkedHashMap keyed by id, so listings come back in
 * registration order. Each method is synchronized on the class, so registrations and lookups from
 * different threads do not interleave. register keeps the first type seen for an id, while
 * registerOrUpdate overwrites it.
 */
package com.britenix.reignofnether.building;

import com.britenix.reignofnether.faction.FactionType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Every registered building type by id, in registration order. */
public class BuildingRegistry {
    private static final Map<Identifier, BuildingType<?>> BUILDINGS = new LinkedHashMap<>();

    /** The first registration of an id wins; a later one gets the stored type back. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Building> BuildingType<T> register(BuildingType<T> type) {
        // computeIfAbsent stores the type only when the id is new and otherwise returns the stored
        // type, so a duplicate registration changes nothing.
        return (BuildingType<T>) BUILDINGS.computeIfAbsent(type.getId(), id -> type);
    }

    /** Datapack reloads replace the type stored under the same id. */
    public static synchronized BuildingType<?> registerOrUpdate(BuildingType<?> type) {
        // Replacing the value under an existing id keeps that id's original place in the
        // LinkedHashMap's iteration order.
        BUILDINGS.put(type.getId(), type);
        return type;
    }

    public static synchronized BuildingType<?> getBuildingType(Identifier id) {
        return BUILDINGS.get(id);
    }

    public static synchronized List<BuildingType<?>> getBuildingsForFaction(FactionType faction) {
        List<BuildingType<?>> out = new ArrayList<>();
        // A null faction matches nothing and yields an empty list.
        for (BuildingType<?> type : BUILDINGS.values())
            if (faction != null && faction.equals(type.getFaction()))
                out.add(type);
        return out;
    }

    public static synchronized List<BuildingType<?>> getAllBuildings() {
        // A copy, so callers can iterate it while other threads register.
        return new ArrayList<>(BUILDINGS.values());
    }

    public static synchronized boolean isRegistered(Identifier id) {
        return BUILDINGS.containsKey(id);
    }

    public static synchronized FactionType getFactionForBuilding(Building building) {
        // The first type in registration order whose matches accepts the building decides the
        // faction; null if none matches.
        for (BuildingType<?> type : BUILDINGS.values())
            if (type.matches(building))
                return type.getFaction();
        return null;
    }
}
