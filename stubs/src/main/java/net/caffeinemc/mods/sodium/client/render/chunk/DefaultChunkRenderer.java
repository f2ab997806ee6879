// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk;

import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;

/** Draws chunk meshes; getVisibleFaces picks the faces a section shows toward the camera. */
public class DefaultChunkRenderer {
    static int getVisibleFaces(int originX, int originY, int originZ, int chunkX, int chunkY, int chunkZ) {
        int faces = 1 << ModelQuadFacing.UNASSIGNED.ordinal();
        int minX = chunkX << 4, minY = chunkY << 4, minZ = chunkZ << 4;
        if (originX > minX) faces |= 1 << ModelQuadFacing.POS_X.ordinal();
        if (originY > minY) faces |= 1 << ModelQuadFacing.POS_Y.ordinal();
        if (originZ > minZ) faces |= 1 << ModelQuadFacing.POS_Z.ordinal();
        if (originX < minX + 16) faces |= 1 << ModelQuadFacing.NEG_X.ordinal();
        if (originY < minY + 16) faces |= 1 << ModelQuadFacing.NEG_Y.ordinal();
        if (originZ < minZ + 16) faces |= 1 << ModelQuadFacing.NEG_Z.ordinal();
        return faces;
    }
}
