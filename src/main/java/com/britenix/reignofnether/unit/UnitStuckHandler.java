package com.britenix.reignofnether.unit;

import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.unit.goals.GatherResourcesGoal;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * <p><b>Stuck detection and recovery for mobs on ground navigation.</b></p>
 * <ul>
 *   <li><b>Unstick:</b> cut leaves in the way, or sidestep and avoid the
 *       blocking cells for a while.</li>
 *   <li><b>Blocked path:</b> follow a fresh partial route if it gets closer,
 *       otherwise try a route that prefers leaves.</li>
 *   <li><b>Leaf cutting:</b> while in leaf mode, leaves ahead of the mob are cut.</li>
 *   <li><b>Pillar building:</b> workers pillar up to 4 blocks with coarse dirt
 *       to reach a ledge.</li>
 *   <li><b>Bridging:</b> workers bridge water with oak planks.</li>
 *   <li><b>Water:</b> a mob stuck in water gets a higher water malus for a while.</li>
 *   <li><b>Giving up:</b> targets that can't be reached are remembered for a while.</li>
 * </ul>
 */
public class UnitStuckHandler {

    private static final int CHECK_TICKS     = 10;     // ticks between position checks
    private static final double MIN_PROGRESS = 0.15;      // blocks of movement needed per check
    private static final int STUCK_CHECKS    = 2;     // consecutive stuck checks - unstick
    private static final int BLOCKED_CHECKS  = 3;     // consecutive no-path checks - avoidance
    private static final int AVOID_TICKS     = 200;   // how long a solved blockage stays avoided
    private static final int MAX_AVOIDED     = 48;    // cap per mob
    private static final double SIDESTEP_SPEED = 0.12;

    private static final float LEAF_MALUS   = 3.0F;
    private static final int LEAF_MODE_TICKS = 300;  // 15 seconds of leaf-preference after a cut
    private static final int MAX_LEAVES_PER_TRIP = 40;

    private static final int MAX_PILLAR = 4;
    private static final BlockState PILLAR_BLOCK =
            Blocks.COARSE_DIRT.defaultBlockState();
    private static final int MAX_BRIDGE = 16;
    private static final BlockState BRIDGE_BLOCK =
            Blocks.OAK_PLANKS.defaultBlockState();
    private static final double BRIDGE_WALK_SPEED = 0.2D;
    private static final double ROUTE_PROGRESS = 2.0;  // blocks closer-to-target a route must get

    private static final int UNREACHABLE_BLOCK_TICKS = 2400; // 2 min
    private static final int UNREACHABLE_ENTITY_TICKS = 200;
    private static final int MAX_SOLVE_ATTEMPTS = 3;

    // Leaf Mode
    private static final int MAX_LEAF_ROUTE_RISE = 5;

    private static final float WATER_MALUS = 4.0F;
    private static final int WATER_MODE_TICKS = 200;

    private static class Climb {
        final BlockPos target;
        final int colX, colZ;
        int feetY;
        final Direction towards;
        int stepsLeft;
        int ticks = 0;
        int airTicks = 0;  // 0 grounded/other

        Climb(BlockPos target, BlockPos feet, Direction towards, int steps) {
            this.target = target;
            this.colX = feet.getX(); this.colZ = feet.getZ();
            this.feetY = feet.getY(); this.towards = towards; this.stepsLeft = steps;
        }
    }

    private static class Bridge {
        final BlockPos target, start;
        final Direction towards;
        final int length;
        int laid = 0;
        int ticks = 0;

        Bridge(BlockPos target, BlockPos start, Direction towards, int length) {
            this.target = target; this.start = start;
            this.towards = towards; this.length = length;
        }
        BlockPos column(int i) { return start.relative(towards, i); }
    }

    private static class Tracker {
        Vec3 lastPos = null;
        int stuckChecks = 0;
        int blockedChecks = 0;
        final Map<Long, Long> avoided = new HashMap<>();
        final Map<Long, Long> unreachableBlocks = new HashMap<>();
        final Map<Integer, Long> unreachableEntities = new HashMap<>();
        long leafModeUntil = 0L;
        int leavesCut = 0;
        BlockPos leafTripTarget = null;
        long waterModeUntil = 0L;
        Climb climb = null;
        Bridge bridge = null;
        BlockPos lastSolveTarget = null;
        int solveAttempts = 0;
    }

    private static final Map<Mob, Tracker> trackers = new WeakHashMap<>();

