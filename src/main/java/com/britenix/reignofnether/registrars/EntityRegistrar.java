/*
 * Declares the mod's unit, ship, hero and projectile entity types through a deferred register, and
 * records each unit's attribute builder as it is declared. The unit helper registers a type
 * supplier and adds its attribute supplier to an insertion-ordered map. The entity helper
 * registers non-living types, which get no attributes. Static field order matters: the register
 * and the map must exist before the type fields that use them are initialized. register() first
 * registers every entry, then resolves each recorded type and gives it default attributes through
 * Fabric's attribute registry.
 */
package com.britenix.reignofnether.registrars;

import com.britenix.reignofnether.forge.registries.DeferredRegister;
import com.britenix.reignofnether.forge.registries.ForgeRegistries;
import com.britenix.reignofnether.forge.registries.RegistryObject;
import com.britenix.reignofnether.unit.units.heroes.HeroWitherSkull;
import com.britenix.reignofnether.unit.units.heroes.IronColossusUnit;
import com.britenix.reignofnether.unit.units.heroes.WarBoarUnit;
import com.britenix.reignofnether.unit.units.heroes.WitherHeroUnit;
import com.britenix.reignofnether.unit.units.monsters.WardenUnit;
import com.britenix.reignofnether.unit.units.monsters.ZombieUnit;
import com.britenix.reignofnether.unit.units.monsters.ZombieVillagerUnit;
import com.britenix.reignofnether.unit.units.nations.CannonUnit;
import com.britenix.reignofnether.unit.units.nations.CannonballEntity;
import com.britenix.reignofnether.unit.units.nations.FlagshipUnit;
import com.britenix.reignofnether.unit.units.nations.SpyUnit;
import com.britenix.reignofnether.unit.units.nations.TransportShipUnit;
import com.britenix.reignofnether.unit.units.nations.WarshipUnit;
import com.britenix.reignofnether.unit.units.piglins.BruteUnit;
import com.britenix.reignofnether.unit.units.piglins.GhastUnit;
import com.britenix.reignofnether.unit.units.piglins.GruntUnit;
import com.britenix.reignofnether.unit.units.piglins.HeadhunterUnit;
import com.britenix.reignofnether.unit.units.piglins.HoglinUnit;
import com.britenix.reignofnether.unit.units.piglins.ZombiePiglinUnit;
import com.britenix.reignofnether.unit.units.villagers.IronGolemUnit;
import com.britenix.reignofnether.unit.units.villagers.RavagerUnit;
import com.britenix.reignofnether.unit.units.villagers.SulfurCubeUnit;
import com.britenix.reignofnether.unit.units.villagers.VillagerUnit;
import com.britenix.reignofnether.unit.units.villagers.VindicatorUnit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

/**
 * Every entity type of the mod. The start calls {@link #register()} once: it puts the types in the
 * entity registry and gives each unit its default attributes (its class's createAttributes()).
 */
public final class EntityRegistrar {
    /**
     * Declared before every type field. Static initializers run top to bottom, and each
     * entity(...) and unit(...) call below registers into this register. Placed lower, it would
     * still be null during those calls.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "reignofnether");

    /** The attribute makers, by entity type entry, applied once the types exist. */
    private static final Map<RegistryObject<? extends EntityType<? extends LivingEntity>>, Supplier<AttributeSupplier.Builder>>
            ATTRIBUTES = new LinkedHashMap<>();

    /**
     * Only static members; no instances are made.
     */
    private EntityRegistrar() {}

    /**
     * Used only for the two projectile types; it adds nothing to ATTRIBUTES.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> entity(String name, EntityType.EntityFactory<T> factory,
                                                                             float width, float height) {
        // The builder runs inside the supplier, so the type is built only when the register
        // creates its entries. Width and height set the bounding box in blocks. The client
        // tracking range of 10 is counted in chunks, as in vanilla.
        return ENTITIES.register(name, () -> EntityType.Builder.of(factory, MobCategory.MISC)
                .sized(width, height).clientTrackingRange(10).build(ENTITIES.key(name)));
    }

    /**
     * Unlike entity, this puts the type in the CREATURE category and bounds T by LivingEntity, the
     * kind of entity that default attributes apply to.
     */
    private static <T extends LivingEntity> RegistryObject<EntityType<T>> unit(String name, EntityType.EntityFactory<T> factory,
                                                                                 float width, float height,
                                                                                 Supplier<AttributeSupplier.Builder> attributes) {
        RegistryObject<EntityType<T>> obj = ENTITIES.register(name, () -> EntityType.Builder.of(factory, MobCategory.CREATURE)
                .sized(width, height).clientTrackingRange(10).build(ENTITIES.key(name)));
        // Only the entry and the supplier are stored here. Both are resolved later, in register(),
        // once the type has been created.
        ATTRIBUTES.put(obj, attributes);
        // The returned entry is the same object used as the map key, so the public field and
        // ATTRIBUTES refer to one registration.
        return obj;
    }

