// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.Collection;

/** Hands out a level's chunks. */
public abstract class ChunkSource {
    /** The chunk if it is loaded (in the stand-in: made on first access, so always there). */
    public abstract LevelChunk getChunkNow(int x, int z);
    /**
     * load is ignored; the real call gives null for an unloaded chunk when load is false.
     */
    public LevelChunk getChunk(int x, int z, boolean load) { return getChunkNow(x, z); }
    public abstract Collection<LevelChunk> loadedChunks();
    public int getLoadedChunksCount() { return loadedChunks().size(); }
    public boolean hasChunk(int x, int z) { return true; }
}
