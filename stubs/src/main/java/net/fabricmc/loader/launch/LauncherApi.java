// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.loader.launch;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The in-process API for tests, called as Launcher.start(...), Launcher.tick(n), ... (see Launcher). */
public abstract class LauncherApi {
    LauncherApi() {}

    /** Initializes the mod once per JVM, starts a server on the calling thread, connects the player. */
    public static MinecraftServer start(Path worldDir, String playerName) {
        Launcher.installMixins();
        return Game.start(worldDir, playerName);
    }

    /** Runs one console line as the player's command; the command's result (0 = failed). Server thread only. */
    public static int runCommand(String line) { return Game.runCommand(line); }

    /** Runs n server ticks synchronously (each followed by a client tick). */
    public static void tick(int n) { Game.tick(n); }

    /** STOPPING, player leaves, saved data saved, STOPPED. */
    public static void stop() { Game.stop(); }

    public static MinecraftServer server() { return Game.server(); }
    public static ServerPlayer player() { return Game.player(); }
}
