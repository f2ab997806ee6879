package com.britenix.reignofnether.unit.goals;

import net.minecraft.world.entity.Mob;

/** The plain melee attack every melee unit uses. */
public class MeleeAttackUnitGoal extends AbstractMeleeAttackUnitGoal {
    /**
     * This adds nothing to the abstract melee goal.
     */
    public MeleeAttackUnitGoal(Mob mob) {
        super(mob);
    }
}
