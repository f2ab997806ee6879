/*
 * Ties a unit id to a lazily resolved entity type, a faction, a cost, properties and the entity
 * class. Identity rests on the id alone: equals and hashCode ignore every other field, matching
 * UnitRegistry's id-keyed map. UnitRegistry.getFactionForEntity tests entities against
 * getUnitClass to find their faction.
 */
package com.britenix.reignofnether.unit;

import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.ResourceCost;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** A registered kind of unit: its entity type (looked up lazily), faction, cost and properties. */
public class UnitType<T extends LivingEntity> {
    private final Identifier id;
    private final String displayName;
    // Called only when asked: the entity type may be registered after this unit type.
    private final Supplier<EntityType<T>> entityTypeSupplier;
    private final FactionType faction;
    private final ResourceCost cost;
    private final UnitProperties properties;
    private final Class<T> unitClass;

    public UnitType(Identifier id, String displayName, Supplier<EntityType<T>> entityTypeSupplier,
                    FactionType faction, ResourceCost cost, UnitProperties properties, Class<T> unitClass) {
        this.id = id;
        this.displayName = displayName;
        this.entityTypeSupplier = entityTypeSupplier;
        this.faction = faction;
        this.cost = cost;
        // Null properties become the defaults, so getProperties never returns null.
        this.properties = properties != null ? properties : UnitProperties.defaultProperties();
        this.unitClass = unitClass;
    }

    public Identifier getId() { return id; }
    /**
     * The supplier runs on every call with no caching, so the result is whatever it yields at that
     * moment.
     */
    public EntityType<T> getEntityType() { return entityTypeSupplier.get(); }
    public FactionType getFaction() { return faction; }
    public ResourceCost getCost() { return cost; }
    public UnitProperties getProperties() { return properties; }
    public Class<T> getUnitClass() { return unitClass; }

    @Override
    public boolean equals(Object o) {
        // A null argument or a non-UnitType gives false; two types whose ids are both null count
        // as equal.
        return o instanceof UnitType<?> other && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "UnitType{" + id + ", " + displayName + "}";
    }
}
