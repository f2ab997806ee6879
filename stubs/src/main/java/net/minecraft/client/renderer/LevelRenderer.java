// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;

/** Holds the view area and the sections visible this frame; draws nothing. */
public class LevelRenderer {
    private final ViewArea viewArea = new ViewArea();
    private final List<SectionRenderDispatcher.RenderSection> visibleSections = new ArrayList<>();

    public ViewArea viewArea() {
        return viewArea;
    }

    public List<SectionRenderDispatcher.RenderSection> visibleSections() {
        return visibleSections;
    }

    /** No section is ever built into a mesh here. */
    public boolean isSectionCompiled(BlockPos pos) {
        return false;
    }

    public boolean frameHasAlwaysOnTopGizmos() {
        return false;
    }
}
