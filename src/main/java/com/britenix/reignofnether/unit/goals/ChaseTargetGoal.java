package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Goes after the mob's living target until it is within reach; the subclass attacks it there. */
public abstract class ChaseTargetGoal<T extends Mob> extends Goal {
    protected final T mob;
    protected int ticksUntilRepath = 0;

    protected ChaseTargetGoal(T mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        // A dead target ends the chase.
        return target != null && target.isAlive() && !mob.level().isClientSide();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void stop() {
        // Without this the mob would keep walking towards a target it no longer chases.
        mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    /** Looks at the target and walks towards it while farther than the reach (given squared); true once in reach, standing still. */
    protected boolean closeIn(LivingEntity target, double reachSqr) {
        mob.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
        if (mob.distanceToSqr(target) > reachSqr) {
            // units holding position only hit what walks up to them
            if (!(mob instanceof Unit unit && unit.getHoldPosition()) && --ticksUntilRepath <= 0) {
                // Repaths every 10 ticks rather than every tick, which is enough to follow a
                // moving target.
                ticksUntilRepath = 10;
                mob.getNavigation().moveTo(target, Goals.speed(mob));
            }
            return false;
        }
        // Stopping in reach keeps the mob from pushing into its target.
        mob.getNavigation().stop();
        return true;
    }
}
