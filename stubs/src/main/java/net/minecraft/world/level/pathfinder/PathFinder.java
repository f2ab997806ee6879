// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/**
 * A* over the evaluator's nodes toward the nearest of the targets. The search stops at a node
 * within accuracy of a target (the path then reaches it), or when the node budget or the range
 * runs out (the path then ends at the node closest to a target).
 */
public class PathFinder {
    private static final int MAX_NEIGHBOURS = 32;
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;
    private final Node[] neighbors = new Node[MAX_NEIGHBOURS];

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }

    public @Nullable Path findPath(Level level, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy,
                                   float searchDepthMultiplier) {
        nodeEvaluator.prepare(level, mob);
        try {
            Node start = nodeEvaluator.getStart();
            if (start == null || targets.isEmpty()) return null;
            return search(start, targets, maxRange, accuracy, (int) (maxVisitedNodes * searchDepthMultiplier));
        } finally {
            nodeEvaluator.done();
        }
    }

    private @Nullable Path search(Node start, Set<BlockPos> targets, float maxRange, int accuracy, int budget) {
        PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Float.compare(a.f, b.f));
        start.g = 0.0F;
        // The start node's heuristic is scaled by 1.5 here too; Minecraft scales only the
        // neighbours' heuristic, not the start's.
        start.h = bestH(start, targets) * 1.5F;
        start.f = start.h;
        start.heapIdx = 0;
        open.add(start);
        Node best = start;
        Node reachedNode = null;
        BlockPos reachedTarget = null;
        int visited = 0;
        float maxRangeSqr = maxRange * maxRange;
        while (!open.isEmpty() && visited < budget) {
            Node cur = open.poll();
            if (cur.closed) continue;
            cur.closed = true;
            cur.heapIdx = -1;
            visited++;
            // A target counts as reached when the horizontal max distance is within accuracy and
            // the vertical one within max(1, accuracy); Minecraft instead requires a Manhattan
            // distance of at most accuracy.
            for (BlockPos t : targets)
                if (isReached(cur, t, accuracy)) {
                    reachedNode = cur;
                    reachedTarget = t;
                    break;
                }
            if (reachedNode != null) break;
            if (cur.h < best.h) best = cur;
            if (cur.distanceToSqr(start) >= maxRangeSqr) continue;
            int n = nodeEvaluator.getNeighbors(neighbors, cur);
            for (int i = 0; i < n; i++) {
                Node next = neighbors[i];
                float step = cur.distanceTo(next);
                float g = cur.g + step + next.costMalus;
                // No check that walkedDistance stays below maxRange, which Minecraft applies
                // before accepting a neighbour.
                if (next.heapIdx >= 0 && g >= next.g) continue;
                if (next.heapIdx < 0 && next.cameFrom != null && g >= next.g) continue;
                next.cameFrom = cur;
                next.g = g;
                next.walkedDistance = cur.walkedDistance + step;
                next.h = bestH(next, targets) * 1.5F;
                next.f = next.g + next.h;
                next.heapIdx = 0;
                open.add(next);
            }
        }
        Node end = reachedNode != null ? reachedNode : best;
        BlockPos target = reachedTarget != null ? reachedTarget : nearest(end, targets);
        List<Node> nodes = new ArrayList<>();
        for (Node n = end; n != null; n = n.cameFrom) nodes.add(n);
        Collections.reverse(nodes);
        return new Path(nodes, target, reachedNode != null);
    }

    private static boolean isReached(Node n, BlockPos t, int accuracy) {
        int dx = Math.abs(n.x - t.getX()), dy = Math.abs(n.y - t.getY()), dz = Math.abs(n.z - t.getZ());
        return Math.max(dx, dz) <= accuracy && dy <= Math.max(1, accuracy);
    }

    private static float bestH(Node n, Set<BlockPos> targets) {
        float best = Float.MAX_VALUE;
        for (BlockPos t : targets) best = Math.min(best, n.distanceTo(t));
        return best;
    }

    private static BlockPos nearest(Node n, Set<BlockPos> targets) {
        BlockPos best = null;
        float d = Float.MAX_VALUE;
        for (BlockPos t : targets) {
            float dt = n.distanceTo(t);
            if (dt < d) {
                d = dt;
                best = t;
            }
        }
        return best;
    }
}
