/*
 * Tests whether a point falls inside the range of any night-source building, using either the
 * client's or the server's building list.
 */
package com.britenix.reignofnether.time;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.NightSource;

import java.util.List;

import net.minecraft.world.phys.Vec3;

public class NightUtils {

    /** Whether pos lies within the night range of any building that is a night source. */
    public static boolean isInRangeOfNightSource(Vec3 pos, boolean clientSide) {
        List<Building> buildings = clientSide ? BuildingClientEvents.getBuildings() : BuildingServerEvents.getBuildings();
        for (Building b : buildings) {
            if (!(b instanceof NightSource ns) || ns.getNightRange() <= 0)
                continue;
            double range = ns.getNightRange();
            // Compares squared distances to avoid a square root. With range 8 and centrePos
            // (0,64,0), the centre is (0.5,64.5,0.5), so a point 6 blocks from it gives 36 ≤ 64
            // and counts.
            if (Vec3.atCenterOf(b.centrePos).distanceToSqr(pos) <= range * range)
                return true;
        }
        return false;
    }
}
