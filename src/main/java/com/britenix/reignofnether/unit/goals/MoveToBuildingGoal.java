package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;

import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

/** Walks a worker to a building; it is there once within range of the building's footprint. */
public abstract class MoveToBuildingGoal extends MoveToTargetBlockGoal {
    private final double range;
    protected @Nullable Building buildingTarget = null;

    protected MoveToBuildingGoal(Mob mob, double range) {
        // This is not persistent. Arrival is judged by isAtBuilding, not by the reach of 1.
        super(mob, false, 1);
        this.range = range;
    }

    public @Nullable Building getBuildingTarget() {
        return buildingTarget;
    }

    public void setBuildingTarget(@Nullable Building building) {
        this.buildingTarget = building;
        // Aims at the ground spot by the footprint nearest the mob. A null building stops the
        // walk.
        if (building != null)
            setMoveTarget(building.getClosestGroundPos(mob.blockPosition(), 1));
        else
            stopMoving();
    }

    protected boolean isAtBuilding() {
        return buildingTarget != null && Goals.nearBuilding(mob, buildingTarget, range);
    }

    /** One tick of the walk to the building (which must be set). */
    protected void walkToBuilding() {
        // If the order was dropped (for example after failed repaths), it is aimed again. A null
        // building target throws here.
        if (moveTarget == null)
            setMoveTarget(buildingTarget.getClosestGroundPos(mob.blockPosition(), 1));
        super.tick();
    }

    @Override
    public boolean canUse() {
        // Runs on the server only.
        return buildingTarget != null && !mob.level().isClientSide();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }
}
