package com.britenix.reignofnether.unit.pathfinding;

import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Walks to the target along an A* path that may go through blocks: on the way the unit breaks the
 * planned blocks (taking each one's destruction time) and places the planned ladders, then walks on.
 */
public class DestructiveMovementGoal extends MoveToTargetBlockGoal {
    private static final double WORK_REACH_SQR = 3.0 * 3.0;

    private final double speed;
    private DestructionPath destructionPath;
    private final Map<BlockPos, Integer> workTicks = new HashMap<>();
    // ladders already placed (or tried) on this order, so a spot the ladder cannot take is not worked forever
    private final Set<BlockPos> laddersTried = new HashSet<>();

    public DestructiveMovementGoal(Mob mob, double speed, int reachRange, boolean persistent) {
        super(mob, persistent, reachRange);
        this.speed = speed;
    }

    @Override
    protected void startPath() {
        destructionPath = null;
        workTicks.clear();
        if (moveTarget == null)
            return;
        Path path = new AStarPathfinder(mob.level(), mob).findPath(mob.blockPosition(), moveTarget, moveReachRange);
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
        if (moveTarget != null && destructionPath != null && !mob.level().isClientSide() && workOnPath())
            return;
        super.tick();
    }

    /** Breaks the next planned block, or places the next planned ladder, within reach; true while busy with one. */
    private boolean workOnPath() {
        for (BlockPos pos : destructionPath.getAllDestructionTargets()) {
            if (mob.level().getBlockState(pos).isAir() || !TerrainDestruction.isDestructible(mob.level().getBlockState(pos)))
                continue;
            if (mob.blockPosition().distSqr(pos) > WORK_REACH_SQR)
                continue;
            mob.getNavigation().stop();
            mob.getLookControl().setLookAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            int ticks = workTicks.merge(pos, 1, Integer::sum);
            if (ticks >= destructionPath.getDestructionTime(pos)) {
                TerrainDestruction.destroyBlock(mob.level(), pos, mob);
                workTicks.remove(pos);
                PathfindingManager.notifyTerrainChange(pos.getX(), pos.getZ(), 16);
                startPath();
            }
            return true;
        }
        for (int i = 0; i < destructionPath.getNodeCount(); i++) {
            for (BlockPos pos : destructionPath.getLadderPlacementsAt(destructionPath.getNodePos(i))) {
                if (laddersTried.contains(pos) || mob.level().getBlockState(pos).is(Blocks.LADDER) || !TerrainDestruction.canPlaceLadder(mob.level(), pos))
                    continue;
                if (mob.blockPosition().distSqr(pos) > WORK_REACH_SQR)
                    continue;
                mob.getNavigation().stop();
                if (workTicks.merge(pos, 1, Integer::sum) >= destructionPath.getLadderPlacementTime(pos)) {
                    TerrainDestruction.placeLadder(mob.level(), pos, mob);
                    laddersTried.add(pos);
                    workTicks.remove(pos);
                    startPath();
                }
                return true;
            }
        }
        return false;
    }
}
