package com.britenix.reignofnether.unit.pathfinding.async;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Lightweight HPA*-like planner operating on 2D (x,z) grid sectors.
 *
 * This planner does not perform expensive entrance precomputation; instead it walks greedily
 * from the start sector to the goal sector, then picks simple boundary entries for each hop.
 * The result is a list of BlockPos gateway waypoints that can be used to chain local path
 * segments, each computed with its own WorldSnapshot.
 */
public final class HPAPlanner {

    private HPAPlanner() {}

    /**
     * Plan a coarse sector route between start and goal and return gateway waypoints.
     * Returns an empty list if sectorSize is not positive.
     */
    public static List<BlockPos> planGatewayRoute(Level level, Mob mob, BlockPos start, BlockPos goal, int sectorSize) {
        List<BlockPos> waypoints = new ArrayList<>();
        if (sectorSize <= 0) return waypoints;

        // Integer division truncates toward zero, so floorDiv keeps negative coordinates in the
        // right sector: with size 64, x = -1 maps to sector -1, not 0.
        int sx = floorDiv(start.getX(), sectorSize);
        int sz = floorDiv(start.getZ(), sectorSize);
        int gx = floorDiv(goal.getX(), sectorSize);
        int gz = floorDiv(goal.getZ(), sectorSize);

        // Each step is -1, 0 or +1, so the loop below moves one sector at a time and always
        // reaches the goal sector.
        int dx = Integer.compare(gx, sx);
        int dz = Integer.compare(gz, sz);

        // Greedy coarse route: step toward X then Z. Our world snapshot quick checks and final
        // local pathfinding should fix up small deviances.
        int cx = sx, cz = sz;
        // X is fully walked before Z, so the route is an L shape; each hop adds at most one
        // gateway and hops with none found are skipped.
        while (cx != gx || cz != gz) {
            if (cx != gx) {
                int nx = cx + dx;
                BlockPos gw = findGatewayOnBoundaryX(level, mob, cx, cz, nx, sectorSize);
                if (gw != null) waypoints.add(gw);
                cx = nx;
            } else if (cz != gz) {
                int nz = cz + dz;
                BlockPos gw = findGatewayOnBoundaryZ(level, mob, cx, cz, nz, sectorSize);
                if (gw != null) waypoints.add(gw);
                cz = nz;
            }
        }
        return waypoints;
    }

    private static BlockPos findGatewayOnBoundaryX(Level level, Mob mob, int cx, int cz, int nx, int sector) {
        // Boundary between cx and nx along X. Sample Z span cell (cx,cz)
        int minZ = Math.min(cz, cz) * sector;
        int maxZ = minZ + sector - 1;
        // The shared edge is the larger sector index times the size: stepping from sector 2 to 3
        // with size 64 gives x = 192, the first column of sector 3.
        int boundaryX = Math.max(cx, nx) * sector; // boundary line position
        int baseY = mob.blockPosition().getY();

        // approximate region center in boundary sector to allow neighbor checks
        BlockPos aCenter = new BlockPos(cx * sector + sector / 2, baseY, cz * sector + sector / 2);
        BlockPos bCenter = new BlockPos(nx * sector + sector / 2, baseY, cz * sector + sector / 2);

        // create a small WorldSnapshot covering both sectors to find a passable Y near the boundary
        WorldSnapshot snap = WorldSnapshot.create(level, mob, aCenter, bCenter, sector + 32);
        if (snap == null || !snap.isValid(3000L)) return null;

        // The first boundary cell with a passable, non-liquid spot and a passable cell one step
        // further in the travel direction wins, so gateways lean toward low z.
        for (int z = minZ; z <= maxZ; z++) {
            BlockPos base = new BlockPos(boundaryX, baseY, z);
            // try to find a passable position near the boundary at this z
            BlockPos cand = findPassableNearY(snap, base, 3);
            if (cand != null) {
                // quick neighbor check across boundary: use the step direction (east if nx>cx)
                int stepX = (nx > cx) ? 1 : -1;
                BlockPos next = cand.offset(stepX, 0, 0);
                if (snap.isValidPosition(next) && snap.isPassable(next) && !snap.isLiquid(cand) && !snap.isLiquid(next)) {
                    return cand;
                }
            }
        }
        return null;
    }

    private static BlockPos findGatewayOnBoundaryZ(Level level, Mob mob, int cx, int cz, int nz, int sector) {
        int minX = Math.min(cx, cx) * sector;
        int maxX = minX + sector - 1;
        // Same edge rule as the X case: the larger of cz and nz times the size.
        int boundaryZ = Math.max(cz, nz) * sector;
        int baseY = mob.blockPosition().getY();

        BlockPos aCenter = new BlockPos(cx * sector + sector / 2, baseY, cz * sector + sector / 2);
        BlockPos bCenter = new BlockPos(cx * sector + sector / 2, baseY, nz * sector + sector / 2);

        WorldSnapshot snap = WorldSnapshot.create(level, mob, aCenter, bCenter, sector + 32);
        if (snap == null || !snap.isValid(3000L)) return null;

        for (int x = minX; x <= maxX; x++) {
            BlockPos base = new BlockPos(x, baseY, boundaryZ);
            BlockPos cand = findPassableNearY(snap, base, 3);
            if (cand != null) {
                int stepZ = (nz > cz) ? 1 : -1;
                BlockPos next = cand.offset(0, 0, stepZ);
                if (snap.isValidPosition(next) && snap.isPassable(next) && !snap.isLiquid(cand) && !snap.isLiquid(next)) {
                    return cand;
                }
            }
        }
        return null;
    }

    private static BlockPos findPassableNearY(WorldSnapshot snap, BlockPos pos, int yRange) {
        int y = pos.getY();
        // Offsets are tried from -yRange upward, so the lowest passable block within the range is
        // chosen, not the nearest to the base.
        for (int dy = -yRange; dy <= yRange; dy++) {
            BlockPos p = pos.offset(0, dy, 0);
            if (snap.isValidPosition(p) && snap.isPassable(p)) return p;
        }
        return null;
    }

    private static int floorDiv(int a, int b) {
        int r = a / b;
        // Steps down only when the signs differ and the division was inexact: -1 / 64 gives 0,
        // corrected to -1; -64 / 64 stays -1.
        if ((a ^ b) < 0 && (r * b != a)) r--;
        return r;
    }
}
