/*
 * Defines the mod's RTS units as Minecraft entity types and pairs each with a UnitType that
 * carries its faction, resource cost and unit properties. initialize() sets up the default
 * factions, queues the built-in units through registerUnit, and then attaches the ENTITIES
 * DeferredRegister to the mod event bus. Each registerUnit call adds a lazy entity-type supplier
 * to ENTITIES and appends a UnitRegistration to a static pending list. completeRegistrations()
 * later passes every pending UnitType to UnitRegistry and empties that list. Entity sizes are
 * borrowed from a vanilla entity type chosen per unit class, and instances are built reflectively
 * through a (EntityType, Level) constructor.
 */
package com.britenix.reignofnether.registrars;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.unit.UnitProperties;
import com.britenix.reignofnether.unit.UnitRegistry;
import com.britenix.reignofnether.unit.UnitType;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.monsters.CreeperUnit;
import com.britenix.reignofnether.unit.units.monsters.DrownedUnit;
import com.britenix.reignofnether.unit.units.monsters.HuskUnit;
import com.britenix.reignofnether.unit.units.monsters.NecromancerUnit;
import com.britenix.reignofnether.unit.units.monsters.SilverfishUnit;
import com.britenix.reignofnether.unit.units.monsters.SkeletonUnit;
import com.britenix.reignofnether.unit.units.monsters.SlimeUnit;
import com.britenix.reignofnether.unit.units.monsters.SpiderUnit;
import com.britenix.reignofnether.unit.units.monsters.StrayUnit;
import com.britenix.reignofnether.unit.units.monsters.WardenUnit;
import com.britenix.reignofnether.unit.units.monsters.ZoglinUnit;
import com.britenix.reignofnether.unit.units.monsters.ZombiePiglinUnit;
import com.britenix.reignofnether.unit.units.monsters.ZombieUnit;
import com.britenix.reignofnether.unit.units.monsters.ZombieVillagerUnit;
import com.britenix.reignofnether.unit.units.neutral.EndermanUnit;
import com.britenix.reignofnether.unit.units.neutral.GrizzlyBearUnit;
import com.britenix.reignofnether.unit.units.neutral.KillerRabbitUnit;
import com.britenix.reignofnether.unit.units.neutral.LlamaUnit;
import com.britenix.reignofnether.unit.units.neutral.PandaUnit;
import com.britenix.reignofnether.unit.units.neutral.PolarBearUnit;
import com.britenix.reignofnether.unit.units.neutral.WolfUnit;
import com.britenix.reignofnether.unit.units.piglins.BlazeUnit;
import com.britenix.reignofnether.unit.units.piglins.BruteUnit;
import com.britenix.reignofnether.unit.units.piglins.GhastUnit;
import com.britenix.reignofnether.unit.units.piglins.GruntUnit;
import com.britenix.reignofnether.unit.units.piglins.HeadhunterUnit;
import com.britenix.reignofnether.unit.units.piglins.HoglinUnit;
import com.britenix.reignofnether.unit.units.piglins.MagmaCubeUnit;
import com.britenix.reignofnether.unit.units.piglins.PiglinMerchantUnit;
import com.britenix.reignofnether.unit.units.piglins.WitherSkeletonUnit;
import com.britenix.reignofnether.unit.units.villagers.EvokerUnit;
import com.britenix.reignofnether.unit.units.villagers.IronGolemUnit;
import com.britenix.reignofnether.unit.units.villagers.MilitiaUnit;
import com.britenix.reignofnether.unit.units.villagers.PillagerUnit;
import com.britenix.reignofnether.unit.units.villagers.RavagerUnit;
import com.britenix.reignofnether.unit.units.villagers.RoyalGuardUnit;
import com.britenix.reignofnether.unit.units.villagers.VillagerUnit;
import com.britenix.reignofnether.unit.units.villagers.VindicatorUnit;
import com.britenix.reignofnether.unit.units.villagers.WitchUnit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import com.britenix.reignofnether.forge.eventbus.api.Event;
import com.britenix.reignofnether.forge.fml.javafmlmod.FMLJavaModLoadingContext;
import com.britenix.reignofnether.forge.registries.DeferredRegister;
import com.britenix.reignofnether.forge.registries.ForgeRegistries;
import com.britenix.reignofnether.forge.registries.RegistryObject;

