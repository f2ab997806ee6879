// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuSampler sampler;

    public GpuSampler getSampler() { return sampler; }

    @Override
    public void close() {}
}
