// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

public class SamplerCache {
    public GpuSampler getRepeat(FilterMode filter) {
        return new GpuSampler(filter, true);
    }

    public GpuSampler getClampToEdge(FilterMode filter) {
        return new GpuSampler(filter, false);
    }
}
