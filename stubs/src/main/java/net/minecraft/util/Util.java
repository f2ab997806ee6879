// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;

/** The recent name of net.minecraft.Util. */
public final class Util {
    private Util() {}
    public static long getMillis() { return net.minecraft.Util.getMillis(); }
    public static long getNanos() { return net.minecraft.Util.getNanos(); }
    public static long getEpochMillis() { return net.minecraft.Util.getEpochMillis(); }
    public static ExecutorService backgroundExecutor() { return net.minecraft.Util.backgroundExecutor(); }
    public static ExecutorService ioPool() { return net.minecraft.Util.ioPool(); }
}
