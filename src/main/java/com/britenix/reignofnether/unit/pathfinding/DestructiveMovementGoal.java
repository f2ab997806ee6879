package com.britenix.reignofnether.unit.pathfinding;

import com.britenix.reignofnether.unit.TerrainEdits;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Walks to the target along an A* path that may go through blocks: on the way the unit breaks the
 * planned blocks (taking each one's destruction time) and places the planned ladders, then walks on.
 */
public class DestructiveMovementGoal extends MoveToTargetBlockGoal {
    /**
     * Compared with distSqr between block positions, so 9 puts an offset of (2, 2, 1) in reach (4
     * + 4 + 1 = 9) but not (3, 1, 0), which gives 10.
     */
    private static final double WORK_REACH_SQR = 3.0 * 3.0;

    private final double speed;
    private DestructionPath destructionPath;
    /**
     * Ticks of work done so far per position. An entry is dropped once its block is broken or its
     * ladder placed, and the map empties on each new path and on stop.
     */
    private final Map<BlockPos, Integer> workTicks = new HashMap<>();
    // ladders already placed (or tried) on this order, so a spot the ladder cannot take is not worked forever
    private final Set<BlockPos> laddersTried = new HashSet<>();

    public DestructiveMovementGoal(Mob mob, double speed, int reachRange, boolean persistent) {
        super(mob, persistent, reachRange);
        this.speed = speed;
    }

    @Override
    protected void startPath() {
        // laddersTried is kept here and emptied only in stop, so a new path on the same order does
        // not retry its ladder spots.
        destructionPath = null;
        workTicks.clear();
        if (moveTarget == null)
            return;
        // an order on the ground (a clicked block) is walked to, to stand on it, not dug down into
        BlockPos goal = mob.level().getBlockState(moveTarget).isSolid() ? moveTarget.above() : moveTarget;
        Path path = new AStarPathfinder(mob.level(), mob).findPath(mob.blockPosition(), goal, moveReachRange);
        if (path instanceof DestructionPath dp)
            destructionPath = dp;
        if (path == null || !mob.getNavigation().moveTo(path, speed))
            super.startPath();
    }

    @Override
    public void stop() {
        workTicks.clear();
        laddersTried.clear();
        super.stop();
    }

    @Override
    public void tick() {
        // While workOnPath is busy the parent tick is skipped, so the unit stays put and works
        // instead of walking.
        if (moveTarget != null && destructionPath != null && !mob.level().isClientSide() && workOnPath())
            return;
        super.tick();
    }

    /**
     * Breaks the next planned block, or places the next planned ladder, within reach; true while busy with one. Only
     * the path's own positions are worked: the search also plans changes at spots it looked at and did not take.
     */
    private boolean workOnPath() {
        // Every planned break in reach along the whole path comes before any ladder, and nodes are
        // scanned in path order.
        for (int i = 0; i < destructionPath.getNodeCount(); i++) {
            for (BlockPos pos : destructionPath.getDestructionCommandsAt(destructionPath.getNodePos(i))) {
                if (mob.level().getBlockState(pos).isAir() || !TerrainDestruction.isDestructible(mob.level().getBlockState(pos)))
                    continue;
                if (mob.blockPosition().distSqr(pos) > WORK_REACH_SQR)
                    continue;
                mob.getNavigation().stop();
                mob.getLookControl().setLookAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                // One tick of work per call. With a destruction time of 20 the block goes on the
                // 20th tick worked, and ticks counted before the unit walked out of reach still
                // count.
                int ticks = workTicks.merge(pos, 1, Integer::sum);
                if (ticks >= destructionPath.getDestructionTime(pos)) {
                    BlockState was = mob.level().getBlockState(pos);
                    TerrainDestruction.destroyBlock(mob.level(), pos, mob);
                    recordChange(pos, was);
                    workTicks.remove(pos);
                    PathfindingManager.notifyTerrainChange(pos.getX(), pos.getZ(), 16);
                    // on along the same path: a new search after each block could pick another way through
                    mob.getNavigation().moveTo(destructionPath, speed);
                }
                // This is true even on the tick the block breaks, so walking resumes on the next
                // tick.
                return true;
            }
        }
        for (int i = 0; i < destructionPath.getNodeCount(); i++) {
            if (!climbsAt(i))
                continue;
            for (BlockPos pos : destructionPath.getLadderPlacementsAt(destructionPath.getNodePos(i))) {
                if (laddersTried.contains(pos) || mob.level().getBlockState(pos).is(Blocks.LADDER) || !TerrainDestruction.canPlaceLadder(mob.level(), pos))
                    continue;
                if (mob.blockPosition().distSqr(pos) > WORK_REACH_SQR)
                    continue;
                mob.getNavigation().stop();
                if (workTicks.merge(pos, 1, Integer::sum) >= destructionPath.getLadderPlacementTime(pos)) {
                    BlockState was = mob.level().getBlockState(pos);
                    TerrainDestruction.placeLadder(mob.level(), pos, mob);
                    recordChange(pos, was);
                    // The spot is marked even if placeLadder returned without placing, so it is
                    // not worked again.
                    laddersTried.add(pos);
                    workTicks.remove(pos);
                    mob.getNavigation().moveTo(destructionPath, speed);
                }
                return true;
            }
        }
        return false;
    }

    /** The path goes up or down at node i: the node before or after it stands straight above or below it. */
    private boolean climbsAt(int i) {
        BlockPos node = destructionPath.getNodePos(i);
        // The loop also reaches j == i, which never matches because the y values are equal.
        for (int j = Math.max(0, i - 1); j <= Math.min(destructionPath.getNodeCount() - 1, i + 1); j++) {
            BlockPos other = destructionPath.getNodePos(j);
            if (other.getX() == node.getX() && other.getZ() == node.getZ() && other.getY() != node.getY())
                return true;
        }
        return false;
    }

    /** Recorded as every terrain change a unit makes is, so it heals once left alone. */
    private void recordChange(BlockPos pos, BlockState was) {
        // Only called from workOnPath, which runs only on a level that is not client side.
        TerrainEdits.record((ServerLevel) mob.level(), pos, was, mob.level().getBlockState(pos));
    }
}