    // villagers
    public static final RegistryObject<EntityType<VillagerUnit>> VILLAGER_UNIT =
            unit("villager_unit", VillagerUnit::new, 0.6f, 1.95f, VillagerUnit::createAttributes);
    /**
     * Each unit takes width, then height, in blocks. Many humanoid units share this 0.6 by 1.95
     * box.
     */
    public static final RegistryObject<EntityType<VindicatorUnit>> VINDICATOR_UNIT =
            unit("vindicator_unit", VindicatorUnit::new, 0.6f, 1.95f, VindicatorUnit::createAttributes);
    public static final RegistryObject<EntityType<IronGolemUnit>> IRON_GOLEM_UNIT =
            unit("iron_golem_unit", IronGolemUnit::new, 1.4f, 2.7f, IronGolemUnit::createAttributes);
    public static final RegistryObject<EntityType<RavagerUnit>> RAVAGER_UNIT =
            unit("ravager_unit", RavagerUnit::new, 1.95f, 2.2f, RavagerUnit::createAttributes);
    public static final RegistryObject<EntityType<SulfurCubeUnit>> SULFUR_CUBE_UNIT =
            unit("sulfur_cube_unit", SulfurCubeUnit::new, 1.0f, 1.0f, SulfurCubeUnit::createAttributes);
    // monsters
    public static final RegistryObject<EntityType<ZombieUnit>> ZOMBIE_UNIT =
            unit("zombie_unit", ZombieUnit::new, 0.6f, 1.95f, ZombieUnit::createAttributes);
    /**
     * PlayerServerEvents spawns this type as the MONSTERS faction's starting workers.
     */
    public static final RegistryObject<EntityType<ZombieVillagerUnit>> ZOMBIE_VILLAGER_UNIT =
            unit("zombie_villager_unit", ZombieVillagerUnit::new, 0.6f, 1.95f, ZombieVillagerUnit::createAttributes);
    public static final RegistryObject<EntityType<WardenUnit>> WARDEN_UNIT =
            unit("warden_unit", WardenUnit::new, 0.9f, 2.9f, WardenUnit::createAttributes);
    // piglins
    public static final RegistryObject<EntityType<GruntUnit>> GRUNT_UNIT =
            unit("grunt_unit", GruntUnit::new, 0.6f, 1.95f, GruntUnit::createAttributes);
    public static final RegistryObject<EntityType<BruteUnit>> BRUTE_UNIT =
            unit("brute_unit", BruteUnit::new, 0.6f, 1.95f, BruteUnit::createAttributes);
    public static final RegistryObject<EntityType<HeadhunterUnit>> HEADHUNTER_UNIT =
            unit("headhunter_unit", HeadhunterUnit::new, 0.6f, 1.95f, HeadhunterUnit::createAttributes);
    public static final RegistryObject<EntityType<ZombiePiglinUnit>> ZOMBIE_PIGLIN_UNIT =
            unit("zombie_piglin_unit", ZombiePiglinUnit::new, 0.6f, 1.95f, ZombiePiglinUnit::createAttributes);
    public static final RegistryObject<EntityType<HoglinUnit>> HOGLIN_UNIT =
            unit("hoglin_unit", HoglinUnit::new, 1.4f, 1.4f, HoglinUnit::createAttributes);
    public static final RegistryObject<EntityType<GhastUnit>> GHAST_UNIT =
            unit("ghast_unit", GhastUnit::new, 2.0f, 2.0f, GhastUnit::createAttributes);
    // nations
    public static final RegistryObject<EntityType<CannonUnit>> CANNON_UNIT =
            unit("cannon_unit", CannonUnit::new, 1.2f, 1.2f, CannonUnit::createAttributes);
    public static final RegistryObject<EntityType<SpyUnit>> SPY_UNIT =
            unit("spy_unit", SpyUnit::new, 0.6f, 1.95f, SpyUnit::createAttributes);
    public static final RegistryObject<EntityType<FlagshipUnit>> FLAGSHIP_UNIT =
            unit("flagship_unit", FlagshipUnit::new, 4.0f, 4.0f, FlagshipUnit::createAttributes);
    public static final RegistryObject<EntityType<WarshipUnit>> WARSHIP_UNIT =
            unit("warship_unit", WarshipUnit::new, 3.0f, 3.0f, WarshipUnit::createAttributes);
    public static final RegistryObject<EntityType<TransportShipUnit>> TRANSPORT_SHIP_UNIT =
            unit("transport_ship_unit", TransportShipUnit::new, 3.0f, 2.5f, TransportShipUnit::createAttributes);
    // heroes
    public static final RegistryObject<EntityType<IronColossusUnit>> IRON_COLOSSUS_UNIT =
            unit("iron_colossus_unit", IronColossusUnit::new, 1.9f, IronColossusUnit.HITBOX_HEIGHT, IronColossusUnit::createAttributes);
    /**
     * Width and height both scale a 1.4 base by WarBoarUnit.SCALE, so the box stays square. For
     * example, a SCALE of 1.5 gives 2.1 by 2.1.
     */
    public static final RegistryObject<EntityType<WarBoarUnit>> WAR_BOAR_UNIT =
            unit("war_boar_unit", WarBoarUnit::new, 1.4f * WarBoarUnit.SCALE, 1.4f * WarBoarUnit.SCALE, WarBoarUnit::createAttributes);
    public static final RegistryObject<EntityType<WitherHeroUnit>> WITHER_HERO_UNIT =
            unit("wither_hero_unit", WitherHeroUnit::new, 0.9f, 2.8f, WitherHeroUnit::createAttributes);
    // projectiles
    public static final RegistryObject<EntityType<CannonballEntity>> CANNONBALL =
            entity("cannonball", CannonballEntity::new, 0.4f, 0.4f);
    /**
     * A projectile like the cannonball, so it has no attribute entry. 0.3125 is 5/16 of a block on
     * each side.
     */
    public static final RegistryObject<EntityType<HeroWitherSkull>> HERO_WITHER_SKULL =
            entity("hero_wither_skull", HeroWitherSkull::new, 0.3125f, 0.3125f);

    /** Registers every type, then the units' default attributes. Call once, at start. */
    public static void register() {
        // Must run first: obj.get() on the next line resolves only after the entries are
        // registered.
        ENTITIES.register();
        // Walks the map in declaration order and calls each createAttributes() supplier here, once
        // per unit type, to build that type's default attribute set.
        ATTRIBUTES.forEach((obj, attributes) -> FabricDefaultAttributeRegistry.register(obj.get(), attributes.get()));
    }
}
