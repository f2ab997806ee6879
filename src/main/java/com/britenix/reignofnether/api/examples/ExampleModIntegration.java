/*
 * Registers an example custom faction with the game's registration API and then hangs units,
 * buildings, resources and production items off it through separate event handlers. Each later
 * handler looks the faction up again by the identifier built from MOD_ID, and the production
 * handler also looks up the two resources registered by the resource handler. As a result, a
 * handler adds nothing unless the registrations it depends on have already succeeded by the time
 * its event fires. The completion handler reads entries back through the completion event and
 * prints per-faction counts. The nested unit and building classes supply the Class objects and
 * building instances handed to the registration calls.
 */
package com.britenix.reignofnether.api.examples;

import com.britenix.reignofnether.api.events.ModRegistrationEvents;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingProperties;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionItem;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionProperties;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionRegistry;
import com.britenix.reignofnether.building.production.dynamic.ProductionType;
import com.britenix.reignofnether.faction.FactionProperties;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceProperties;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceRegistry;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceType;
import com.britenix.reignofnether.resources.dynamic.ResourceCategory;
import com.britenix.reignofnether.unit.UnitProperties;
import com.britenix.reignofnether.util.Faction;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

/**
 * Example implementation showing how an external mod integrates with the registration API.
 * 
 * This example shows how to:
 * - Register new factions
 * - Register new units and buildings
 * - Register new resources and production items
 * - Handle registration events properly
 */
public class ExampleModIntegration {
    
    /**
     * Namespace for every identifier in this class; a lookup only finds an entry if it uses this
     * namespace and exactly the same path string that was used at registration, such as
     * "custom_faction".
     */
    private static final String MOD_ID = "examplemod";
    
    /**
     * Subscribe to faction registration events to add new factions.
     */
    @SubscribeEvent
    public void onRegisterFactions(ModRegistrationEvents.RegisterFactionsEvent event) {
        // Register a new aggressive faction
        event.registerFaction(
            Identifier.fromNamespaceAndPath(MOD_ID, "custom_faction"),
            "Custom Faction",
            0x8A2BE2, // Purple color
            0x4B0082, // Dark purple portrait color
            FactionProperties.builder()
                .fireImmune(true)
                .healingAmount(1.5f)
                .damageMultiplier(1.2f)
                .aggressive(true)
                .build()
        );
    }
    
    /**
     * Subscribe to unit registration events to add new units.
     */
    @SubscribeEvent
    public void onRegisterUnits(ModRegistrationEvents.RegisterUnitsEvent event) {
        // Resolves the faction registered in onRegisterFactions rather than keeping a reference
        // from that handler, so this handler needs no state shared with the others.
        FactionType customFaction = FactionRegistry.getFaction(
            Identifier.fromNamespaceAndPath(MOD_ID, "custom_faction"));
        
        // When the faction lookup finds nothing, both units are skipped together rather than
        // registered against a null faction.
        if (customFaction != null) {
            // Register a custom worker unit
            event.registerUnit(
                Identifier.fromNamespaceAndPath(MOD_ID, "custom_worker"),
                "Custom Worker",
                () -> getCustomWorkerEntityType(), // You would implement this
                customFaction,
                ResourceCost.Unit(25, 0, 0, 0, 1),
                UnitProperties.builder()
                    .worker(true)
                    .populationCost(1)
                    .moveSpeedMultiplier(1.1f)
                    .build(),
                CustomWorkerUnit.class
            );
            
            // Register a custom special unit
            event.registerUnit(
                Identifier.fromNamespaceAndPath(MOD_ID, "custom_warrior"),
                "Custom Warrior",
                () -> getCustomWarriorEntityType(), // You would implement this
                customFaction,
                ResourceCost.Unit(30, 50, 0, 0, 2),
                UnitProperties.builder()
                    .attacker(true)
                    .populationCost(2)
                    .buildTime(120)
                    .attackRange(8)
                    .hasSpecialAbilities(true)
                    .build(),
                CustomWarriorUnit.class
            );
        }
    }
    
