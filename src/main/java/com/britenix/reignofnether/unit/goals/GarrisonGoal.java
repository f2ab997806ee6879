package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

/** Walks a unit to a garrisonable building; no 002 unit garrisons, so it stays a plain walk. */
public class GarrisonGoal extends MoveToTargetBlockGoal {
    public GarrisonGoal(Mob mob) {
        super(mob, false, 1);
    }

    public void setBuildingTarget(BlockPos bp) {
        // The lookup uses the mob's own side. With no building there, the move target is cleared.
        Building building = BuildingUtils.findBuilding(mob.level().isClientSide(), bp);
        setMoveTarget(building == null ? null : building.centrePos);
    }

    public void stopGarrisoning() {
        stopMoving();
    }
}
