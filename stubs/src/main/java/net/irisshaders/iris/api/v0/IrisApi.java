// Stand-in for Iris, not part of the mod: only what the mod calls.
package net.irisshaders.iris.api.v0;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.HashMap;
import java.util.Map;

/** Holds the program assigned to each pipeline. */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private final Map<RenderPipeline, IrisProgram> programs = new HashMap<>();

    private IrisApi() {}

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
        programs.put(pipeline, program);
    }

    public IrisProgram getProgram(RenderPipeline pipeline) {
        return programs.get(pipeline);
    }

    public boolean isShaderPackInUse() {
        // Fixed false; Iris reports an active pack.
        return false;
    }
}
