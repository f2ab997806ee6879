package com.britenix.reignofnether.unit.goals;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Walks the mob to a block and stops within reach of it (or keeps it, when persistent). */
public class MoveToTargetBlockGoal extends Goal {
    /**
     * The number of failed walks before a non-persistent order is dropped.
     */
    private static final int MAX_REPATHS = 3;

    protected final Mob mob;
    /**
     * When true, the target is kept after arrival and after any number of failed walks.
     */
    public boolean persistent;
    public int moveReachRange;
    protected @Nullable BlockPos moveTarget = null;
    private int repaths = 0;
    private int repathCooldown = 0;

    public MoveToTargetBlockGoal(Mob mob, boolean persistent, int reachRange) {
        this.mob = mob;
        this.persistent = persistent;
        this.moveReachRange = reachRange;
        // Only MOVE is claimed, so look and target goals run alongside.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    public @Nullable BlockPos getMoveTarget() {
        return moveTarget;
    }

    public void setMoveTarget(@Nullable BlockPos bp) {
        this.moveTarget = bp;
        // A new target gets the full count of repaths.
        this.repaths = 0;
        // The client only stores the target; paths are started on the server.
        if (bp != null && !mob.level().isClientSide())
            startPath();
        else if (bp == null)
            mob.getNavigation().stop();
    }

    public void stopMoving() {
        this.moveTarget = null;
        mob.getNavigation().stop();
    }

    protected void startPath() {
        if (moveTarget == null)
            return;
        Goals.walkTo(mob, moveTarget);
    }

    /** Close enough to the target block to count as there. */
    protected boolean isAtTarget() {
        if (moveTarget == null)
            return false;
        // Distance is measured in 3D to the block's bottom centre. A reach of 1 means within 2
        // blocks.
        double reach = moveReachRange + 1.0;
        return mob.position().distanceToSqr(Vec3.atBottomCenterOf(moveTarget)) <= reach * reach;
    }

    @Override
    public boolean canUse() {
        return moveTarget != null;
    }

    @Override
    public boolean canContinueToUse() {
        return moveTarget != null;
    }

    @Override
    public void start() {
        startPath();
    }

    @Override
    public void stop() {
        // losing the goal (e.g. to a higher priority) does not cancel the order
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticked every game tick, so the 10-tick repath wait counts game ticks.
        return true;
    }

    @Override
    public void tick() {
        if (moveTarget == null)
            return;
        if (isAtTarget()) {
            if (!persistent)
                stopMoving();
            else
                mob.getNavigation().stop();
            return;
        }
        // After a repath, navigation is left 10 ticks before it is checked again.
        if (repathCooldown > 0) {
            repathCooldown--;
            return;
        }
        if (mob.getNavigation().isDone()) {
            // navigation gave up short of the target: try again a few times, then drop the order
            if (++repaths > MAX_REPATHS && !persistent) {
                stopMoving();
                return;
            }
            repathCooldown = 10;
            startPath();
        }
    }
}
