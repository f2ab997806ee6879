package com.britenix.reignofnether.compat.sodium;

import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.mixin.sodium.SodiumWorldRendererAccessor;

import java.util.function.LongConsumer;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.LocalSectionIndex;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.util.iterator.ByteIterator;
import net.caffeinemc.mods.sodium.client.util.iterator.ReversibleObjectArrayIterator;
import net.minecraft.core.SectionPos;

/*
 * All the Sodium calls for fog of war live here.
 */
public final class SodiumFog {
    private SodiumFog() {}

    /*
     * Passes the packed SectionPos of every section with geometry in Sodium's
     * current render lists. Does nothing while Sodium has no world renderer.
     */
    public static void forEachVisibleSection(LongConsumer out) {
        RenderSectionManager manager = manager();
        if (manager == null) return;

        ReversibleObjectArrayIterator<ChunkRenderList> lists = manager.getRenderLists().iterator(false);
        while (lists.hasNext()) {
            ChunkRenderList list = lists.next();
            RenderRegion region = list.getRegion();
            ByteIterator sections = list.sectionsWithGeometryIterator(false);

            // A list may hand back no geometry iterator, so it is skipped.
            if (sections == null)
                continue;

            while (sections.hasNext()) {
                int index = sections.nextByteAsInt();
                // The index is local to the region, so the region's chunk origin is added. For
                // example, region chunk X 8 plus unpacked X 3 gives section X 11.
                out.accept(SectionPos.asLong(
                    region.getChunkX() + LocalSectionIndex.unpackX(index),
                    region.getChunkY() + LocalSectionIndex.unpackY(index),
                    region.getChunkZ() + LocalSectionIndex.unpackZ(index)));
            }
        }
    }

    //================================================================================
    // Rebuild gate
    //================================================================================

    /*
     * Asks the fog of war whether the section may be rebuilt. A refusal is
     * remembered so a terrain update can be scheduled again later in onFrame.
     */
    public static boolean mayRebuild(RenderSection section) {
        boolean may = FogOfWarClientEvents.mayRebuild(section.getPosition().asLong(), section.isBuilt());
        // Only onFrame clears this flag.
        if (!may)
            SodiumFog.heldBack = true;
        return may;
    }

    /*
     * Once a section is built for the first time it no longer needs a pending rerender.
     */
    public static void onFirstBuild(RenderSection section) {
        FogOfWarClientEvents.rerenderSections.remove(section.getPosition().asLong());
    }

    private static boolean heldBack = false;
    private static int frames = 0;

    /*
     * Asks Sodium to run its terrain update again, so sections held back in
     * mayRebuild get another chance to be rebuilt.
     */
    public static void lookForWaitingSections() {
        SodiumWorldRenderer renderer = SodiumWorldRenderer.instanceNullable();
        if (renderer != null)
            renderer.scheduleTerrainUpdate();
    }

    // every 40 frames, retry if a rebuild was held back since the last retry
    public static void onFrame() {
        // frames counts every call. A refusal at frame 5 is retried at frame 40. One at frame 41
        // waits for frame 80.
        if (++frames % 40 != 0 || !heldBack)
            return;
        // Cleared before scheduling, so a refusal during the new update sets it again for the next
        // retry.
        heldBack = false;
        lookForWaitingSections();
    }

    private static RenderSectionManager manager() {
        SodiumWorldRenderer renderer = SodiumWorldRenderer.instanceNullable();
        // The accessor reaches Sodium's section manager. This returns null while no world renderer
        // exists.
        return renderer == null ? null : ((SodiumWorldRendererAccessor) renderer).ron$getRenderSectionManager();
    }
}
