/*
 * Defines a fighting unit: its stats, its goals for attacking units and buildings, and server-side
 * targeting. Default methods send unit targets to the unit's SelectedTargetGoal. They send
 * building targets to whichever melee or ranged building goal the unit has; other goal types are
 * ignored. Tick, which works only on a live server-side mob with a target goal, runs three steps
 * in order. It drops a stale target, searches every 10 ticks for the nearest hostile when the
 * stance allows, and resumes an attack-move once free. It then hands the remaining work to
 * UnitAid.tickPost, passing whether a building is under attack.
 */
package com.britenix.reignofnether.unit.interfaces;

import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitAid;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.UnitStance;
import com.britenix.reignofnether.unit.goals.MeleeAttackBuildingGoal;
import com.britenix.reignofnether.unit.goals.RangedAttackBuildingGoal;
import com.britenix.reignofnether.unit.goals.SelectedTargetGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/** A unit that fights: stats, its attack goals, and automatic targeting by stance. */
public interface AttackerUnit {

    int getAttackCooldown();
    float getAttacksPerSecond();
    float getAggroRange();
    boolean getWillRetaliate();
    boolean getAggressiveWhenIdle();
    float getAttackRange();
    float getUnitAttackDamage();
    BlockPos getAttackMoveTarget();
    void setAttackMoveTarget(@Nullable BlockPos bp);
    boolean canAttackBuildings();
    Goal getAttackGoal();
    Goal getAttackBuildingGoal();

    @SuppressWarnings("unchecked")
    default void setUnitAttackTarget(@Nullable LivingEntity target) {
        // The cast is unchecked because the unit exposes its target goal with a wildcard type.
        // Setting a target through the goal also clears its forced flag.
        SelectedTargetGoal<LivingEntity> goal = (SelectedTargetGoal<LivingEntity>) ((Unit) this).getTargetGoal();
        if (goal != null)
            goal.setTarget(target);
    }

    default boolean hasLivingTarget() {
        SelectedTargetGoal<? extends LivingEntity> goal = ((Unit) this).getTargetGoal();
        // A target that exists but is dead does not count.
        return goal != null && goal.getTarget() != null && goal.getTarget().isAlive();
    }

    default void setAttackBuildingTarget(BlockPos bp) {
        Goal goal = getAttackBuildingGoal();
        if (goal instanceof MeleeAttackBuildingGoal melee)
            melee.setBuildingTarget(bp);
        else if (goal instanceof RangedAttackBuildingGoal<?> ranged)
            ranged.setBuildingTarget(bp);
    }

    /**
     * Returns false when the unit's building goal is neither the melee nor the ranged kind.
     */
    static boolean isAttackingBuilding(AttackerUnit au) {
        Goal goal = au.getAttackBuildingGoal();
        if (goal instanceof MeleeAttackBuildingGoal melee)
            return melee.getBuildingTarget() != null;
        if (goal instanceof RangedAttackBuildingGoal<?> ranged)
            return ranged.getBuildingTarget() != null;
        return false;
    }

    /**
     * Clears the attack-move destination and stops any attack on a building.
     */
    static void resetBehaviours(AttackerUnit au) {
        au.setAttackMoveTarget(null);
        Goal goal = au.getAttackBuildingGoal();
        if (goal instanceof MeleeAttackBuildingGoal melee)
            melee.stopAttacking();
        else if (goal instanceof RangedAttackBuildingGoal<?> ranged)
            ranged.stop();
    }

    /** Whether this unit may pick the entity as a target on its own. */
    static boolean isValidAutoTarget(Unit unit, LivingEntity e) {
        // The unit itself, dead, removed and invisible entities are never picked.
        if (e == unit || !e.isAlive() || e.isRemoved() || e.isInvisible())
            return false;
        // Players in creative or spectator mode are never picked.
        if (e instanceof Player p && (p.isCreative() || p.isSpectator()))
            return false;
        return UnitServerEvents.getUnitToEntityRelationship(unit, e) == Relationship.HOSTILE;
    }

