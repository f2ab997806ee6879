// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) { super(x, y, z); }

    public static int blockToSectionCoord(int c) { return c >> 4; }
    public static int blockToSectionCoord(double c) { return (int) Math.floor(c) >> 4; }
    public static int sectionToBlockCoord(int c) { return c << 4; }
    public static int sectionRelative(int c) { return c & 15; }
    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }
    public static SectionPos of(BlockPos p) { return new SectionPos(p.getX() >> 4, p.getY() >> 4, p.getZ() >> 4); }
    public static SectionPos of(long p) { return new SectionPos(x(p), y(p), z(p)); }
    /**
     * Section longs reuse the block layout, y in 12 bits and x, z in 26, unlike Minecraft, which
     * packs sections as 22, 20 and 22 bits.
     */
    public static long asLong(int x, int y, int z) { return BlockPos.asLong(x, y, z); }
    public static int x(long p) { return BlockPos.getX(p); }
    public static int y(long p) { return BlockPos.getY(p); }
    public static int z(long p) { return BlockPos.getZ(p); }
    public long asLong() { return asLong(x, y, z); }
    public int x() { return x; }
    public int y() { return y; }
    public int z() { return z; }
    public int minBlockX() { return x << 4; }
    public int minBlockY() { return y << 4; }
    public int minBlockZ() { return z << 4; }
    public int maxBlockX() { return (x << 4) + 15; }
    public int maxBlockY() { return (y << 4) + 15; }
    public int maxBlockZ() { return (z << 4) + 15; }
    public BlockPos origin() { return new BlockPos(minBlockX(), minBlockY(), minBlockZ()); }
    public BlockPos center() { return origin().offset(8, 8, 8); }
}
