package com.britenix.reignofnether.unit.goals;

import net.minecraft.world.entity.Mob;

/** Flying units need no ground path: the improved goal flies as the plain one does. */
public class ImprovedFlyingMoveToTargetGoal extends FlyingMoveToTargetGoal {

    /**
     * This takes the plain flying goal's arguments and adds nothing to it.
     */
    public ImprovedFlyingMoveToTargetGoal(Mob mob, int reachRange) {
        super(mob, reachRange);
    }
}
