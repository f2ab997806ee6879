// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.compile;

import java.util.HashMap;
import java.util.Map;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;

public class ChunkBuildOutput {
    public final RenderSection section;
    public final Map<Object, Object> meshes = new HashMap<>();

    public ChunkBuildOutput(RenderSection section) {
        this.section = section;
    }
}
