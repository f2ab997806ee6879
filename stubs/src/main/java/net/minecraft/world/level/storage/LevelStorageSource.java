// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

/** The folder that holds the saved worlds, one sub-folder each. */
public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) { this.baseDir = baseDir; }

    public Path getBaseDir() { return baseDir; }
}
