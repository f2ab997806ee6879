package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Chases the mob's target and hits it whenever its attack cooldown allows. */
public abstract class AbstractMeleeAttackUnitGoal extends Goal {
    protected final Mob mob;
    protected int ticksUntilNextAttack = 0;
    private int ticksUntilRepath = 0;

    protected AbstractMeleeAttackUnitGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    protected AttackerUnit attacker() {
        return (AttackerUnit) mob;
    }

    /** How far this unit hits, measured to the target's centre. */
    protected double getReach(LivingEntity target) {
        return attacker().getAttackRange() + target.getBbWidth() / 2.0 + mob.getBbWidth() / 2.0;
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
    public void start() {
        ticksUntilRepath = 0;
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
        LivingEntity target = mob.getTarget();
        if (target == null)
            return;
        mob.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
        if (ticksUntilNextAttack > 0)
            ticksUntilNextAttack--;
        double reach = getReach(target);
        double distSqr = mob.distanceToSqr(target);
        if (distSqr > reach * reach) {
            // units holding position only hit what walks up to them
            if (mob instanceof Unit unit && unit.getHoldPosition())
                return;
            if (--ticksUntilRepath <= 0) {
                ticksUntilRepath = 10;
                mob.getNavigation().moveTo(target, mob instanceof Unit unit ? Unit.getSpeedModifier(unit) : 1.0);
            }
            return;
        }
        mob.getNavigation().stop();
        if (ticksUntilNextAttack <= 0) {
            ticksUntilNextAttack = attacker().getAttackCooldown();
            mob.doHurtTarget((ServerLevel) mob.level(), target);
        }
    }
}
