// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk;

/** Index of a section inside its 8x4x8 region: x in bits 5-7, y in bits 3-4, z in bits 0-2. */
public final class LocalSectionIndex {
    private LocalSectionIndex() {}

    public static int pack(int x, int y, int z) {
        return (x & 7) << 5 | (y & 3) << 3 | z & 7;
    }

    public static int unpackX(int index) { return index >> 5 & 7; }

    public static int unpackY(int index) { return index >> 3 & 3; }

    public static int unpackZ(int index) { return index & 7; }
}
