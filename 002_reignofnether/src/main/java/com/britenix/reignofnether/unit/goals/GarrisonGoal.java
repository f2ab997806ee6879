package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

/** Walks a unit to a garrisonable building; no 002 unit garrisons, so it stays a plain walk. */
public class GarrisonGoal extends MoveToTargetBlockGoal {
    private @Nullable Building buildingTarget = null;

    public GarrisonGoal(Mob mob) {
        super(mob, false, 1);
    }

    public void setBuildingTarget(BlockPos bp) {
        buildingTarget = BuildingUtils.findBuilding(mob.level().isClientSide(), bp);
        setMoveTarget(buildingTarget == null ? null : buildingTarget.centrePos);
    }

    public @Nullable Building getBuildingTarget() {
        return buildingTarget;
    }

    public void stopGarrisoning() {
        buildingTarget = null;
        stopMoving();
    }
}
