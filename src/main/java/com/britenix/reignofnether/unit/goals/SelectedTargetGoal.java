package com.britenix.reignofnether.unit.goals;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jspecify.annotations.Nullable;

/** Holds the target a unit was given (by an order or its auto-targeting) and keeps the mob's target in step. */
public class SelectedTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    private @Nullable T target = null;
    /** The player explicitly ordered this target. */
    public boolean forced = false;

    /**
     * No flags are set, so this runs alongside any other goal.
     */
    public SelectedTargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
    }

    public @Nullable T getTarget() {
        return target;
    }

    /** A new target is never a forced one; the order code sets {@link #forced} after. */
    public void setTarget(@Nullable T target) {
        this.target = target;
        this.forced = false;
        // The mob's own target changes at once too.
        mob.setTarget(target);
    }

    @Override
    public boolean canUse() {
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        return target != null;
    }

    @Override
    public void tick() {
        // A dead or removed target is cleared, which also clears forced.
        if (target != null && (!target.isAlive() || target.isRemoved())) {
            setTarget(null);
            return;
        }
        // Puts the target back if anything else changed the mob's target.
        if (mob.getTarget() != target)
            mob.setTarget(target);
    }

    /**
     * Losing the goal keeps the target.
     */
    @Override
    public void stop() {
    }
}
