// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import org.jspecify.annotations.Nullable;

/** Sodium's level renderer. Sodium is not running in the stand-in, so there is no instance. */
public class SodiumWorldRenderer {
    private static @Nullable SodiumWorldRenderer instance;
    private final RenderSectionManager renderSectionManager = new RenderSectionManager();
    private boolean terrainUpdateScheduled;

    public static @Nullable SodiumWorldRenderer instanceNullable() {
        return instance;
    }

    public void scheduleTerrainUpdate() {
        terrainUpdateScheduled = true;
    }

    public boolean isTerrainUpdateScheduled() {
        return terrainUpdateScheduled;
    }
}
