// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.util;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/** Packed light values: everything is lit fully here. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {}
    public static final int FULL_BRIGHT = 0xF000F0;
    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
    public static int block(int packed) { return (packed >> 4) & 0xF; }
    public static int sky(int packed) { return (packed >> 20) & 0xF; }
    public static int getLightCoords(ClientLevel level, BlockPos pos) { return FULL_BRIGHT; }
}
