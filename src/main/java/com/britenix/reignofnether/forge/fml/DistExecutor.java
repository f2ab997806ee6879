package com.britenix.reignofnether.forge.fml;

import com.britenix.reignofnether.forge.api.distmarker.Dist;

import java.util.function.Supplier;

public final class DistExecutor {
    private DistExecutor() {}

    /** Runs the supplied code only on the given side; the outer supplier keeps client classes unloaded elsewhere. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        // On any other side, neither the supplier nor the Runnable it would return is ever called.
        if (Dist.current() == dist) toRun.get().run();
    }
}
