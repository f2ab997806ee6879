package com.britenix.reignofnether.building.walls;

import com.britenix.reignofnether.building.BuildingClearing;
import com.britenix.reignofnether.compat.Material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Finds the ground a wall column stands on, column by column, so a wall can follow the slope.
 */
public final class WallTerrain {

    /** No standable ground found, or the chunk is not loaded. */
    public static final int NO_GROUND = Integer.MIN_VALUE;

    /** The column stands in a fluid. */
    public static final int WATER = Integer.MIN_VALUE + 1;

    private static final int MAX_DEPTH = 48;

    private WallTerrain() { }

    public static boolean isGround(int y) {
        return y != NO_GROUND && y != WATER;
    }

    /** The Y of the block a wall column sits on at this X/Z, or one of the sentinels above. */
    public static int groundY(Level level, int x, int z) {
        // An unloaded chunk counts as no ground instead of being loaded.
        if (!level.hasChunk(x >> 4, z >> 4))
            return NO_GROUND;
        // Start at the highest non-air block and scan down at most MAX_DEPTH blocks.
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Gives up after 48 blocks or on reaching the world floor; the floor block itself is never
        // tested.
        for (int y = top, n = 0; y > level.getMinY() && n < MAX_DEPTH; y--, n++) {
            pos.set(x, y, z);
            BlockState bs = level.getBlockState(pos);
            if (bs.isAir())
                continue;
            // Any fluid, including a waterlogged block, counts as water, even under cover.
            if (!bs.getFluidState().isEmpty())
                return WATER;
            // The first block that is not vegetation, logs, leaves or other loose cover is the ground.
            if (!isOverGround(bs))
                return y;
        }
        return NO_GROUND;
    }

    private static boolean isOverGround(BlockState bs) {
        Material m = Material.of(bs);
        // Non-solid or replaceable blocks count as cover, so the scan goes on below them.
        return BuildingClearing.isVegetation(bs)
                || bs.is(BlockTags.LOGS)
                || bs.is(BlockTags.LEAVES)
                || !m.isSolid()
                || m.isReplaceable()
                || bs.getBlock() instanceof SnowLayerBlock;
    }
}
