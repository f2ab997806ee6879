/*
 * Carries a chunk and the server level it belongs to. Load and Unload share this data and add
 * nothing, so listeners tell them apart by type alone.
 */
package com.britenix.reignofnether.forge.event.level;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkEvent extends Event {
    private final LevelChunk chunk;
    private final ServerLevel level;

    public ChunkEvent(LevelChunk chunk, ServerLevel level) {
        this.chunk = chunk;
        this.level = level;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    /**
     * Returns the stored ServerLevel widened to LevelAccessor, so callers that need ServerLevel
     * methods must cast it back.
     */
    public LevelAccessor getLevel() {
        return level;
    }

    public static class Load extends ChunkEvent {
        public Load(LevelChunk chunk, ServerLevel level) {
            super(chunk, level);
        }
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelChunk chunk, ServerLevel level) {
            super(chunk, level);
        }
    }
}
