/*
 * Per-tick events for the server, the client, each level and each player, all sharing the phase
 * set by the TickEvent constructor. Subclasses add what is ticking: the server, a level or a
 * player, while the client variant adds nothing. No type here overrides isCancelable, so
 * setCanceled(true) throws on any of them.
 */
package com.britenix.reignofnether.forge.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Tick events come in two phases; listeners check {@link #phase} or run twice a tick. */
public class TickEvent extends Event {
    public enum Phase { START, END }

    public enum LogicalSide { CLIENT, SERVER }

    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    /**
     * Gives server-tick listeners the running MinecraftServer through getServer.
     */
    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        public ServerTickEvent(Phase phase, MinecraftServer server) {
            super(phase);
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }

    /**
     * The level here and the player in PlayerTickEvent are public final fields that listeners read
     * directly, not through getters.
     */
    public static class LevelTickEvent extends TickEvent {
        public final Level level;

        public LevelTickEvent(LogicalSide side, Phase phase, Level level) {
            super(phase);
            this.level = level;
        }
    }

    public static class PlayerTickEvent extends TickEvent {
        public final Player player;

        public PlayerTickEvent(Phase phase, Player player) {
            super(phase);
            this.player = player;
        }
    }
}
