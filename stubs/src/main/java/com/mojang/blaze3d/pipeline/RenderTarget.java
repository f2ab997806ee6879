// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package com.mojang.blaze3d.pipeline;

/** A frame buffer; holds only its size. */
public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
