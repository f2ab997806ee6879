/*
 * Carries a chat message from a server player and exposes the sender and the raw typed text. The
 * event is cancelable, and Submitted is a subtype with the same data that listeners can subscribe
 * to on its own.
 */
package com.britenix.reignofnether.forge.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerChatEvent extends Event {
    private final ServerPlayer player;
    private final String rawText;

    public ServerChatEvent(ServerPlayer player, String rawText, Component message) {
        this.player = player;
        this.rawText = rawText;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public String getRawText() {
        return rawText;
    }

    /**
     * Overrides the Event default of false so that setCanceled(true) does not throw for chat
     * events; Submitted inherits this override.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }

    public static class Submitted extends ServerChatEvent {
        public Submitted(ServerPlayer player, String rawText, Component message) {
            super(player, rawText, message);
        }
    }
}
