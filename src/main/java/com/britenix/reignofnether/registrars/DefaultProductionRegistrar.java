/*
 * Fills the dynamic production registry with a fixed set of buildable items for three factions.
 * Each item is tied to a faction, a production type, an icon stack, a resource cost map and a set
 * of properties built with a builder. initialize runs the villager, monster and piglin methods in
 * that order. Each method looks up its faction and the resource types it charges, then registers
 * only the items whose lookups all came back non-null. The resource types are found by the same
 * identifiers DefaultResourceRegistrar registers them under, so that registrar has to run first
 * for any item here to appear. A static flag turns a second initialize call into a logged no-op.
 */
package com.britenix.reignofnether.registrars;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionItem;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionProperties;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionRegistry;
import com.britenix.reignofnether.building.production.dynamic.ProductionType;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceRegistry;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceType;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Registers default production items for all default factions.
 */
public class DefaultProductionRegistrar {
    
    /**
     * Set only after all three registration methods return, so if one of them throws, the flag
     * stays false and a later initialize call runs every method again, repeating registrations
     * that had already gone through.
     */
    private static boolean initialized = false;
    
    /**
     * Must run after the factions and resource types it looks up are registered. A call made too
     * early skips each faction or item whose lookup comes back null but still sets the flag, so
     * later calls will not fill those gaps.
     */
    public static void initialize() {
        if (initialized) {
            ReignOfNether.LOGGER.warn("DefaultProductionRegistrar already initialized, skipping duplicate initialization");
            return;
        }
        ReignOfNether.LOGGER.info("Initializing default production registrations...");
        // The three calls are independent: a missing faction only empties its own method, and the
        // other two register as normal.
        registerVillagerProductions();
        registerMonsterProductions();
        registerPiglinProductions();
        
        initialized = true;
        ReignOfNether.LOGGER.info("Default production registrations completed");
    }
    
    private static void registerVillagerProductions() {
        // Returning early on a null faction means none of the three villager items are registered,
        // whatever resource types exist.
        FactionType villagers = FactionRegistry.getFaction(Identifier.fromNamespaceAndPath("reignofnether", "villagers"));
        if (villagers == null) return;
        
        // Wood, food and ore are registered without a faction, while knowledge is registered only
        // with the villagers faction, so the research item also depends on that faction-specific
        // resource being present.
        DynamicResourceType wood = DynamicResourceRegistry.getResourceType(Identifier.fromNamespaceAndPath("reignofnether", "wood"));
        DynamicResourceType food = DynamicResourceRegistry.getResourceType(Identifier.fromNamespaceAndPath("reignofnether", "food"));
        DynamicResourceType ore = DynamicResourceRegistry.getResourceType(Identifier.fromNamespaceAndPath("reignofnether", "ore"));
        DynamicResourceType knowledge = DynamicResourceRegistry.getResourceType(Identifier.fromNamespaceAndPath("reignofnether", "knowledge"));
        
        // Simple unit production
        if (wood != null && food != null) {
            // Costs 50 food and 25 wood per worker. The null check above keeps Map.of from
            // receiving a null key, which it rejects with a NullPointerException. Tick counts in
            // these properties run at 20 per second, as 1200 ticks against the 60 seconds noted.
            DynamicProductionRegistry.register(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath("reignofnether", "villager_worker"),
                "Villager Worker",
                villagers,
                ProductionType.UNIT,
                new ItemStack(Items.BREAD, 1),
                Map.of(food, 50, wood, 25),
                DynamicProductionProperties.builder()
                    .productionTime(1200) // 60 seconds
                    .queueLimit(5)
                    .requiresWorkers(false)
                    .countsTowardPopulation(true)
                    .build(),
                List.of()
            ));
        }
        
