package com.britenix.reignofnether.building;

import com.britenix.reignofnether.forge.event.level.ChunkEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;

/**
 * Counts block changes per chunk, kept separately for the client side and the
 * server side, so a caller can tell whether anything changed in a set of chunks
 * without touching a single block position.
 *
 * Loading or unloading a chunk counts as a change in it too. Each map is only
 * read or written under its own lock, since more than one thread may report
 * changes at once.
 */
public final class BlockChangeTracker {

    private static final Long2LongOpenHashMap CLIENT = new Long2LongOpenHashMap();
    private static final Long2LongOpenHashMap SERVER = new Long2LongOpenHashMap();

    private BlockChangeTracker() {}

    private static Long2LongOpenHashMap of(boolean clientSide) {
        return clientSide ? CLIENT : SERVER;
    }

    /** Called each time a block in the chunk changes. */
    public static void changed(boolean clientSide, final int chunkX, final int chunkZ) {
        final Long2LongOpenHashMap changes = of(clientSide);
        // This takes the lock of the side's own map, so client and server reports never wait on
        // each other.
        synchronized (changes) {
            // addTo starts a chunk with no entry at 0, so its first change stores 1. The key must
            // match the chunk longs that callers later pass to changesIn.
            changes.addTo(ChunkPos.asLong(chunkX, chunkZ), 1);
        }
    }

    /**
     * The total number of recorded changes in the given chunks on the given side.
     * The count only grows, so compare it to an earlier answer for the same chunks
     * to see whether any of them changed in between.
     */
    public static long changesIn(boolean clientSide, final long[] chunkLongs) {
        final Long2LongOpenHashMap changes = of(clientSide);
        long sum = 0;
        synchronized (changes) {
            for (long chunkLong : chunkLongs) {
                // A chunk that was never recorded adds 0, so an unknown chunk looks unchanged.
                sum += changes.get(chunkLong);
            }
        }
        return sum;
    }

    @SubscribeEvent
    public static void onChunkLoad(final ChunkEvent.Load evt) {
        // Loading also counts as a change, so an answer taken before a chunk is loaded never
        // equals one taken after it.
        changed(evt.getLevel(), evt.getChunk().getPos());
    }

    @SubscribeEvent
    public static void onChunkUnload(final ChunkEvent.Unload evt) {
        changed(evt.getLevel(), evt.getChunk().getPos());
    }

    private static void changed(LevelAccessor level, final ChunkPos pos) {
        // With no level the side is unknown, so the event is not counted.
        if (level != null) {
            changed(level.isClientSide(), pos.x, pos.z);
        }
    }
}
