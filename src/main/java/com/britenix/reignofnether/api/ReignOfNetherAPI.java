package com.britenix.reignofnether.api;

import com.britenix.reignofnether.api.events.ModRegistrationEvents;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingProperties;
import com.britenix.reignofnether.building.BuildingRegistry;
import com.britenix.reignofnether.building.BuildingType;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionItem;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionProperties;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionRegistry;
import com.britenix.reignofnether.building.production.dynamic.ProductionType;
import com.britenix.reignofnether.faction.FactionProperties;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.forge.common.MinecraftForge;
import com.britenix.reignofnether.forge.event.AddReloadListenerEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppedEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.registrars.DefaultProductionRegistrar;
import com.britenix.reignofnether.registrars.DefaultResourceRegistrar;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceProperties;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceRegistry;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceType;
import com.britenix.reignofnether.resources.dynamic.ResourceCategory;
import com.britenix.reignofnether.unit.UnitProperties;
import com.britenix.reignofnether.unit.UnitRegistry;
import com.britenix.reignofnether.unit.UnitType;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Main public API for the Reign of Nether core framework.
 * This class provides a static interface for registering and querying
 * factions, units, buildings, resources and productions.
 */
public final class ReignOfNetherAPI {
    
    /**
     * Private constructor on a final class: every member is static and all state lives in the
     * registries, so there is nothing to instantiate or subclass.
     */
    private ReignOfNetherAPI() {
        // Prevent instantiation
    }
    
    /** Set once a server's first data load has posted the registration events; cleared when it stops. */
    private static boolean registrationPosted = false;

