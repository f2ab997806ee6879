package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Walks a worker to a building site and stays there while it is unfinished or damaged. The
 * building places its blocks itself, faster with more builders: it counts the workers whose
 * goal {@link #isBuilding()} on it through {@code Building.getBuilders(Level)}.
 */
public class BuildRepairGoal extends MoveToTargetBlockGoal {
    private static final double BUILD_RANGE = 4.0;

    private @Nullable Building buildingTarget = null;

    public BuildRepairGoal(Mob mob) {
        super(mob, false, 1);
    }

    public @Nullable Building getBuildingTarget() {
        return buildingTarget;
    }

    public void setBuildingTarget(@Nullable Building building) {
        this.buildingTarget = building;
        if (building != null)
            setMoveTarget(building.getClosestGroundPos(mob.blockPosition(), 1));
        else
            stopMoving();
    }

    /** Next to its site, so the site counts it as a builder. */
    public boolean isBuilding() {
        if (buildingTarget == null)
            return false;
        Vec3 p = mob.position();
        BlockPos min = buildingTarget.minCorner;
        BlockPos max = buildingTarget.maxCorner;
        double dx = Math.max(0, Math.max(min.getX() - p.x, p.x - (max.getX() + 1)));
        double dz = Math.max(0, Math.max(min.getZ() - p.z, p.z - (max.getZ() + 1)));
        return dx * dx + dz * dz <= BUILD_RANGE * BUILD_RANGE;
    }

    public void stopBuilding() {
        buildingTarget = null;
        stopMoving();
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
            mob.getNavigation().stop();
            moveTarget = null;
            BlockPos c = buildingTarget.centrePos;
            mob.getLookControl().setLookAt(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5);
            return;
        }
        if (moveTarget == null)
            setMoveTarget(buildingTarget.getClosestGroundPos(mob.blockPosition(), 1));
        super.tick();
    }
}
