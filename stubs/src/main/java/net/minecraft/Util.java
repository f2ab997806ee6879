// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    private Util() {}
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker");
        t.setDaemon(true);
        return t;
    });

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
    public static long getNanos() { return System.nanoTime(); }
    public static long getEpochMillis() { return System.currentTimeMillis(); }
    public static ExecutorService backgroundExecutor() { return BACKGROUND; }
    /**
     * Returns the one background pool, while Minecraft runs IO work on a separate pool.
     */
    public static ExecutorService ioPool() { return BACKGROUND; }
    public static Executor nonCriticalIoPool() { return BACKGROUND; }
}
