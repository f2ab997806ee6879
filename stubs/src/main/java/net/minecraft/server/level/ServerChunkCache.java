// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

/** The server level's chunks; a chunk is generated flat when first asked for. */
public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) { this.level = level; }

    @Override public LevelChunk getChunkNow(int x, int z) { return level.getChunk(x, z); }
    @Override public Collection<LevelChunk> loadedChunks() { return new ArrayList<>(level.chunkList()); }
    public ChunkGenerator getGenerator() { return level.generator(); }
    public ServerLevel getLevel() { return level; }
}
