// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.tasks;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildOutput;

/** Meshes one section; the stand-in builds no geometry. */
public class ChunkBuilderMeshingTask {
    private final RenderSection section;

    public ChunkBuilderMeshingTask(RenderSection section) {
        this.section = section;
    }

    public ChunkBuildOutput execute() {
        section.setBuilt(true);
        return new ChunkBuildOutput(section);
    }
}
