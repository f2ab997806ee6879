package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.RangedAttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Closes to attack range of the mob's target, then fires through the unit's ranged attack on its cooldown. */
public class UnitBowAttackGoal<T extends Mob> extends Goal {
    private static final float VELOCITY = 1.6f;

    protected final T mob;
    private int attackCooldown = 0;
    private int ticksUntilRepath = 0;

    public UnitBowAttackGoal(T mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public int getAttackCooldown() {
        return attackCooldown;
    }

    public void setToMaxAttackCooldown() {
        attackCooldown = ((AttackerUnit) mob).getAttackCooldown();
    }

    /** Counts the cooldown down; a building-attack goal that borrows it ticks it too. */
    public void tickCooldown() {
        if (attackCooldown > 0)
            attackCooldown--;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && !mob.level().isClientSide();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        tickCooldown();
        LivingEntity target = mob.getTarget();
        if (target == null)
            return;
        mob.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
        float range = ((AttackerUnit) mob).getAttackRange();
        if (mob.distanceToSqr(target) > range * range) {
            if (mob instanceof Unit unit && unit.getHoldPosition())
                return;
            if (--ticksUntilRepath <= 0) {
                ticksUntilRepath = 10;
                mob.getNavigation().moveTo(target, mob instanceof Unit unit ? Unit.getSpeedModifier(unit) : 1.0);
            }
            return;
        }
        mob.getNavigation().stop();
        if (attackCooldown <= 0) {
            setToMaxAttackCooldown();
            ((RangedAttackerUnit) mob).performUnitRangedAttack(target, VELOCITY);
        }
    }
}
