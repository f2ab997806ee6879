// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

/** The render sections around the camera, made on first lookup. */
public class ViewArea {
    private final Map<Long, SectionRenderDispatcher.RenderSection> sections = new HashMap<>();

    public SectionRenderDispatcher.RenderSection getRenderSectionAt(BlockPos pos) {
        long node = SectionPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
        // Never null here; Minecraft returns null out of range.
        return sections.computeIfAbsent(node, SectionRenderDispatcher.RenderSection::new);
    }
}
