// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.extract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.SectionUpdateTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Gathers per-frame level state: which visible sections need a rebuild and which block entities
 * they show. Keeps the set of sections marked dirty.
 */
public class LevelExtractor {
    private final LevelRenderer levelRenderer;
    private final SectionUpdateTracker sectionUpdateTracker;
    private final Set<Long> dirtySections = new HashSet<>();
    private final Set<Long> sectionsToRebuild = new HashSet<>();
    private final List<BlockEntity> visibleBlockEntities = new ArrayList<>();

    public LevelExtractor(LevelRenderer levelRenderer, SectionUpdateTracker sectionUpdateTracker) {
        this.levelRenderer = levelRenderer;
        this.sectionUpdateTracker = sectionUpdateTracker;
    }

    public void extract(DeltaTracker deltaTracker, Camera camera, float partialTicks) {
        sectionsToRebuild.clear();
        for (SectionRenderDispatcher.RenderSection section : levelRenderer.visibleSections()) {
            long node = section.getSectionNode();
            SectionUpdateTracker.SectionDirtyState state = sectionUpdateTracker.getDirtyState(node);
            if (state != null && state.isDirty() || dirtySections.contains(node))
                sectionsToRebuild.add(node);
        }
        dirtySections.removeAll(sectionsToRebuild);
        extractVisibleBlockEntities();
    }

    private void extractVisibleBlockEntities() {
        visibleBlockEntities.clear();
        for (SectionRenderDispatcher.RenderSection section : levelRenderer.visibleSections())
            visibleBlockEntities.addAll(section.getSectionMesh().getRenderableBlockEntities());
    }

    public List<BlockEntity> visibleBlockEntities() {
        return visibleBlockEntities;
    }

    public int countRenderedSections() {
        return levelRenderer.visibleSections().size();
    }

    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++)
                    dirtySections.add(SectionPos.asLong(x, y, z));
    }
}
