package com.britenix.reignofnether.resources;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public class TreeFelling {

    // a leaf crown bigger than this is left alone rather than scanned whole
    private static final int MAX_CROWN = 256;

    /** Trees grow their logs upright, so any natural log is taken as part of a standing trunk. */
    public static boolean isStandingLog(BlockState bs) {
        return BlockUtils.isLogBlock(bs);
    }

    /** The bottom log of the trunk at pos, so workers are sent to the foot of the tree. */
    public static BlockPos trunkBase(ServerLevel level, BlockPos pos) {
        // The walk starts at pos itself and steps down while the block below is a log, stopping at
        // the world's minimum height. For example, logs at y 64 to 68 and a start at y 67 give y
        // 64.
        BlockPos base = pos.immutable();
        while (base.getY() > level.getMinY() && BlockUtils.isLogBlock(level.getBlockState(base.below())))
            base = base.below();
        return base;
    }

    /**
     * Removes each leaf crown (the leaves connected to one of the given leaves) that no log holds
     * up any more, so no crown is left floating over the ground.
     */
    public static void collapseLooseLeaves(ServerLevel level, List<BlockPos> leaves, String owner) {
        // Leaves already covered by an earlier crown are skipped, so several chopped leaves of one
        // crown cause only one scan.
        Set<BlockPos> done = new HashSet<>();
        for (BlockPos start : leaves) {
            if (done.contains(start) || !BlockUtils.isLeafBlock(level.getBlockState(start)))
                continue;
            Set<BlockPos> crown = new HashSet<>();
            ArrayDeque<BlockPos> open = new ArrayDeque<>();
            open.add(start.immutable());
            crown.add(start.immutable());
            boolean held = false;
            while (!open.isEmpty() && !held && crown.size() <= MAX_CROWN) {
                BlockPos p = open.poll();
                // Only the six face neighbours count, so a leaf touching a log only diagonally is
                // not held by it.
                for (Direction d : Direction.values()) {
                    BlockPos n = p.relative(d);
                    BlockState bs = level.getBlockState(n);
                    if (BlockUtils.isLogBlock(bs)) {
                        held = true;
                        break;
                    }
                    if (BlockUtils.isLeafBlock(bs) && crown.add(n))
                        open.add(n);
                }
            }
            // A crown that stopped early is still marked done. Its other leaves belong to the same
            // held or oversized crown, so scanning them again could not change the outcome.
            done.addAll(crown);
            if (held || crown.size() > MAX_CROWN)
                continue;
            // Destroying with false drops no items.
            for (BlockPos p : crown)
                level.destroyBlock(p, false);
        }
    }
}
