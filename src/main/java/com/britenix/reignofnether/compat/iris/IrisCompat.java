package com.britenix.reignofnether.compat.iris;

import com.britenix.reignofnether.fogofwar.FogRenderTypes;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.api.v0.IrisProgram;
import net.minecraft.client.renderer.RenderPipelines;

/*
 * Iris compat.
 *
 * Tells Iris which of its shader programs to use for each of the pipelines the
 * mod draws with: the mist on entities_translucent, outlines on lines, and
 * debug quads on basic.
 */
public final class IrisCompat {
    /**
     * Holds only static calls and is never instantiated.
     */
    private IrisCompat() {}

    /** Assigns an Iris program to each of the mod's pipelines. */
    public static void register() {
        // Call this once the mod's pipelines exist, since mistPipeline() is read here. Each
        // pipeline gets exactly one Iris program.
        IrisApi api = IrisApi.getInstance();

        // translucent mist pipeline
        api.assignPipeline(FogRenderTypes.mistPipeline(),             IrisProgram.ENTITIES_TRANSLUCENT);

        // translucent line outlines
        api.assignPipeline(RenderPipelines.LINES_TRANSLUCENT_NO_DEPTH_WRITE, IrisProgram.LINES);

        // debug quads
        api.assignPipeline(RenderPipelines.DEBUG_QUADS, IrisProgram.BASIC);

    }
}
