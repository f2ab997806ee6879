package com.britenix.reignofnether.unit.units.nations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.SwimNodeEvaluator;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

// Top-down A* water navigation for ships on the water surface level.
// A cell is navigable when a clearance-wide square of water around it has free space above.
// The resulting path is string-pulled over open water so the ship can drive straight between nodes.
public class ShipNavigation extends PathNavigation {

    // Caps the A* search itself.
    private static final int MAX_NODES = 60000;
    // Hard radius cap on how far a single search can reach, independent of the search budget.
    private static final int MAX_RANGE = 200;
    // Side of the scratch navigability grid for the search area, centred on the start.
    private static final int GRID = 2 * MAX_RANGE + 1;
    // Extra cost for a cell that is not in open water.
    private static final float SHORE_COST = 0.8f;

    private final int clearance; // half-width of the clear-water square a cell must have on every side

    private static final int REPATH_COOLDOWN = 20;
    private static final int LONG_ROUTE_REPATH_COOLDOWN = 60;
    private static final int LONG_ROUTE_NODES = 10_000;
    private static final int UNREACHABLE_REPATH_COOLDOWN = 100;

    public ShipNavigation(Mob mob, Level level, int clearance) {
        super(mob, level);
        this.clearance = clearance;
    }

    /**
     * Decides whether the longer long-route cooldown applies.
     */
    private int lastSearchVisited = 0;
    private @Nullable BlockPos lastTarget = null;
    private @Nullable Path lastPath = null;
    /**
     * Starts at half of Long.MIN_VALUE so that now - lastPathTime stays positive without overflow,
     * and the first call never falls inside a cooldown.
     */
    private long lastPathTime = Long.MIN_VALUE / 2;

    // Desired stand-off distance during the current move
    private float standOff = 0.0f;
    // The chase target, or null when navigating a fixed point.
    private @Nullable Entity standOffEntity = null;
    private @Nullable Vec3 standOffPoint = null;

    private float lastStandOff = 0.0f;

    // Cap on line-of-fire checks per search.
    private static final int MAX_FIRE_CHECKS = 48;

    /**
     * Reset at the start of every search.
     */
    private int fireChecks = 0;

    // Per-search navigability cache: 0 = unknown, 1 = navigable, 2 = blocked.
    private @Nullable byte[] navState = null;
    private int searchX;
    private int searchZ;
    private int searchY;

    // Radius around the start where non-clearance water cells are still passable.
    private static final int ESCAPE_RANGE = 4;

    // The stand-off is only set for the duration of the moveTo call.
    public boolean moveToFiringRange(Entity target, float reach, double speed) {
        // The reach has a floor of 2. moveTo builds the path synchronously, and the finally block
        // clears the stand-off so that a later plain moveTo is not treated as a firing move.
        standOff = Math.max(2.0f, reach);
        standOffEntity = target;
        try {
            return moveTo(target, speed);
        } finally {
            standOff = 0.0f;
            standOffEntity = null;
        }
    }

    public boolean moveToFiringRange(Vec3 point, float reach, double speed) {
        standOff = Math.max(2.0f, reach);
        standOffPoint = point;
        try {
            return moveTo(point.x, point.y, point.z, speed);
        } finally {
            standOff = 0.0f;
            standOffPoint = null;
        }
    }

    // Returns the horizontal reach at the target's height difference, with a 3-block margin and at least 3 blocks.
    public static float firingReach(Entity ship, Vec3 target, float range) {
        double dy = target.y - ship.getY();
        double m = range - 3.0f;
        // Example: range 16 and dy 5 give m = 13, so the reach is sqrt(169 - 25) = 12. When |dy|
        // >= m, the reach falls back to 3.
        return (float) Math.sqrt(Math.max(9.0, m * m - dy * dy));
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        this.nodeEvaluator = new SwimNodeEvaluator(false);
        return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
    }

    // Keep the A* start on the ship.
    @Override
    protected Vec3 getTempMobPos() {
        return new Vec3(this.mob.getX(), this.mob.getY(), this.mob.getZ());
    }

