package com.britenix.reignofnether.unit.units.heroes;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.ProductionItem;
import com.britenix.reignofnether.nation.Nation;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared logic for hero units. Hero unit classes implement this interface, whilst the common logic is found here.
 */
public interface HeroUnit {

    float getRenderScale();
    String getHeroNameKey();

        // ---- limits & costs ----

    public static final ResourceCost COST = ResourceCost.Unit(600,400, 800, 90, 8);

    /**
     * A hero alive or already queued for this owner both count, which limits each owner to one
     * hero including ones in production. Owner names are compared exactly with equals.
     */
    static boolean hasHeroServer(String ownerName) {
        for (LivingEntity unit : UnitServerEvents.getAllUnits()) {
            if (unit instanceof HeroUnit && unit.isAlive() &&
                    ((Unit)unit).getOwnerName().equals(ownerName))
                return true;
        }
        // a hero queued in a production building also counts
        for (Building b : BuildingServerEvents.getBuildings()) {
            if (b instanceof ProductionBuilding pb && b.ownerName.equals(ownerName)) {
                for (ProductionItem item : pb.productionQueue) {
                    if (item instanceof HeroProd)
                        return true;
                }
            }
        }
        return false;
    }

    // client-side check for a hero owned by the local player
    static boolean hasHeroClient() {
        for (LivingEntity unit : UnitClientEvents.getAllUnits()) {
            if (unit instanceof HeroUnit && unit.isAlive() && UnitClientEvents.getPlayerToEntityRelationship(unit) == Relationship.OWNED)
                return true;
        }
        // a hero queued in a production building also counts
        for (Building b : BuildingClientEvents.getBuildings()) {
            if (b instanceof ProductionBuilding pb && BuildingClientEvents.getPlayerToBuildingRelationship(b) == Relationship.OWNED) {
                for (ProductionItem item : pb.productionQueue) {
                    if (item instanceof HeroProd) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

        // ---- hitpoint regeneration ----

    public static final int REGEN_DELAY_TICKS = 160;  // 8 seconds
    public static final float REGEN_PER_SECOND = 0.005F;  // 0.5% of max health

    /** Server-side: once a hero has been out of combat for {@link #REGEN_DELAY_TICKS}, regenerate slowly. */
    static void tickHero(Mob hero) {
        // The check runs once every 20 ticks, so REGEN_PER_SECOND is applied once per second.
        if (hero.level().isClientSide() || !hero.isAlive() || hero.tickCount % 20 != 0)
            return;
        // A hero counts as in combat while it has a target, or for 160 ticks after it was last
        // hurt by a mob.
        boolean inCombat = hero.getTarget() != null
                || hero.tickCount - hero.getLastHurtByMobTimestamp() < REGEN_DELAY_TICKS;
        if (!inCombat && hero.getHealth() < hero.getMaxHealth())
            hero.heal(hero.getMaxHealth() * REGEN_PER_SECOND);
    }

        // ---- shared ability targeting ----

    /** True if {@code other} is a valid target for a hero's ability: an enemy Unit, not an ally,
        not themself, and not a creative/spectator player. */
    static boolean isEnemy(LivingEntity hero, Entity other) {
        // Both entities must be Units because the hero's owner name is needed for canHarm.
        if (other == hero || !other.isAlive() || !(other instanceof Unit) || !(hero instanceof Unit))
            return false;
        if (other instanceof Player p && (p.isCreative() || p.isSpectator()))
            return false;
        return NationUtil.canHarm(hero.level(), ((Unit)hero).getOwnerName(), other);
    }

    /** Enemies within {@code radius} of the given point (flat horizontal distance, looser vertically). */
    static List<LivingEntity> enemiesAround(LivingEntity hero, Vec3 c, double radius) {
        // The search box is flattened vertically to radius*0.6+1, so radius 5 searches 4 blocks up
        // and down. The final range check ignores height and compares only horizontal distance.
        return hero.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(c, c).inflate(radius, radius * 0.6 + 1.0, radius),
                e -> isEnemy(hero, e)
                        && e.position().distanceToSqr(c.x, e.getY(), c.z) <= radius * radius);
    }

    /** The owner's and allied Units within {@code radius} of the hero. */
    static List<LivingEntity> alliesAround(LivingEntity hero, double radius) {
        // Allies use a fixed vertical reach of 4 blocks, and their distance check is full 3D,
        // unlike enemiesAround.
        return hero.level().getEntitiesOfClass(LivingEntity.class,
                hero.getBoundingBox().inflate(radius, 4.0, radius),
                e -> e.isAlive() && e instanceof Unit
                        && e.distanceToSqr(hero) <= radius * radius
                        && (UnitServerEvents.getUnitToEntityRelationship((Unit) hero, e) == Relationship.OWNED
                            || UnitServerEvents.getUnitToEntityRelationship((Unit) hero, e) == Relationship.FRIENDLY));
    }

        // ---- chat announcements (server-side, broadcast to everyone) ----

    private static Component nationName(String ownerName) {
        Nation nation = NationServerEvents.getNation(ownerName);
        // If a nation is missing, has no name or has an empty name, the owner's player name is
        // shown instead.
        String name = (nation == null || nation.name == null || nation.name.isEmpty()) ? ownerName : nation.name;
        return Component.literal(name).withStyle(ChatFormatting.WHITE);
    }

    private static void broadcast(LivingEntity hero, Component message) {
        MinecraftServer server = hero.level().getServer();
        // With no server, for example in a client-only context, the message is dropped without
        // error.
        if (server != null)
            server.getPlayerList().broadcastSystemMessage(message, false);
    }

    /** Server-side: announces that a hero has been summoned. */
    static void announceSummon(LivingEntity hero) {
        // This does nothing on the client and does nothing for non-hero entities. The owner name
        // is read through a Unit cast, so the hero must also implement Unit.
        if (hero.level().isClientSide() || !(hero instanceof HeroUnit h))
            return;
        broadcast(hero, Component.translatable("units.reignofnether.hero.summoned",
                nationName(((Unit)hero).getOwnerName()),
                Component.translatable(h.getHeroNameKey()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .withStyle(ChatFormatting.YELLOW));
    }

    /** Server-side: announces that a hero has fallen. */
    static void announceDeath(LivingEntity hero) {
        if (hero.level().isClientSide() || !(hero instanceof HeroUnit h))
            return;
        broadcast(hero, Component.translatable("units.reignofnether.hero.fallen",
                Component.translatable(h.getHeroNameKey()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                nationName(((Unit)hero).getOwnerName())).withStyle(ChatFormatting.GRAY));
    }
}
