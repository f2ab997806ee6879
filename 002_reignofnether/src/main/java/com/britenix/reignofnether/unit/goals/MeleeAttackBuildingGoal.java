package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.unit.UnitAid;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Walks up to a building and knocks blocks out of it on the unit's attack cooldown. */
public class MeleeAttackBuildingGoal extends Goal {
    /** Attack damage per block knocked out. */
    private static final float DAMAGE_PER_BLOCK = 5.0f;

    protected final Mob mob;
    private @Nullable Building buildingTarget = null;
    private @Nullable BlockPos standPos = null;
    private int cooldown = 0;
    private int ticksUntilRepath = 0;

    public MeleeAttackBuildingGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public void setBuildingTarget(@Nullable BlockPos bp) {
        Building building = bp == null ? null : BuildingUtils.findBuilding(mob.level().isClientSide(), bp);
        if (building != null && mob instanceof Unit unit
                && !NationUtil.canHarmBuilding(mob.level(), unit.getOwnerName(), building.ownerName))
            building = null;
        this.buildingTarget = building;
        this.standPos = building == null ? null : building.getClosestGroundPos(mob.blockPosition(), 1);
        this.ticksUntilRepath = 0;
    }

    public @Nullable Building getBuildingTarget() {
        return buildingTarget;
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
        if (buildingTarget == null)
            return false;
        double reach = ((AttackerUnit) mob).getAttackRange() + 2.0;
        Vec3 p = mob.position();
        double dx = Math.max(0, Math.max(buildingTarget.minCorner.getX() - p.x, p.x - (buildingTarget.maxCorner.getX() + 1)));
        double dz = Math.max(0, Math.max(buildingTarget.minCorner.getZ() - p.z, p.z - (buildingTarget.maxCorner.getZ() + 1)));
        return dx * dx + dz * dz <= reach * reach;
    }

    @Override
    public boolean canUse() {
        return buildingTarget != null && !mob.level().isClientSide();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (buildingTarget == null)
            return;
        if (buildingTarget.isDestroyedServerside) {
            stopAttacking();
            return;
        }
        if (cooldown > 0)
            cooldown--;
        if (!isInReach()) {
            if (standPos != null && --ticksUntilRepath <= 0) {
                ticksUntilRepath = 20;
                mob.getNavigation().moveTo(standPos.getX() + 0.5, standPos.getY(), standPos.getZ() + 0.5,
                        mob instanceof Unit unit ? Unit.getSpeedModifier(unit) : 1.0);
            }
            return;
        }
        mob.getNavigation().stop();
        BlockPos c = buildingTarget.centrePos;
        mob.getLookControl().setLookAt(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5);
        if (cooldown <= 0 && !buildingTarget.invulnerable) {
            AttackerUnit au = (AttackerUnit) mob;
            cooldown = au.getAttackCooldown();
            int blocks = Math.max(1, Math.round(au.getUnitAttackDamage() * buildingTarget.getMeleeDamageMult() / DAMAGE_PER_BLOCK));
            buildingTarget.destroyRandomBlocks(blocks);
            UnitAid.onBuildingAttacked(buildingTarget, mob);
        }
    }
}
