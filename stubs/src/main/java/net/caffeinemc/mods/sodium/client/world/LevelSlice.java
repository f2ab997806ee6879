// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The blocks Sodium meshes a section from, read straight from the level. */
public class LevelSlice {
    private final Level level;

    public LevelSlice(Level level) {
        this.level = level;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }
}
