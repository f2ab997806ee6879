// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import net.fabricmc.api.EnvType;

/** One loader per process; the launcher sets the game dir and the loaded mod ids. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run").toAbsolutePath();
    private EnvType envType = EnvType.CLIENT;
    private final Set<String> mods = new CopyOnWriteArraySet<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public EnvType getEnvironmentType() {
        return envType;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public boolean isDevelopmentEnvironment() {
        // Fixed true here; Fabric Loader reports whether this is a development launch.
        return true;
    }

    // Set by the launcher.
    public void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public void setEnvironmentType(EnvType type) {
        envType = type;
    }

    public void addMod(String id) {
        mods.add(id);
    }
}