    @Override
    protected boolean canUpdatePath() {
        return true;
    }

    @Override
    public boolean canNavigateGround() {
        return false;
    }

    @Override
    public boolean isStableDestination(BlockPos pos) {
        return isWater(pos);
    }

    @Override
    protected boolean canMoveDirectly(Vec3 from, Vec3 to) {
        return false; // Always use the A* path
    }

    // Creates the path.
    @Override
    protected @Nullable Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward,
                                        int accuracy, float followRange) {
        if (targets.isEmpty() || this.level.isClientSide()) return null;
        BlockPos target = targets.iterator().next(); // only the first target is used
        long now = this.level.getGameTime();

        // A target within Manhattan distance 3 of the last one counts as the same target. A change
        // in stand-off compares floats exactly.
        boolean tShor = this.lastTarget != null && this.lastTarget.distManhattan(target) <= 3;
        boolean standOffShor = this.lastStandOff == this.standOff;
        boolean sameTarget = tShor && standOffShor;
        // Cooldowns are in game ticks: 100 after an unreachable result, 60 after a search that
        // visited more than 10,000 nodes, and 20 otherwise.
        int cooldown = (this.lastPath != null && !this.lastPath.canReach()) ? UNREACHABLE_REPATH_COOLDOWN
                : this.lastSearchVisited > LONG_ROUTE_NODES ? LONG_ROUTE_REPATH_COOLDOWN
                : REPATH_COOLDOWN;
        // Reuse the current path while it is being followed or within the cooldown.
        if (sameTarget && ((now - this.lastPathTime) < cooldown || (this.path != null && !this.path.isDone())))
            return (this.path != null && !this.path.isDone()) ? this.path : this.lastPath;

        this.lastTarget = target.immutable();
        this.lastStandOff = this.standOff;
        this.lastPathTime = now;
        int surfaceY = getSurfaceY(this.mob.blockPosition());
        // MIN_VALUE from getSurfaceY means no water surface near the ship, so no path is returned.
        this.lastPath = surfaceY == Integer.MIN_VALUE ? null
                : findPath(BlockPos.containing(this.mob.getX(), surfaceY, this.mob.getZ()), target, surfaceY,
                Math.max(1, accuracy));
        return this.lastPath;
    }

    @Override
    public void tick() {
        ++this.tick;
        // Checked again because followThePath may have advanced past the last node.
        if (this.isDone()) return;
        this.followThePath();
        if (this.isDone()) return;
        // Steers toward the node's block centre in x and z.
        Vec3i nextPos = this.path.getNextNodePos();
        this.mob.getMoveControl().setWantedPosition(nextPos.getX() + 0.5, nextPos.getY(), nextPos.getZ() + 0.5,
                this.speedModifier);
    }

    // Paths are only rebuilt through createPath's cooldown, never on block changes.
    @Override
    public boolean shouldRecomputePath(BlockPos pos) {
        return false;
    }

    // Find the surface of water.
    public int getSurfaceY(BlockPos pos) {
        // Scans from one block above down to three below. The first water block with non-water
        // above it is the surface.
        for (int dy = 1; dy >= -3; --dy) {
            BlockPos p = pos.offset(0, dy, 0);
            if (isWater(p) && !isWater(p.above())) return p.getY();
        }
        return Integer.MIN_VALUE;
    }

    private boolean isWater(BlockPos pos) {
        FluidState fluid = this.level.getFluidState(pos);
        return fluid.is(FluidTags.WATER);
    }

    private boolean isFreeAbove(BlockPos pos) {
        return this.level.getBlockState(pos.above()).getCollisionShape(this.level, pos.above()).isEmpty();
    }

    // Whether a ship (of the half-width clearance) fits at water cell (x, z) at this level.
    private boolean isNavigable(int x, int z, int y, int c) {
        // Checks (2c+1)^2 cells. With c = 2 that is 25 fluid and collision lookups, which is why
        // nav() caches the result.
        for (int dx = -c; dx <= c; ++dx)
            for (int dz = -c; dz <= c; ++dz) {
                BlockPos p = new BlockPos(x + dx, y, z + dz);
                if (!isWater(p) || !isFreeAbove(p)) return false;
            }
        return true;
    }

    // Map (x, z) to a cell index within this search's grid, or -1 if outside MAX_RANGE.
    private int cell(int x, int z) {
        // Index = lx * GRID + lz. search() decodes it with / GRID and % GRID.
        int lx = x - this.searchX + MAX_RANGE, lz = z - this.searchZ + MAX_RANGE;
        if (lx < 0 || lz < 0 || lx >= GRID || lz >= GRID) return -1;
        return lx * GRID + lz;
    }

    // Memoised navigability of cell (x, z) for the current search.
    private boolean nav(int x, int z) {
        int i = cell(x, z);
        // Cells outside the grid, such as the neighbours checked by openWater at the edge, are
        // recomputed on every call.
        if (i < 0 || this.navState == null) return isNavigable(x, z, this.searchY, this.clearance);
        byte s = this.navState[i];
        if (s == 0) {
            s = isNavigable(x, z, this.searchY, this.clearance) ? (byte) 1 : (byte) 2;
            this.navState[i] = s;
        }
        return s == 1;
    }

    // A cell in open water: the cell and all eight neighbours are navigable.
    private boolean openWater(int x, int z) {
        for (int dx = -1; dx <= 1; ++dx)
            for (int dz = -1; dz <= 1; ++dz)
                if (!nav(x + dx, z + dz)) return false;
        return true;
    }

    // nav(), but near the start also allow any water cell with free space above, so the ship can get out.
    private boolean passable(int x, int z) {
        if (nav(x, z)) return true;
        // The escape zone is a 9x9 square around the start. Its checks are not cached.
        if (Math.abs(x - this.searchX) > ESCAPE_RANGE || Math.abs(z - this.searchZ) > ESCAPE_RANGE) return false;
        BlockPos p = new BlockPos(x, this.searchY, z);
        return isWater(p) && isFreeAbove(p);
    }

    private @Nullable Path findPath(BlockPos start, BlockPos target, int y, int accuracy) {
        this.searchX = start.getX();
        this.searchZ = start.getZ();
        this.searchY = y;
        // A fresh cache of GRID * GRID = 160,801 bytes per search. It is dropped in finally so
        // that no stale state reaches the next search.
        this.navState = new byte[GRID * GRID];
        try {
            return this.search(target, y, accuracy);
        } finally {
            this.navState = null;
        }
    }

    // Planar exploring dir.
    private static final int[][] DIRS = new int[][]{
            // {x, z}
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };

    // A* path search
    private @Nullable Path search(BlockPos target, int y, int accuracy) {
        final int size = GRID * GRID;
        final int sx = this.searchX, sz = this.searchZ, tx = target.getX(), tz = target.getZ();
        final float[] g = new float[size];
        Arrays.fill(g, Float.MAX_VALUE);
        final int[] parent = new int[size];
        final boolean[] closed = new boolean[size];
        final CellHeap open = new CellHeap();

        // The start is the grid centre, so this index is always valid.
        final int startCell = this.cell(sx, sz);
        g[startCell] = 0.0f;
        // The -1 ends the walk-back loop.
        parent[startCell] = -1; // Sentinel.
        open.push(startCell, heuristic(sx, sz, tx, tz));

        int best = startCell; // Closest reached position.
        float bestH = heuristic(sx, sz, tx, tz);
        int visited = 0;
        boolean inFiringRange = false;
        this.fireChecks = 0;
        final float standOffSqr = this.standOff * this.standOff;
        while (!open.isEmpty() && visited < MAX_NODES) {
            int cur = open.pop();
            // The heap keeps stale duplicate entries when a cell's cost improves, so entries for
            // cells that are already closed are skipped here.
            if (closed[cur]) continue;
            closed[cur] = true;
            ++visited;
            int cx = cur / GRID - MAX_RANGE + sx, cz = cur % GRID - MAX_RANGE + sz;
            float h = heuristic(cx, cz, tx, tz);
            if (h < bestH) {
                bestH = h;
                best = cur;
            }
            if (this.standOff > 0.0f) {
                int dx = cx - tx, dz = cz - tz;
                // Stand-off distance is Euclidean from the target block. canFireFrom is only
                // called for cells inside it.
                if (dx * dx + dz * dz <= standOffSqr && this.canFireFrom(cx, cz, y)) {
                    best = cur; // Stop at the first stand-off cell with a line of fire.
                    inFiringRange = true;
                    break;
                }
            } else if (Math.abs(cx - tx) <= accuracy && Math.abs(cz - tz) <= accuracy) {
                best = cur;
                break;
            }
            for (int[] d : DIRS) {
                int nx = cx + d[0], nz = cz + d[1];
                int next = this.cell(nx, nz);
                // next < 0 keeps the search within MAX_RANGE of the start.
                if (next < 0 || closed[next] || !this.passable(nx, nz)) continue;
                boolean diagonal = d[0] != 0 && d[1] != 0;
                // Don't cut through corners
                if (diagonal && (!this.passable(cx + d[0], cz) || !this.passable(cx, cz + d[1]))) continue;
                // diagonal movement
                float ng = g[cur] + (diagonal ? 1.4142f : 1.0f);
                // Avoid the shore whenever open sea is reachable.
                if (!this.openWater(nx, nz)) ng += SHORE_COST;
                if (ng >= g[next]) continue;
                g[next] = ng;
                parent[next] = cur;
                open.push(next, ng + heuristic(nx, nz, tx, tz));
            }
        }

        // Record the work even when no path comes out, so a blocked retry backs off instead of re-searching.
        this.lastSearchVisited = visited;

        // Walk back from the reached cell to the start.
        final List<Node> nodes = new ArrayList<>();
        // When the budget runs out or the open set empties, best is the closest cell seen, so the
        // result is a partial path with reached false.
        for (int c = best; c >= 0; c = parent[c])
            nodes.add(new Node(c / GRID - MAX_RANGE + sx, y, c % GRID - MAX_RANGE + sz));
        Collections.reverse(nodes);
        List<Node> smoothed = smooth(nodes);
        // Nothing to move: the ship is already at the goal, or this search could not find any move worth making.
        if (smoothed.size() <= 1 && best == startCell) {
            if (inFiringRange
                    || Math.abs(sx - tx) <= accuracy && Math.abs(sz - tz) <= accuracy) { // Already in a goal cell.
                // The path is the ship's own cell, marked reached, so callers see success without
                // moving.
                return new Path(new ArrayList<>(List.of(new Node(sx, y, sz))), new BlockPos(sx, y, sz), true);
            }
            return null; // No path found.
        }
        Node end = smoothed.get(smoothed.size() - 1);
        boolean reached = inFiringRange
                || Math.abs(end.x - tx) <= accuracy && Math.abs(end.z - tz) <= accuracy;
        return new Path(smoothed, new BlockPos(end.x, y, end.z), reached);
    }

    private boolean canFireFrom(int x, int z, int y) {
        // With no ShipUnit, or once 48 checks are spent, every cell within stand-off distance
        // counts as a firing position.
        if (!(this.mob instanceof ShipUnit ship) || this.fireChecks >= MAX_FIRE_CHECKS) return true;
        ++this.fireChecks;
        // Ship position at the cell centre
        Vec3 shipPos = new Vec3(x + 0.5, y + 0.4, z + 0.5);
        if (this.standOffEntity != null)
            return ship.hasLineOfFireFrom(shipPos, this.standOffEntity);
        if (this.standOffPoint != null)
            return ship.hasLineOfFireFrom(shipPos, this.standOffPoint);
        return true;
    }

    // Octile distance, admissible and consistent on the 8-connected grid.
    private static float heuristic(int x, int z, int tx, int tz) {
        int dx = Math.abs(x - tx), dz = Math.abs(z - tz);
        // 0.4142 is sqrt(2) - 1. For example, dx 3 and dz 1 give 3.4142.
        return Math.max(dx, dz) + 0.4142f * Math.min(dx, dz);
    }

    // String-pull
    private List<Node> smooth(List<Node> nodes) {
        // Lists of one or two nodes come back unchanged, start node included. Longer lists lose
        // the start node below.
        if (nodes.size() <= 2) return nodes;
        List<Node> out = new ArrayList<>();
        out.add(nodes.get(0));
        int i = 0;
        while (i < nodes.size() - 1) {
            int j = nodes.size() - 1;
            while (j > i + 1 && !this.lineIsClear(nodes.get(i), nodes.get(j))) --j;
            out.add(nodes.get(j));
            i = j;
        }
        if (out.size() > 1) out.remove(0); // node 0 is the start cell we're in.
        return out;
    }

    // Whether the segment between two nodes' cells passes over open water.
    private boolean lineIsClear(Node a, Node b) {
        double dist = Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.z - b.z) * (a.z - b.z));
        // Samples every half block and skips both endpoints. For example, a distance of 5 gives 10
        // steps and 9 interior samples.
        int steps = (int) Math.ceil(dist * 2.0);
        for (int s = 1; s < steps; ++s) {
            double t = (double) s / steps;
            // floor(v + 0.5) rounds each sample to the nearest cell.
            int x = (int) Math.floor(a.x + (b.x - a.x) * t + 0.5);
            int z = (int) Math.floor(a.z + (b.z - a.z) * t + 0.5);
            if (!this.openWater(x, z)) return false;
        }
        return true;
    }

    // Binary min-heap keyed on f
    private static final class CellHeap {
        private int[] cells = new int[1024];
        private float[] keys = new float[1024];
        private int size = 0;

        boolean isEmpty() {
            return this.size == 0;
        }

        void push(int cellIndex, float key) {
            if (this.size == this.cells.length) {
                // Starts at 1024 entries and doubles when full.
                this.cells = Arrays.copyOf(this.cells, this.size * 2);
                this.keys = Arrays.copyOf(this.keys, this.size * 2);
            }
            int i = this.size++;
            while (i > 0) {
                int up = (i - 1) >>> 1;
                if (this.keys[up] <= key) break;
                this.cells[i] = this.cells[up];
                this.keys[i] = this.keys[up];
                i = up;
            }
            this.cells[i] = cellIndex;
            this.keys[i] = key;
        }

        int pop() {
            int top = this.cells[0];
            // Must not be called on an empty heap, because size would go negative. search() checks
            // isEmpty first.
            int lastCell = this.cells[--this.size];
            float lastKey = this.keys[this.size];
            int i = 0;
            while (true) {
                int child = 2 * i + 1;
                if (child >= this.size) break;
                if (child + 1 < this.size && this.keys[child + 1] < this.keys[child]) ++child;
                // Sift-down: the last element moves up into the hole until no child is smaller.
                if (this.keys[child] >= lastKey) break;
                this.cells[i] = this.cells[child];
                this.keys[i] = this.keys[child];
                i = child;
            }
            this.cells[i] = lastCell;
            this.keys[i] = lastKey;
            return top;
        }
    }

    // follow the node pathway.
    @Override
    protected void followThePath() {
        if (this.path == null) return;
        Vec3 pos = this.getTempMobPos();
        Vec3i next = this.path.getNextNodePos();
        double dx = Math.abs(pos.x - (next.getX() + 0.5));
        double dz = Math.abs(pos.z - (next.getZ() + 0.5));
        // A node counts as reached within a radius that grows with the ship's width.
        double r = Math.max(1.2, this.mob.getBbWidth() * 0.6);
        if (dx < r && dz < r) this.path.advance();
        this.doStuckDetection(pos);
    }
}
