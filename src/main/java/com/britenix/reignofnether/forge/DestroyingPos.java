package com.britenix.reignofnether.forge;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/** The block whose destroy progress the current thread is computing, for {@code PlayerEvent.BreakSpeed}. */
public final class DestroyingPos {
    /**
     * Each thread sees only its own value, so a set on one thread is not visible to get on
     * another.
     */
    private static final ThreadLocal<BlockPos> POS = new ThreadLocal<>();

    private DestroyingPos() {}

    public static void set(@Nullable BlockPos pos) {
        POS.set(pos);
    }

    public static @Nullable BlockPos get() {
        return POS.get();
    }
}
