// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package com.mojang.blaze3d.platform;

/** Pixels held in memory (ABGR ints); nothing is uploaded. */
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * There is no bounds check, unlike Minecraft, which throws.
     */
    public int getPixel(int x, int y) { return pixels[x + y * width]; }
    public void setPixelABGR(int x, int y, int abgr) { pixels[x + y * width] = abgr; }

    @Override
    public void close() {}
}