    public static void tick(Mob mob)
    {
        if (mob.level().isClientSide())
            return;
        if (!(mob.getNavigation() instanceof GroundPathNavigation) || mob.isPassenger() || !mob.isAlive())
        {
            // Dropping the tracker also clears the one-slot cache in isAvoided, which would
            // otherwise keep handing back the removed tracker.
            Tracker gone = trackers.remove(mob);
            if (mob == lastAvoidMob) lastAvoidMob = null;
            // The pathfinding malus is kept on the mob, so any leaf or water change made by leaf
            // mode or water mode has to be undone here or it would outlast the tracker.
            if (gone != null && gone.leafModeUntil != 0L)
                mob.setPathfindingMalus(PathType.LEAVES, PathType.LEAVES.getMalus()); // restore default
            if (gone != null && gone.waterModeUntil != 0L) // Restore default
                mob.setPathfindingMalus(PathType.WATER, PathType.WATER.getMalus());
            return;
        }

        Tracker tracker = trackers.get(mob);
        long now = mob.level().getGameTime();

        // A climb or bridge in progress takes over the whole tick; stuck and blocked checks are
        // skipped until it ends or is abandoned.
        if (tracker != null && tracker.climb != null)
        {
            tickClimb(mob, tracker, now);
            return;
        }
        if (tracker != null && tracker.bridge != null)
        {
            tickBridge(mob, tracker);
            return;
        }

        // Workers keep leaf mode on for as long as they walk. The leaf budget resets whenever the
        // path's destination changes, so each work target gets up to MAX_LEAVES_PER_TRIP (40)
        // cuts.
        if (tracker != null && mob instanceof WorkerUnit && !mob.getNavigation().isDone()) {
            Path current = mob.getNavigation().getPath();
            BlockPos dest = current != null ? current.getTarget() : null;
            if (dest != null && !dest.equals(tracker.leafTripTarget)) {
                tracker.leafTripTarget = dest;
                tracker.leavesCut = 0; // fresh budget per work target
            }
            // The refresh starts once fewer than 150 of the 300 leaf-mode ticks are left. The mode
            // never lapses while walking, and the malus is not reset every tick.
            if (tracker.leafModeUntil == 0L || tracker.leafModeUntil - now < 150L) // Refresh if it's close to expiring
                startLeafMode(mob, tracker, now);
        }
        if (tracker != null && tracker.leafModeUntil != 0L) {
            if (now < tracker.leafModeUntil && tracker.leavesCut < MAX_LEAVES_PER_TRIP
                    && !mob.getNavigation().isDone()) {
                cutLeavesAhead(mob, tracker);
            } else if (!(mob instanceof WorkerUnit) || now >= tracker.leafModeUntil) {
                // Workers keep leaf mode refreshed while walking; it only
                // ends once it expires.
                endLeafMode(mob, tracker);
            }
        }
        // Everything above this line runs every tick, so climbing, bridging and leaf cutting react
        // at once; the checks below run once per CHECK_TICKS (10 ticks, half a second at 20 ticks
        // per second).
        if (mob.tickCount % CHECK_TICKS != 0) return;

        // every 0.5s house keeping
        if (tracker != null && tracker.waterModeUntil != 0L && now >= tracker.waterModeUntil && !mob.isInWater()) {
            tracker.waterModeUntil = 0L;
            mob.setPathfindingMalus(PathType.WATER, PathType.WATER.getMalus());
        }
        // A tracker is only made on a check tick. A mob seen for the first time therefore has no
        // lastPos, and its first real stuck check comes one interval later.
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(mob, tracker);
            if (mob == lastAvoidMob) lastAvoidMob = null; // cached lookup is stale now
        }
        // Expired entries are pruned only on check ticks. The lookups below also compare against
        // the game time, so an entry that has expired but is not yet pruned already counts as
        // gone.
        tracker.avoided.values().removeIf(expiry -> expiry < now);
        tracker.unreachableBlocks.values().removeIf(expiry -> expiry < now);
        tracker.unreachableEntities.values().removeIf(expiry -> expiry < now);

        PathNavigation nav = mob.getNavigation();
        Path path = nav.getPath();
        Vec3 pos = mob.position();
        Vec3 last = tracker.lastPos;
        tracker.lastPos = pos;

        // With no previous position or no path there is nothing to compare, so the counters
        // restart. The mob must then fail again for the full number of checks.
        if (last == null || path == null) {
            tracker.stuckChecks = 0;
            tracker.blockedChecks = 0;
            return;
        }

        double dx = pos.x - last.x;
        double dz = pos.z - last.z;
        // Only horizontal movement counts, so a mob that is only jumping or falling in place still
        // reads as not moving. With MIN_PROGRESS 0.15 it must cover more than 0.15 blocks in 10
        // ticks.
        boolean moved = dx*dx + dz*dz > MIN_PROGRESS * MIN_PROGRESS;

        // Water mode is set at most once until it is cleared. It raises the water malus to 4 so
        // the next path keeps to land, and it returns early so this check does not also count
        // toward unstick or blocked.
        if (mob.isInWater() && !moved && tracker.waterModeUntil == 0L && (!nav.isDone() || !path.canReach())) {
            tracker.waterModeUntil = now + WATER_MODE_TICKS;
            mob.setPathfindingMalus(PathType.WATER, WATER_MALUS);
            nav.recomputePath(); // re-evaluate the deadlock now
            return;
        }

        // don't trigger unstick while close to the mob's target
        if (!nav.isDone() && !moved) {
            if (++tracker.stuckChecks >= STUCK_CHECKS) {
                tracker.stuckChecks = 0;
                // The streak resets even when unstick is skipped, so a mob close to its target
                // needs two more failed checks before unstick is considered again.
                if (mob.getTarget() == null || mob.distanceTo(mob.getTarget()) >= 3.0F)
                    unstick(mob, nav, tracker, now);
            }
        } else {
            tracker.stuckChecks = 0;
        }