/**
 * Dynamic entity registrar that allows for flexible unit registration
 */
public class DynamicEntityRegistrar {
    
    /**
     * Entries added here reach the game's entity registry only after initialize() hands ENTITIES
     * to the mod event bus. Every registerUnit call must happen before the entity registry event
     * fires, because the DeferredRegister refuses new entries after that point. The namespace here
     * must match the one used for the Identifier in registerUnit, so that a UnitType's id
     * equals its entity's registry name.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = 
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "reignofnether");
    
    /**
     * Passed to clientTrackingRange on every unit entity type, so all units share one tracking
     * range however large or small they are.
     */
    private static final int UNIT_CLIENT_TRACKING_RANGE = 100;
    
    /**
     * Holds every unit queued since the last completeRegistrations call, in call order, which is
     * also the order UnitRegistry receives them. It is filled both by the built-in units and by
     * outside callers of registerUnit or DynamicUnitRegistrationEvent.
     */
    private static final List<UnitRegistration<?>> pendingRegistrations = new ArrayList<>();
    
    /**
     * Initialize the dynamic registration system
     */
    public static void initialize() {
        // The steps run in a fixed order: factions are created first because registerDefaultUnits
        // reads them through FactionRegistry's getters, and all default units are queued in
        // ENTITIES before the register is attached to the bus.
        ReignOfNether.LOGGER.info("Initializing dynamic entity registration system...");
        
        // Initialize default factions
        FactionRegistry.initializeDefaultFactions();
        
        // Register default units
        registerDefaultUnits();
        
        // Register the deferred register with the event bus
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
        
        ReignOfNether.LOGGER.info("Dynamic entity registration system initialized");
    }
    
