// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.region;

/** A block of 8x4x8 sections; its origin is in section (chunk) coordinates. */
public class RenderRegion {
    private final int x;
    private final int y;
    private final int z;

    public RenderRegion(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getChunkX() { return x << 3; }

    public int getChunkY() { return y << 2; }

    public int getChunkZ() { return z << 3; }
}
