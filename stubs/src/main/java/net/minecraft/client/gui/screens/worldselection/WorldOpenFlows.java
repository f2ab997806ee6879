// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.world.level.storage.LevelStorageSource;

/** Opens a saved world by its folder name. The stand-in client plays the launcher's world only, so it says so. */
public class WorldOpenFlows {
    private final LevelStorageSource source;

    public WorldOpenFlows(LevelStorageSource source) { this.source = source; }

    public void openWorld(String levelId, Runnable onCancel) {
        System.out.println("[Client] open world " + source.getBaseDir().resolve(levelId));
    }
}
