package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.unit.UnitAid;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.RangedAttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jspecify.annotations.Nullable;

/** Closes to range of a building and fires at it, sharing the bow goal's cooldown; the projectile damages it. */
public class RangedAttackBuildingGoal<T extends Mob> extends Goal {
    private static final float VELOCITY = 1.6f;

    protected final T mob;
    private final UnitBowAttackGoal<? extends Mob> bowGoal;
    private @Nullable Building buildingTarget = null;
    private int ticksUntilRepath = 0;

    public RangedAttackBuildingGoal(T mob, UnitBowAttackGoal<? extends Mob> bowGoal) {
        this.mob = mob;
        this.bowGoal = bowGoal;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public void setBuildingTarget(@Nullable BlockPos bp) {
        Building building = bp == null ? null : BuildingUtils.findBuilding(mob.level().isClientSide(), bp);
        if (building != null && mob instanceof Unit unit
                && !NationUtil.canHarmBuilding(mob.level(), unit.getOwnerName(), building.ownerName))
            building = null;
        this.buildingTarget = building;
    }

    public @Nullable Building getBuildingTarget() {
        return buildingTarget;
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
    public void stop() {
        buildingTarget = null;
        mob.getNavigation().stop();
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
            stop();
            return;
        }
        bowGoal.tickCooldown();
        BlockPos c = buildingTarget.centrePos;
        float range = ((AttackerUnit) mob).getAttackRange();
        if (mob.blockPosition().distSqr(c) > range * range) {
            if (--ticksUntilRepath <= 0) {
                ticksUntilRepath = 20;
                mob.getNavigation().moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5,
                        mob instanceof Unit unit ? Unit.getSpeedModifier(unit) : 1.0);
            }
            return;
        }
        mob.getNavigation().stop();
        mob.getLookControl().setLookAt(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5);
        if (bowGoal.getAttackCooldown() <= 0) {
            bowGoal.setToMaxAttackCooldown();
            ((RangedAttackerUnit) mob).performUnitRangedAttack(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5, VELOCITY);
            UnitAid.onBuildingAttacked(buildingTarget, mob);
        }
    }
}
