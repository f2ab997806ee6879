// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.chunk;

/** Fills a fresh chunk with terrain. */
public abstract class ChunkGenerator {
    public abstract void fill(LevelChunk chunk);
    public abstract int getSeaLevel();
}