    /**
     * Posts the registration events once per server start, on its first data load: after every
     * mod's entrypoint has registered its listeners (another mod's, as in ExampleModIntegration)
     * and before the datapack loaders run, which may name what they add. Factions come first.
     */
    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        if (registrationPosted)
            return;
        registrationPosted = true;
        FactionRegistry.initializeDefaultFactions();
        DefaultResourceRegistrar.initialize();
        DefaultProductionRegistrar.initialize();
        MinecraftForge.EVENT_BUS.post(new FactionRegistry.FactionRegistrationEvent());
        MinecraftForge.EVENT_BUS.post(new ModRegistrationEvents.RegisterFactionsEvent());
        MinecraftForge.EVENT_BUS.post(new ModRegistrationEvents.RegisterUnitsEvent());
        MinecraftForge.EVENT_BUS.post(new ModRegistrationEvents.RegisterBuildingsEvent());
        MinecraftForge.EVENT_BUS.post(new DynamicResourceRegistry.ResourceRegistrationEvent());
        MinecraftForge.EVENT_BUS.post(new DynamicProductionRegistry.ProductionRegistrationEvent());
        MinecraftForge.EVENT_BUS.post(new ModRegistrationEvents.RegistrationCompleteEvent());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        registrationPosted = false;
    }

    // ===== Faction API =====
    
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
    public static FactionType registerFaction(Identifier id, String displayName, 
                                             int primaryColor, int secondaryColor,
                                             FactionProperties properties) {
        // This method checks no argument itself; the FactionType constructor and
        // FactionRegistry.register see the id, name and colours exactly as passed.
        FactionType faction = new FactionType(id, displayName, primaryColor, secondaryColor, properties);
        // Returns whatever FactionRegistry.register hands back rather than the local faction, so
        // callers should hold on to the result.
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
    public static FactionType registerFaction(Identifier id, String displayName,
                                             int primaryColor, int secondaryColor) {
        // Equivalent to the five-argument form with FactionProperties.defaultProperties(); the two
        // stay in step only while this overload delegates instead of building its own FactionType.
        return registerFaction(id, displayName, primaryColor, secondaryColor, 
                              FactionProperties.defaultProperties());
    }
    
    /**
     * Gets a faction by its unique ID.
     * 
     * @param id The faction's unique identifier
     * @return The FactionType registered under that ID
     */
    public static FactionType getFaction(Identifier id) {
        return FactionRegistry.getFaction(id);
    }
    
    /**
     * Gets all registered factions.
     * 
     * @return List of all registered FactionTypes
     */
    public static List<FactionType> getAllFactions() {
        return FactionRegistry.getAllFactions();
    }
    
    // ===== Unit API =====
    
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
    public static <T extends LivingEntity & Unit> UnitType<T> registerUnit(
            Identifier id, String displayName, Supplier<EntityType<T>> entityTypeSupplier,
            FactionType faction, ResourceCost cost, UnitProperties properties, Class<T> unitClass) {
        // The intersection bound LivingEntity & Unit rejects at compile time any entity type that
        // is not both. The supplier is handed over uncalled, and unitClass is the only runtime
        // record of T, since the generic type is erased.
        UnitType<T> unitType = new UnitType<>(id, displayName, entityTypeSupplier, faction, cost, properties, unitClass);
        // As with factions, the registry's return value is what the caller receives.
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
    public static <T extends LivingEntity & Unit> UnitType<T> registerUnit(
            Identifier id, String displayName, Supplier<EntityType<T>> entityTypeSupplier,
            FactionType faction, ResourceCost cost, Class<T> unitClass) {
        // Delegates with UnitProperties.defaultProperties(), so defaults are decided in one place,
        // the full overload.
        return registerUnit(id, displayName, entityTypeSupplier, faction, cost, 
                           UnitProperties.defaultProperties(), unitClass);
    }
    
    /**
     * Gets a unit type by its unique ID.
     * 
     * @param id The unit's unique identifier
     * @return The UnitType registered under that ID
     */
    public static UnitType<?> getUnit(Identifier id) {
        return UnitRegistry.getUnitType(id);
    }
    
    /**
     * Gets all units for a specific faction.
     * 
     * @param faction The faction to filter by
     * @return List of UnitTypes for that faction
     */
    public static List<UnitType<?>> getUnitsForFaction(FactionType faction) {
        return UnitRegistry.getUnitsForFaction(faction);
    }
    
    /**
     * Gets all registered units.
     * 
     * @return List of all registered UnitTypes
     */
    public static List<UnitType<?>> getAllUnits() {
        return UnitRegistry.getAllUnits();
    }
    
    // ===== Building API =====
    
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
    public static <T extends Building> BuildingType<T> registerBuilding(
            Identifier id, String displayName, Supplier<T> buildingSupplier,
            FactionType faction, ResourceCost cost, BuildingProperties properties, Class<T> buildingClass) {
        // Same pattern as units: buildingSupplier is passed uncalled, and buildingClass keeps T
        // available at runtime despite erasure.
        BuildingType<T> buildingType = new BuildingType<>(id, displayName, buildingSupplier, faction, cost, properties, buildingClass);
        // Return the registry's result rather than the local buildingType.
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
    public static <T extends Building> BuildingType<T> registerBuilding(
            Identifier id, String displayName, Supplier<T> buildingSupplier,
            FactionType faction, ResourceCost cost, Class<T> buildingClass) {
        // Delegates with BuildingProperties.defaultProperties(); changes to how buildings are
        // built belong in the full overload only.
        return registerBuilding(id, displayName, buildingSupplier, faction, cost, 
                               BuildingProperties.defaultProperties(), buildingClass);
    }
    
    /**
     * Gets a building type by its unique ID.
     * 
     * @param id The building's unique identifier
     * @return The BuildingType registered under that ID
     */
    public static BuildingType<?> getBuilding(Identifier id) {
        return BuildingRegistry.getBuildingType(id);
    }
    
    /**
     * Gets all buildings for a specific faction.
     * 
     * @param faction The faction to filter by
     * @return List of BuildingTypes for that faction
     */
    public static List<BuildingType<?>> getBuildingsForFaction(FactionType faction) {
        return BuildingRegistry.getBuildingsForFaction(faction);
    }
    
    /**
     * Gets all registered buildings.
     * 
     * @return List of all registered BuildingTypes
     */
    public static List<BuildingType<?>> getAllBuildings() {
        return BuildingRegistry.getAllBuildings();
    }
    
    // ===== Query convenience methods =====
    
    /**
     * Checks if a faction ID is registered.
     * 
     * @param id The faction ID to check
     * @return true if the faction is registered
     */
    public static boolean isFactionRegistered(Identifier id) {
        // Each isRegistered check reads the registry at call time, so its answer depends on which
        // registrations have already run.
        return FactionRegistry.isRegistered(id);
    }
    
    /**
     * Checks if a unit ID is registered.
     * 
     * @param id The unit ID to check
     * @return true if the unit is registered
     */
    public static boolean isUnitRegistered(Identifier id) {
        return UnitRegistry.isRegistered(id);
    }
    
    /**
     * Checks if a building ID is registered.
     * 
     * @param id The building ID to check
     * @return true if the building is registered
     */
    public static boolean isBuildingRegistered(Identifier id) {
        return BuildingRegistry.isRegistered(id);
    }
    
    /**
     * Gets the faction for a specific entity.
     * 
     * @param entity The entity to check
     * @return The FactionType of the entity
     */
    public static FactionType getFactionForEntity(LivingEntity entity) {
        // The faction is resolved through UnitRegistry, the same registry that registerUnit writes
        // to, not through FactionRegistry.
        return UnitRegistry.getFactionForEntity(entity);
    }
    
    /**
     * Gets the faction for a specific building.
     * 
     * @param building The building to check
     * @return The FactionType of the building
     */
    public static FactionType getFactionForBuilding(Building building) {
        // Resolved through BuildingRegistry, the registry that registerBuilding writes to.
        return BuildingRegistry.getFactionForBuilding(building);
    }
    
    // ===== Dynamic Resource API =====
    
    /**
     * Registers a new dynamic resource with the given properties.
     * 
     * @param id The unique identifier for the resource (e.g., "minecolonies:gold")
     * @param displayName The human-readable name shown to players
     * @param associatedItem The item that represents this resource
     * @param faction The faction this resource belongs to
     * @param category The resource category
     * @param properties Additional resource properties
     * @return The registered DynamicResourceType
     */
    public static DynamicResourceType registerResource(Identifier id, String displayName,
                                                      Item associatedItem,
                                                      FactionType faction, ResourceCategory category,
                                                      DynamicResourceProperties properties) {
        // A resource is identified both by its Identifier and by its associated Item;
        // getResource and isResource each accept either key.
        DynamicResourceType resourceType = new DynamicResourceType(id, displayName, associatedItem, faction, category, properties);
        // Return the registry's result, as for the other register methods.
        return DynamicResourceRegistry.register(resourceType);
    }
    
    /**
     * Registers a new dynamic resource with default properties.
     * 
     * @param id The unique identifier for the resource
     * @param displayName The human-readable name shown to players
     * @param associatedItem The item that represents this resource
     * @param faction The faction this resource belongs to
     * @param category The resource category
     * @return The registered DynamicResourceType
     */
    public static DynamicResourceType registerResource(Identifier id, String displayName,
                                                      Item associatedItem,
                                                      FactionType faction, ResourceCategory category) {
        // Delegates with DynamicResourceProperties.defaultProperties().
        return registerResource(id, displayName, associatedItem, faction, category, 
                               DynamicResourceProperties.defaultProperties());
    }
    
    /**
     * Gets a dynamic resource type by its unique ID.
     * 
     * @param id The resource's unique identifier
     * @return The DynamicResourceType registered under that ID
     */
    public static DynamicResourceType getResource(Identifier id) {
        return DynamicResourceRegistry.getResourceType(id);
    }
    
    /**
     * Gets the resource type for a specific item.
     * 
     * @param item The item to check
     * @return The DynamicResourceType for the item
     */
    public static DynamicResourceType getResource(Item item) {
        // getResource is overloaded on Identifier and Item, so a bare null argument does not
        // compile because both overloads match; a null lookup needs a cast to pick one.
        return DynamicResourceRegistry.getResourceType(item);
    }
    
    /**
     * Gets all resources for a specific faction.
     * 
     * @param faction The faction to filter by
     * @return List of DynamicResourceTypes for that faction
     */
    public static List<DynamicResourceType> getResourcesForFaction(FactionType faction) {
        return DynamicResourceRegistry.getResourcesForFaction(faction);
    }
    
    /**
     * Gets all resources of a specific category.
     * 
     * @param category The category to filter by
     * @return List of DynamicResourceTypes of that category
     */
    public static List<DynamicResourceType> getResourcesByCategory(ResourceCategory category) {
        return DynamicResourceRegistry.getResourcesByCategory(category);
    }
    
    /**
     * Gets all registered resources.
     * 
     * @return List of all registered DynamicResourceTypes
     */
    public static List<DynamicResourceType> getAllResources() {
        return DynamicResourceRegistry.getAllResources();
    }
    
    /**
     * Checks if a resource ID is registered.
     * 
     * @param id The resource ID to check
     * @return true if the resource is registered
     */
    public static boolean isResourceRegistered(Identifier id) {
        return DynamicResourceRegistry.isRegistered(id);
    }
    
    /**
     * Checks if an item is registered as a resource.
     * 
     * @param item The item to check
     * @return true if the item is a registered resource
     */
    public static boolean isResource(Item item) {
        // Item-keyed counterpart of isResourceRegistered; the two answer the same question through
        // different keys.
        return DynamicResourceRegistry.isResource(item);
    }
    
    // ===== Dynamic Production API =====
    
    /**
     * Registers a new dynamic production item with the given properties.
     * 
     * @param id The unique identifier for the production item (e.g., "minecolonies:gold_bar_from_ingot")
     * @param displayName The human-readable name shown to players
     * @param faction The faction this production belongs to
     * @param productionType The type of production process
     * @param result The resulting item stack from production
     * @param resourceCosts Map of resource types to their costs
     * @param properties Additional production properties
     * @param requirements List of IDs required for this production
     * @return The registered DynamicProductionItem
     */
    public static DynamicProductionItem registerProduction(Identifier id, String displayName,
                                                          FactionType faction, ProductionType productionType,
                                                          ItemStack result,
                                                          Map<DynamicResourceType, Integer> resourceCosts,
                                                          DynamicProductionProperties properties,
                                                          List<Identifier> requirements) {
        // Costs are keyed by DynamicResourceType objects, not by IDs, so each resource a
        // production spends has to be obtained first, for example from registerResource, before
        // this call can be written.
        DynamicProductionItem productionItem = new DynamicProductionItem(id, displayName, faction, productionType, result, resourceCosts, properties, requirements);
        // The caller gets the registry's return value, not necessarily the productionItem built on
        // the line above; keep the returned reference.
        return DynamicProductionRegistry.register(productionItem);
    }
    
    /**
     * Registers a new dynamic production item with default properties and no requirements.
     * 
     * @param id The unique identifier for the production item
     * @param displayName The human-readable name shown to players
     * @param faction The faction this production belongs to
     * @param productionType The type of production process
     * @param result The resulting item stack from production
     * @param resourceCosts Map of resource types to their costs
     * @return The registered DynamicProductionItem
     */
    public static DynamicProductionItem registerProduction(Identifier id, String displayName,
                                                          FactionType faction, ProductionType productionType,
                                                          ItemStack result,
                                                          Map<DynamicResourceType, Integer> resourceCosts) {
        // The short overload passes default properties and an immutable empty List.of(), so a
        // production registered this way has no requirements; prerequisites can only be given
        // through the eight-argument form.
        return registerProduction(id, displayName, faction, productionType, result, resourceCosts, 
                                 DynamicProductionProperties.defaultProperties(), List.of());
    }
    
    /**
     * Gets a dynamic production item by its unique ID.
     * 
     * @param id The production item's unique identifier
     * @return The DynamicProductionItem registered under that ID
     */
    public static DynamicProductionItem getProduction(Identifier id) {
        return DynamicProductionRegistry.getProductionItem(id);
    }
    
    /**
     * Gets all production items for a specific faction.
     * 
     * @param faction The faction to filter by
     * @return List of DynamicProductionItems for that faction
     */
    public static List<DynamicProductionItem> getProductionsForFaction(FactionType faction) {
        return DynamicProductionRegistry.getProductionsForFaction(faction);
    }
    
    /**
     * Gets all production items of a specific type.
     * 
     * @param type The production type to filter by
     * @return List of DynamicProductionItems of that type
     */
    public static List<DynamicProductionItem> getProductionsByType(ProductionType type) {
        return DynamicProductionRegistry.getProductionsByType(type);
    }
    
    /**
     * Gets all registered production items.
     * 
     * @return List of all registered DynamicProductionItems
     */
    public static List<DynamicProductionItem> getAllProductions() {
        return DynamicProductionRegistry.getAllProductions();
    }
    
    /**
     * Checks if a production ID is registered.
     * 
     * @param id The production ID to check
     * @return true if the production is registered
     */
    public static boolean isProductionRegistered(Identifier id) {
        return DynamicProductionRegistry.isRegistered(id);
    }
}
