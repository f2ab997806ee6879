/*
 * Keeps computed paths in a static, synchronized, least-recently-used map keyed by start, goal and
 * reach. getPath and putPath hand out and store separate Path objects, so walking one never
 * advances the stored one. invalidateArea drops paths near a terrain change, and the hit, miss and
 * eviction counters feed getStatistics.
 */
package com.britenix.reignofnether.unit.pathfinding;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Path;

/** Found paths by (start, goal, reach), least recently used dropped first; terrain changes drop the paths near them. */
public class PathfindingCache {
    private static final int MAX_SIZE = 256;

    /**
     * Positions are stored immutable, because a mutable BlockPos changed after insertion would no
     * longer match its entry.
     */
    private record Key(BlockPos start, BlockPos goal, int reachRange) {}

    /**
     * With access order set to true, every get or put moves its entry to the end, so iteration
     * starts at the least recently used path.
     */
    private static final LinkedHashMap<Key, Path> PATHS = new LinkedHashMap<>(64, 0.75f, true);
    private static long hits, misses, evictions;

    public static synchronized Path getPath(BlockPos start, BlockPos goal, int reachRange) {
        Path path = PATHS.get(new Key(start.immutable(), goal.immutable(), reachRange));
        if (path == null) {
            misses++;
            return null;
        }
        hits++;
        // A Path holds its walking progress, so each caller gets a fresh copy.
        return new Path(copyNodes(path), path.getTarget(), path.canReach());
    }

    public static synchronized void putPath(BlockPos start, BlockPos goal, int reachRange, Path path) {
        PATHS.put(new Key(start.immutable(), goal.immutable(), reachRange), new Path(copyNodes(path), path.getTarget(), path.canReach()));
        // Each put adds at most one entry, so removing one at 257 brings the size back to 256;
        // replacing an existing key does not grow the map and never triggers this.
        if (PATHS.size() > MAX_SIZE) {
            Iterator<Key> it = PATHS.keySet().iterator();
            it.next();
            it.remove();
            evictions++;
        }
    }

    /** Drops every path with a node within radius (in x and z) of the centre. */
    public static synchronized void invalidateArea(BlockPos centre, int radius) {
        PATHS.values().removeIf(path -> {
            for (int i = 0; i < path.getNodeCount(); i++) {
                BlockPos p = path.getNodePos(i);
                // This is a square test in x and z only: for centre (100, 64, 100) and radius 16,
                // a node at (116, 5, 84) still drops its path. Removals here are not counted as
                // evictions.
                if (Math.abs(p.getX() - centre.getX()) <= radius && Math.abs(p.getZ() - centre.getZ()) <= radius)
                    return true;
            }
            return false;
        });
    }

    /**
     * The hit, miss and eviction counters are kept across a clear.
     */
    public static synchronized void clearCache() {
        PATHS.clear();
    }

    public static synchronized CacheStatistics getStatistics() {
        long total = hits + misses;
        // 30 hits and 10 misses give a rate of 0.75; with no lookups yet, the rate is 0 rather
        // than a division by zero.
        return new CacheStatistics(PATHS.size(), hits, misses, evictions, total == 0 ? 0.0 : (double) hits / total);
    }

    private static java.util.List<net.minecraft.world.level.pathfinder.Node> copyNodes(Path path) {
        java.util.List<net.minecraft.world.level.pathfinder.Node> nodes = new java.util.ArrayList<>();
        for (int i = 0; i < path.getNodeCount(); i++)
            nodes.add(path.getNode(i));
        return nodes;
    }

    public static class CacheStatistics {
        public final int currentSize;
        public final long hits;
        public final long misses;
        public final long evictions;
        public final double hitRate;

        public CacheStatistics(int currentSize, long hits, long misses, long evictions, double hitRate) {
            this.currentSize = currentSize;
            this.hits = hits;
            this.misses = misses;
            this.evictions = evictions;
            this.hitRate = hitRate;
        }

        @Override
        public String toString() {
            return String.format("size=%d hits=%d misses=%d evictions=%d hitRate=%.2f", currentSize, hits, misses, evictions, hitRate);
        }
    }
}