        // Technology research
        if (knowledge != null && ore != null) {
            // At 2400 ticks this takes twice as long as the villager worker, and it costs 100
            // knowledge plus 150 ore.
            DynamicProductionRegistry.register(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath("reignofnether", "advanced_smithing"),
                "Advanced Smithing",
                villagers,
                ProductionType.RESEARCH,
                new ItemStack(Items.DIAMOND_SWORD, 1),
                Map.of(knowledge, 100, ore, 150),
                DynamicProductionProperties.builder()
                    .productionTime(2400) // 120 seconds
                    .queueLimit(1)
                    .requiresWorkers(true)
                    .visibleToEnemies(false)
                    .build(),
                List.of()
            ));
        }
        
        // Equipment production
        if (wood != null && ore != null) {
            // The output stack is one iron chestplate for 80 ore and 20 wood. Batch production is
            // explicitly off here, unlike the slime block and nether wart harvest, which switch it
            // on with a batch size.
            DynamicProductionRegistry.register(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath("reignofnether", "iron_armor_set"),
                "Iron Armor Set",
                villagers,
                ProductionType.EQUIPMENT,
                new ItemStack(Items.IRON_CHESTPLATE, 1),
                Map.of(ore, 80, wood, 20),
                DynamicProductionProperties.builder()
                    .productionTime(800) // 40 seconds
                    .queueLimit(3)
                    .requiresWorkers(true)
                    .batchProduction(false)
                    .build(),
                List.of()
            ));
        }
    }
    
    private static void registerMonsterProductions() {
        // As in the villager method, a missing monsters faction means none of its three items are
        // registered.
        FactionType monsters = FactionRegistry.getFaction(Identifier.fromNamespaceAndPath("reignofnether", "monsters"));
        if (monsters == null) return;
        
        // All three monster resources are registered only when the monsters faction exists, so
        // these lookups depend on the same faction lookup succeeding in DefaultResourceRegistrar.
        DynamicResourceType bone = DynamicResourceRegistry.getResourceType(Identifier.fromNamespaceAndPath("reignofnether", "bone"));
        DynamicResourceType darkness = DynamicResourceRegistry.getResourceType(Identifier.fromNamespaceAndPath("reignofnether", "darkness"));
        DynamicResourceType slime = DynamicResourceRegistry.getResourceType(Identifier.fromNamespaceAndPath("reignofnether", "slime"));
        
        // Undead units
        if (bone != null && darkness != null) {
            // The fastest unit here at 600 ticks, half the villager worker's 1200, with a queue
            // limit of 10.
            DynamicProductionRegistry.register(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath("reignofnether", "zombie_warrior"),
                "Zombie Warrior",
                monsters,
                ProductionType.UNIT,
                new ItemStack(Items.ROTTEN_FLESH, 1),
                Map.of(bone, 30, darkness, 20),
                DynamicProductionProperties.builder()
                    .productionTime(600) // 30 seconds
                    .queueLimit(10)
                    .requiresWorkers(false)
                    .countsTowardPopulation(true)
                    .build(),
                List.of()
            ));
        }
        
        // Dark magic research
        if (darkness != null && bone != null) {
            // Needs the same two resources as the zombie warrior, so both items are registered
            // together or not at all. It is one of only two items flagged requiresFactionTech.
            DynamicProductionRegistry.register(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath("reignofnether", "necromancy"),
                "Necromancy",
                monsters,
                ProductionType.RESEARCH,
                new ItemStack(Items.SKELETON_SKULL, 1),
                Map.of(darkness, 200, bone, 100),
                DynamicProductionProperties.builder()
                    .productionTime(3600) // 180 seconds
                    .queueLimit(1)
                    .requiresWorkers(false)
                    .visibleToEnemies(false) // Secret research
                    .requiresFactionTech(true)
                    .build(),
                List.of()
            ));
        }
        
        // Slime structures
        if (slime != null) {
            // The icon stack of 4 slime blocks matches batchSize 4, and the whole cost is 20
            // slime.
            DynamicProductionRegistry.register(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath("reignofnether", "slime_block"),
                "Slime Block",
                monsters,
                ProductionType.BUILDING,
                new ItemStack(Items.SLIME_BLOCK, 4),
                Map.of(slime, 20),
                DynamicProductionProperties.builder()
                    .productionTime(400) // 20 seconds
                    .queueLimit(8)
                    .requiresWorkers(true)
                    .batchProduction(true)
                    .batchSize(4)
                    .build(),
                List.of()
            ));
        }
    }
    
    private static void registerPiglinProductions() {
        FactionType piglins = FactionRegistry.getFaction(Identifier.fromNamespaceAndPath("reignofnether", "piglins"));
        if (piglins == null) return;
        
        // Gold, nether wart and soul energy are registered only with the piglins faction, so all
        // four piglin items depend on that faction being present in both registrars.
        DynamicResourceType gold = DynamicResourceRegistry.getResourceType(Identifier.fromNamespaceAndPath("reignofnether", "gold"));
        DynamicResourceType netherWart = DynamicResourceRegistry.getResourceType(Identifier.fromNamespaceAndPath("reignofnether", "nether_wart"));
        DynamicResourceType soulEnergy = DynamicResourceRegistry.getResourceType(Identifier.fromNamespaceAndPath("reignofnether", "soul_energy"));
        
        // Elite units
        if (gold != null && soulEnergy != null) {
            // Costs 80 gold and 40 soul energy with a queue limit of 3; 1800 ticks at 20 per
            // second gives the 90 seconds noted.
            DynamicProductionRegistry.register(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath("reignofnether", "piglin_brute"),
                "Piglin Brute",
                piglins,
                ProductionType.UNIT,
                new ItemStack(Items.GOLDEN_AXE, 1),
                Map.of(gold, 80, soulEnergy, 40),
                DynamicProductionProperties.builder()
                    .productionTime(1800) // 90 seconds
                    .queueLimit(3)
                    .requiresWorkers(false)
                    .countsTowardPopulation(true)
                    .build(),
                List.of()
            ));
        }
        
        // Resource processing
        if (netherWart != null && soulEnergy != null) {
            // The stack of 8 nether wart matches batchSize 8, for 10 soul energy per batch. This
            // is the only RESOURCE_PROCESSING item here and the only one marked renewable.
            DynamicProductionRegistry.register(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath("reignofnether", "nether_wart_harvest"),
                "Nether Wart Harvest",
                piglins,
                ProductionType.RESOURCE_PROCESSING,
                new ItemStack(Items.NETHER_WART, 8),
                Map.of(soulEnergy, 10),
                DynamicProductionProperties.builder()
                    .productionTime(600) // 30 seconds
                    .queueLimit(5)
                    .requiresWorkers(true)
                    .batchProduction(true)
                    .batchSize(8)
                    .renewable(true)
                    .build(),
                List.of()
            ));
        }
        
        // Equipment
        if (gold != null) {
            // Registered when gold alone is found and costs 60 gold. It is the only item given a
            // factionEfficiencyBonus, set to 1.2f.
            DynamicProductionRegistry.register(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath("reignofnether", "golden_weapons"),
                "Golden Weapons",
                piglins,
                ProductionType.EQUIPMENT,
                new ItemStack(Items.GOLDEN_SWORD, 1),
                Map.of(gold, 60),
                DynamicProductionProperties.builder()
                    .productionTime(1000) // 50 seconds
                    .queueLimit(4)
                    .requiresWorkers(true)
                    .factionEfficiencyBonus(1.2f)
                    .build(),
                List.of()
            ));
        }
        
        // Nether magic research
        if (soulEnergy != null && gold != null) {
            // The most expensive and slowest item registered here, at 300 soul energy plus 200
            // gold and 4800 ticks.
            DynamicProductionRegistry.register(new DynamicProductionItem(
                Identifier.fromNamespaceAndPath("reignofnether", "portal_mastery"),
                "Portal Mastery",
                piglins,
                ProductionType.RESEARCH,
                new ItemStack(Items.OBSIDIAN, 1),
                Map.of(soulEnergy, 300, gold, 200),
                DynamicProductionProperties.builder()
                    .productionTime(4800) // 240 seconds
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
     * Reports whether a full initialize pass has completed. True does not mean any item was
     * registered, because missing factions or resources are skipped silently.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
