// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.lists;

import java.util.List;
import net.caffeinemc.mods.sodium.client.util.iterator.ReversibleObjectArrayIterator;

/** The frame's render lists, one per region. */
public class SortedRenderLists {
    private final List<ChunkRenderList> lists;

    public SortedRenderLists(List<ChunkRenderList> lists) {
        this.lists = lists;
    }

    public ReversibleObjectArrayIterator<ChunkRenderList> iterator(boolean reverse) {
        return new ReversibleObjectArrayIterator<>(lists.toArray(new ChunkRenderList[0]), reverse);
    }
}
