/*
 * Carries the local player for client login and logout events, stored as nullable. LoggingOut
 * accepts null explicitly, and LoggingIn's parameter has no nullable annotation, though getPlayer
 * is still declared nullable.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.client.player.LocalPlayer;

import org.jspecify.annotations.Nullable;

public class ClientPlayerNetworkEvent extends Event {
    private final @Nullable LocalPlayer player;

    public ClientPlayerNetworkEvent(@Nullable LocalPlayer player) {
        this.player = player;
    }

    public @Nullable LocalPlayer getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer p) {
            super(p);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer p) {
            super(p);
        }
    }
}
