package com.britenix.reignofnether.unit.pathfinding.async;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;

/**
 * Lightweight soft-reservation grid used to spread paths away from contested tiles.
 * This is not a hard lock and never guarantees success; it only increases cost for
 * positions expected to be occupied by other active routes.
 */
public final class ReservationGrid {
    private static final ConcurrentHashMap<Long, AtomicInteger> occupancy = new ConcurrentHashMap<>();

    // Penalty weight per expected occupant.
    private static final double BASE_PENALTY = 0.15;
    // Tick horizon used to approximate near-term congestion.
    private static final int MAX_HORIZON_TICKS = 20;
    private static final ConcurrentHashMap<Long, ConcurrentHashMap<Integer, AtomicInteger>> timeSlots
            = new ConcurrentHashMap<>();

    private ReservationGrid() {}

    /**
     * Adds the standing count to the count in the current slot of the 20-slot ring, ignoring
     * negative counters. Example: load 2 and expectedG 400 give scale 1.2 and a penalty of 0.15 *
     * 2 * 1.2 = 0.36.
     */
    public static double softPenalty(BlockPos pos, double expectedG) {
        long key = pos.asLong();
        AtomicInteger c = occupancy.get(key);
        int load = c == null ? 0 : Math.max(0, c.get());
        // Wall-clock time is cut into 50 ms slots, so the 20 slots cover one second before the
        // index wraps.
        int curTick = Math.floorMod((int)(System.currentTimeMillis() / 50L), MAX_HORIZON_TICKS);

        ConcurrentHashMap<Integer, AtomicInteger> slots = timeSlots.get(key);
        if (slots != null) {
            AtomicInteger ts = slots.get(curTick);
            if (ts != null)
                load += Math.max(0, ts.get());
        }

        if (load == 0)
            return 0.0;

        // Scale the spread a little in longer searches to reduce pile-up in late expansion.
        double scale = 1.0 + Math.min(0.5, expectedG * 0.0005);
        return BASE_PENALTY * load * scale;
    }

    public static void reserve(BlockPos pos) {
        occupancy.computeIfAbsent(pos.asLong(), k -> new AtomicInteger()).incrementAndGet();
    }

    public static void reserveAt(BlockPos pos, int tickOffset) {
        long key = pos.asLong();
        // Offsets that differ by 20 land in the same slot, so offsets 3 and 23 add to one counter.
        int slot = Math.floorMod((int)(System.currentTimeMillis() / 50L) + tickOffset, MAX_HORIZON_TICKS);
        timeSlots.computeIfAbsent(key, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(slot, k -> new AtomicInteger())
                .incrementAndGet();
    }

    /**
     * A position that was never reserved is ignored. Its entry is dropped once the count reaches
     * zero or below.
     */
    public static void release(BlockPos pos) {
        AtomicInteger c = occupancy.get(pos.asLong());
        if (c == null)
            return;
        int v = c.decrementAndGet();
        if (v <= 0)
            occupancy.remove(pos.asLong());
    }

    public static void clearAll() {
        occupancy.clear();
        timeSlots.clear();
    }
}
