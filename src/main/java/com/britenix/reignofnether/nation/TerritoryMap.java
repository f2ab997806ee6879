package com.britenix.reignofnether.nation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

/** Pure computation of territory ownership: which chunks the influence of each owner reaches.
 * TerritoryServer feeds it the sources.
 *
 * Pockets of unclaimed chunks fully enclosed by the same owner's chunks join that owner. */
public class TerritoryMap {

    /** Influence radius in blocks around a capitol and around any other building. */
    public static final int CAPITOL_RADIUS = 48;
    public static final int BUILDING_RADIUS = 24;

    /** Influence radius in blocks around a territory flag. */
    public static final int FLAG_RADIUS = 32;

    /** Largest bounding box, in chunks, searched for enclosed pockets. */
    private static final long MAX_ENCLOSURE_AREA = 500 * 500;

    /** An influence source: its owner, its anchor position and the radius it affects. */
    public record Source(String owner, int x, int z, int radius) {}

    /** Who owns each chunk, by packed chunk position. Closer influence wins a disputed chunk. */
    public static Map<Long, String> compute(List<Source> sources) {
        Map<Long, String> owners = new HashMap<>();
        Map<Long, Long> bestDist = new HashMap<>();
        for (Source source : sources) {
            if (source.owner() == null || source.owner().isEmpty()) continue;
            long r2 = (long) source.radius() * source.radius();
            // The extra chunk covers rounding. A radius of 24 gives 24>>4 = 1, plus 1, so a 5x5
            // chunk window is scanned.
            int chunkRadius = (source.radius() >> 4) + 1;
            int scx = source.x() >> 4;
            int scz = source.z() >> 4;
            for (int cx = scx - chunkRadius; cx <= scx + chunkRadius; cx++) {
                for (int cz = scz - chunkRadius; cz <= scz + chunkRadius; cz++) {
                    // Distance is measured from the chunk's centre block. For example, chunk 2 has
                    // its centre at x = 2*16+8 = 40.
                    long dx = (cx << 4) + 8 - source.x();
                    long dz = (cz << 4) + 8 - source.z();
                    long dist = dx * dx + dz * dz;
                    // The source's own chunk is always claimed, even when the radius is smaller
                    // than the distance to that chunk's centre.
                    if (dist <= r2 || (cx == scx && cz == scz)) {
                        long key = ChunkPos.pack(cx, cz);
                        Long prev = bestDist.get(key);
                        // The strictly closer source wins. On equal distance, the source listed
                        // first keeps the chunk.
                        if (prev == null || dist < prev) {
                            bestDist.put(key, dist);
                            owners.put(key, source.owner());
                        }
                    }
                }
            }
        }
        fillEnclosed(owners);
        return owners;
    }

    /** Flood-fills every unclaimed pocket and gives it to the single owner that fully surrounds it. */
    private static void fillEnclosed(Map<Long, String> owners) {
        if (owners.isEmpty()) return;
        // the bounding box of the claimed chunks, with room to see around it
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (long key : owners.keySet()) {
            int x = ChunkPos.getX(key), z = ChunkPos.getZ(key);
            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minZ = Math.min(minZ, z); maxZ = Math.max(maxZ, z);
        }
        // The box is widened by one chunk, so the outer ring is always unclaimed. Any pocket that
        // is open to the outside reaches that ring and is marked as touching the edge.
        minX--; minZ--; maxX++; maxZ++;
        // Maps wider than 500x500 chunks skip pocket filling entirely, which bounds both time and
        // memory.
        if ((long) (maxX - minX + 1) * (maxZ - minZ + 1) > MAX_ENCLOSURE_AREA) return;

        Set<Long> visited = new HashSet<>();
        int[][] dirs = { {1, 0}, {-1, 0}, {0, 1}, {0, -1} };
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                long start = ChunkPos.pack(x, z);
                // The visited set spans all pockets, so each unclaimed chunk is flood-filled at
                // most once.
                if (owners.containsKey(start) || !visited.add(start))
                    continue;
                List<Long> pocket = new ArrayList<>();
                ArrayDeque<Long> queue = new ArrayDeque<>();
                queue.add(start);
                boolean touchesEdge = false;
                String encloser = null;
                boolean mixed = false;
                while (!queue.isEmpty()) {
                    long key = queue.poll();
                    pocket.add(key);
                    int cx = ChunkPos.getX(key), cz = ChunkPos.getZ(key);
                    if (cx == minX || cx == maxX || cz == minZ || cz == maxZ)
                        touchesEdge = true;
                    for (int[] d : dirs) {
                        int nx = cx + d[0], nz = cz + d[1];
                        if (nx < minX || nx > maxX || nz < minZ || nz > maxZ)
                            continue;
                        long nk = ChunkPos.pack(nx, nz);
                        String owner = owners.get(nk);
                        if (owner != null) {
                            // One neighbour with a different owner makes the pocket mixed, and
                            // then it stays unclaimed.
                            if (encloser == null) encloser = owner;
                            else if (!encloser.equals(owner)) mixed = true;
                        } else if (visited.add(nk))
                            queue.add(nk);
                    }
                }
                // A pocket is filled only when it is sealed off from the box edge and bordered by
                // exactly one owner.
                if (!touchesEdge && !mixed && encloser != null)
                    for (long key : pocket)
                        owners.put(key, encloser);
            }
        }
    }
}