    /**
     * Subscribe to building registration events to add new buildings.
     */
    @SubscribeEvent
    public void onRegisterBuildings(ModRegistrationEvents.RegisterBuildingsEvent event) {
        // Same faction lookup as in onRegisterUnits; buildings depend on faction registration in
        // the same way.
        FactionType customFaction = FactionRegistry.getFaction(
            Identifier.fromNamespaceAndPath(MOD_ID, "custom_faction"));
        
        // Both buildings are skipped together when the faction is not found.
        if (customFaction != null) {
            // Register a custom production building
            event.registerBuilding(
                Identifier.fromNamespaceAndPath(MOD_ID, "custom_barracks"),
                "Custom Barracks",
                () -> new CustomBarracksBuilding("custom_barracks", 
                    ResourceCost.Building(0, 100, 75, 0), false),
                customFaction,
                ResourceCost.Building(0, 100, 75, 0),
                BuildingProperties.builder()
                    .productionBuilding(true)
                    .maxHealth(200)
                    .buildTime(1200)
                    .populationProvided(0)
                    .populationRequired(1)
                    .visionRange(20)
                    .build(),
                CustomBarracksBuilding.class
            );
            
            // Register a custom resource building
            event.registerBuilding(
                Identifier.fromNamespaceAndPath(MOD_ID, "custom_mine"),
                "Custom Mine",
                () -> new CustomMineBuilding("custom_mine", 
                    ResourceCost.Building(25, 75, 0, 0), false),
                customFaction,
                ResourceCost.Building(25, 75, 0, 0),
                BuildingProperties.builder()
                    .resourceBuilding(true)
                    .maxHealth(150)
                    .buildTime(800)
                    .resourceProductionRate(2.0f)
                    .requiresFlat(true)
                    .build(),
                CustomMineBuilding.class
            );
        }
    }
    
    /**
     * Subscribe to resource registration events to add new resources.
     */
    @SubscribeEvent
    public void onRegisterResources(DynamicResourceRegistry.ResourceRegistrationEvent event) {
        // Resources are tied to the faction, so the faction must be registered before this handler
        // can add anything.
        FactionType customFaction = FactionRegistry.getFaction(
            Identifier.fromNamespaceAndPath(MOD_ID, "custom_faction"));
        
        // When the faction lookup fails, neither resource is registered, and the production
        // handler's own lookups for them will then also come back empty.
        if (customFaction != null) {
            // Register a magic resource
            event.registerResource(new DynamicResourceType(
                Identifier.fromNamespaceAndPath(MOD_ID, "magic_crystal"),
                "Magic Crystal",
                Items.AMETHYST_SHARD, // You'd use your custom item
                customFaction,
                ResourceCategory.SPECIAL,
                DynamicResourceProperties.builder()
                    .baseValue(100)
                    .tradeable(true)
                    .renewable(false)
                    .requiresWorkers(true)
                    .visibleToEnemies(true)
                    .stackSize(16)
                    .build()
            ));
            
            // Register an energy resource
            event.registerResource(new DynamicResourceType(
                Identifier.fromNamespaceAndPath(MOD_ID, "arcane_energy"),
                "Arcane Energy",
                Items.GLOWSTONE_DUST,
                customFaction,
                ResourceCategory.ENERGY,
                DynamicResourceProperties.builder()
                    .baseValue(75)
                    .tradeable(false)
                    .renewable(true)
                    .requiresWorkers(false)
                    .visibleToEnemies(false)
                    .stackSize(8)
                    .build()
            ));
        }
    }
    