    /**
     * Register all default units
     */
    private static void registerDefaultUnits() {
        ReignOfNether.LOGGER.info("Registering default units...");
        
        // The four FactionType values are read once here and shared by every registerUnit call
        // below. Neutral units use the none faction.
        FactionType villagers = FactionRegistry.getVillagers();
        FactionType monsters = FactionRegistry.getMonsters();
        FactionType piglins = FactionRegistry.getPiglins();
        FactionType none = FactionRegistry.getNone();
        
        // Villagers faction units
        registerUnit("villager_unit", "Villager", VillagerUnit.class, villagers, 
            ResourceCosts.VILLAGER, 
            UnitProperties.builder().worker(true).populationProvided(1).build());
        
        // Property sets differ only in the builder flags given. Any flag that is not set keeps
        // whatever default UnitProperties' builder supplies.
        registerUnit("militia_unit", "Militia", MilitiaUnit.class, villagers,
            ResourceCosts.MILITIA,
            UnitProperties.builder().attacker(true).build());
            
        registerUnit("vindicator_unit", "Vindicator", VindicatorUnit.class, villagers,
            ResourceCosts.VINDICATOR,
            UnitProperties.builder().attacker(true).build());
            
        // Explicit attack ranges appear only on a few ranged units: 8 here, 15 for skeletons and
        // strays, and 10 for headhunters.
        registerUnit("pillager_unit", "Pillager", PillagerUnit.class, villagers,
            ResourceCosts.PILLAGER,
            UnitProperties.builder().attacker(true).ranged(true).attackRange(8).build());
            
        registerUnit("iron_golem_unit", "Iron Golem", IronGolemUnit.class, villagers,
            ResourceCosts.IRON_GOLEM,
            UnitProperties.builder().attacker(true).populationCost(2).canClimbLadders(false).build());
            
        // Witch, Evoker, Drowned, Blaze, Ghast, Llama and Necromancer are marked ranged without an
        // attackRange call, so their range is the builder's default.
        registerUnit("witch_unit", "Witch", WitchUnit.class, villagers,
            ResourceCosts.WITCH,
            UnitProperties.builder().attacker(true).ranged(true).hasSpecialAbilities(true).build());
            
        registerUnit("evoker_unit", "Evoker", EvokerUnit.class, villagers,
            ResourceCosts.EVOKER,
            UnitProperties.builder().attacker(true).ranged(true).hasSpecialAbilities(true).build());
            
        registerUnit("ravager_unit", "Ravager", RavagerUnit.class, villagers,
            ResourceCosts.RAVAGER,
            UnitProperties.builder().attacker(true).populationCost(3).canClimbLadders(false).canDestroyTerrain(true).build());
            
        // Royal Guard, Necromancer and Piglin Merchant are the three units flagged both hero and
        // canBeRevived, one for each playable faction.
        registerUnit("royal_guard_unit", "Royal Guard", RoyalGuardUnit.class, villagers,
            ResourceCosts.ROYAL_GUARD,
            UnitProperties.builder().hero(true).attacker(true).canBeRevived(true).hasSpecialAbilities(true).build());
        
        // Monsters faction units
        registerUnit("zombie_unit", "Zombie", ZombieUnit.class, monsters,
            ResourceCosts.ZOMBIE,
            UnitProperties.builder().attacker(true).build());
            
        registerUnit("zombie_villager_unit", "Zombie Villager", ZombieVillagerUnit.class, monsters,
            ResourceCosts.ZOMBIE_VILLAGER,
            UnitProperties.builder().attacker(true).build());
            
        registerUnit("husk_unit", "Husk", HuskUnit.class, monsters,
            ResourceCosts.HUSK,
            UnitProperties.builder().attacker(true).build());
            
        registerUnit("drowned_unit", "Drowned", DrownedUnit.class, monsters,
            ResourceCosts.DROWNED,
            UnitProperties.builder().attacker(true).ranged(true).canSwim(true).build());
            
        registerUnit("skeleton_unit", "Skeleton", SkeletonUnit.class, monsters,
            ResourceCosts.SKELETON,
            UnitProperties.builder().attacker(true).ranged(true).attackRange(15).build());
            
        registerUnit("stray_unit", "Stray", StrayUnit.class, monsters,
            ResourceCosts.STRAY,
            UnitProperties.builder().attacker(true).ranged(true).attackRange(15).build());
            
        registerUnit("spider_unit", "Spider", SpiderUnit.class, monsters,
            ResourceCosts.SPIDER,
            UnitProperties.builder().attacker(true).canClimbLadders(false).build());
            
        registerUnit("creeper_unit", "Creeper", CreeperUnit.class, monsters,
            ResourceCosts.CREEPER,
            UnitProperties.builder().attacker(true).hasSpecialAbilities(true).build());
            
        registerUnit("slime_unit", "Slime", SlimeUnit.class, monsters,
            ResourceCosts.SLIME,
            UnitProperties.builder().attacker(true).canClimbLadders(false).build());
            
        // Silverfish and Killer Rabbit both reuse the zombie cost and differ through a speed
        // multiplier: 1.3 here and 1.5 for the rabbit.
        registerUnit("silverfish_unit", "Silverfish", SilverfishUnit.class, monsters,
            ResourceCosts.ZOMBIE, // Uses zombie cost
            UnitProperties.builder().attacker(true).moveSpeedMultiplier(1.3f).build());
            
        // Population costs above the default rise to 4 for the Warden, 3 for the Ravager and
        // Ghast, and 2 for the Iron Golem, Brute, Hoglin and Zoglin.
        registerUnit("warden_unit", "Warden", WardenUnit.class, monsters,
            ResourceCosts.WARDEN,
            UnitProperties.builder().attacker(true).populationCost(4).hasSpecialAbilities(true).canClimbLadders(false).build());
            
        registerUnit("necromancer_unit", "Necromancer", NecromancerUnit.class, monsters,
            ResourceCosts.NECROMANCER,
            UnitProperties.builder().hero(true).attacker(true).ranged(true).canBeRevived(true).hasSpecialAbilities(true).build());
        
        // Piglins faction units
        registerUnit("grunt_unit", "Grunt", GruntUnit.class, piglins,
            ResourceCosts.GRUNT,
            UnitProperties.builder().worker(true).attacker(true).build());
            
        registerUnit("brute_unit", "Brute", BruteUnit.class, piglins,
            ResourceCosts.BRUTE,
            UnitProperties.builder().attacker(true).populationCost(2).hasSpecialAbilities(true).build());
            
        registerUnit("headhunter_unit", "Headhunter", HeadhunterUnit.class, piglins,
            ResourceCosts.HEADHUNTER,
            UnitProperties.builder().attacker(true).ranged(true).attackRange(10).build());
            
        registerUnit("hoglin_unit", "Hoglin", HoglinUnit.class, piglins,
            ResourceCosts.HOGLIN,
            UnitProperties.builder().attacker(true).populationCost(2).canMount(true).build());
            
        registerUnit("blaze_unit", "Blaze", BlazeUnit.class, piglins,
            ResourceCosts.BLAZE,
            UnitProperties.builder().attacker(true).ranged(true).flying(true).hasSpecialAbilities(true).build());
            
        registerUnit("wither_skeleton_unit", "Wither Skeleton", WitherSkeletonUnit.class, piglins,
            ResourceCosts.WITHER_SKELETON,
            UnitProperties.builder().attacker(true).build());
            
        registerUnit("magma_cube_unit", "Magma Cube", MagmaCubeUnit.class, piglins,
            ResourceCosts.MAGMA_CUBE,
            UnitProperties.builder().attacker(true).canClimbLadders(false).build());
            
        registerUnit("ghast_unit", "Ghast", GhastUnit.class, piglins,
            ResourceCosts.GHAST,
            UnitProperties.builder().attacker(true).ranged(true).flying(true).populationCost(3).canClimbLadders(false).build());
            
        registerUnit("zombie_piglin_unit", "Zombie Piglin", ZombiePiglinUnit.class, piglins,
            ResourceCosts.ZOMBIE_PIGLIN,
            UnitProperties.builder().attacker(true).build());
            
        registerUnit("zoglin_unit", "Zoglin", ZoglinUnit.class, piglins,
            ResourceCosts.ZOGLIN,
            UnitProperties.builder().attacker(true).populationCost(2).build());
            
        // This is the only unit flagged hero and worker but not attacker. Grunt is the other
        // piglin worker, and it is also an attacker.
        registerUnit("piglin_merchant_unit", "Piglin Merchant", PiglinMerchantUnit.class, piglins,
            ResourceCosts.PIGLIN_MERCHANT,
            UnitProperties.builder().hero(true).worker(true).canBeRevived(true).hasSpecialAbilities(true).build());
        
        // Neutral units
        registerUnit("enderman_unit", "Enderman", EndermanUnit.class, none,
            ResourceCosts.ENDERMAN,
            UnitProperties.builder().attacker(true).hasSpecialAbilities(true).build());
            
        registerUnit("polar_bear_unit", "Polar Bear", PolarBearUnit.class, none,
            ResourceCosts.POLAR_BEAR,
            UnitProperties.builder().attacker(true).build());
            
        registerUnit("grizzly_bear_unit", "Grizzly Bear", GrizzlyBearUnit.class, none,
            ResourceCosts.GRIZZLY_BEAR,
            UnitProperties.builder().attacker(true).build());
            
        registerUnit("panda_unit", "Panda", PandaUnit.class, none,
            ResourceCosts.PANDA,
            UnitProperties.builder().attacker(true).build());
            
        registerUnit("wolf_unit", "Wolf", WolfUnit.class, none,
            ResourceCosts.WOLF,
            UnitProperties.builder().attacker(true).build());
            
        registerUnit("killer_rabbit_unit", "Killer Rabbit", KillerRabbitUnit.class, none,
            ResourceCosts.ZOMBIE, // Uses zombie cost
            UnitProperties.builder().attacker(true).moveSpeedMultiplier(1.5f).build());
            
        registerUnit("llama_unit", "Llama", LlamaUnit.class, none,
            ResourceCosts.LLAMA,
            UnitProperties.builder().attacker(true).ranged(true).build());
        
        // The logged count is the size of the whole pending list. On a fresh list it is 39 (9
        // villager, 12 monster, 11 piglin and 7 neutral units), but it also includes any units
        // queued before initialize ran.
        ReignOfNether.LOGGER.info("Registered {} default units", pendingRegistrations.size());
    }
    
