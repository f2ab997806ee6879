package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Carries a worker's resources to the nearest drop-off building of its owner and credits them there. */
public class ReturnResourcesGoal extends MoveToTargetBlockGoal {
    private static final double DROP_OFF_RANGE = 4.0;

    private @Nullable Building buildingTarget = null;

    public ReturnResourcesGoal(Mob mob) {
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

    public void returnToClosestBuilding() {
        String owner = ((Unit) mob).getOwnerName();
        Building best = null;
        double bestDist = Double.MAX_VALUE;
        for (Building b : BuildingServerEvents.getBuildings()) {
            if (!b.ownerName.equals(owner) || !b.isBuilt || !b.canAcceptResources)
                continue;
            double d = b.centrePos.distSqr(mob.blockPosition());
            if (d < bestDist) {
                bestDist = d;
                best = b;
            }
        }
        setBuildingTarget(best);
    }

    public void stopReturning() {
        buildingTarget = null;
        stopMoving();
    }

    private boolean isAtBuilding() {
        if (buildingTarget == null)
            return false;
        Vec3 p = mob.position();
        BlockPos min = buildingTarget.minCorner;
        BlockPos max = buildingTarget.maxCorner;
        double dx = Math.max(0, Math.max(min.getX() - p.x, p.x - (max.getX() + 1)));
        double dz = Math.max(0, Math.max(min.getZ() - p.z, p.z - (max.getZ() + 1)));
        return dx * dx + dz * dz <= DROP_OFF_RANGE * DROP_OFF_RANGE;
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
        if (buildingTarget.isDestroyedServerside) {
            returnToClosestBuilding();
            return;
        }
        if (!isAtBuilding()) {
            if (moveTarget == null)
                setMoveTarget(buildingTarget.getClosestGroundPos(mob.blockPosition(), 1));
            super.tick();
            return;
        }
        Unit unit = (Unit) mob;
        Resources carried = Resources.getTotalResourcesFromItems(unit.getItems());
        Resources credit = new Resources(unit.getOwnerName(), carried.food, carried.wood, carried.ore);
        unit.getItems().clear();
        if (credit.getTotalValue() > 0) {
            ResourcesServerEvents.addSubtractResources(credit);
            ResourcesClientboundPacket.showFloatingText(credit, mob.blockPosition().above(2));
        }
        stopReturning();
        // back to work where it left off
        if (mob instanceof WorkerUnit worker && worker.getGatherResourceGoal() != null)
            worker.getGatherResourceGoal().loadState();
    }
}
