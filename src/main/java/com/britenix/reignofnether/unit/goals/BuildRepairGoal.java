package com.britenix.reignofnether.unit.goals;

import net.minecraft.world.entity.Mob;

/**
 * Walks a worker to a building site and stays there while it is unfinished or damaged. The
 * building places its blocks itself, faster with more builders: it counts the workers whose
 * goal {@link #isBuilding()} on it through {@code Building.getBuilders(Level)}.
 */
public class BuildRepairGoal extends MoveToBuildingGoal {
    private static final double BUILD_RANGE = 4.0;

    public BuildRepairGoal(Mob mob) {
        super(mob, BUILD_RANGE);
    }

    /** Next to its site, so the site counts it as a builder. */
    public boolean isBuilding() {
        return isAtBuilding();
    }

    public void stopBuilding() {
        buildingTarget = null;
        stopMoving();
    }

    @Override
    public void tick() {
        if (buildingTarget == null)
            return;
        // done: every block is in place (new construction and repairs alike), or it is gone
        if (buildingTarget.isDestroyedServerside
                || (buildingTarget.isBuilt && buildingTarget.getBlocksPlaced() >= buildingTarget.getBlocksTotal())) {
            stopBuilding();
            return;
        }
        if (isBuilding()) {
            // Clearing the move order keeps the worker from walking off while the site counts it
            // as a builder.
            mob.getNavigation().stop();
            moveTarget = null;
            Goals.lookAt(mob, buildingTarget.centrePos);
            return;
        }
        walkToBuilding();
    }
}
