/*
 * Steers a flying mob through its move control rather than ground navigation. Each tick it re-aims
 * at a point hovering above the target block's centre until it is within horizontal reach, then
 * stops by aiming at its own position. Arrival checks only x and z, so the mob's height never
 * delays it.
 */
package com.britenix.reignofnether.unit.goals;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Flies straight to the target, hovering a few blocks above it, without ground paths. */
public class FlyingMoveToTargetGoal extends MoveToTargetBlockGoal {
    /**
     * Blocks above the target block's Y at which the mob is aimed.
     */
    private static final int HOVER_HEIGHT = 4;

    public FlyingMoveToTargetGoal(Mob mob, int reachRange) {
        super(mob, false, reachRange);
    }

    public int getMoveReachRange() {
        return moveReachRange;
    }

    @Override
    protected void startPath() {
        if (moveTarget != null)
            mob.getMoveControl().setWantedPosition(moveTarget.getX() + 0.5, moveTarget.getY() + HOVER_HEIGHT,
                    moveTarget.getZ() + 0.5, 1.0);
    }

    @Override
    protected boolean isAtTarget() {
        if (moveTarget == null)
            return false;
        Vec3 pos = mob.position();
        double dx = pos.x - (moveTarget.getX() + 0.5);
        double dz = pos.z - (moveTarget.getZ() + 0.5);
        // With reach range 2 the reach is 3, so the mob arrives once its squared horizontal
        // distance is at most 9.
        double reach = moveReachRange + 1.0;
        return dx * dx + dz * dz <= reach * reach;
    }

    @Override
    public void tick() {
        if (moveTarget == null)
            return;
        if (isAtTarget()) {
            stopMoving();
            return;
        }
        startPath();
    }

    @Override
    public void stopMoving() {
        this.moveTarget = null;
        Vec3 pos = mob.position();
        // Pinning the wanted position to where the mob is holds it in place; clearing moveTarget
        // alone would leave the move control flying toward the last point.
        mob.getMoveControl().setWantedPosition(pos.x, pos.y, pos.z, 1.0);
    }
}
