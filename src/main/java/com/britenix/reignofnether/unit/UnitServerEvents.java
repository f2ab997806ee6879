/*
 * Keeps the server's list of living units and turns orders into unit behaviour. Entity join, leave
 * and death events maintain allUnits. Each server tick prunes removed entities from that list and
 * then drains actionQueue, so an order queued through addActionItem is applied on a later tick, in
 * arrival order. apply narrows the listed ids to live units of the ordering owner. applyToUnit
 * then resets their behaviours and sets the goal that matches the action, falling back to an
 * ability with that action. getRelationship decides whether retaliation, MOVE and ATTACK treat
 * another entity as an enemy.
 */
package com.britenix.reignofnether.unit;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.EntityJoinLevelEvent;
import com.britenix.reignofnether.forge.event.entity.EntityLeaveLevelEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingDeathEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingHurtEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppedEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.ResourceSource;
import com.britenix.reignofnether.resources.ResourceSources;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Server side of units: the list of every unit, orders queued from clients and bots, relationships. */
public class UnitServerEvents {

    /**
     * Holds only entities that are both Unit and LivingEntity (see onEntityJoin), which is why
     * apply can cast its entries to Unit.
     */
    private static final List<LivingEntity> allUnits = new ArrayList<>();
    /**
     * Guarded by synchronizing on the list itself; filled by addActionItem and emptied once per
     * tick by onServerTick.
     */
    private static final List<ActionItem> actionQueue = new ArrayList<>();
    /**
     * A buildingPos equal to the origin counts as unset; the action packet stores this value when
     * no building was given.
     */
    private static final BlockPos NO_POS = new BlockPos(0, 0, 0);

    /** Food credited to a worker's owner per point of max health of an animal it kills. */
    private static final int FOOD_PER_PREY_HEALTH = 10;

    private record ActionItem(String ownerName, UnitAction action, int targetId, int[] unitIds,
                              @Nullable BlockPos targetPos, @Nullable BlockPos buildingPos, boolean shiftQueue) {}

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    public static List<LivingEntity> getAllUnits() {
        return allUnits;
    }

    /** Queues an order for the listed units, applied on the next server tick. targetId is the entity ordered at (-1 for none). */
    public static void addActionItem(String ownerName, UnitAction action, int targetId, int[] unitIds,
                                     @Nullable BlockPos targetPos, @Nullable BlockPos buildingPos, boolean shiftQueue) {
        synchronized (actionQueue) {
            actionQueue.add(new ActionItem(ownerName, action, targetId, unitIds, targetPos, buildingPos, shiftQueue));
        }
    }

    public static void addActionItem(String ownerName, UnitAction action, int targetId, int[] unitIds,
                                     @Nullable BlockPos targetPos, @Nullable BlockPos buildingPos) {
        addActionItem(ownerName, action, targetId, unitIds, targetPos, buildingPos, false);
    }

    // ===== relationships =====

    public static String getOwnerOf(Entity entity) {
        // A unit with a null owner is treated as unowned, the same as one with "".
        if (entity instanceof Unit unit)
            return unit.getOwnerName() == null ? "" : unit.getOwnerName();
        if (entity instanceof Player player)
            return player.getName().getString();
        return "";
    }

    /** OWNED for the same owner, FRIENDLY for allies and nations at peace, HOSTILE for enemies and monsters, else NEUTRAL. */
    public static Relationship getUnitToEntityRelationship(Unit unit, Entity entity) {
        return getRelationship(((Entity) unit).level(), unit.getOwnerName(), entity);
    }

    static Relationship getRelationship(Level level, String owner, Entity entity) {
        // The order of checks matters. An unowned entity is judged before the owner is, so a
        // monster is HOSTILE even to an unowned unit, and an unowned non-monster is NEUTRAL.
        // Example: owner "A" against a unit of "A" gives OWNED; against a unit of "B" that is
        // neither friendly nor harmable, it gives NEUTRAL.
        String other = getOwnerOf(entity);
        if (other.isEmpty())
            return entity instanceof Enemy ? Relationship.HOSTILE : Relationship.NEUTRAL;
        if (owner == null || owner.isEmpty())
            return Relationship.NEUTRAL;
        if (owner.equals(other))
            return Relationship.OWNED;
        if (NationUtil.isFriendlyOrPeaceful(level, owner, other))
            return Relationship.FRIENDLY;
        if (!NationUtil.canHarm(level, owner, entity))
            return Relationship.NEUTRAL;
        return Relationship.HOSTILE;
    }

    public static int getCurrentPopulation(ServerLevel level, String ownerName) {
        int pop = 0;
        // Dead entities still in the list are skipped; a unit with no cost counts as 1 population.
        for (LivingEntity entity : allUnits)
            if (entity instanceof Unit unit && entity.isAlive() && ownerName.equals(unit.getOwnerName()))
                pop += unit.getCost() == null ? 1 : unit.getCost().population;
        return pop;
    }

