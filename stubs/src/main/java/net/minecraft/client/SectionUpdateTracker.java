// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

/** Which render sections (by packed section position) need rebuilding. */
public class SectionUpdateTracker {
    private final LongSet dirty = new LongOpenHashSet();

    public void setDirty(long section) { dirty.add(section); }

    public SectionDirtyState getDirtyState(long section) {
        return dirty.remove(section) ? SectionDirtyState.DIRTY : SectionDirtyState.CLEAN;
    }

    public enum SectionDirtyState {
        CLEAN, DIRTY;

        public boolean isDirty() { return this == DIRTY; }
    }
}
