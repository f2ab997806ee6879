/*
 * Registers the dynamic resource types: three with no faction attached, then a set each for
 * villagers, monsters and piglins. Each type carries an identifier, a display name, an icon item,
 * its owning faction or null, a category and properties built with a builder. initialize runs the
 * universal method first and then the three faction methods, and a faction method that cannot find
 * its faction registers nothing. DefaultProductionRegistrar looks up these identifiers to price
 * its items, so this registrar needs to run before that one. A static flag turns repeat calls into
 * a logged no-op.
 */
package com.britenix.reignofnether.registrars;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceProperties;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceRegistry;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceType;
import com.britenix.reignofnether.resources.dynamic.ResourceCategory;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

/**
 * Registers default resource types for all default factions.
 */
public class DefaultResourceRegistrar {
    
    /**
     * Flipped only after all four methods return. An exception partway leaves it false, so the
     * next initialize call repeats the registrations already made.
     */
    private static boolean initialized = false;
    
    /**
     * The flag is set even when some factions were missing at call time, so calling this again
     * will not pick up resource types for a faction registered later.
     */
    public static void initialize() {
        if (initialized) {
            ReignOfNether.LOGGER.warn("DefaultResourceRegistrar already initialized, skipping duplicate initialization");
            return;
        }
        ReignOfNether.LOGGER.info("Initializing default resource registrations...");
        // Runs before the faction methods and needs no faction lookup, so wood, food and ore are
        // registered even if every faction lookup below fails.
        registerUniversalResources();
        registerVillagerResources();
        registerMonsterResources();
        registerPiglinResources();
        
        initialized = true;
        ReignOfNether.LOGGER.info("Default resource registrations completed");
    }
    
    private static void registerUniversalResources() {
        // The null fourth argument takes the place where the faction-specific types pass their
        // FactionType, and all three types in this method use it.
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "wood"),
            "Wood",
            Items.OAK_LOG,
            null,
            ResourceCategory.BASIC,
            DynamicResourceProperties.builder()
                .baseValue(10)
                .tradeable(true)
                .renewable(true)
                .requiresWorkers(true)
                .visibleToEnemies(true)
                .stackSize(64)
                .build()
        ));
        
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "food"),
            "Food",
            Items.WHEAT,
            null,
            ResourceCategory.BASIC,
            DynamicResourceProperties.builder()
                .baseValue(5)
                .tradeable(true)
                .renewable(true)
                .requiresWorkers(true)
                .visibleToEnemies(true)
                .stackSize(64)
                .build()
        ));
        
        // Unlike wood and food, ore is ADVANCED and not renewable, with a base value of 20 against
        // their 10 and 5.
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "ore"),
            "Ore",
            Items.IRON_INGOT,
            null,
            ResourceCategory.ADVANCED,
            DynamicResourceProperties.builder()
                .baseValue(20)
                .tradeable(true)
                .renewable(false)
                .requiresWorkers(true)
                .visibleToEnemies(true)
                .stackSize(64)
                .build()
        ));
    }
    
    private static void registerVillagerResources() {
        // Without the villagers faction, emerald and knowledge are skipped, which in turn keeps
        // DefaultProductionRegistrar from registering its knowledge-priced research.
        FactionType villagers = FactionRegistry.getFaction(Identifier.fromNamespaceAndPath("reignofnether", "villagers"));
        if (villagers == null) return;
        
        // Villager-specific resources
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "emerald"),
            "Emerald",
            Items.EMERALD,
            villagers,
            ResourceCategory.ADVANCED,
            DynamicResourceProperties.builder()
                .baseValue(50)
                .tradeable(true)
                .renewable(false)
                .requiresWorkers(false)
                .visibleToEnemies(true)
                .stackSize(64)
                .build()
        ));
        
        // All three ENERGY types here (knowledge, darkness and soul energy) are not tradeable, are
        // hidden from enemies and have a stack size of 16 instead of 64.
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "knowledge"),
            "Knowledge",
            Items.BOOK,
            villagers,
            ResourceCategory.ENERGY,
            DynamicResourceProperties.builder()
                .baseValue(30)
                .tradeable(false)
                .renewable(true)
                .requiresWorkers(true)
                .visibleToEnemies(false)
                .stackSize(16)
                .build()
        ));
    }
    
    private static void registerMonsterResources() {
        // A missing monsters faction skips bone, darkness and slime, and with them all three
        // monster production items.
        FactionType monsters = FactionRegistry.getFaction(Identifier.fromNamespaceAndPath("reignofnether", "monsters"));
        if (monsters == null) return;
        
        // Monster-specific resources
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "bone"),
            "Bone",
            Items.BONE,
            monsters,
            ResourceCategory.BASIC,
            DynamicResourceProperties.builder()
                .baseValue(8)
                .tradeable(true)
                .renewable(true)
                .requiresWorkers(false)
                .visibleToEnemies(true)
                .stackSize(64)
                .build()
        ));
        
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "darkness"),
            "Darkness",
            Items.COAL,
            monsters,
            ResourceCategory.ENERGY,
            DynamicResourceProperties.builder()
                .baseValue(25)
                .tradeable(false)
                .renewable(true)
                .requiresWorkers(false)
                .visibleToEnemies(false)
                .stackSize(16)
                .build()
        ));
        
        // The only SPECIAL category type registered here; its base value of 15 sits between bone's
        // 8 and darkness's 25.
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "slime"),
            "Slime",
            Items.SLIME_BALL,
            monsters,
            ResourceCategory.SPECIAL,
            DynamicResourceProperties.builder()
                .baseValue(15)
                .tradeable(true)
                .renewable(true)
                .requiresWorkers(true)
                .visibleToEnemies(true)
                .stackSize(64)
                .build()
        ));
    }
    
    private static void registerPiglinResources() {
        // A missing piglins faction skips gold, nether wart and soul energy, so none of the piglin
        // production items can be priced.
        FactionType piglins = FactionRegistry.getFaction(Identifier.fromNamespaceAndPath("reignofnether", "piglins"));
        if (piglins == null) return;
        
        // Piglin-specific resources
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "gold"),
            "Gold",
            Items.GOLD_INGOT,
            piglins,
            ResourceCategory.ADVANCED,
            DynamicResourceProperties.builder()
                .baseValue(40)
                .tradeable(true)
                .renewable(false)
                .requiresWorkers(true)
                .visibleToEnemies(true)
                .stackSize(64)
                .build()
        ));
        
        // The only BASIC type among the piglin resources, with a base value of 12.
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "nether_wart"),
            "Nether Wart",
            Items.NETHER_WART,
            piglins,
            ResourceCategory.BASIC,
            DynamicResourceProperties.builder()
                .baseValue(12)
                .tradeable(true)
                .renewable(true)
                .requiresWorkers(true)
                .visibleToEnemies(true)
                .stackSize(64)
                .build()
        ));
        
        // Has the highest base value of the three ENERGY types at 35, above knowledge's 30 and
        // darkness's 25.
        DynamicResourceRegistry.register(new DynamicResourceType(
            Identifier.fromNamespaceAndPath("reignofnether", "soul_energy"),
            "Soul Energy",
            Items.SOUL_SAND,
            piglins,
            ResourceCategory.ENERGY,
            DynamicResourceProperties.builder()
                .baseValue(35)
                .tradeable(false)
                .renewable(true)
                .requiresWorkers(false)
                .visibleToEnemies(false)
                .stackSize(16)
                .build()
        ));
    }
    
    /**
     * True after one complete initialize pass, however many types were actually registered.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
