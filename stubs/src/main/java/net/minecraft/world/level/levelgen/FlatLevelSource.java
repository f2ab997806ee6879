// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

/** The flat world: bedrock at the bottom, stone up to y=59, dirt 60..62, grass at 63. */
public class FlatLevelSource extends ChunkGenerator {
    public static final int SURFACE_Y = 63;

    /**
     * The layers are fixed here, where the game takes them from its flat-world settings.
     */
    @Override public void fill(LevelChunk chunk) {
        int min = chunk.getMinY();
        chunk.fillLayers(min, min, Blocks.BEDROCK.defaultBlockState());
        chunk.fillLayers(min + 1, SURFACE_Y - 4, Blocks.STONE.defaultBlockState());
        chunk.fillLayers(SURFACE_Y - 3, SURFACE_Y - 1, Blocks.DIRT.defaultBlockState());
        chunk.fillLayers(SURFACE_Y, SURFACE_Y, Blocks.GRASS_BLOCK.defaultBlockState());
    }
    @Override public int getSeaLevel() { return SURFACE_Y; }
}
