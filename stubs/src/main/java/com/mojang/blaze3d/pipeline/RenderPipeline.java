// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package com.mojang.blaze3d.pipeline;

/** A named draw pipeline; nothing is compiled or drawn. */
public class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }

    public String getLocation() { return location; }

    @Override
    public String toString() { return location; }
}
