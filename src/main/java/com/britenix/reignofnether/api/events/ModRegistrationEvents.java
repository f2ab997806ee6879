package com.britenix.reignofnether.api.events;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingProperties;
import com.britenix.reignofnether.building.BuildingRegistry;
import com.britenix.reignofnether.building.BuildingType;
import com.britenix.reignofnether.faction.FactionProperties;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.UnitProperties;
import com.britenix.reignofnether.unit.UnitRegistry;
import com.britenix.reignofnether.unit.UnitType;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import com.britenix.reignofnether.forge.eventbus.api.Event;

/**
 * Custom registration events for Reign of Nether modding API.
 * These events allow expansion mods to register their factions, units, and buildings.
 */
public class ModRegistrationEvents {
    
    /**
     * Event allowing mods to register their factions.
     */
    public static class RegisterFactionsEvent extends Event {
        
        /**
         * Registers a new faction with the given properties.
         * 
         * @param id The unique identifier for the faction (e.g., "reignofnether:minecolonies")
         * @param displayName The human-readable name shown to players
         * @param primaryColor The primary faction color as RGB hex (e.g., 0xe7c31c)
         * @param secondaryColor The secondary faction color as RGB hex
         * @param properties Additional faction properties
         * @return The registered FactionType
         */
        public FactionType registerFaction(Identifier id, String displayName, 
                                         int primaryColor, int secondaryColor,
                                         FactionProperties properties) {
            // These methods write to the same static registries as ReignOfNetherAPI, and the event
            // object has no fields, so registering through the event or through the API lands in
            // one shared store. Only factions, units and buildings can be registered through
            // events; resources and productions go through ReignOfNetherAPI alone.
            FactionType faction = new FactionType(id, displayName, primaryColor, secondaryColor, properties);
            // Returns the registry's result, as the static API does.
            return FactionRegistry.register(faction);
        }
        
        /**
         * Registers a new faction with default properties.
         * 
         * @param id The unique identifier for the faction
         * @param displayName The human-readable name shown to players
         * @param primaryColor The primary faction color as RGB hex
         * @param secondaryColor The secondary faction color as RGB hex
         * @return The registered FactionType
         */
        public FactionType registerFaction(Identifier id, String displayName,
                                         int primaryColor, int secondaryColor) {
            // Delegates with FactionProperties.defaultProperties(), matching the static API's
            // short overload.
            return registerFaction(id, displayName, primaryColor, secondaryColor, 
                                  FactionProperties.defaultProperties());
        }
    }
    
    /**
     * Event allowing mods to register their units.
     */
    public static class RegisterUnitsEvent extends Event {
        
        /**
         * Registers a new unit with the given properties.
         * 
         * @param <T> The entity type (must extend LivingEntity and implement Unit)
         * @param id The unique identifier for the unit
         * @param displayName The human-readable name shown to players
         * @param entityTypeSupplier Supplier for the entity type
         * @param faction The faction this unit belongs to
         * @param cost The resource cost to train this unit
         * @param properties Additional unit properties
         * @param unitClass The unit class for type safety
         * @return The registered UnitType
         */
        public <T extends LivingEntity & Unit> UnitType<T> registerUnit(
                Identifier id, String displayName, Supplier<EntityType<T>> entityTypeSupplier,
                FactionType faction, ResourceCost cost, UnitProperties properties, Class<T> unitClass) {
            // Builds units exactly as ReignOfNetherAPI.registerUnit does; any change to how a
            // UnitType is built has to be made in both places, or the two registration paths drift
            // apart.
            UnitType<T> unitType = new UnitType<>(id, displayName, entityTypeSupplier, faction, cost, properties, unitClass);
            // The registry's return value, not the local unitType, is what the handler receives.
            return UnitRegistry.register(unitType);
        }
        
