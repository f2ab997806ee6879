// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package com.mojang.renderpearl.api.textures;

public class GpuSampler {
    private final FilterMode filter;
    private final boolean repeat;

    public GpuSampler(FilterMode filter, boolean repeat) {
        this.filter = filter;
        this.repeat = repeat;
    }

    public FilterMode filter() { return filter; }

    public boolean repeat() { return repeat; }
}
