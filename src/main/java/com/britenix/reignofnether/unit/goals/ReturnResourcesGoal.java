/*
 * Sends a worker to its owner's nearest finished building that accepts resources. Once the worker
 * is within 4 blocks of that building, its carried items become a resource credit for the owner.
 * The return-to-closest method chooses the target. Tick walks there, chooses again if the target
 * was destroyed, then credits the owner, empties the inventory, ends the return and restores the
 * gather goal's saved state.
 */
package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;

import net.minecraft.world.entity.Mob;

/** Carries a worker's resources to the nearest drop-off building of its owner and credits them there. */
public class ReturnResourcesGoal extends MoveToBuildingGoal {
    private static final double DROP_OFF_RANGE = 4.0;

    public ReturnResourcesGoal(Mob mob) {
        super(mob, DROP_OFF_RANGE);
    }

    /**
     * Scans every known building and compares squared distances from each centre to the mob. If
     * none qualifies, the target becomes null, which stops the walk.
     */
    public void returnToClosestBuilding() {
        String owner = ((Unit) mob).getOwnerName();
        Building best = null;
        double bestDist = Double.MAX_VALUE;
        for (Building b : BuildingServerEvents.getBuildings()) {
            // A building counts only if the owner name matches exactly, it is fully built, and it
            // takes resources.
            if (!b.ownerName.equals(owner) || !b.isBuilt || !b.canAcceptResources)
                continue;
            double d = b.centrePos.distSqr(mob.blockPosition());
            // The strict comparison keeps the first building found when two are at equal distance.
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

    @Override
    public void tick() {
        if (buildingTarget == null)
            return;
        if (buildingTarget.isDestroyedServerside) {
            // If no other building qualifies, the target becomes null and later ticks return
            // early.
            returnToClosestBuilding();
            return;
        }
        if (!isAtBuilding()) {
            walkToBuilding();
            return;
        }
        Unit unit = (Unit) mob;
        Resources carried = Resources.getTotalResourcesFromItems(unit.getItems());
        // The credit is rebuilt under the unit's owner name, so the owner is the one paid.
        Resources credit = new Resources(unit.getOwnerName(), carried.food, carried.wood, carried.ore);
        // Items are cleared even when they add up to no value.
        unit.getItems().clear();
        // A zero total skips both the credit and the floating text.
        if (credit.getTotalValue() > 0) {
            ResourcesServerEvents.addSubtractResources(credit);
            ResourcesClientboundPacket.showFloatingText(credit, mob.blockPosition().above(2));
        }
        // The return order is cleared before the gather state is restored.
        stopReturning();
        // back to work where it left off
        if (mob instanceof WorkerUnit worker && worker.getGatherResourceGoal() != null)
            worker.getGatherResourceGoal().loadState();
    }
}
