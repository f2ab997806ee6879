// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package com.mojang.blaze3d.vertex;

/** Per-quad colour, light and overlay used when a baked quad is put into a consumer. */
public class QuadInstance {
    private int color = -1;
    private int lightCoords;
    private int overlayCoords;

    public void setColor(int argb) { this.color = argb; }

    public void setLightCoords(int lightCoords) { this.lightCoords = lightCoords; }

    public void setOverlayCoords(int overlayCoords) { this.overlayCoords = overlayCoords; }

    public int color() { return color; }

    public int lightCoords() { return lightCoords; }

    public int overlayCoords() { return overlayCoords; }
}