    /**
     * Register a new unit with the dynamic system
     */
    public static <T extends LivingEntity & Unit> void registerUnit(
            String name, 
            String displayName, 
            Class<T> unitClass, 
            FactionType faction,
            Object cost,
            UnitProperties properties) {
        
        // The id has the form "reignofnether:" plus name, for example
        // "reignofnether:villager_unit". The same string becomes the entity type's build id. The
        // cost parameter is an Object: only a ResourceCost instance is kept on the UnitType, and
        // any other value, including null, gives a null cost. The UnitType gets
        // entityTypeRegistry::get rather than the entity type itself, so the lookup waits until
        // that supplier is called.
        Identifier id = Identifier.fromNamespaceAndPath("reignofnether", name);
        
        // Register the entity type
        RegistryObject<EntityType<T>> entityTypeRegistry = ENTITIES.register(name, () -> {
            // This runs inside the supplier, so the base type and the whole builder are evaluated
            // only when the registry event asks ENTITIES for this entry, not when registerUnit is
            // called.
            EntityType<?> baseType = getBaseEntityType(unitClass);
            // The factory lambda runs each time the game creates one of these entities. Every unit
            // uses MobCategory.CREATURE regardless of faction.
            return EntityType.Builder.<T>of((entityType, level) -> {
                try {
                    // getConstructor finds only a public constructor whose parameters are exactly
                    // (EntityType, Level). A unit class without one fails here each time an entity
                    // is created.
                    return unitClass.getConstructor(EntityType.class, Level.class)
                        .newInstance(entityType, level);
                } catch (Exception e) {
                    // Any exception, whether a missing constructor or one thrown by the
                    // constructor, is logged with the unit name and message, and the factory
                    // returns null instead of an entity.
                    ReignOfNether.LOGGER.error("Failed to create unit instance for {}: {}", name, e.getMessage());
                    return null;
                }
            }, MobCategory.CREATURE)
            .sized(baseType.getWidth(), baseType.getHeight())
            .clientTrackingRange(UNIT_CLIENT_TRACKING_RANGE)
            .build(id.toString());
        });
        
        // Create the unit type
        UnitType<T> unitType = new UnitType<>(
            id,
            displayName,
            entityTypeRegistry::get,
            faction,
            cost instanceof ResourceCost ? (ResourceCost) cost : null,
            properties,
            unitClass
        );
        
        // Store for later registration
        pendingRegistrations.add(new UnitRegistration<>(unitType, entityTypeRegistry));
    }
    
