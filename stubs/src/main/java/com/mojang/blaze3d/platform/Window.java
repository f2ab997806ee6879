// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package com.mojang.blaze3d.platform;

/** A window of fixed size; nothing is shown. */
public class Window {
    private final long handle;
    private int width = 1280, height = 720;
    private double guiScale = 2.0;

    public Window(long handle) { this.handle = handle; }

    public long handle() { return handle; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public double getGuiScale() { return guiScale; }
    public void setGuiScale(double scale) { this.guiScale = scale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
    /**
     * This is always false here, while Minecraft reports whether the window is minimised.
     */
    public boolean isIconified() { return false; }
    public void setSize(int width, int height) { this.width = width; this.height = height; }
}
