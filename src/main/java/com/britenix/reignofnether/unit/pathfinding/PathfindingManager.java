/*
 * Chooses between plain and improved movement goals for units, using one static switch shared by
 * every mob. The factory methods build a new goal of the right kind. upgradeMovementGoals swaps
 * plain goals already sitting in a mob's goal selector, and getMovementGoal and recalculatePath
 * find a unit's movement goal and restart its path. Turning the switch off and reporting terrain
 * changes both clear entries in PathfindingCache, and getPerformanceStats reads that cache's
 * counters back.
 */
package com.britenix.reignofnether.unit.pathfinding;

import com.britenix.reignofnether.unit.goals.FlyingMoveToTargetGoal;
import com.britenix.reignofnether.unit.goals.ImprovedFlyingMoveToTargetGoal;
import com.britenix.reignofnether.unit.goals.ImprovedMoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;

public class PathfindingManager {

    /**
     * Starts on and stays on until PathfindingServerEvents pushes the config value through the
     * setter on config load or reload.
     */
    private static boolean enableImprovedPathfinding = true;

    public static void setImprovedPathfindingEnabled(boolean enabled) {
        enableImprovedPathfinding = enabled;
        // Only switching off clears the cache; switching back on leaves the cache as it is.
        if (!enabled) {
            PathfindingCache.clearCache();
        }
    }

    public static boolean isImprovedPathfindingEnabled() {
        return enableImprovedPathfinding;
    }

    /**
     * Only Unit mobs get an improved goal, and of those, mobs TerrainDestruction lets break blocks
     * get the destructive goal at speed 1.0. The destructive constructor takes reach range before
     * persistence, the reverse of the other two constructors.
     */
    public static MoveToTargetBlockGoal createGroundMovementGoal(Mob mob, boolean persistent, int reachRange) {
        if (enableImprovedPathfinding && mob instanceof Unit) {
            if (TerrainDestruction.canUnitDestroy(mob)) {
                return new DestructiveMovementGoal(mob, 1.0, reachRange, persistent);
            } else {
                return new ImprovedMoveToTargetBlockGoal(mob, persistent, reachRange);
            }
        } else {
            return new MoveToTargetBlockGoal(mob, persistent, reachRange);
        }
    }

    public static FlyingMoveToTargetGoal createFlyingMovementGoal(Mob mob, int reachRange) {
        if (enableImprovedPathfinding && mob instanceof Unit) {
            return new ImprovedFlyingMoveToTargetGoal(mob, reachRange);
        } else {
            return new FlyingMoveToTargetGoal(mob, reachRange);
        }
    }

    /**
     * Swaps plain ground and flying move goals for improved ones, keeping reach range, persistence
     * and any current target. Only goals of exactly the plain classes are swapped, not the goals
     * built on them (gathering, garrisoning, ...) nor improved ones, so calling this twice changes
     * nothing. The unit's own move goal, the one its orders go to, is left alone too: units that
     * walk build theirs improved, and flying units and ships keep their own.
     */
    public static void upgradeMovementGoals(Mob mob) {
        // With the switch off or for a non-Unit mob, the goal selector is left untouched.
        if (!enableImprovedPathfinding || !(mob instanceof Unit)) {
            return;
        }

        Set<WrappedGoal> availableGoals = mob.goalSelector.getAvailableGoals();
        Goal oldMoveGoal = null;
        Goal oldFlyingGoal = null;

        for (WrappedGoal goalWrapper : availableGoals) {
            Goal goal = goalWrapper.getGoal();
            // Compared by identity, so only the exact goal object the unit returns as its move
            // goal is skipped.
            if (goal == ((Unit) mob).getMoveGoal()) {
                continue;
            }
            if (goal.getClass() == MoveToTargetBlockGoal.class) {
                // If several plain goals are present, only the last one met in the set's iteration
                // order is swapped on this call.
                oldMoveGoal = goal;
            } else if (goal.getClass() == FlyingMoveToTargetGoal.class) {
                oldFlyingGoal = goal;
            }
        }

        if (oldMoveGoal instanceof MoveToTargetBlockGoal) {
            MoveToTargetBlockGoal oldGoal = (MoveToTargetBlockGoal) oldMoveGoal;
            // Removal and re-adding happen after the loop, so the goal set is never changed while
            // it is being iterated.
            mob.goalSelector.removeGoal(oldGoal);

            MoveToTargetBlockGoal newGoal;
            if (TerrainDestruction.canUnitDestroy(mob)) {
                newGoal = new DestructiveMovementGoal(
                    mob, 1.0, oldGoal.moveReachRange, oldGoal.persistent);
            } else {
                newGoal = new ImprovedMoveToTargetBlockGoal(
                    mob, oldGoal.persistent, oldGoal.moveReachRange);
            }

            // The target is copied only when one is set; otherwise the new goal starts with none.
            if (oldGoal.getMoveTarget() != null) {
                newGoal.setMoveTarget(oldGoal.getMoveTarget());
            }
            // The new goal is always added at priority 1, whatever priority the old one was
            // registered with.
            mob.goalSelector.addGoal(1, newGoal);
        }

        if (oldFlyingGoal instanceof FlyingMoveToTargetGoal) {
            FlyingMoveToTargetGoal oldGoal = (FlyingMoveToTargetGoal) oldFlyingGoal;
            mob.goalSelector.removeGoal(oldGoal);

            ImprovedFlyingMoveToTargetGoal newGoal = new ImprovedFlyingMoveToTargetGoal(
                mob, oldGoal.getMoveReachRange());

            if (oldGoal.getMoveTarget() != null) {
                newGoal.setMoveTarget(oldGoal.getMoveTarget());
            }
            mob.goalSelector.addGoal(1, newGoal);
        }
    }