    /**
     * Complete the registration process after all units are defined
     */
    public static void completeRegistrations() {
        ReignOfNether.LOGGER.info("Completing unit registrations...");
        
        // Only the UnitType is handed to UnitRegistry. Its entity-type supplier resolves through
        // the RegistryObject when called, so the entity type itself is not touched here.
        for (UnitRegistration<?> registration : pendingRegistrations) {
            UnitRegistry.register(registration.unitType);
        }
        
        // Clearing the list means a second call registers nothing new unless more units were
        // queued in between. Without the clear, the same UnitTypes would be passed to UnitRegistry
        // again.
        pendingRegistrations.clear();
        ReignOfNether.LOGGER.info("Unit registrations completed");
    }
    
    /**
     * Get the base entity type for a unit class
     */
    private static EntityType<?> getBaseEntityType(Class<?> unitClass) {
        // Map unit classes to their base Minecraft entity types
        if (ZombieUnit.class.isAssignableFrom(unitClass)) return EntityType.ZOMBIE;
        // Checks run top to bottom, and the first class that unitClass equals or extends wins
        // (isAssignableFrom). A subclass of ZombieUnit therefore takes zombie dimensions before
        // any later check is reached, so changing the order can change the sizes.
        if (SkeletonUnit.class.isAssignableFrom(unitClass)) return EntityType.SKELETON;
        if (SpiderUnit.class.isAssignableFrom(unitClass)) return EntityType.SPIDER;
        if (CreeperUnit.class.isAssignableFrom(unitClass)) return EntityType.CREEPER;
        if (SlimeUnit.class.isAssignableFrom(unitClass)) return EntityType.SLIME;
        if (VillagerUnit.class.isAssignableFrom(unitClass)) return EntityType.VILLAGER;
        if (VindicatorUnit.class.isAssignableFrom(unitClass)) return EntityType.VINDICATOR;
        if (PillagerUnit.class.isAssignableFrom(unitClass)) return EntityType.PILLAGER;
        if (IronGolemUnit.class.isAssignableFrom(unitClass)) return EntityType.IRON_GOLEM;
        if (WitchUnit.class.isAssignableFrom(unitClass)) return EntityType.WITCH;
        if (EvokerUnit.class.isAssignableFrom(unitClass)) return EntityType.EVOKER;
        if (RavagerUnit.class.isAssignableFrom(unitClass)) return EntityType.RAVAGER;
        // Piglin-faction units borrow sizes from nether mobs, for example Grunt uses PIGLIN and
        // Brute uses PIGLIN_BRUTE. The width and height of the returned type feed straight into
        // sized() in registerUnit.
        if (GruntUnit.class.isAssignableFrom(unitClass)) return EntityType.PIGLIN;
        if (BruteUnit.class.isAssignableFrom(unitClass)) return EntityType.PIGLIN_BRUTE;
        if (HoglinUnit.class.isAssignableFrom(unitClass)) return EntityType.HOGLIN;
        if (BlazeUnit.class.isAssignableFrom(unitClass)) return EntityType.BLAZE;
        if (WitherSkeletonUnit.class.isAssignableFrom(unitClass)) return EntityType.WITHER_SKELETON;
        if (MagmaCubeUnit.class.isAssignableFrom(unitClass)) return EntityType.MAGMA_CUBE;
        if (GhastUnit.class.isAssignableFrom(unitClass)) return EntityType.GHAST;
        // GrizzlyBearUnit, HuskUnit, StrayUnit and several other default units have no check of
        // their own. Their size comes from whichever listed class they extend, or from the zombie
        // fallback.
        if (EndermanUnit.class.isAssignableFrom(unitClass)) return EntityType.ENDERMAN;
        if (PolarBearUnit.class.isAssignableFrom(unitClass)) return EntityType.POLAR_BEAR;
        if (PandaUnit.class.isAssignableFrom(unitClass)) return EntityType.PANDA;
        if (WolfUnit.class.isAssignableFrom(unitClass)) return EntityType.WOLF;
        if (LlamaUnit.class.isAssignableFrom(unitClass)) return EntityType.LLAMA;
        if (WardenUnit.class.isAssignableFrom(unitClass)) return EntityType.WARDEN;
        if (SilverfishUnit.class.isAssignableFrom(unitClass)) return EntityType.SILVERFISH;
        // The rabbit mapping gives the Killer Rabbit the small vanilla rabbit hitbox even though
        // it is registered as an attacker.
        if (KillerRabbitUnit.class.isAssignableFrom(unitClass)) return EntityType.RABBIT;
        if (ZoglinUnit.class.isAssignableFrom(unitClass)) return EntityType.ZOGLIN;
        
        // Default to zombie for unmapped units
        return EntityType.ZOMBIE;
    }
    
