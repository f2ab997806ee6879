// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/** A 16 x 16 column of block states, in 16-high sections (a uniform section keeps one state). */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final int minY, height;
    private final BlockState[] uniform;
    private final BlockState[][] sections;
    private final int[][] heights = new int[Heightmap.Types.values().length][];

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.minY = level.getMinY();
        this.height = level.getHeight();
        int n = (height + 15) >> 4;
        uniform = new BlockState[n];
        sections = new BlockState[n][];
        java.util.Arrays.fill(uniform, Blocks.AIR.defaultBlockState());
    }

    public ChunkPos getPos() { return pos; }
    public Level getLevel() { return level; }
    public int getMinY() { return minY; }
    public int getMaxY() { return minY + height - 1; }

    public BlockState getBlockState(BlockPos p) { return getBlockState(p.getX() & 15, p.getY(), p.getZ() & 15); }
    public BlockState getBlockState(int x, int y, int z) {
        if (y < minY || y >= minY + height) return Blocks.AIR.defaultBlockState();
        int s = (y - minY) >> 4;
        BlockState[] data = sections[s];
        return data == null ? uniform[s] : data[index(x & 15, y, z & 15)];
    }
    public FluidState getFluidState(BlockPos p) { return getBlockState(p).getFluidState(); }

    /** Sets a state; returns the previous one, or null when nothing changed. */
    public BlockState setBlockState(BlockPos p, BlockState state, int flags) {
        // The flags are ignored and only the stored state changes: unlike Minecraft, no removal or
        // placement hooks of the old and new states run, and no block entity or lighting update
        // happens.
        int x = p.getX() & 15, y = p.getY(), z = p.getZ() & 15;
        if (y < minY || y >= minY + height) return null;
        int s = (y - minY) >> 4;
        BlockState old = getBlockState(x, y, z);
        if (old == state) return null;
        if (sections[s] == null) {
            sections[s] = new BlockState[4096];
            java.util.Arrays.fill(sections[s], uniform[s]);
        }
        sections[s][index(x, y, z)] = state;
        for (int[] h : heights) if (h != null) h[x + z * 16] = Integer.MIN_VALUE;
        return old;
    }
    public BlockState setBlockState(BlockPos p, BlockState state) { return setBlockState(p, state, 3); }

    /** Fills whole layers (used by world generation). */
    public void fillLayers(int fromY, int toY, BlockState state) {
        fromY = Math.max(fromY, minY);
        toY = Math.min(toY, minY + height - 1);
        for (int s = (fromY - minY) >> 4; fromY <= toY && s <= (toY - minY) >> 4; s++) {
            int secMin = minY + (s << 4), lo = Math.max(fromY, secMin), hi = Math.min(toY, secMin + 15);
            if (sections[s] == null && lo == secMin && hi == secMin + 15) { uniform[s] = state; continue; }
            for (int y = lo; y <= hi; y++)
                for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
                    setBlockState(new BlockPos(pos.getMinBlockX() + x, y, pos.getMinBlockZ() + z), state, 0);
        }
        java.util.Arrays.fill(heights, null);
    }

    /** One above the top block of the column that counts for the type (local or world x/z), or the bottom. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The result is one above the top counting block, or minY for an empty column; Minecraft's
        // chunk-level getHeight returns one less, the top block's own y.
        x &= 15; z &= 15;
        int[] h = heights[type.ordinal()];
        if (h == null) {
            h = heights[type.ordinal()] = new int[256];
            java.util.Arrays.fill(h, Integer.MIN_VALUE);
        }
        int i = x + z * 16;
        if (h[i] == Integer.MIN_VALUE) {
            int y = minY + height - 1;
            for (; y >= minY; y--) {
                int s = (y - minY) >> 4;
                if (sections[s] == null && !type.isOpaque().test(uniform[s])) { y = minY + (s << 4); continue; }
                if (type.isOpaque().test(getBlockState(x, y, z))) break;
            }
            h[i] = y + 1;
        }
        return h[i];
    }

    private int index(int x, int y, int z) { return ((y - minY) & 15) << 8 | z << 4 | x; }
}