    /** The nearest hostile in range, or null. */
    static @Nullable LivingEntity findTarget(Mob mob, Unit unit, float range) {
        // A range of zero or less returns null without querying the world.
        if (range <= 0)
            return null;
        LivingEntity best = null;
        // Starting the best distance at range squared drops entities in the corners of the
        // inflated box beyond the true range. Because the comparison uses less-than-or-equal, a
        // later entity at an equal distance replaces an earlier one.
        double bestDist = range * range;
        for (LivingEntity e : mob.level().getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(range), e -> isValidAutoTarget(unit, e))) {
            double d = mob.distanceToSqr(e);
            if (d <= bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    /** Server-side each tick: drops dead/friendly targets, auto-targets by stance, walks attack-moves. */
    static void tick(AttackerUnit au) {
        Mob mob = (Mob) au;
        Unit unit = (Unit) au;
        if (mob.level().isClientSide() || !mob.isAlive() || unit.getTargetGoal() == null)
            return;

        LivingEntity target = unit.getTargetGoal().getTarget();
        // A forced target survives failing the auto-target check, for example by not being
        // hostile, but a target that died, was removed or is owned is always dropped.
        if (target != null && (!target.isAlive() || target.isRemoved()
                || (!unit.getTargetGoal().forced && !isValidAutoTarget(unit, target))
                || UnitServerEvents.getUnitToEntityRelationship(unit, target) == Relationship.OWNED)) {
            au.setUnitAttackTarget(null);
            target = null;
        }

        UnitStance stance = UnitStance.get(mob);
        BlockPos attackMove = au.getAttackMoveTarget();
        boolean attackingBuilding = isAttackingBuilding(au);

        // The search runs only every 10th tick, only with no target and no building attack, not
        // under HOLD_FIRE, and not while riding.
        if (target == null && !attackingBuilding && stance != UnitStance.HOLD_FIRE && mob.tickCount % 10 == 0
                && !mob.isPassenger()) {
            boolean moving = unit.getMoveGoal() != null && unit.getMoveGoal().getMoveTarget() != null;
            // Searching needs at least one of three conditions: an attack-move, an aggressive
            // stance while neither following nor moving, or aggressive-when-idle on an idle unit.
            boolean look = attackMove != null
                    || (stance == UnitStance.AGGRESSIVE && unit.getFollowTarget() == null && !moving)
                    || (au.getAggressiveWhenIdle() && unit.isIdle());
            if (look) {
                // holding units only shoot what is already in reach
                float range = unit.getHoldPosition() ? au.getAttackRange() : Math.max(au.getAggroRange(), au.getAttackRange());
                LivingEntity found = findTarget(mob, unit, range);
                if (found != null) {
                    // When the unit engages on its own, a defensive unit not on an attack-move
                    // calls UnitAid.notePost first.
                    if (attackMove == null && stance == UnitStance.DEFENSIVE)
                        UnitAid.notePost(mob);
                    // Any current move order is dropped when a target is taken.
                    if (unit.getMoveGoal() != null)
                        unit.getMoveGoal().stopMoving();
                    au.setUnitAttackTarget(found);
                    target = found;
                }
            }
        }

        // attack-move: walk on once the fight is over, finish at the destination
        if (attackMove != null && target == null && unit.getMoveGoal() != null
                && unit.getMoveGoal().getMoveTarget() == null) {
            // The walk ends within 2 blocks of the destination, where squared distance is at most
            // 4; otherwise a fresh move order is issued toward it.
            if (mob.blockPosition().distSqr(attackMove) <= 4)
                au.setAttackMoveTarget(null);
            else
                unit.getMoveGoal().setMoveTarget(attackMove);
        }

        UnitAid.tickPost(mob, au, unit, stance, attackingBuilding);
    }
}