    /**
     * Subscribe to production registration events to add new production items.
     */
    @SubscribeEvent
    public void onRegisterProductions(DynamicProductionRegistry.ProductionRegistrationEvent event) {
        // Productions depend on three earlier registrations: this faction and the two resources
        // below.
        FactionType customFaction = FactionRegistry.getFaction(
            Identifier.fromNamespaceAndPath(MOD_ID, "custom_faction"));
        
        // Uses the same identifier as the "magic_crystal" resource registered in
        // onRegisterResources.
        DynamicResourceType crystalResource = DynamicResourceRegistry.getResourceType(
            Identifier.fromNamespaceAndPath(MOD_ID, "magic_crystal"));
        // Uses the same identifier as the "arcane_energy" resource registered in
        // onRegisterResources.
        DynamicResourceType arcaneEnergy = DynamicResourceRegistry.getResourceType(
            Identifier.fromNamespaceAndPath(MOD_ID, "arcane_energy"));
        
        // All three values are needed, and Map.of in each cost map below throws
        // NullPointerException on a null key, so a missing resource would abort the handler
        // without this check. For example, the golem costs 5 of crystalResource and 100 of
        // arcaneEnergy.
        if (customFaction != null && crystalResource != null && arcaneEnergy != null) {
            // Register a magical unit production
            event.registerProduction(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath(MOD_ID, "arcane_golem"),
                "Arcane Golem",
                customFaction,
                ProductionType.UNIT,
                new ItemStack(Items.IRON_BLOCK, 1),
                Map.of(crystalResource, 5, arcaneEnergy, 100),
                DynamicProductionProperties.builder()
                    .productionTime(3000)
                    .queueLimit(2)
                    .requiresWorkers(true)
                    .countsTowardPopulation(true)
                    .requiresFactionTech(true)
                    .build(),
                List.of(Identifier.fromNamespaceAndPath(MOD_ID, "golem_mastery_research"))
            ));
            
            // Register an equipment production with faction bonus
            event.registerProduction(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath(MOD_ID, "crystal_sword"),
                "Crystal Sword",
                customFaction,
                ProductionType.EQUIPMENT,
                new ItemStack(Items.DIAMOND_SWORD, 1),
                Map.of(crystalResource, 3, arcaneEnergy, 50),
                DynamicProductionProperties.builder()
                    .productionTime(1200)
                    .queueLimit(5)
                    .requiresWorkers(true)
                    .factionEfficiencyBonus(1.3f)
                    .build(),
                List.of()
            ));
            
