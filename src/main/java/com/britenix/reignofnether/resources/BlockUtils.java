package com.britenix.reignofnether.resources;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockUtils {

    /** The block's registry path, e.g. "oak_log", read from its description id. */
    public static String getPath(Block block) {
        // "block.minecraft.oak_log" gives "oak_log"; an id with no dot is returned whole, since
        // lastIndexOf gives -1.
        String id = block.getDescriptionId();
        return id.substring(id.lastIndexOf('.') + 1);
    }

    /** A natural log or stem; stripped logs are building material, not trees. */
    public static boolean isLogBlock(BlockState bs) {
        String path = getPath(bs.getBlock());
        // "stripped_oak_log" is excluded; "crimson_stem" and "warped_hyphae" count.
        return !path.startsWith("stripped_") && (path.endsWith("_log") || path.endsWith("_stem")
                || path.endsWith("_wood") || path.endsWith("_hyphae"));
    }

    public static boolean isLeafBlock(BlockState bs) {
        // The path check also catches leaves blocks that do not extend LeavesBlock.
        return bs.getBlock() instanceof LeavesBlock || getPath(bs.getBlock()).endsWith("_leaves");
    }
}