    /**
     * Registration holder class
     */
    private static class UnitRegistration<T extends LivingEntity & Unit> {
        /**
         * Pairs a queued UnitType with the RegistryObject for its entity type.
         * completeRegistrations reads only the unitType field.
         */
        final UnitType<T> unitType;
        /**
         * The same RegistryObject the UnitType's supplier reads through.
         */
        final RegistryObject<EntityType<T>> entityTypeRegistry;
        
        UnitRegistration(UnitType<T> unitType, RegistryObject<EntityType<T>> entityTypeRegistry) {
            this.unitType = unitType;
            this.entityTypeRegistry = entityTypeRegistry;
        }
    }
    
    /**
     * Event for dynamic unit registration
     */
    public static class DynamicUnitRegistrationEvent extends Event {
        
        /**
         * Forwards to the static registerUnit, so units added through this event go into the same
         * ENTITIES register and pending list as the defaults. To take effect they must be added
         * before the entity registry event fires and before completeRegistrations runs.
         */
        public <T extends LivingEntity & Unit> void registerUnit(
                String name, 
                String displayName, 
                Class<T> unitClass, 
                FactionType faction,
                Object cost,
                UnitProperties properties) {
            
            // Every argument is passed through unchanged, including the Object cost, which is
            // dropped unless it is a ResourceCost.
            DynamicEntityRegistrar.registerUnit(name, displayName, unitClass, faction, cost, properties);
        }
    }
}
