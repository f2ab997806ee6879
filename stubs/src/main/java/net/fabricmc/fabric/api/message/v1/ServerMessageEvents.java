// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMessageEvents {
    private ServerMessageEvents() {}

    /** false = the chat message is not broadcast. */
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = Event.create(ls -> (m, s, p) -> {
        for (AllowChatMessage l : ls) if (!l.allowChatMessage(m, s, p)) return false;
        return true;
    });

    @FunctionalInterface public interface AllowChatMessage { boolean allowChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params); }
}
