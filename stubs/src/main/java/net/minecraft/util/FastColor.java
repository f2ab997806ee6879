// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.util;

/** The older colour helper. */
public final class FastColor {
    private FastColor() {}
    public static final class ARGB32 {
        private ARGB32() {}
        public static int alpha(int c) { return ARGB.alpha(c); }
        public static int red(int c) { return ARGB.red(c); }
        public static int green(int c) { return ARGB.green(c); }
        public static int blue(int c) { return ARGB.blue(c); }
        public static int color(int a, int r, int g, int b) { return ARGB.color(a, r, g, b); }
    }
}
