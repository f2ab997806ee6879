package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.pathfinding.AStarPathfinder;
import com.britenix.reignofnether.unit.pathfinding.PathfindingCache;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;

/** Walks to the target along the mod's own A* path (cached), falling back to the mob's navigation. */
public class ImprovedMoveToTargetBlockGoal extends MoveToTargetBlockGoal {

    public ImprovedMoveToTargetBlockGoal(Mob mob, boolean persistent, int reachRange) {
        super(mob, persistent, reachRange);
    }

    @Override
    protected void startPath() {
        if (moveTarget == null)
            return;
        BlockPos start = mob.blockPosition();
        // The cache is keyed by start, target and reach; a hit skips the A* search.
        Path path = PathfindingCache.getPath(start, moveTarget, moveReachRange);
        if (path == null) {
            path = new AStarPathfinder(mob.level(), mob).findPath(start, moveTarget, moveReachRange);
            // Only paths that were found are cached, so a failed search runs again on the next
            // call.
            if (path != null)
                PathfindingCache.putPath(start, moveTarget, moveReachRange, path);
        }
        double speed = mob instanceof Unit unit ? Unit.getSpeedModifier(unit) : 1.0;
        // With no path, or one navigation refuses, the base class's direct walk is used.
        if (path == null || !mob.getNavigation().moveTo(path, speed))
            super.startPath();
    }

    /** Drops the path being walked and finds a new one from here. */
    public void invalidatePath() {
        // Stopping first drops the old path even when no new one is started.
        mob.getNavigation().stop();
        startPath();
    }
}
