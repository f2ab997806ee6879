// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;

/** The single-player server, run in the same process as the client. */
public class IntegratedServer extends MinecraftServer {
    private final PackRepository packRepository = new PackRepository();
    private boolean published;
    private boolean usesAuthentication = true;

    public IntegratedServer(Path worldPath) { super(worldPath); }

    /** Opens the world to others: in process there is no network, so it is only marked published. */
    public boolean publishServer(MultiplayerScope scope, boolean allowCommands, int port) {
        published = true;
        return true;
    }

    @Override
    public boolean isPublished() { return published; }

    public PackRepository getPackRepository() { return packRepository; }

    public boolean usesAuthentication() { return usesAuthentication; }
    public void setUsesAuthentication(boolean usesAuthentication) { this.usesAuthentication = usesAuthentication; }
}
