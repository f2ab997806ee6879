/*
 * Makes a mob with no target and finished navigation glance in a random direction now and then.
 * Each check has a 2% chance to start a look at a point one block off horizontally, at eye height.
 * The look ends when the timer drops below zero or a target appears.
 */
package com.britenix.reignofnether.unit.goals;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** An idle unit now and then glances in a random direction; never while it has orders. */
public class RandomLookAroundUnitGoal extends Goal {
    private final Mob mob;
    private double relX;
    private double relZ;
    private int lookTime;

    public RandomLookAroundUnitGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() == null && mob.getNavigation().isDone() && mob.getRandom().nextFloat() < 0.02f;
    }

    @Override
    public boolean canContinueToUse() {
        return lookTime >= 0 && mob.getTarget() == null;
    }

    @Override
    public void start() {
        double angle = Math.PI * 2 * mob.getRandom().nextDouble();
        relX = Math.cos(angle);
        relZ = Math.sin(angle);
        // The timer starts at 20 to 39 ticks, and the goal continues while it is zero or above.
        lookTime = 20 + mob.getRandom().nextInt(20);
    }

    @Override
    public void tick() {
        lookTime--;
        mob.getLookControl().setLookAt(mob.getX() + relX, mob.getEyeY(), mob.getZ() + relZ);
    }
}
