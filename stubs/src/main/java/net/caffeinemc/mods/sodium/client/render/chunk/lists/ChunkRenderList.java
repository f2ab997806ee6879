// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.lists;

import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.util.iterator.ByteArrayIterator;
import net.caffeinemc.mods.sodium.client.util.iterator.ByteIterator;
import org.jspecify.annotations.Nullable;

/** The sections of one region drawn this frame, by local index. */
public class ChunkRenderList {
    private final RenderRegion region;
    private final byte[] sectionsWithGeometry;

    public ChunkRenderList(RenderRegion region, byte[] sectionsWithGeometry) {
        this.region = region;
        this.sectionsWithGeometry = sectionsWithGeometry;
    }

    public RenderRegion getRegion() {
        return region;
    }

    public @Nullable ByteIterator sectionsWithGeometryIterator(boolean reverse) {
        return sectionsWithGeometry.length == 0 ? null : new ByteArrayIterator(sectionsWithGeometry, reverse);
    }
}
