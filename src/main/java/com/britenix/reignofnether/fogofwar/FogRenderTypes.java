/*
 * Provides one shared mist pipeline and caches one render type per mist texture, so each texture
 * creates its RenderType only once and later calls return that same object.
 */
package com.britenix.reignofnether.fogofwar;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** The fog mist's translucent pipeline and its render types, one per mist texture. */
public class FogRenderTypes {
    private static final RenderPipeline MIST_PIPELINE = new RenderPipeline("reignofnether:pipeline/fog_mist");
    private static final Map<Identifier, RenderType> MIST_TYPES = new HashMap<>();

    public static RenderPipeline mistPipeline() {
        return MIST_PIPELINE;
    }

    public static RenderType mist(Identifier texture) {
        // Created on the first request for a texture and reused for every later one.
        return MIST_TYPES.computeIfAbsent(texture, t -> new RenderType("reignofnether_fog_mist", t, true));
    }
}