    public static void notifyTerrainChange(int centerX, int centerZ, int radius) {
        // Only x and z matter: y is pinned to 0, and the radius is passed unchanged to
        // PathfindingCache.
        PathfindingCache.invalidateArea(new BlockPos(centerX, 0, centerZ), radius);
    }

    /**
     * Returns the first movement-type goal in the selector's iteration order, or null if there is
     * none. The match also covers the unit's own move goal and goals built on the plain classes.
     * The cast assumes every Unit is a Mob.
     */
    public static Goal getMovementGoal(Unit unit) {
        Mob mob = (Mob) unit;  // Unit interface - cast required
        for (WrappedGoal goalWrapper : mob.goalSelector.getAvailableGoals()) {
            Goal goal = goalWrapper.getGoal();
            if (goal instanceof MoveToTargetBlockGoal ||
                goal instanceof FlyingMoveToTargetGoal ||
                goal instanceof ImprovedMoveToTargetBlockGoal ||
                goal instanceof ImprovedFlyingMoveToTargetGoal ||
                goal instanceof DestructiveMovementGoal) {
                return goal;
            }
        }
        return null;
    }

    public static void recalculatePath(Unit unit) {
        Goal moveGoal = getMovementGoal(unit);

        // Branch order matters: both improved ground goals are also MoveToTargetBlockGoal, since
        // upgradeMovementGoals assigns them to that type, so the plain start() branch has to come
        // last. Flying goals match no branch and are left alone.
        if (moveGoal instanceof ImprovedMoveToTargetBlockGoal) {
            ((ImprovedMoveToTargetBlockGoal) moveGoal).invalidatePath();
        } else if (moveGoal instanceof DestructiveMovementGoal) {
            DestructiveMovementGoal dGoal = (DestructiveMovementGoal) moveGoal;
            // Stopping before starting makes the goal drop its current path and plan again from
            // the unit's present position.
            dGoal.stop();  // Stop
            dGoal.start();  // Start
        } else if (moveGoal instanceof MoveToTargetBlockGoal) {
            ((MoveToTargetBlockGoal) moveGoal).start();
        }
    }

    public static String getPerformanceStats() {
        PathfindingCache.CacheStatistics cacheStats = PathfindingCache.getStatistics();
        // Example output: "PF cache[size=12 hit=1,234 miss=56 evict=0 hitRate=0.96]
        // improved=true". The %,d format groups thousands, and the hit rate is rounded to two
        // decimals.
        return String.format(
            "PF cache[size=%d hit=%,d miss=%,d evict=%,d hitRate=%.2f] improved=%s",
            cacheStats.currentSize, cacheStats.hits, cacheStats.misses, cacheStats.evictions,
            cacheStats.hitRate, enableImprovedPathfinding
        );
    }
}
