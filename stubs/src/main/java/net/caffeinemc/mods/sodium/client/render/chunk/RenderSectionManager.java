// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk;

import java.util.ArrayList;
import java.util.List;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;

public class RenderSectionManager {
    private final List<ChunkRenderList> renderLists = new ArrayList<>();

    /**
     * Always empty in this stub, unlike Sodium's per-frame lists.
     */
    public SortedRenderLists getRenderLists() {
        return new SortedRenderLists(renderLists);
    }
}
