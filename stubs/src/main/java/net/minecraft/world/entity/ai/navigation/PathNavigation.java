// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * Finds a path for the mob and walks it: each tick the next node is handed to the move control,
 * nodes are ticked off as the mob reaches them, and a mob that makes no headway is stopped.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected @Nullable Path path;
    protected double speedModifier;
    protected int tick;
    protected int lastStuckCheck;
    protected Vec3 lastStuckCheckPos = Vec3.ZERO;
    protected float maxDistanceToWaypoint = 0.5F;
    protected boolean hasDelayedRecomputation;
    protected long timeLastRecompute;
    protected NodeEvaluator nodeEvaluator;
    private @Nullable BlockPos targetPos;
    private int reachRange;
    private float maxVisitedNodesMultiplier = 1.0F;
    private final PathFinder pathFinder;
    private boolean isStuck;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        int range = Mth.floor(mob.getAttributeBaseValue(Attributes.FOLLOW_RANGE) * 16.0);
        this.pathFinder = createPathFinder(Math.max(range, 256));
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    protected abstract Vec3 getTempMobPos();

    protected abstract boolean canUpdatePath();

    /**
     * This is a no-op in this stub, so a changed follow range never changes the node limit fixed
     * in the constructor. Minecraft's version rebuilds the path finder from the current follow
     * range.
     */
    public void updatePathfinderMaxVisitedNodes() {}

    public void resetMaxVisitedNodesMultiplier() { maxVisitedNodesMultiplier = 1.0F; }
    public void setMaxVisitedNodesMultiplier(float m) { maxVisitedNodesMultiplier = m; }
    public @Nullable BlockPos getTargetPos() { return targetPos; }
    public void setSpeedModifier(double speed) { this.speedModifier = speed; }
    public boolean isStuck() { return isStuck; }
    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }
    public void setCanFloat(boolean canFloat) { if (nodeEvaluator != null) nodeEvaluator.setCanFloat(canFloat); }
    public boolean canFloat() { return nodeEvaluator != null && nodeEvaluator.canFloat(); }
    public boolean canNavigateGround() { return true; }
    public float getMaxDistanceToWaypoint() { return maxDistanceToWaypoint; }

    public void recomputePath() {
        if (level.getGameTime() - timeLastRecompute > 20L) {
            if (targetPos != null) {
                path = null;
                path = createPath(targetPos, reachRange);
                timeLastRecompute = level.getGameTime();
                hasDelayedRecomputation = false;
            }
        } else hasDelayedRecomputation = true;
    }

    public final @Nullable Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    public @Nullable Path createPath(BlockPos pos, int accuracy) { return createPath(Set.of(pos), 8, false, accuracy); }

    public @Nullable Path createPath(Set<BlockPos> targets, int accuracy) { return createPath(targets, 8, false, accuracy); }

    public @Nullable Path createPath(Entity entity, int accuracy) { return createPath(Set.of(entity.blockPosition()), 16, true, accuracy); }

    protected @Nullable Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy) {
        return createPath(targets, regionOffset, offsetUpward, accuracy, (float) mob.getAttributeValue(Attributes.FOLLOW_RANGE));
    }

    protected @Nullable Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy,
                                        float followRange) {
        if (targets.isEmpty() || mob.getY() < level.getMinY() || !canUpdatePath()) return null;
        if (path != null && !path.isDone() && targets.contains(targetPos)) return path;
        // offsetUpward is ignored here. Minecraft uses it to raise the centre of the searched
        // region by one block, and it passes followRange itself as the longest path, with
        // regionOffset sizing only the region. Here both are folded into one range of at least 16.
        float range = Math.max(followRange, 16.0F) + regionOffset;
        Path p = pathFinder.findPath(level, mob, targets, range, accuracy, maxVisitedNodesMultiplier);
        if (p != null && p.getTarget() != null) {
            targetPos = p.getTarget();
            reachRange = accuracy;
            resetStuckTimeout();
        }
        return p;
    }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 1), speed); }

    public boolean moveTo(double x, double y, double z, int accuracy, double speed) { return moveTo(createPath(x, y, z, accuracy), speed); }

    public boolean moveTo(Entity entity, double speed) {
        Path p = createPath(entity, 1);
        return p != null && moveTo(p, speed);
    }

    public boolean moveTo(@Nullable Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        if (!newPath.sameAs(path)) path = newPath;
        if (isDone()) return false;
        trimPath();
        if (path.getNodeCount() <= 0) return false;
        speedModifier = speed;
        Vec3 pos = getTempMobPos();
        lastStuckCheck = tick;
        lastStuckCheckPos = pos;
        return true;
    }

    public @Nullable Path getPath() { return path; }

    public void tick() {
        ++tick;
        if (hasDelayedRecomputation) recomputePath();
        if (isDone()) return;
        if (canUpdatePath()) followThePath();
        else if (path != null && !path.isDone()) {
            Vec3 pos = getTempMobPos();
            Vec3 next = path.getNextEntityPos(mob);
            if (pos.y > next.y && !mob.onGround() && Mth.floor(pos.x) == Mth.floor(next.x) && Mth.floor(pos.z) == Mth.floor(next.z))
                path.advance();
        }
        if (isDone()) return;
        Vec3 next = path.getNextEntityPos(mob);
        // The wanted Y here is the node's own. Minecraft's version first passes it through a
        // ground-height lookup.
        mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
    }

    protected void followThePath() {
        Vec3 pos = getTempMobPos();
        float w = mob.getBbWidth();
        maxDistanceToWaypoint = w > 0.75F ? w / 2.0F : 0.75F - w / 2.0F;
        BlockPos next = path.getNextNodePos();
        double dx = Math.abs(mob.getX() - (next.getX() + 0.5));
        double dy = Math.abs(mob.getY() - next.getY());
        double dz = Math.abs(mob.getZ() - (next.getZ() + 0.5));
        if (dx < maxDistanceToWaypoint && dz < maxDistanceToWaypoint && dy < 1.0) path.advance();
        else if (path.getNextNodeIndex() + 1 < path.getNodeCount()) {
            // already past the next node toward the one after it: skip ahead
            Node after = path.getNode(path.getNextNodeIndex() + 1);
            if (after.y == next.getY() && canMoveDirectly(pos, new Vec3(after.x + 0.5, after.y, after.z + 0.5))
                    && pos.distanceToSqr(after.x + 0.5, pos.y, after.z + 0.5)
                    < new Vec3(next.getX() + 0.5, pos.y, next.getZ() + 0.5).distanceToSqr(after.x + 0.5, pos.y, after.z + 0.5))
                path.advance();
        }
        doStuckDetection(pos);
    }

    /**
     * Only the 100-tick headway check is kept here. Minecraft's version also stops a mob that
     * takes too long to reach the current node.
     */
    protected void doStuckDetection(Vec3 pos) {
        if (tick - lastStuckCheck > 100) {
            float speed = mob.getSpeed() >= 1.0F ? mob.getSpeed() : mob.getSpeed() * mob.getSpeed();
            float threshold = Math.max(speed * 100.0F * 0.25F, 0.25F);
            isStuck = pos.distanceToSqr(lastStuckCheckPos) < threshold * threshold;
            if (isStuck) stop();
            lastStuckCheck = tick;
            lastStuckCheckPos = pos;
        }
    }

    protected void resetStuckTimeout() {
        lastStuckCheck = tick;
        lastStuckCheckPos = getTempMobPos();
        isStuck = false;
    }

    public boolean isDone() { return path == null || path.isDone(); }
    public boolean isInProgress() { return !isDone(); }

    public void stop() { path = null; }

    /**
     * This is empty in this stub, so paths are followed exactly as found. Minecraft's version can
     * alter the path here before it is used.
     */
    protected void trimPath() {}

    protected boolean canMoveDirectly(Vec3 from, Vec3 to) { return false; }

    /**
     * Any block with a collision shape counts as a floor here, so slabs and similar blocks pass.
     * Minecraft's check requires a full solid-rendering block below.
     */
    public boolean isStableDestination(BlockPos pos) {
        BlockPos below = pos.below();
        return !level.getBlockState(below).isAir() && !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
    }

    public boolean shouldRecomputePath(BlockPos pos) {
        if (hasDelayedRecomputation || path == null || path.isDone() || path.getNodeCount() == 0) return false;
        Node end = path.getEndNode();
        Vec3 mid = new Vec3((end.x + mob.getX()) / 2.0, (end.y + mob.getY()) / 2.0, (end.z + mob.getZ()) / 2.0);
        double r = path.getNodeCount() - path.getNextNodeIndex();
        return mid.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < r * r;
    }
}
