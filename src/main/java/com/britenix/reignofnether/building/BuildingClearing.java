package com.britenix.reignofnether.building;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

// bushes cover grass, flowers and crops
/** What counts as clearable cover on a building site: plants, grass, flowers, leaves and logs. */
public class BuildingClearing {

    public static boolean isVegetation(BlockState bs) {
        // One match is enough. Logs are matched only by tag, but leaves by tag or by class.
        return bs.getBlock() instanceof LeavesBlock
                || bs.getBlock() instanceof BushBlock
                || bs.getBlock() instanceof SnowLayerBlock
                || bs.is(BlockTags.LOGS)
                || bs.is(BlockTags.LEAVES);
    }
}
