// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The client's side of the in-process connection: player list, commands and chat to the server. */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;
    private final Connection connection = new Connection();

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    public Connection getConnection() { return connection; }

    /** The server's player with that UUID, as a tab-list entry (null if not online). */
    public PlayerInfo getPlayerInfo(UUID id) {
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        // Each call builds a new entry; Minecraft returns the one it keeps for each listed player.
        return p == null ? null : new PlayerInfo(p.getUUID(), p.getName().getString());
    }

    /** Runs a command (without the slash) on the server as this player, on the server thread. */
    public void sendCommand(String command) {
        server.execute(() -> server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command));
    }

    /** Sends a chat line from this player to the server's chat handling, on the server thread. */
    public void sendChat(String message) {
        server.execute(() -> serverPlayer.connection.handleChat(message));
    }
}