        /**
         * Registers a new unit with default properties.
         * 
         * @param <T> The entity type (must extend LivingEntity and implement Unit)
         * @param id The unique identifier for the unit
         * @param displayName The human-readable name shown to players
         * @param entityTypeSupplier Supplier for the entity type
         * @param faction The faction this unit belongs to
         * @param cost The resource cost to train this unit
         * @param unitClass The unit class for type safety
         * @return The registered UnitType
         */
        public <T extends LivingEntity & Unit> UnitType<T> registerUnit(
                Identifier id, String displayName, Supplier<EntityType<T>> entityTypeSupplier,
                FactionType faction, ResourceCost cost, Class<T> unitClass) {
            // Delegates with UnitProperties.defaultProperties().
            return registerUnit(id, displayName, entityTypeSupplier, faction, cost, 
                               UnitProperties.defaultProperties(), unitClass);
        }
    }
    
    /**
     * Event allowing mods to register their buildings.
     */
    public static class RegisterBuildingsEvent extends Event {
        
        /**
         * Registers a new building with the given properties.
         * 
         * @param <T> The building type (must extend Building)
         * @param id The unique identifier for the building
         * @param displayName The human-readable name shown to players
         * @param buildingSupplier Supplier for creating the building instance
         * @param faction The faction this building belongs to
         * @param cost The resource cost to build this building
         * @param properties Additional building properties
         * @param buildingClass The building class for type safety
         * @return The registered BuildingType
         */
        public <T extends Building> BuildingType<T> registerBuilding(
                Identifier id, String displayName, Supplier<T> buildingSupplier,
                FactionType faction, ResourceCost cost, BuildingProperties properties, Class<T> buildingClass) {
            // Duplicates ReignOfNetherAPI.registerBuilding; keep both in step when the
            // construction changes.
            BuildingType<T> buildingType = new BuildingType<>(id, displayName, buildingSupplier, faction, cost, properties, buildingClass);
            return BuildingRegistry.register(buildingType);
        }
        
        /**
         * Registers a new building with default properties.
         * 
         * @param <T> The building type (must extend Building)
         * @param id The unique identifier for the building
         * @param displayName The human-readable name shown to players
         * @param buildingSupplier Supplier for creating the building instance
         * @param faction The faction this building belongs to
         * @param cost The resource cost to build this building
         * @param buildingClass The building class for type safety
         * @return The registered BuildingType
         */
        public <T extends Building> BuildingType<T> registerBuilding(
                Identifier id, String displayName, Supplier<T> buildingSupplier,
                FactionType faction, ResourceCost cost, Class<T> buildingClass) {
            // Delegates with BuildingProperties.defaultProperties().
            return registerBuilding(id, displayName, buildingSupplier, faction, cost, 
                                   BuildingProperties.defaultProperties(), buildingClass);
        }
    }
    
    /**
     * Event signalling that registration is complete, giving access to
     * the registered factions, units, and buildings.
     */
    public static class RegistrationCompleteEvent extends Event {
        
        /**
         * Gets a faction by its unique ID.
         * 
         * @param id The faction's unique identifier
         * @return The FactionType registered under that ID
         */
        public FactionType getFaction(Identifier id) {
            // This event offers lookups only. Each read goes straight to the static registry, so
            // it reflects everything registered by the time the handler runs, including
            // registrations made directly through ReignOfNetherAPI. None of these events carries
            // @Cancelable, so Forge will not let a handler cancel them.
            return FactionRegistry.getFaction(id);
        }
        
        /**
         * Gets a unit type by its unique ID.
         * 
         * @param id The unit's unique identifier
         * @return The UnitType registered under that ID
         */
        public UnitType<?> getUnit(Identifier id) {
            return UnitRegistry.getUnitType(id);
        }
        
        /**
         * Gets a building type by its unique ID.
         * 
         * @param id The building's unique identifier
         * @return The BuildingType registered under that ID
         */
        public BuildingType<?> getBuilding(Identifier id) {
            return BuildingRegistry.getBuildingType(id);
        }
    }
}
