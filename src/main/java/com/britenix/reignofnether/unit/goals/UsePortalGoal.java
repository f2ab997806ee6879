package com.britenix.reignofnether.unit.goals;

import net.minecraft.world.entity.Mob;

/** Walks a unit into a portal building; no 002 building is a portal, so it only moves. */
public class UsePortalGoal extends MoveToTargetBlockGoal {
    public UsePortalGoal(Mob mob) {
        // With a reach of 0, the mob must get within 1 block of the target.
        super(mob, false, 0);
    }
}