        // A blocked path counts only while the mob is far from the path's end and not busy on
        // purpose (gathering, building, in attack range, or holding position). Otherwise standing
        // still next to a goal would count as blocked.
        if (!path.canReach() && !moved
                && isFarFrom(mob, path.getTarget()) && !isBusyWhereItIs(mob)) {
            if (++tracker.blockedChecks >= BLOCKED_CHECKS) {
                tracker.blockedChecks = 0;
                // try a fresh partial route before the heavier fixes
                if (!continueRoute(mob, path)) solveBlocked(mob, tracker, path, now);
            }
        } else {
            tracker.blockedChecks = 0;
        }
    }

    /** When the path can't reach its target, follow a freshly computed partial path if it
     * goes somewhere and ends noticeably closer to the target. Returns false otherwise.
     */
    private static boolean continueRoute(Mob mob, Path path) {
        BlockPos target = path.getTarget();
        Path next = mob.getNavigation().createPath(target, 0);
        if (next == null || next.getNodeCount() == 0) return false;

        BlockPos end = next.getEndNode() != null ? next.getEndNode().asBlockPos() : null;
        if (end == null) return false;
        double ex = end.getX() + 0.5 - mob.getX();
        double ez = end.getZ() + 0.5 - mob.getZ();
        double ey = end.getY() - mob.getY();
        // Goes somewhere means the end is more than 2 blocks away horizontally (squared distance
        // 4) or more than 2 blocks up or down. A route that ends at the mob's own feet is turned
        // down.
        boolean goesSomewhere = ex * ex + ez * ez > 4.0 || Math.abs(ey) > 2.0;
        // Both sides are squared distances, so ROUTE_PROGRESS adds 2 to a squared value. For
        // example, an end 10 squared units from the target beats a start at 13, but does not beat
        // a start at 12.
        boolean closer = end.distSqr(target) + ROUTE_PROGRESS < mob.blockPosition().distSqr(target); // forward progress
        if (goesSomewhere && closer) {
            // This cast assumes every mob that reaches here is a Unit. The same holds in
            // tryLeafRoute.
            mob.getNavigation().moveTo(next, Unit.getSpeedModifier((Unit) mob));
            return true;
        }
        return false;
    }

    /**
     * A new order clears remembered unreachable targets and any climb or bridge in progress.*/
    public static void onOrder(Mob mob)
    {
        if (mob.level().isClientSide())
            return;
        UnitAid.forget(mob);
        Tracker tracker = trackers.get(mob);
        if (tracker == null)
            return;
        tracker.unreachableBlocks.clear();
        tracker.unreachableEntities.clear();
        tracker.solveAttempts = 0;
        tracker.lastSolveTarget = null;
        tracker.blockedChecks = 0;
        tracker.climb = null;
        tracker.bridge = null;
    }

    // Basic math helpers
    private static boolean isFarFrom(Mob mob, BlockPos target) {
        double dx = target.getX() + 0.5 - mob.getX();
        double dz = target.getZ() + 0.5 - mob.getZ();
        double dy = target.getY() - mob.getY();
        // 6.25 is 2.5 squared, so the mob is far if it is more than 2.5 blocks away horizontally
        // or more than 2.5 blocks away vertically.
        return dx*dx + dz*dz > 6.25 || Math.abs(dy) > 2.5;
    }


    private static @Nullable LivingEntity getEnemy(Mob mob) {
        // The unit's own target goal comes before the vanilla mob target when both exist.
        if (mob instanceof Unit unit && unit.getTargetGoal() != null)
            return unit.getTargetGoal().getTarget();
        return mob.getTarget();
    }

    private static boolean isBusyWhereItIs(Mob mob)
    {
        if (mob instanceof WorkerUnit worker) {
            if (worker.getGatherResourceGoal() != null && worker.getGatherResourceGoal().isGathering()) return true;
            if (worker.getBuildRepairGoal() != null) {
                if (worker.getBuildRepairGoal().isBuilding()) return true;
            }
        }
        LivingEntity enemy = getEnemy(mob);
        if (mob instanceof AttackerUnit attacker &&
                enemy != null && mob.distanceTo(enemy) <= attacker.getAttackRange() + 1.0F)
            return true;
        // a unit holding position stays still deliberately
        return mob instanceof Unit unit && unit.getHoldPosition();
    }

    private static void settle(Mob mob, BlockPos target) {
        // The move goal stops only if it is heading to this exact block. Any other order in
        // progress is left alone.
        if (mob instanceof Unit unit &&
                unit.getMoveGoal() != null && target.equals(unit.getMoveGoal().getMoveTarget()))
            unit.getMoveGoal().stopMoving();
    }

    /**
     * Cuts leaves blocking the way to the next path node; otherwise sidesteps, marks the
     * blocking cells as avoided and recomputes the path.
     * */
    private static void unstick(Mob mob, PathNavigation nav, Tracker tracker, long now) {
        Path path = nav.getPath();
        if (path == null || path.isDone()) return;

        // check what lies between the mob and the next node
        Vec3i next = path.getNextNodePos();
        Vec3 pos = mob.position();
        double dirX = next.getX() + 0.5 - pos.x;
        double dirZ = next.getZ() + 0.5 - pos.z;
        double len = Math.sqrt(dirX*dirX + dirZ*dirZ);
        if (len > 0.01) {
            dirX /= len;
            dirZ /= len;
            // Probing half the width plus half a block ahead lands in the block just beyond the
            // front of the hitbox.
            double reach = mob.getBbWidth() / 2.0F + 0.5; // block just past the front corner
            double halfWidth = mob.getBbWidth() / 2.0F;

            boolean cutAny = false;
            // probe left, centre and right so a wide mob can't slip between probe rays
            for (double side : new double[]{-halfWidth, 0.0, halfWidth}) {
                double px = pos.x + dirX * reach - dirZ * side;
                double pz = pos.z + dirZ * reach + dirX * side;
                // Probes run one block apart from 0.1 up to just above the body height, covering
                // every block row the body overlaps.
                for (double y = 0.1; y < mob.getBbHeight() + 0.1; y += 1.0) {
                    BlockPos bp = BlockPos.containing(px, pos.y + y, pz);
                    BlockState bs = mob.level().getBlockState(bp);
                    if (!bs.getCollisionShape(mob.level(), bp).isEmpty()) {
                        if (isCuttableLeaves(mob.level(), bp, bs)) {
                            cutLeaves(mob, tracker, bp, bs);
                            cutAny = true;
                        } else {
                            // The blocking block and the one above it are both avoided, so the
                            // recomputed path does not step up into the same obstacle.
                            avoid(tracker, bp, now);
                            avoid(tracker, bp.above(), now);
                        }
                    }
                }
            }
            // When the next node is lower, leaves under the mob's feet or just ahead of them may
            // be the floor that holds it up. These are only checked if nothing was cut in front.
            if (!cutAny && next.getY() < pos.y - 0.5) {
                BlockPos feet = BlockPos.containing(pos.x, pos.y - 0.5, pos.z);
                for (BlockPos bp : new BlockPos[]{
                        feet,
                        BlockPos.containing(pos.x + dirX * reach, pos.y - 0.5, pos.z + dirZ * reach),
                        BlockPos.containing(pos.x + dirX * reach, pos.y - 1.5, pos.z + dirZ * reach)})
                {
                    BlockState bs = mob.level().getBlockState(bp);
                    if (isCuttableLeaves(mob.level(), bp, bs)) {
                        cutLeaves(mob, tracker, bp, bs);
                        cutAny = true;
                    }
                }
            }
            if (cutAny) {
                startLeafMode(mob, tracker, now); // more tree up ahead: prefer trees next time too
                return; // the way is open now, keep the current path
            }

            // Side step to the left or right of the stuck mob
            double sign = mob.getRandom().nextBoolean() ? 1.0 : -1.0;
            // The sidestep is a small sideways push at right angles to the heading, with a random
            // side so that repeated tries do not always lean into the same wall.
            mob.setDeltaMovement(mob.getDeltaMovement().add(-dirZ * SIDESTEP_SPEED * sign, 0, dirX * SIDESTEP_SPEED * sign));
        }

        // The last node is the destination itself, so it is never avoided, or the path could never
        // finish.
        if (path.getNextNodeIndex() < path.getNodeCount() - 1)
            avoid(tracker, new BlockPos(next.getX(), next.getY(), next.getZ()), now);
        nav.recomputePath(); // Compute the path so the mob avoids the blocked cell
    }

    // Avoidance functions

    private static void avoid(Tracker tracker, BlockPos bp, long now) {
        // Once MAX_AVOIDED (48) entries are held, new ones are dropped rather than pushing out old
        // ones. Space frees up only as entries expire.
        if (tracker.avoided.size() < MAX_AVOIDED)
            tracker.avoided.put(bp.asLong(), now + AVOID_TICKS);
    }

    // One-slot cache of the last looked-up tracker.
    private static Mob lastAvoidMob = null;
    private static UnitStuckHandler.Tracker lastAvoidTracker = null;

    /** Whether the given block is currently avoided by this mob */
    public static boolean isAvoided(Mob mob, int x, int y, int z) {
        if (mob == null || mob.level().isClientSide()) return false;
        Tracker tracker;
        // Pathfinding can ask about many cells for the same mob in a row, so the last lookup is
        // cached. Each place that adds or removes a tracker has to clear lastAvoidMob, or a stale
        // or null tracker will be returned.
        if (mob == lastAvoidMob) {
            tracker = lastAvoidTracker;
        } else {
            tracker = trackers.get(mob);
            lastAvoidMob = mob;
            lastAvoidTracker = tracker;
        }
        if (tracker == null || tracker.avoided.isEmpty()) return false;
        Long expiry = tracker.avoided.get(BlockPos.asLong(x, y, z));
        return expiry != null && expiry >= mob.level().getGameTime();
    }


    /** BLOCKED PATH: tries, in order, up to a few attempts per target:
     * <ul>
     *     <li>A route that prefers leaves</li>
     *     <li>Workers: pillar up to a ledge</li>
     *     <li>Workers: bridge over water</li>
     *     <li>Otherwise mark the target as unreachable and give up</li>
     * </ul>
     */
    private static void solveBlocked(Mob mob, Tracker tracker, Path path, long now) {
        BlockPos target = path.getTarget();
        if (isUnreachable(mob, target)) {
            settle(mob, target);
            return;
        }
        // The attempt count is kept per target. A new target starts again from zero.
        if (!target.equals(tracker.lastSolveTarget)) {
            tracker.lastSolveTarget = target;
            tracker.solveAttempts = 0;
        }
        // The count rises before any fix is tried. On the fourth blocked check for the same target
        // the mob gives up without trying again.
        if (++tracker.solveAttempts > MAX_SOLVE_ATTEMPTS) {
            giveUp(mob, tracker, target, now);
            return;
        }
        if (tryLeafRoute(mob, tracker, path, now)) return;
        if (mob instanceof WorkerUnit) {
            if (tryStartClimb(mob, tracker, target)) return;
            if (tryStartBridge(mob, tracker, target)) return;
        }
        giveUp(mob, tracker, target, now);
    }

    private static List<Direction> directionsTowards(Mob mob, BlockPos target) {
        double dx = target.getX() + 0.5 - mob.getX();
        double dz = target.getZ() + 0.5 - mob.getZ();
        List<Direction> dirs = new ArrayList<>(List.of(
                Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST));
        // Sorting by negative dot product puts the cardinal direction that points most toward the
        // target first. For example, a target at dx=3, dz=-1 orders them EAST, NORTH, SOUTH, WEST.
        dirs.sort(Comparator.comparingDouble(d -> -(d.getStepX() * dx + d.getStepZ() * dz)));
        return dirs;
    }

    private static boolean tryLeafRoute(Mob mob, Tracker tracker, Path path, long now) {
        if (tracker.leafModeUntil != 0L) return false; // already trying leaves, don't re-route over and over
        // A leaf route is only tried when the height difference is within MAX_LEAF_ROUTE_RISE (5)
        // blocks.
        if (Math.abs(path.getTarget().getY() - mob.getBlockY()) > MAX_LEAF_ROUTE_RISE) return false;
        mob.setPathfindingMalus(PathType.LEAVES, LEAF_MALUS);
        Path leafPath = mob.getNavigation().createPath(path.getTarget(), 1);
        // The leaf route is taken if it reaches the target or ends more than 1.5 blocks closer
        // than the current path. Otherwise the malus set above is put back.
        if (leafPath != null && (leafPath.canReach()
                || leafPath.getDistToTarget() + 1.5F < path.getDistToTarget())) {
            startLeafMode(mob, tracker, now);
            mob.getNavigation().moveTo(leafPath, Unit.getSpeedModifier((Unit) mob));
            return true;
        }
        mob.setPathfindingMalus(PathType.LEAVES, PathType.LEAVES.getMalus()); // no better route, restore
        return false;
    }

    private static void startLeafMode(Mob mob, Tracker tracker, long now) {
        // The leaf count resets only when leaf mode starts from off. Refreshing an active mode
        // keeps the count, so the 40-cut cap holds across refreshes.
        if (tracker.leafModeUntil == 0L)
            tracker.leavesCut = 0;
        tracker.leafModeUntil = now + LEAF_MODE_TICKS;
        mob.setPathfindingMalus(PathType.LEAVES, LEAF_MALUS);
    }

    private static void endLeafMode(Mob mob, Tracker tracker) {
        tracker.leafModeUntil = 0L;
        mob.setPathfindingMalus(PathType.LEAVES, PathType.LEAVES.getMalus());
    }

    private static boolean isCuttableLeaves(Level level, BlockPos bp, BlockState bs) {
        // never cut leaves that belong to a building
        return bs.getBlock() instanceof LeavesBlock
                && !BuildingUtils.isPosInsideAnyBuilding(false, bp);
    }

    /** LEAF MODE: cuts leaves in and just ahead of the mob's body, in the direction of the
     * next path node (or its current movement). */
    private static void cutLeavesAhead(Mob mob, Tracker tracker) {
        Vec3 dir = mob.getDeltaMovement();
        Path path = mob.getNavigation().getPath();
        if (path != null && !path.isDone()) {
            Vec3i next = path.getNextNodePos();
            dir = new Vec3(next.getX() + 0.5 - mob.getX(), 0, next.getZ() + 0.5 - mob.getZ());
        }
        double len = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        if (len < 0.01) return;
        double dirX = dir.x / len;
        double dirZ = dir.z / len;
        double halfWidth = mob.getBbWidth() / 2.0F;
        // Reach 0 cuts leaves the body is already inside, and reach halfWidth+0.6 cuts the row
        // just ahead of it.
        for (double reach : new double[]{0.0, halfWidth + 0.6}) {
            for (double side : new double[]{-halfWidth, 0.0, halfWidth}) {
                double px = mob.getX() + dirX * reach - dirZ * side;
                double pz = mob.getZ() + dirZ * reach + dirX * side;
                for (double y = 0.1; y < mob.getBbHeight() + 0.4; y += 1.0) {
                    BlockPos bp = BlockPos.containing(px, mob.getY() + y, pz);
                    BlockState bs = mob.level().getBlockState(bp);
                    if (isCuttableLeaves(mob.level(), bp, bs))
                        cutLeaves(mob, tracker, bp, bs);
                }
            }
        }
    }

    private static void cutLeaves(Mob mob, Tracker tracker, BlockPos bp, BlockState bs) {
        // The cap is checked here as well as in tick(), because unstick calls this directly.
        if (!(mob.level() instanceof ServerLevel level) || tracker.leavesCut >= MAX_LEAVES_PER_TRIP)
            return;
        // Every terrain change is recorded through TerrainEdits before it is made, with both the
        // old state and the new one.
        TerrainEdits.record(level, bp, bs, Blocks.AIR.defaultBlockState());
        level.destroyBlock(bp, false, mob);
        tracker.leavesCut++;
        // The arm swings on cuts 1, 4, 7 and so on, not on every block.
        if (tracker.leavesCut % 3 == 1)
            mob.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
    }

    // Pillar and bridge functions

    private static boolean isClear(Level level, BlockPos bp) {
        return level.getBlockState(bp).getCollisionShape(level, bp).isEmpty()
                && level.getFluidState(bp).isEmpty();
    }

    private static boolean isStandable(Level level, BlockPos feet, int bodyHeight) {
        BlockPos below = feet.below();
        // A spot is standable when the block below has collision and every block the body fills is
        // free of both collision and fluid.
        if (level.getBlockState(below).getCollisionShape(level, below).isEmpty()) return false;
        for (int h = 0; h < bodyHeight; h++)
            if (!isClear(level, feet.above(h))) return false;
        return true;
    }

    private static boolean tryStartClimb(Mob mob, Tracker tracker, BlockPos target) {
        if (!mob.onGround() || mob.isInWater() || !(mob.level() instanceof ServerLevel level)) return false;
        BlockPos feet = mob.blockPosition();
        // Pillaring only helps reach upward. A target more than one block below the feet rules it
        // out.
        if (target.getY() < feet.getY() - 1) return false; // target is below: climbing won't help
        if (!TerrainEdits.isAirOrPlant(level.getBlockState(feet))) return false;
        if (BuildingUtils.isPosInsideAnyBuilding(false, feet)) return false;
        int bodyHeight = Math.max(1, (int) Math.ceil(mob.getBbHeight()));
        for (Direction towards : directionsTowards(mob, target)) {
            BlockPos front = feet.relative(towards);
            int ledge = -1;
            // The search looks for the lowest standable spot 2 to MAX_PILLAR+1 blocks above the
            // front block. A ledge at height 1 is a normal step, so it is skipped.
            for (int h = 1; h <= MAX_PILLAR + 1; h++) {
                if (isStandable(level, front.above(h), bodyHeight)) { ledge = h; break; }
            }
            if (ledge < 2) continue;
            // The block the mob will stand on at the top must not be leaves or part of a building.
            if (level.getBlockState(front.above(ledge - 1)).getBlock() instanceof LeavesBlock
                    || BuildingUtils.isPosInsideAnyBuilding(false, front.above(ledge - 1)))
                continue;
            int steps = ledge - 1; // pillars to place; the last block is the jump-up
            boolean room = true;
            // Every block above the mob that the pillar and the raised body will take up must be
            // clear of collision and fluid.
            for (int h = 1; h <= steps + bodyHeight && room; h++)
                room = isClear(level, feet.above(h));
            if (!room) continue;
            tracker.climb = new Climb(target, feet, towards, steps);
            mob.getNavigation().stop();
            return true;
        }
        return false;
    }

    private static boolean isWaterGap(Level level, BlockPos deck) {
        // A cell can be bridged if it is empty or holds water, and water is found within 4 blocks
        // going down through open space. A dry drop does not count.
        if (!isClear(level, deck) && !level.getFluidState(deck).is(FluidTags.WATER))
            return false;
        for (int d = 0; d <= 3; d++) {
            BlockPos bp = deck.below(d);
            if (level.getFluidState(bp).is(FluidTags.WATER)) return true;
            if (!isClear(level, bp)) return false;
        }
        return false;
    }

    private static boolean tryStartBridge(Mob mob, Tracker tracker, BlockPos target) {
        if (!mob.onGround() || mob.isInWater() || !(mob.level() instanceof ServerLevel level)) return false;
        BlockPos feet = mob.blockPosition();
        int bodyHeight = Math.max(1, (int) Math.ceil(mob.getBbHeight()));
        // Only the two cardinal directions that face the target best are tried, and each must move
        // at least one block toward it.
        for (Direction towards : directionsTowards(mob, target).subList(0, 2)) {
            double dot = towards.getStepX() * (target.getX() + 0.5 - mob.getX())
                    + towards.getStepZ() * (target.getZ() + 0.5 - mob.getZ());
            if (dot < 1.0) continue;
            if (!isWaterGap(level, feet.relative(towards).below())) continue; // dry gaps: path just fails
            int length = -1;
            // The scan runs over water columns that have headroom until it finds the first dry
            // column. That column must be standable at its own level or one block up, or the
            // bridge is dropped.
            for (int i = 1; i <= MAX_BRIDGE + 1; i++) {
                BlockPos col = feet.relative(towards, i);
                if (isWaterGap(level, col.below())) {
                    boolean room = true;
                    for (int h = 0; h < bodyHeight && room; h++) room = isClear(level, col.above(h));
                    if (!room) break;
                    continue;
                }
                // length counts only the water columns; the bank column at i is not part of it. It
                // must be at least 1.
                if (isStandable(level, col, bodyHeight) || isStandable(level, col.above(), bodyHeight))
                    length = i - 1;
                break;
            }
            if (length < 1) continue;
            tracker.bridge = new Bridge(target, feet, towards, length);
            mob.getNavigation().stop();
            return true;
        }
        return false;
    }

    /** Each tick: walk onto the last laid column, then place one plank ahead;
     *  after the last plank, step off onto the far bank. */
    private static void tickBridge(Mob mob, Tracker tracker) {
        Bridge b = tracker.bridge;
        b.ticks++;
        PathNavigation nav = mob.getNavigation();
        Path path = nav.getPath();
        // The bridge is abandoned on a new order, or after 30 ticks for each column plus 60 spare
        // ticks.
        if ((path != null && !path.getTarget().equals(b.target))
                || b.ticks > 30 * (b.length + 2)
                || !(mob.level() instanceof ServerLevel level) || !mob.isAlive()) {
            tracker.bridge = null;
            return;
        }
        nav.stop(); // we drive the approach directly, vanilla repathing would fight us
        BlockPos stand = b.column(b.laid);
        double cx = stand.getX() + 0.5 - mob.getX();
        double cz = stand.getZ() + 0.5 - mob.getZ();
        // 0.09 is 0.3 squared, so the mob must be within 0.3 blocks of the centre of the column
        // before it places the next plank.
        if (cx * cx + cz * cz > 0.09) { // walk to the deck top (or last plank)
            double len = Math.sqrt(cx * cx + cz * cz);
            mob.setDeltaMovement(cx / len * BRIDGE_WALK_SPEED, mob.getDeltaMovement().y, cz / len * BRIDGE_WALK_SPEED);
            mob.getLookControl().setLookAt(stand.getX() + 0.5, stand.getY() + 1, stand.getZ() + 0.5);
            return;
        }
        if (b.laid >= b.length) { // at far bank: walk a block past (velocity, jump if the land is up)
            BlockPos land = b.column(b.length + 1);
            // The upward speed of 0.42 is a jump, used when the bank is one block higher.
            mob.setDeltaMovement(b.towards.getStepX() * 0.25, isStandable(level, land, 1) ? 0.05 : 0.42,
                    b.towards.getStepZ() * 0.25);
            mob.needsSync = true;
            tracker.bridge = null;
            tracker.solveAttempts = 0;
            return;
        }
        BlockPos deck = b.column(b.laid + 1).below();
        BlockState was = level.getBlockState(deck);
        if (isWaterGap(level, deck)) {
            TerrainEdits.record(level, deck, was, BRIDGE_BLOCK);
            level.setBlockAndUpdate(deck, BRIDGE_BLOCK);
            level.playSound(null, deck, SoundEvents.WOOD_PLACE, SoundSource.NEUTRAL, 1.0F, 0.9F);
            mob.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        } else if (was.getCollisionShape(level, deck).isEmpty()) {
            tracker.bridge = null; // nothing to stand on there any more
            return;
        }
        b.laid++;
    }


    /** Each tick near the pillar column: jump when grounded, place when topped out, repeat. */
    private static void tickClimb(Mob mob, Tracker tracker, long now) {
        Climb c = tracker.climb;
        c.ticks++;
        PathNavigation nav = mob.getNavigation();
        Path path = nav.getPath();
        if (path != null && !path.getTarget().equals(c.target)) {
            tracker.climb = null; // re-ordered: abandon the climb
            return;
        }
        // The climb is abandoned after a timeout of 40 ticks for each step left plus 80. Because
        // stepsLeft drops, the limit tightens as blocks are placed.
        if (c.ticks > 40 * (c.stepsLeft + 1) + 40
                || !(mob.level() instanceof ServerLevel level)) {
            tracker.climb = null;
            return;
        }
        nav.stop(); // we drive movement here, vanilla repathing would fight the jumps
        if (c.stepsLeft <= 0) {
            if (mob.onGround()) {
                mob.setDeltaMovement(c.towards.getStepX() * 0.25, 0.42, c.towards.getStepZ() * 0.25);
                mob.needsSync = true;
                tracker.climb = null;
                tracker.solveAttempts = 0; // climbing is progress: earn fresh attempts for the next wall
            }
            // mid-air/landing: wait, jumps are only taken from the ground
            return;
        }
        double cx = c.colX + 0.5 - mob.getX();
        double cz = c.colZ + 0.5 - mob.getZ();
        Vec3 v = mob.getDeltaMovement();
        // airTicks 0 means the mob is ready to hop. It is set to 1 at take-off and back to 0 after
        // a block is placed, so each hop places at most one block.
        if (mob.onGround() && c.airTicks == 0) { // lined up at the column: hop
            mob.setDeltaMovement(cx * 0.3, 0.42, cz * 0.3);
            mob.needsSync = true;
            c.airTicks = 1;
            return;
        }
        if (c.airTicks > 0) {
            c.airTicks++;
            mob.setDeltaMovement(cx * 0.3, v.y, cz * 0.3); // drift over the column mid-flight
            // The block goes in the column at the old feet level once the mob's feet are more than
            // one block above it, leaving room for a full block.
            if (mob.getY() >= c.feetY + 1.02) { // high enough: place the block underneath
                BlockPos place = new BlockPos(c.colX, c.feetY, c.colZ);
                BlockState was = level.getBlockState(place);
                // The block is not placed if the spot holds something other than air or a plant,
                // or if any other entity is inside that cell.
                if (!TerrainEdits.isAirOrPlant(was) || !level.getEntities(mob, new AABB(place)).isEmpty()) {
                    tracker.climb = null; // something is in the way of the block
                    return;
                }
                TerrainEdits.record(level, place, was, PILLAR_BLOCK);
                level.setBlockAndUpdate(place, PILLAR_BLOCK);
                level.playSound(null, place, SoundEvents.GRAVEL_PLACE, SoundSource.NEUTRAL, 1.0F, 0.9F);
                mob.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
                c.feetY++;
                c.stepsLeft--;
                c.airTicks = 0;
            } else if (c.airTicks > 12) {
                tracker.climb = null; // missed the jump/landing: abort, stuck detection retries later
            }
        }
    }

    // Blockade/Hostile management

    /** If the target can't be reached, note it down so it's avoided for a long time,
     *  drop gather and melee targets there and stop moving.*/
    private static void giveUp(Mob mob, Tracker tracker, BlockPos target, long now) {
        // The target is remembered as unreachable for 2400 ticks. solveBlocked then only settles
        // the mob on this target, skipping further fixes until the entry expires or a new order
        // clears it.
        tracker.unreachableBlocks.put(target.asLong(), now + UNREACHABLE_BLOCK_TICKS);
        tracker.solveAttempts = 0;
        tracker.lastSolveTarget = null;
        settle(mob, target);
        if (mob instanceof WorkerUnit worker) {
            GatherResourcesGoal goal = worker.getGatherResourceGoal();
            // A gather target within 2 blocks of the blocked spot counts as the thing that could
            // not be reached.
            if (goal != null && goal.getGatherTarget() != null
                    && goal.getGatherTarget().closerThan(target, 2.0))
                goal.removeGatherTarget(); // drop the unreachable resource
        }
        LivingEntity enemy = getEnemy(mob);
        if (mob instanceof AttackerUnit attacker
                && enemy != null && enemy.blockPosition().closerThan(target, 3.0)) {
            tracker.unreachableEntities.put(enemy.getId(), now + UNREACHABLE_ENTITY_TICKS);
            Unit unit = (Unit) mob;
            // Only targets that were not forced are dropped, and only for melee attackers with a
            // range of 3.5 or less. Ranged attackers keep their target because they may still hit
            // it from where they stand.
            if (unit.getTargetGoal() != null && !unit.getTargetGoal().forced
                    && attacker.getAttackRange() <= 3.5F) // melee only
                attacker.setUnitAttackTarget(null);
        }
    }

    // Reachability records

    /** Records a block this mob can't path to, for a while. */
    public static void markUnreachable(Mob mob, BlockPos bp) {
        if (mob.level().isClientSide()) return;
        if (mob == lastAvoidMob)
            lastAvoidMob = null; // a tracker may be created: drop cache
        trackers.computeIfAbsent(mob, m -> new Tracker()).unreachableBlocks
                .put(bp.asLong(), mob.level().getGameTime() + UNREACHABLE_BLOCK_TICKS);
    }

    public static boolean isUnreachable(Mob mob, BlockPos bp) {
        if (mob.level().isClientSide())
            return false;
        Tracker tracker = trackers.get(mob);
        if (tracker == null || tracker.unreachableBlocks.isEmpty())
            return false;
        Long expiry = tracker.unreachableBlocks.get(bp.asLong());
        return expiry != null && expiry >= mob.level().getGameTime();
    }

    /** Whether this mob recently failed to path to the given entity */
    public static boolean isUnreachable(Mob mob, LivingEntity target) {
        if (mob.level().isClientSide()) return false;
        Tracker tracker = trackers.get(mob);
        if (tracker == null || tracker.unreachableEntities.isEmpty()) return false;
        Long expiry = tracker.unreachableEntities.get(target.getId());
        return expiry != null && expiry >= mob.level().getGameTime();
    }
}
