package com.britenix.reignofnether.util;

import com.britenix.reignofnether.resources.BlockUtils;
import com.britenix.reignofnether.unit.Checkpoint;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class MiscUtil {

    /** The topmost non-air block of the column at pos (x and z only). */
    public static BlockPos getHighestNonAirBlock(Level level, BlockPos pos) {
        return getHighestNonAirBlock(level, pos, false);
    }

    /** As above; with ignoreLeaves, leaves (and the air between them) are looked through to the ground. */
    public static BlockPos getHighestNonAirBlock(Level level, BlockPos pos, boolean ignoreLeaves) {
        // the surface heightmap is the first free y above the column's top block
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) - 1;
        BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos(pos.getX(), y, pos.getZ());
        // An all-air column ends at the level's minimum y, and that position is returned though
        // its block is never checked.
        while (bp.getY() > level.getMinY()) {
            BlockState bs = level.getBlockState(bp);
            // With ignoreLeaves, a tree gives the ground block under its canopy instead of its top
            // leaves.
            if (!bs.isAir() && !(ignoreLeaves && BlockUtils.isLeafBlock(bs)))
                break;
            bp.setY(bp.getY() - 1);
        }
        return bp.immutable();
    }

    /** The 26 blocks around pos that pass the test. */
    public static List<BlockPos> findAdjacentBlocks(BlockPos pos, Predicate<BlockPos> test) {
        // Neighbours are tested in x, then y, then z order from -1 to 1; each at most once.
        List<BlockPos> found = new ArrayList<>();
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0)
                        continue;
                    BlockPos bp = pos.offset(x, y, z);
                    if (test.test(bp))
                        found.add(bp);
                }
        return found;
    }

    /** Client side: a marker the unit shows at a target it was just ordered to. */
    public static void addUnitCheckpoint(Unit unit, BlockPos bp, boolean isGreen) {
        // Appends, so earlier checkpoints on the unit stay in its list.
        unit.getCheckpoints().add(new Checkpoint(bp, isGreen));
    }
}
