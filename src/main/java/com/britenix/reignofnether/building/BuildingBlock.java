package com.britenix.reignofnether.building;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/** One block of a building's structure: relative to the origin in structure data, absolute once placed. */
public class BuildingBlock {
    private final BlockPos blockPos;
    private final BlockState blockState;

    public BuildingBlock(BlockPos blockPos, BlockState blockState) {
        this.blockPos = blockPos;
        this.blockState = blockState;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** The world shows this block's state at its position. */
    public boolean isPlaced(Level level) {
        // Only the block type is compared, not its properties, so a stair facing another way still
        // counts as placed.
        return level.getBlockState(blockPos).getBlock() == blockState.getBlock();
    }

    /** The same block turned about the structure origin and moved to originPos. */
    public BuildingBlock rotateAndMove(Rotation rotation, BlockPos originPos) {
        int x = blockPos.getX(), z = blockPos.getZ();
        // Quarter turns about the origin in the x-z plane. For example, CLOCKWISE_90 maps (x, z)
        // to (-z, x), so (2, 1) becomes (-1, 2).
        int rx = switch (rotation) {
            case NONE -> x;
            case CLOCKWISE_90 -> -z;
            case CLOCKWISE_180 -> -x;
            case COUNTERCLOCKWISE_90 -> z;
        };
        int rz = switch (rotation) {
            case NONE -> z;
            case CLOCKWISE_90 -> x;
            case CLOCKWISE_180 -> -z;
            case COUNTERCLOCKWISE_90 -> -x;
        };
        // Y is carried over unturned, and the block state is reused as it is, without being
        // rotated itself.
        return new BuildingBlock(originPos.offset(rx, blockPos.getY(), rz), blockState);
    }
}
