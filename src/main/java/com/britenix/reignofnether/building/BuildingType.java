/*
 * Describes one kind of building: its identifier, display name, faction, cost, properties, the
 * concrete class it produces and a supplier that creates instances, plus an optional UI order and
 * hotkey. All state is final and set once by one of three constructors. The shorter constructors
 * leave the UI order at the largest int and the hotkey null. Equality and hashing use only the
 * identifier, so two types sharing an id are equal whatever their other fields.
 */
package com.britenix.reignofnether.building;

import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.ResourceCost;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * Type system for buildings.
 * Provides type-safe building construction parameters.
 */
public class BuildingType<T extends Building> {
    /**
     * The sole field used by equals and hashCode; other fields may differ between equal types.
     */
    private final Identifier id;
    private final String displayName;
    private final Supplier<T> buildingSupplier;
    private final FactionType faction;
    private final ResourceCost cost;
    private final BuildingProperties properties;
    private final Class<T> buildingClass;
    /**
     * Holds Integer.MAX_VALUE unless the nine-argument constructor supplies a value.
     */
    private final int uiOrder;
    private final String uiHotkey;

    public BuildingType(
            Identifier id,
            String displayName,
            Supplier<T> buildingSupplier,
            FactionType faction,
            ResourceCost cost,
            BuildingProperties properties,
            Class<T> buildingClass
    ) {
        this.id = id;
        this.displayName = displayName;
        this.buildingSupplier = buildingSupplier;
        this.faction = faction;
        this.cost = cost;
        // A null properties argument is replaced by the defaults, so getProperties never returns
        // null.
        this.properties = properties != null ? properties : BuildingProperties.defaultProperties();
        this.buildingClass = buildingClass;
        // Integer.MAX_VALUE is the largest int, so any explicitly given order is less than or
        // equal to it.
        this.uiOrder = Integer.MAX_VALUE;
        this.uiHotkey = null;
    }
    
    /**
     * Constructor without explicit properties (uses defaults).
     */
    public BuildingType(
            Identifier id,
            String displayName,
            Supplier<T> buildingSupplier,
            FactionType faction,
            ResourceCost cost,
            Class<T> buildingClass
    ) {
        this(id, displayName, buildingSupplier, faction, cost, 
             BuildingProperties.defaultProperties(), buildingClass);
    }

    public BuildingType(
            Identifier id,
            String displayName,
            Supplier<T> buildingSupplier,
            FactionType faction,
            ResourceCost cost,
            BuildingProperties properties,
            Class<T> buildingClass,
            int uiOrder,
            String uiHotkey
    ) {
        this.id = id;
        this.displayName = displayName;
        this.buildingSupplier = buildingSupplier;
        this.faction = faction;
        this.cost = cost;
        this.properties = properties != null ? properties : BuildingProperties.defaultProperties();
        this.buildingClass = buildingClass;
        this.uiOrder = uiOrder;
        // Null or blank input is stored as null; otherwise it is upper-cased, so "b" becomes "B"
        // while "  " becomes null.
        this.uiHotkey = (uiHotkey == null || uiHotkey.isBlank()) ? null : uiHotkey.toUpperCase();
    }
    
    public Identifier getId() {
        return id;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * Creates a new instance of this building.
     */
    public T createBuilding() {
        // Whether each call yields a fresh object depends entirely on the supplier passed in.
        return buildingSupplier.get();
    }

    public FactionType getFaction() {
        return faction;
    }
    
    public ResourceCost getCost() {
        return cost;
    }

    public BuildingProperties getProperties() {
        return properties;
    }
    
    public Class<T> getBuildingClass() {
        return buildingClass;
    }

    public int getUiOrder() {
        return uiOrder;
    }

    public String getUiHotkey() {
        return uiHotkey;
    }
    
    /**
     * Checks if a building instance matches this type.
     */
    public boolean matches(Building building) {
        // Class.isInstance is false for null and true for subclasses of the stored class.
        return buildingClass.isInstance(building);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact getClass comparison means a subclass of BuildingType is never equal to a plain
        // one with the same id.
        if (obj == null || getClass() != obj.getClass()) return false;
        BuildingType<?> that = (BuildingType<?>) obj;
        return Objects.equals(id, that.id);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
    
    @Override
    public String toString() {
        // A null faction prints as "null" instead of calling getDisplayName on it.
        return "BuildingType{" +
                "id=" + id +
                ", displayName='" + displayName + '\'' +
                ", faction=" + (faction != null ? faction.getDisplayName() : "null") +
                '}';
    }
}
