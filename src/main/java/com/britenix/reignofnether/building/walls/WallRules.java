package com.britenix.reignofnether.building.walls;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.UpgradableCapitol;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.nation.TerritoryServer;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Rules for laying out and upgrading walls, shared by the client and the server: both sides
 * resolve each segment to a {@link WallPlan} through here.
 */
public final class WallRules {

    /** The capitol level needed to build stone walls. */
    public static final int STONE_CAPITOL_LEVEL = 2;

    /** How a dragged segment resolves: the plan, or the reason it cannot be built. */
    public record Layout(@Nullable WallPlan plan, @Nullable String problem) {
        /**
         * A layout can carry a plan and a problem at once; only a plan with no problem counts as
         * buildable.
         */
        public boolean ok() { return this.plan != null && this.problem == null; }
    }

    private WallRules() { }

    /**
     * Reads the client or server building list, so each side sees its own state.
     */
    private static List<Building> buildings(boolean clientSide) {
        return clientSide
                ? BuildingClientEvents.getBuildings()
                : BuildingServerEvents.getBuildings();
    }

    public static List<WallSegment> walls(boolean clientSide) {
        List<WallSegment> out = new ArrayList<>();
        for (Building b : buildings(clientSide))
            if (b instanceof WallSegment w)
                out.add(w);
        return out;
    }

    /** The wall whose tower stands at this post, if there is one. */
    public static @Nullable WallSegment towerAt(boolean clientSide, int x, int z) {
        // Posts match on X and Z only; Y is ignored.
        for (WallSegment w : walls(clientSide)) {
            if (w.plan.startTower && w.plan.start.getX() == x && w.plan.start.getZ() == z)
                return w;
            if (w.plan.endTower && w.plan.end.getX() == x && w.plan.end.getZ() == z)
                return w;
        }
        return null;
    }

    /**
     * Every faction other than monsters and piglins shares style 0.
     */
    public static int styleOf(Faction faction) {
        return switch (faction) {
            case MONSTERS -> 1;
            case PIGLINS  -> 2;
            default       -> 0;
        };
    }

    /** Resolves a dragged segment without a cannon bastion. */
    public static Layout layout(Level level, boolean clientSide,
                                BlockPos startPost, BlockPos endPost, boolean gate,
                                int style, String owner) {
        return layout(level, clientSide, startPost, endPost, gate, false, style, owner);
    }

    public static Layout layout(Level level, boolean clientSide,
                                BlockPos startPost, BlockPos endPost, boolean gate, boolean cannon,
                                int style, String owner) {
        // A gate and a cannon bastion are exclusive; the gate wins.
        cannon = cannon && !gate;
        int n = WallPlan.steps(startPost, endPost);

        // Runs of 3 to 16 steps, inclusive, are accepted.
        if (n < 3)
            return new Layout(null, "wall.reignofnether.too_short");
        if (n > 16)
            return new Layout(null, "wall.reignofnether.too_long");

        int sy = WallTerrain.groundY(level, startPost.getX(), startPost.getZ());
        int ey = WallTerrain.groundY(level, endPost.getX(), endPost.getZ());
        // Either post in fluid reports water; any other missing ground reports no ground.
        if (!WallTerrain.isGround(sy) || !WallTerrain.isGround(ey))
            return new Layout(null, sy == WallTerrain.WATER || ey == WallTerrain.WATER
                    ? "wall.reignofnether.water" : "wall.reignofnether.no_ground");

        // A post that already carries a tower reuses it instead of raising another.
        BlockPos s = new BlockPos(startPost.getX(), sy, startPost.getZ());
        BlockPos e = new BlockPos(endPost.getX(), ey, endPost.getZ());
        // True means the post has no tower yet and this wall raises one; false reuses the tower of
        // the wall already there.
        boolean startTower = towerAt(clientSide, s.getX(), s.getZ()) == null;
        boolean endTower   = towerAt(clientSide, e.getX(), e.getZ()) == null;

        // A cannon bastion is only raised on a run of at least 8 steps.
        boolean bastion = cannon && n >= 8;
        List<WallPlan.Col> cols = WallPlan.columnsOf(s, e, startTower, endTower, bastion);
        // columnsOf can yield nothing even past the length check.
        if (cols.isEmpty())
            return new Layout(null, "wall.reignofnether.too_short");

        // Every column settles on the ground beneath it, so the defense follows the slope.
        int[] ground = new int[cols.size()];
        String problem = null;
        for (int i = 0; i < cols.size(); i++) {
            int g = WallTerrain.groundY(level, cols.get(i).x(), cols.get(i).z());
            if (!WallTerrain.isGround(g)) {
                // Only the first failing column sets the reported problem.
                if (problem == null)
                    problem = g == WallTerrain.WATER
                            ? "wall.reignofnether.water" : "wall.reignofnether.no_ground";
                // A failed column borrows the previous column's ground, or the start post's for
                // the first, so the plan still has a height everywhere.
                g = i > 0 ? ground[i - 1] : sy;
            }
            ground[i] = g;
        }

        WallPlan plan = new WallPlan(s, e, startTower, endTower, gate, bastion, style, STONE_CAPITOL_LEVEL, ground);

        // Gates need a run of at least 8 steps.
        if (gate && n < 8 && problem == null)
            problem = "wall.reignofnether.gate_too_short";

        // A cannon was asked for but the run is too short for a bastion.
        if (cannon && !bastion && problem == null)
            problem = "wall.reignofnether.cannon_too_short";

        // Territory and overlap are checked only when nothing earlier failed, and territory first,
        // so that message wins.
        if (problem == null && isForeign(clientSide, owner, plan))
            problem = "wall.reignofnether.foreign";
        if (problem == null && isBlocked(clientSide, plan))
            problem = "wall.reignofnether.blocked";

        return new Layout(plan, problem);
    }

