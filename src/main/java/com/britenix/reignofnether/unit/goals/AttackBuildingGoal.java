package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jspecify.annotations.Nullable;

/** Goes after a building the mob's owner may harm; the subclass attacks it once in reach. */
public abstract class AttackBuildingGoal<T extends Mob> extends Goal {
    protected final T mob;
    protected @Nullable Building buildingTarget = null;
    protected int ticksUntilRepath = 0;

    protected AttackBuildingGoal(T mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public void setBuildingTarget(@Nullable BlockPos bp) {
        // A null result leaves no target, so canUse turns false and the goal stops.
        this.buildingTarget = Goals.harmableBuilding(mob, bp);
    }

    public @Nullable Building getBuildingTarget() {
        return buildingTarget;
    }

    /** Called each tick while out of reach: paths to the block, again every second. */
    protected void repathTo(BlockPos pos) {
        // The pre-decrement lets a fresh countdown of 0 path on the first call, then every 20
        // ticks (one second at 20 ticks a second).
        if (--ticksUntilRepath <= 0) {
            ticksUntilRepath = 20;
            Goals.walkTo(mob, pos);
        }
    }

    @Override
    public boolean canUse() {
        // Runs only on the server; on the client the goal never starts.
        return buildingTarget != null && !mob.level().isClientSide();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Needed so the repath countdown counts real ticks.
        return true;
    }
}
