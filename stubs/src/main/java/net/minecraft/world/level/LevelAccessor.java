// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;

/** A world that can be read and written. */
public interface LevelAccessor extends BlockGetter {
    MinecraftServer getServer();
    boolean isClientSide();
    RandomSource getRandom();
    long getGameTime();
    boolean setBlock(BlockPos pos, BlockState state, int flags);
    boolean removeBlock(BlockPos pos, boolean isMoving);
    int getHeight(Heightmap.Types type, int x, int z);
    void scheduleTick(BlockPos pos, Block block, int delay);
    WorldBorder getWorldBorder();
}
