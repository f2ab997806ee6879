package com.britenix.reignofnether.unit;

import net.minecraft.core.BlockPos;

/** A marker the client draws where a unit was just ordered to go. */
public class Checkpoint {
    public static final int CHECKPOINT_TICKS_MAX = 60;

    public int ticksLeft = CHECKPOINT_TICKS_MAX;

    /** isGreen: true for a move order (green), false for an attack order (red). */
    public Checkpoint(BlockPos bp, boolean isGreen) {
    }

    /** Counts down; returns false once the marker should be dropped. */
    public boolean tick() {
        // Pre-decrement: starting from 60, the first 59 calls return true and the 60th returns
        // false.
        return --ticksLeft > 0;
    }
}