    /** Spawns a unit of the type at a block, owned by ownerName. */
    public static @Nullable Mob spawnMob(EntityType<? extends Mob> type, ServerLevel level, BlockPos pos, String ownerName) {
        // Returns null when the type cannot create an entity.
        Mob mob = type.create(level, EntitySpawnReason.TRIGGERED);
        if (mob == null)
            return null;
        // Centred on the block in x and z, with its feet at the block's bottom, facing yaw 0 and
        // pitch 0.
        mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        // The owner is set before addFreshEntity, so it is already in place when the entity joins
        // the level and onEntityJoin runs.
        if (mob instanceof Unit unit)
            unit.setOwnerName(ownerName);
        level.addFreshEntity(mob);
        // Equipment and upgrades are set up only after the unit is in the level.
        if (mob instanceof Unit unit)
            unit.setupEquipmentAndUpgradesServer();
        return mob;
    }

    // ===== events =====

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent evt) {
        // The contains check stops an entity that joins again from being listed twice.
        if (!evt.getLevel().isClientSide() && evt.getEntity() instanceof Unit
                && evt.getEntity() instanceof LivingEntity entity && !allUnits.contains(entity))
            allUnits.add(entity);
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent evt) {
        // Removes any living entity; one that was never listed leaves the list unchanged.
        if (!evt.getLevel().isClientSide() && evt.getEntity() instanceof LivingEntity entity)
            allUnits.remove(entity);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent evt) {
        LivingEntity victim = evt.getEntity();
        if (victim.level().isClientSide())
            return;
        // Runs for every hurt entity on the server, whether or not it retaliates.
        UnitAid.onUnitHurt(victim, evt.getSource());
        // retaliate against an attacker that is not a friend
        if (victim instanceof AttackerUnit au && victim instanceof Unit unit && au.getWillRetaliate()
                && evt.getSource().getEntity() instanceof LivingEntity attacker && attacker != victim
                && UnitStance.get(victim) != UnitStance.HOLD_FIRE && !AttackerUnit.isAttackingBuilding(au)
                && unit.getTargetGoal() != null && unit.getTargetGoal().getTarget() == null
                && (unit.getMoveGoal() == null || unit.getMoveGoal().getMoveTarget() == null)) {
            // Only an idle unit strikes back: it has no attack target and no move target, is not
            // holding fire and is not attacking a building. OWNED and FRIENDLY attackers are
            // ignored.
            Relationship rs = getUnitToEntityRelationship(unit, attacker);
            if (rs == Relationship.HOSTILE || rs == Relationship.NEUTRAL)
                au.setUnitAttackTarget(attacker);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent evt) {
        LivingEntity victim = evt.getEntity();
        if (victim.level().isClientSide())
            return;
        // Removal happens at death, without waiting for the leave event or the tick prune.
        allUnits.remove(victim);
        // a worker that hunted an animal down brings its owner food
        if (evt.getSource().getEntity() instanceof WorkerUnit && evt.getSource().getEntity() instanceof Unit hunter
                && !(victim instanceof Unit) && ResourceSources.isHuntableAnimal(victim)) {
            // Example: an animal with max health 10.0 gives 10 × 10 = 100 food to the hunter's
            // owner; the cast drops any fraction.
            int food = (int) (victim.getMaxHealth() * FOOD_PER_PREY_HEALTH);
            ResourcesServerEvents.addSubtractResources(new Resources(hunter.getOwnerName(), food, 0, 0));
        }
    }

    // a stopped server's units are gone: a server started next in the same process begins without them
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent evt) {
        allUnits.clear();
        synchronized (actionQueue) {
            actionQueue.clear();
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        // Runs once per tick, in the END phase only.
        if (evt.phase != TickEvent.Phase.END)
            return;
        // Catches entities that are already removed from the world but still listed.
        allUnits.removeIf(e -> e.isRemoved());
        List<ActionItem> items;
        synchronized (actionQueue) {
            // The queue is copied and cleared inside the lock and applied outside it. An order
            // added while the items are being applied therefore waits for the next tick rather
            // than changing the list being iterated.
            items = new ArrayList<>(actionQueue);
            actionQueue.clear();
        }
        for (ActionItem item : items)
            apply(item);
    }

    // ===== orders =====

    private static @Nullable LivingEntity findUnit(int id) {
        // A linear scan of allUnits, so the id of an entity that is not a unit is never found.
        for (LivingEntity e : allUnits)
            if (e.getId() == id)
                return e;
        return null;
    }

    private static void apply(ActionItem item) {
        List<LivingEntity> units = new ArrayList<>();
        for (int id : item.unitIds()) {
            LivingEntity e = findUnit(id);
            // only the owner (or the server, with no name) orders a unit
            if (e != null && e.isAlive() && (item.ownerName() == null || item.ownerName().isEmpty()
                    || item.ownerName().equals(((Unit) e).getOwnerName())))
                units.add(e);
        }
        // Every listed unit is taken to share the first unit's level. When no unit passes the
        // filter, there is no level and the target stays null.
        Level level = units.isEmpty() ? null : units.get(0).level();
        // A negative targetId, such as -1, means there is no target entity.
        Entity target = level != null && item.targetId() >= 0 ? level.getEntity(item.targetId()) : null;

        switch (item.action()) {
            // Stance orders apply to the whole filtered list and never reach applyToUnit.
            case STANCE_AGGRESSIVE -> units.forEach(e -> UnitStance.set(e, UnitStance.AGGRESSIVE));
            case STANCE_DEFENSIVE -> units.forEach(e -> UnitStance.set(e, UnitStance.DEFENSIVE));
            case STANCE_HOLD_FIRE -> units.forEach(e -> {
                UnitStance.set(e, UnitStance.HOLD_FIRE);
                // Only an attack target that was not forced is cleared; one set by an explicit
                // order through attack survives HOLD_FIRE.
                if (e instanceof AttackerUnit au && ((Unit) e).getTargetGoal() != null && !((Unit) e).getTargetGoal().forced)
                    au.setUnitAttackTarget(null);
            });
            default -> {
                for (LivingEntity e : units)
                    applyToUnit(item, (Unit) e, e, target);
            }
        }
    }

    private static void applyToUnit(ActionItem item, Unit unit, LivingEntity entity, @Nullable Entity target) {
        Level level = entity.level();
        BlockPos pos = item.targetPos();
        // Every order is reported to UnitStuckHandler for mobs, including one that is later
        // ignored.
        if (entity instanceof Mob mob)
            UnitStuckHandler.onOrder(mob);

        switch (item.action()) {
            case STOP -> Unit.fullResetBehaviours(unit);
            case HOLD -> {
                Unit.fullResetBehaviours(unit);
                unit.setHoldPosition(true);
            }
            case MOVE -> {
                Unit.fullResetBehaviours(unit);
                // MOVE onto another living entity attacks it only when it is HOSTILE and the unit
                // can attack; otherwise the unit follows it. With neither an entity nor a
                // position, the reset alone leaves the unit stopped.
                if (target instanceof LivingEntity le && le != entity) {
                    Relationship rs = getUnitToEntityRelationship(unit, le);
                    if ((rs == Relationship.HOSTILE) && unit instanceof AttackerUnit au)
                        attack(unit, au, le);
                    else
                        unit.setFollowTarget(le);
                } else if (pos != null) {
                    moveTo(unit, entity, pos);
                }
            }
            case ATTACK_MOVE -> {
                Unit.fullResetBehaviours(unit);
                if (pos != null) {
                    // Attackers get both a move target and an attack-move target; other units
                    // simply move.
                    unit.setMoveTarget(pos);
                    if (unit instanceof AttackerUnit au)
                        au.setAttackMoveTarget(pos);
                }
            }
            case ATTACK -> {
                // Behaviours are reset only once the target proves valid, so an ATTACK on an owned
                // or friendly unit, or on the unit itself, leaves its current orders untouched.
                // Unlike MOVE, a NEUTRAL target is attacked.
                if (target instanceof LivingEntity le && le != entity && unit instanceof AttackerUnit au) {
                    Relationship rs = getUnitToEntityRelationship(unit, le);
                    if (rs != Relationship.OWNED && rs != Relationship.FRIENDLY) {
                        Unit.fullResetBehaviours(unit);
                        attack(unit, au, le);
                    }
                }
            }
            case ATTACK_BUILDING -> {
                // A set buildingPos wins over targetPos; when buildingPos is the origin, targetPos
                // is used.
                BlockPos bp = isSet(item.buildingPos()) ? item.buildingPos() : pos;
                if (bp != null && unit instanceof AttackerUnit au && au.canAttackBuildings()) {
                    Unit.fullResetBehaviours(unit);
                    au.setAttackBuildingTarget(bp);
                }
            }
            case FOLLOW -> {
                if (target instanceof LivingEntity le && le != entity) {
                    Unit.fullResetBehaviours(unit);
                    unit.setFollowTarget(le);
                }
            }
            case GARRISON -> {
                BlockPos bp = isSet(item.buildingPos()) ? item.buildingPos() : pos;
                // A unit that cannot garrison or has no garrison goal ignores the order and is not
                // reset.
                if (bp != null && unit.canGarrison() && unit.getGarrisonGoal() != null) {
                    Unit.fullResetBehaviours(unit);
                    unit.getGarrisonGoal().setBuildingTarget(bp);
                }
            }
            case BUILD_REPAIR -> {
                BlockPos bp = isSet(item.buildingPos()) ? item.buildingPos() : pos;
                // false is the value a server level's isClientSide returns, which is what
                // useBuildingAbility passes in this position.
                Building building = bp == null ? null : BuildingUtils.findBuilding(false, bp);
                if (building != null && unit instanceof WorkerUnit worker && worker.getBuildRepairGoal() != null) {
                    Unit.fullResetBehaviours(unit);
                    worker.getBuildRepairGoal().setBuildingTarget(building);
                }
            }
            case RETURN_RESOURCES_TO_CLOSEST -> {
                if (unit.getReturnResourcesGoal() != null) {
                    Unit.fullResetBehaviours(unit);
                    unit.getReturnResourcesGoal().returnToClosestBuilding();
                }
            }
            // Any other action is looked up among the unit's abilities.
            default -> useAbility(item, unit, entity, target, level);
        }
    }

    private static boolean isSet(@Nullable BlockPos bp) {
        // Both null and the origin count as unset.
        return bp != null && !bp.equals(NO_POS);
    }

    private static void attack(Unit unit, AttackerUnit au, LivingEntity target) {
        au.setUnitAttackTarget(target);
        // forced marks the target as ordered, so that HOLD_FIRE keeps it.
        if (unit.getTargetGoal() != null)
            unit.getTargetGoal().forced = true;
    }

    /** A move onto a resource block sets a worker gathering it, onto its own unfinished building builds it. */
    private static void moveTo(Unit unit, LivingEntity entity, BlockPos pos) {
        if (unit instanceof WorkerUnit worker) {
            // A worker sent onto its owner's building with fewer blocks placed than the total
            // builds it. Sent onto any other building, it just moves there, because gathering
            // requires that no building be at pos. Sent onto a block that yields a resource, it
            // gathers that resource.
            Building building = BuildingUtils.findBuilding(false, pos);
            if (building != null && building.ownerName.equals(unit.getOwnerName())
                    && building.getBlocksPlaced() < building.getBlocksTotal() && worker.getBuildRepairGoal() != null) {
                worker.getBuildRepairGoal().setBuildingTarget(building);
                return;
            }
            ResourceSource source = ResourceSources.getFromBlockState(entity.level().getBlockState(pos));
            if (building == null && source != null && source.resourceName != ResourceName.NONE
                    && worker.getGatherResourceGoal() != null) {
                worker.getGatherResourceGoal().setTargetResourceName(source.resourceName);
                worker.getGatherResourceGoal().setMoveTarget(pos);
                return;
            }
        }
        unit.setMoveTarget(pos);
    }

    /** Every other action is an ability: the unit's ability with that action is used if off cooldown. */
    private static void useAbility(ActionItem item, Unit unit, LivingEntity entity, @Nullable Entity target, Level level) {
        // Only the first matching ability that is off cooldown is used. If none is, the order does
        // nothing and the unit's behaviours are not reset.
        for (Ability ability : unit.getAbilities()) {
            if (ability.action != item.action() || !ability.isOffCooldown())
                continue;
            if (ability.shouldResetBehaviours())
                Unit.fullResetBehaviours(unit);
            // A living target takes precedence; otherwise the ability gets targetPos, which may be
            // null.
            if (target instanceof LivingEntity le)
                ability.use(level, unit, le);
            else
                ability.use(level, unit, item.targetPos());
            return;
        }
    }

    /** The owner's production building sends what it makes on to that unit, or else to that spot. */
    public static void setRallyPoint(String ownerName, BlockPos buildingPos, @Nullable LivingEntity target, @Nullable BlockPos pos) {
        // Ignored unless a production building sits at buildingPos and is owned by ownerName.
        if (BuildingUtils.findBuilding(false, buildingPos) instanceof ProductionBuilding building && building.ownerName.equals(ownerName)) {
            building.rallyPointEntity = target;
            // With an entity target, the stored rallyPoint position stays as it was; it is
            // replaced, possibly with null, only when there is no target.
            if (target == null)
                building.rallyPoint = pos;
        }
    }

    /** Building abilities (e.g. capitol upgrades) arrive with no units: the owner's building at buildingPos uses them. */
    public static void useBuildingAbility(Level level, UnitAction action, String ownerName, BlockPos buildingPos, @Nullable LivingEntity target) {
        // Looks the building up on the side its level belongs to; only the first matching ability
        // that is off cooldown fires.
        Building building = BuildingUtils.findBuilding(level.isClientSide(), buildingPos);
        if (building == null || !building.ownerName.equals(ownerName))
            return;
        for (Ability ability : building.abilities)
            if (ability.action == action && ability.isOffCooldown()) {
                ability.use(level, building, target);
                return;
            }
    }
}
