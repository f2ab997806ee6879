// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;
import org.joml.Vector3fc;

/** One quad of a block model: four corner positions with packed UVs, a face and its material. */
public record BakedQuad(Vector3fc[] positions, long[] packedUVs, Direction direction, MaterialInfo materialInfo) {
    public Vector3fc position(int vertex) { return positions[vertex]; }
    public long packedUV(int vertex) { return packedUVs[vertex]; }

    public record MaterialInfo(int tintIndex) {
    }
}
