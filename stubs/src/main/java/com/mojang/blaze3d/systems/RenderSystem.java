// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

/** GL state calls: all do nothing in the stand-in. */
public final class RenderSystem {
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();

    private RenderSystem() {}

    /**
     * This is always true here, while Minecraft checks the calling thread.
     */
    public static boolean isOnRenderThread() { return true; }

    public static SamplerCache getSamplerCache() { return SAMPLER_CACHE; }

    public static void setShaderColor(float r, float g, float b, float a) {}

    public static void setShader(Supplier<?> shader) {}

    public static void setShaderTexture(int unit, Identifier texture) {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void enableScissor(int x, int y, int width, int height) {}

    public static void disableScissor() {}
}
