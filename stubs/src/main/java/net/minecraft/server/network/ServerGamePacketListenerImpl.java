// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player's play connection (in-process: no socket). */
public class ServerGamePacketListenerImpl {
    public final MinecraftServer server;
    public final Connection connection;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }

    /** A chat line from this player: ALLOW_CHAT_MESSAGE may veto, otherwise everyone gets "<name> text". */
    public void handleChat(String text) {
        PlayerChatMessage msg = PlayerChatMessage.unsigned(player.getUUID(), text);
        ChatType.Bound params = new ChatType.Bound(Component.literal(player.getGameProfile().getName()));
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(msg, player, params)) return;
        // CHAT_MESSAGE is never fired after this broadcast, unlike Fabric on Minecraft.
        server.getPlayerList().broadcastSystemMessage(params.decorate(msg.decoratedContent()), false);
    }

    /** A command line from this player ("/" optional), run with the player's source. */
    public void handleChatCommand(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public void disconnect(Component reason) {
        server.getPlayerList().remove(player);
    }
}
