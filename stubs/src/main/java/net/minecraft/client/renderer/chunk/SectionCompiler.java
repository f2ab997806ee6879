// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.SectionBufferBuilderPack;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Meshes a section. The stand-in builds no geometry, so every result has no rendered layers. */
public class SectionCompiler {
    public Results compile(SectionPos sectionPos, RenderSectionRegion region, VertexSorting vertexSorting,
                           SectionBufferBuilderPack builders) {
        return new Results();
    }

    public static final class Results {
        public final List<BlockEntity> blockEntities = new ArrayList<>();
        public final Map<RenderType, Object> renderedLayers = new HashMap<>();
    }
}
