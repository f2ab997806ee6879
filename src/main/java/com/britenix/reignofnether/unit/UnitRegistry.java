package com.britenix.reignofnether.unit;

import com.britenix.reignofnether.faction.FactionType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/** Every registered unit type by id, in registration order. */
public class UnitRegistry {
    /**
     * LinkedHashMap keeps registration order, so every list returned comes back in that order.
     */
    private static final Map<Identifier, UnitType<?>> UNITS = new LinkedHashMap<>();

    /** The first registration of an id wins; a later one gets the stored type back. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends LivingEntity> UnitType<T> register(UnitType<T> type) {
        // The type is stored only if the id is free. The unchecked cast trusts that an id is
        // always registered with the same entity type.
        return (UnitType<T>) UNITS.computeIfAbsent(type.getId(), id -> type);
    }

    /** Datapack reloads replace the type stored under the same id. */
    public static synchronized UnitType<?> registerOrUpdate(UnitType<?> type) {
        UNITS.put(type.getId(), type);
        return type;
    }

    /**
     * Returns null when no type has this id.
     */
    public static synchronized UnitType<?> getUnitType(Identifier id) {
        return UNITS.get(id);
    }

    public static synchronized List<UnitType<?>> getUnitsForFaction(FactionType faction) {
        // A null faction matches nothing and gives an empty list.
        List<UnitType<?>> out = new ArrayList<>();
        for (UnitType<?> type : UNITS.values())
            if (faction != null && faction.equals(type.getFaction()))
                out.add(type);
        return out;
    }

    public static synchronized List<UnitType<?>> getAllUnits() {
        // Returns a copy, so callers may change it without touching the registry.
        return new ArrayList<>(UNITS.values());
    }

    public static synchronized boolean isRegistered(Identifier id) {
        return UNITS.containsKey(id);
    }

    /** The faction of the unit type whose class the entity is, or null. */
    public static synchronized FactionType getFactionForEntity(LivingEntity entity) {
        // Types whose class is LivingEntity are skipped, since every entity would match them. The
        // first match in registration order wins.
        for (UnitType<?> type : UNITS.values())
            if (type.getUnitClass() != null && type.getUnitClass() != LivingEntity.class && type.getUnitClass().isInstance(entity))
                return type.getFaction();
        return null;
    }
}
