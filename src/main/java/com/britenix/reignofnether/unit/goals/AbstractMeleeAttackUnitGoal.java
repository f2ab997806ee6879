/*
 * Adds melee striking to the chase in ChaseTargetGoal. Each tick the cooldown counts down, the mob
 * closes to its reach, and once in reach with the cooldown spent it hits and resets the cooldown
 * from its AttackerUnit. The mob must implement AttackerUnit, because attacker() casts it
 * unchecked.
 */
package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.unit.interfaces.AttackerUnit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Chases the mob's target and hits it whenever its attack cooldown allows. */
public abstract class AbstractMeleeAttackUnitGoal extends ChaseTargetGoal<Mob> {
    protected int ticksUntilNextAttack = 0;

    protected AbstractMeleeAttackUnitGoal(Mob mob) {
        super(mob);
    }

    protected AttackerUnit attacker() {
        return (AttackerUnit) mob;
    }

    /** How far this unit hits, measured to the target's centre. */
    protected double getReach(LivingEntity target) {
        // With attack range 1 and two mobs 0.6 wide, this gives 1 + 0.3 + 0.3 = 1.6 from centre to
        // centre; tick squares it to 2.56 for closeIn.
        return attacker().getAttackRange() + target.getBbWidth() / 2.0 + mob.getBbWidth() / 2.0;
    }

    @Override
    public void start() {
        // Forces a repath on the first tick. ticksUntilNextAttack is not reset, so a cooldown
        // carries over between activations.
        ticksUntilRepath = 0;
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null)
            return;
        // The countdown runs while chasing too, so a unit arriving after its cooldown has elapsed
        // strikes at once.
        if (ticksUntilNextAttack > 0)
            ticksUntilNextAttack--;
        double reach = getReach(target);
        if (!closeIn(target, reach * reach))
            return;
        if (ticksUntilNextAttack <= 0) {
            ticksUntilNextAttack = attacker().getAttackCooldown();
            // The ServerLevel cast relies on canUse refusing to run client side.
            mob.doHurtTarget((ServerLevel) mob.level(), target);
        }
    }
}
