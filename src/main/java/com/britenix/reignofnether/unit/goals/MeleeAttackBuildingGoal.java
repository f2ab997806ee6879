/*
 * Walks a mob to a building and, once within its attack range plus two blocks, knocks blocks out
 * of it each time the unit's attack cooldown runs out. Setting a target works out a ground
 * position next to the building, measured from where the mob stands at that moment. Each tick the
 * goal then walks toward that spot until in reach, stops, faces the building's centre and strikes
 * when the cooldown is zero. A building destroyed on the server ends the attack.
 */
package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.unit.UnitAid;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

/** Walks up to a building and knocks blocks out of it on the unit's attack cooldown. */
public class MeleeAttackBuildingGoal extends AttackBuildingGoal<Mob> {
    /** Attack damage per block knocked out. */
    private static final float DAMAGE_PER_BLOCK = 5.0f;

    private @Nullable BlockPos standPos = null;
    private int cooldown = 0;

    public MeleeAttackBuildingGoal(Mob mob) {
        super(mob);
    }

    @Override
    public void setBuildingTarget(@Nullable BlockPos bp) {
        super.setBuildingTarget(bp);
        // The stand position is worked out once, when the order is given; a null target clears it.
        this.standPos = buildingTarget == null ? null : buildingTarget.getClosestGroundPos(mob.blockPosition(), 1);
        this.ticksUntilRepath = 0;
    }

    public boolean isAttacking() {
        return buildingTarget != null && isInReach();
    }

    public void stopAttacking() {
        buildingTarget = null;
        standPos = null;
        mob.getNavigation().stop();
    }

    private boolean isInReach() {
        // Reach is the attack range plus 2 blocks, so a unit with range 1 counts as in reach
        // within 3 blocks of the building.
        return buildingTarget != null && Goals.nearBuilding(mob, buildingTarget, ((AttackerUnit) mob).getAttackRange() + 2.0);
    }

    @Override
    public void tick() {
        if (buildingTarget == null)
            return;
        if (buildingTarget.isDestroyedServerside) {
            stopAttacking();
            return;
        }
        // The countdown runs before the reach check, so the cooldown also runs down while the unit
        // is still walking.
        if (cooldown > 0)
            cooldown--;
        if (!isInReach()) {
            // With no stand position the mob neither walks nor attacks, but it keeps the target.
            if (standPos != null)
                repathTo(standPos);
            return;
        }
        mob.getNavigation().stop();
        Goals.lookAt(mob, buildingTarget.centrePos);
        // An invulnerable building is still faced but never hit, and the cooldown is not reset.
        if (cooldown <= 0 && !buildingTarget.invulnerable) {
            AttackerUnit au = (AttackerUnit) mob;
            cooldown = au.getAttackCooldown();
            // Blocks equal damage times the building's melee multiplier divided by 5, rounded,
            // with at least one block per hit. For example, 12 damage at multiplier 1.0 gives 2.4,
            // so 2 blocks; 1 damage at 0.5 gives 0.1, which rounds to 0 and is raised to 1.
            int blocks = Math.max(1, Math.round(au.getUnitAttackDamage() * buildingTarget.getMeleeDamageMult() / DAMAGE_PER_BLOCK));
            buildingTarget.destroyRandomBlocks(blocks);
            UnitAid.onBuildingAttacked(buildingTarget, mob);
        }
    }
}