            // Register a research item that's hidden from enemies
            event.registerProduction(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath(MOD_ID, "crystal_mastery"),
                "Crystal Mastery",
                customFaction,
                ProductionType.RESEARCH,
                new ItemStack(Items.ENCHANTED_BOOK, 1),
                Map.of(crystalResource, 10, arcaneEnergy, 200),
                DynamicProductionProperties.builder()
                    .productionTime(6000)
                    .queueLimit(1)
                    .requiresWorkers(false)
                    .visibleToEnemies(false)
                    .requiresFactionTech(true)
                    .build(),
                List.of()
            ));
        }
    }
    
    /**
     * Example of handling registration completion events.
     */
    @SubscribeEvent
    public void onRegistrationComplete(ModRegistrationEvents.RegistrationCompleteEvent event) {
        // You can verify that your registrations were successful
        FactionType customFaction = event.getFaction(Identifier.fromNamespaceAndPath(MOD_ID, "custom_faction"));
        // Looks up a built-in faction under the "reignofnether" namespace, and does so through the
        // completion event rather than FactionRegistry.
        FactionType villagers = event.getFaction(Identifier.fromNamespaceAndPath("reignofnether", "villagers"));
        
        // The message prints only when both lookups return a faction; if either is missing,
        // nothing is printed here.
        if (customFaction != null && villagers != null) {
            // Writes straight to standard output and calls no alliance API.
            System.out.println("Custom faction and villagers are now allied!");
        }
        
        // Log registration statistics
        System.out.println("Custom faction registered " + 
            DynamicResourceRegistry.getResourcesForFaction(customFaction).size() + 
            " resources and " + 
            DynamicProductionRegistry.getProductionsForFaction(customFaction).size() + 
            " productions");
    }
    
    // Example entity type getters (you would implement these based on your entities)
    private net.minecraft.world.entity.EntityType<CustomWorkerUnit> getCustomWorkerEntityType() {
        // Return your custom entity type
        return null; // Placeholder
    }
    
    /**
     * Has the same shape as the worker getter; its result is reached only through the supplier
     * lambda passed to registerUnit, so it runs whenever the registry invokes that supplier.
     */
    private net.minecraft.world.entity.EntityType<CustomWarriorUnit> getCustomWarriorEntityType() {
        // Return your custom entity type  
        return null; // Placeholder
    }
    
    // Example custom unit classes (you would implement these)
    private static abstract class CustomWorkerUnit extends net.minecraft.world.entity.LivingEntity 
                                                   implements com.britenix.reignofnether.unit.interfaces.Unit {
        /**
         * The class is abstract, so this constructor runs only through a concrete subclass; the
         * registration call uses just CustomWorkerUnit.class.
         */
        public CustomWorkerUnit(net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity> entityType, 
                              net.minecraft.world.level.Level level) {
            // Hands the entity type and level straight to LivingEntity, which does the actual
            // entity setup.
            super(entityType, level);
        }
        
        /**
         * Returns the built-in Faction enum value, which is separate from the dynamically
         * registered FactionType returned by getFactionType.
         */
        @Override
        public Faction getFaction() {
            // Fixed at VILLAGERS whatever faction this unit was registered under.
            return Faction.VILLAGERS;
        }
        
        /**
         * Not an override; it gives code that knows this class access to the registered custom
         * faction.
         */
        public FactionType getFactionType() {
            // Resolved on every call rather than cached, so the result reflects the registry at
            // that moment and is null-checked nowhere in this class.
            return FactionRegistry.getFaction(Identifier.fromNamespaceAndPath(MOD_ID, "custom_faction"));
        }
    }
    
    /**
     * Mirrors CustomWorkerUnit; registerUnit receives only its Class object, paired with the
     * warrior's properties.
     */
    private static abstract class CustomWarriorUnit extends net.minecraft.world.entity.LivingEntity 
                                                    implements com.britenix.reignofnether.unit.interfaces.Unit {
        /**
         * Reached only through a concrete subclass, since the class is abstract.
         */
        public CustomWarriorUnit(net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity> entityType, 
                               net.minecraft.world.level.Level level) {
            // Entity setup is delegated wholly to LivingEntity.
            super(entityType, level);
        }
        
        /**
         * Reports the built-in enum faction rather than the registered custom one.
         */
        @Override
        public Faction getFaction() {
            // Fixed at VILLAGERS, as in CustomWorkerUnit.
            return Faction.VILLAGERS;
        }
        
        /**
         * Looks up the registered faction on each call, as in CustomWorkerUnit.
         */
        public FactionType getFactionType() {
            // The identifier must match the one used in onRegisterFactions for this to find the
            // faction.
            return FactionRegistry.getFaction(Identifier.fromNamespaceAndPath(MOD_ID, "custom_faction"));
        }
    }
    
    // Example custom building classes (you would implement these)
    private static class CustomBarracksBuilding extends Building {
        /**
         * Called from the supplier lambda given to registerBuilding, so each time that supplier is
         * invoked a fresh instance is built with its own new empty list.
         */
        public CustomBarracksBuilding(String structureName, ResourceCost cost, boolean isCapitol) {
            // The program's Building is a placed building; this example one stands unplaced.
            super(null, net.minecraft.core.BlockPos.ZERO, net.minecraft.world.level.block.Rotation.NONE, "", new java.util.ArrayList<>(), isCapitol);
        }
        
        /**
         * Not marked as an override; it takes the hotkey that a caller would bind to the build
         * button.
         */
        public AbilityButton getBuildButton(Keybinding buildHotkey) {
            // In this example the caller gets no button back.
            return null; // Implement your build button
        }
        
        /**
         * Overrides Building's faction accessor with a fixed value.
         */
        @Override
        public Faction getFaction() {
            // The built-in VILLAGERS constant, independent of the customFaction this building is
            // registered under.
            return Faction.VILLAGERS;
        }
    }
    
    /**
     * Built the same way as CustomBarracksBuilding; the resource-building flags and production
     * rate come from the properties passed at registration, not from this class.
     */
    private static class CustomMineBuilding extends Building {
        /**
         * Runs each time the "custom_mine" supplier is invoked.
         */
        public CustomMineBuilding(String structureName, ResourceCost cost, boolean isCapitol) {
            // Unplaced, as in CustomBarracksBuilding.
            super(null, net.minecraft.core.BlockPos.ZERO, net.minecraft.world.level.block.Rotation.NONE, "", new java.util.ArrayList<>(), isCapitol);
        }
        
        /**
         * Same signature as the barracks version and likewise not an override.
         */
        public AbilityButton getBuildButton(Keybinding buildHotkey) {
            // No button is produced.
            return null; // Implement your build button
        }
        
        /**
         * Overrides Building's faction accessor with a fixed value.
         */
        @Override
        public Faction getFaction() {
            // Always VILLAGERS, as in the barracks.
            return Faction.VILLAGERS;
        }
    }
}
