package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.RangedAttackerUnit;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Closes to attack range of the mob's target, then fires through the unit's ranged attack on its cooldown. */
public class UnitBowAttackGoal<T extends Mob> extends ChaseTargetGoal<T> {
    private static final float VELOCITY = 1.6f;

    private int attackCooldown = 0;

    public UnitBowAttackGoal(T mob) {
        super(mob);
    }

    public int getAttackCooldown() {
        return attackCooldown;
    }

    public void setToMaxAttackCooldown() {
        // Measured in ticks, since tickCooldown takes one per tick.
        attackCooldown = ((AttackerUnit) mob).getAttackCooldown();
    }

    /** Counts the cooldown down; a building-attack goal that borrows it ticks it too. */
    public void tickCooldown() {
        if (attackCooldown > 0)
            attackCooldown--;
    }

    @Override
    public void tick() {
        // Runs down even with no target, so a unit can fire as soon as it has one.
        tickCooldown();
        LivingEntity target = mob.getTarget();
        if (target == null)
            return;
        float range = ((AttackerUnit) mob).getAttackRange();
        // Given the squared range; fires only once closeIn reports true.
        if (!closeIn(target, range * range))
            return;
        if (attackCooldown <= 0) {
            // Reset before the shot.
            setToMaxAttackCooldown();
            ((RangedAttackerUnit) mob).performUnitRangedAttack(target, VELOCITY);
        }
    }
}