    /** Whether any chunk the wall crosses lies in another player's territory. */
    private static boolean isForeign(boolean clientSide, String owner, WallPlan plan) {
        // Without an owner name, territory is not checked.
        if (owner == null || owner.isEmpty())
            return false;
        Set<Long> chunks = new HashSet<>();
        for (WallPlan.Col c : plan.columns())
            chunks.add(WallPlan.key(c.x() >> 4, c.z() >> 4));
        for (long k : chunks) {
            // Unpacks the chunk X from the high 32 bits and Z from the low 32 bits, which must
            // match how WallPlan.key packs them.
            int cx = (int) (k >> 32);
            int cz = (int) k;
            if (clientSide) {
                String o = NationClient.getTerritoryOwnerOfChunk(cx, cz);
                // A chunk with no owner name, or the player's own, does not count as foreign.
                if (!o.isEmpty() && !o.equals(owner))
                    return true;
            } else {
                // The server check probes only the corner block of each chunk.
                BlockPos probe = new BlockPos(cx << 4, 0, cz << 4);
                if (TerritoryServer.isForeignTerritory(owner, probe, probe))
                    return true;
            }
        }
        return false;
    }

    /** Whether the wall, its footing or a gate passage would overlap an existing building. */
    private static boolean isBlocked(boolean clientSide, WallPlan plan) {
        List<BuildingBlock> blocks = plan.blocks(1);
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        List<BlockPos> check = new ArrayList<>();
        for (BuildingBlock b : blocks)
            check.add(b.getBlockPos());
        List<WallPlan.Col> cols = plan.columns();
        for (int i = 0; i < cols.size(); i++) {
            check.add(new BlockPos(cols.get(i).x(), plan.ground[i], cols.get(i).z()));
            // Gate columns also need their passage to be free.
            if (cols.get(i).kind() == 0 && plan.isGateStep(cols.get(i).step()))
                for (int dy = 1; dy <= plan.gateHeight(); dy++)
                    check.add(new BlockPos(cols.get(i).x(), plan.ground[i] + dy, cols.get(i).z()));
        }
        for (BlockPos p : check) {
            minX = Math.min(minX, p.getX());
            maxX = Math.max(maxX, p.getX());
            minY = Math.min(minY, p.getY());
            maxY = Math.max(maxY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxZ = Math.max(maxZ, p.getZ());
        }
        for (Building b : buildings(clientSide)) {
            // Cheap box test first, widened by one block sideways and above and two below, before
            // testing each position.
            if (b.maxCorner.getX() >= minX - 1 && b.minCorner.getX() <= maxX + 1
                    && b.maxCorner.getZ() >= minZ - 1 && b.minCorner.getZ() <= maxZ + 1
                    && b.maxCorner.getY() >= minY - 2 && b.minCorner.getY() <= maxY + 1) {
                for (BlockPos p : check)
                    if (b.isPosInsideBuilding(p))
                        return true;
            }
        }
        return false;
    }

    /** Upgrading to stone needs the owner's capitol advanced far enough. */
    public static boolean canBuildStone(boolean clientSide, String owner) {
        // Any one capitol of the owner at the stone level is enough.
        for (Building b : buildings(clientSide))
            if (b instanceof UpgradableCapitol capitol && b.ownerName.equals(owner))
                if (capitol.getCapitolUpgrade().getLevel() >= STONE_CAPITOL_LEVEL)
                    return true;
        return false;
    }

    /**
     * Every built palisade wall of the same owner that is joined to {@code from} through shared
     * posts, {@code from} included if it qualifies.
     */
    public static List<WallSegment> connectedPalisade(boolean clientSide, WallSegment from) {
        List<WallSegment> own = new ArrayList<>();
        for (WallSegment w : walls(clientSide))
            if (w.ownerName.equals(from.ownerName))
                own.add(w);

        // Posts are keyed by X and Z only, so walls meet whatever their heights.
        Map<Long, List<WallSegment>> byPost = new HashMap<>();
        for (WallSegment w : own) {
            byPost.computeIfAbsent(WallPlan.key(w.plan.start.getX(), w.plan.start.getZ()), k -> new ArrayList<>()).add(w);
            byPost.computeIfAbsent(WallPlan.key(w.plan.end.getX(), w.plan.end.getZ()), k -> new ArrayList<>()).add(w);
        }

        List<WallSegment> out  = new ArrayList<>();
        Set<WallSegment>  seen = new HashSet<>();
        ArrayDeque<WallSegment> queue = new ArrayDeque<>();
        queue.add(from);
        // Marking before queueing keeps walls that share posts in a loop from being visited twice.
        seen.add(from);
        while (!queue.isEmpty()) {
            WallSegment w = queue.poll();
            // Walls that do not qualify are still walked through, so a stone or rebuilding segment
            // in the middle does not split the chain.
            if (w.isBuilt && !w.isStone() && !w.isRebuilding())
                out.add(w);
            // Continue to every wall sharing either post.
            for (BlockPos post : new BlockPos[]{ w.plan.start, w.plan.end }) {
                for (WallSegment next : byPost.getOrDefault(WallPlan.key(post.getX(), post.getZ()), List.of()))
                    if (seen.add(next))
                        queue.add(next);
            }
        }
        return out;
    }
}
