/*
 * Moves a ranged unit toward a building's centre until it is within attack range, then fires at
 * the middle of the centre block. It uses the bow goal's cooldown, so unit and building attacks
 * share one timer. This goal counts that cooldown down itself on each of its own ticks. A building
 * destroyed on the server stops the goal.
 */
package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.unit.UnitAid;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.RangedAttackerUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

/** Closes to range of a building and fires at it, sharing the bow goal's cooldown; the projectile damages it. */
public class RangedAttackBuildingGoal<T extends Mob> extends AttackBuildingGoal<T> {
    private static final float VELOCITY = 1.6f;

    private final UnitBowAttackGoal<? extends Mob> bowGoal;

    public RangedAttackBuildingGoal(T mob, UnitBowAttackGoal<? extends Mob> bowGoal) {
        super(mob);
        this.bowGoal = bowGoal;
    }

    @Override
    public void stop() {
        buildingTarget = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (buildingTarget == null)
            return;
        if (buildingTarget.isDestroyedServerside) {
            stop();
            return;
        }
        bowGoal.tickCooldown();
        BlockPos c = buildingTarget.centrePos;
        float range = ((AttackerUnit) mob).getAttackRange();
        // Squared block distance is compared with range squared; for example, a range of 10 keeps
        // the unit walking while the distance squared exceeds 100.
        if (mob.blockPosition().distSqr(c) > range * range) {
            repathTo(c);
            return;
        }
        mob.getNavigation().stop();
        Goals.lookAt(mob, c);
        if (bowGoal.getAttackCooldown() <= 0) {
            // The cooldown is reset before the shot, so the next shot waits a full attack
            // cooldown.
            bowGoal.setToMaxAttackCooldown();
            ((RangedAttackerUnit) mob).performUnitRangedAttack(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5, VELOCITY);
            UnitAid.onBuildingAttacked(buildingTarget, mob);
        }
    }
}
