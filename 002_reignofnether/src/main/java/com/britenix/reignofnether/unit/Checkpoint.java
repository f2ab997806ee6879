package com.britenix.reignofnether.unit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** A marker the client draws where a unit was just ordered to go (or at the entity it targets). */
public class Checkpoint {
    public static final int CHECKPOINT_TICKS_MAX = 60;

    public final @Nullable BlockPos bp;
    public final @Nullable Entity entity;
    /** True for a move order (green), false for an attack order (red). */
    public final boolean isGreen;
    public int ticksLeft = CHECKPOINT_TICKS_MAX;

    public Checkpoint(BlockPos bp, boolean isGreen) {
        this.bp = bp;
        this.entity = null;
        this.isGreen = isGreen;
    }

    public Checkpoint(Entity entity, boolean isGreen) {
        this.bp = null;
        this.entity = entity;
        this.isGreen = isGreen;
    }

    public boolean isForEntity() {
        return entity != null;
    }

    /** Counts down; returns false once the marker should be dropped. */
    public boolean tick() {
        return --ticksLeft > 0;
    }
}
