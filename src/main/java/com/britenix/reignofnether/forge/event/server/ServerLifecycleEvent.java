/*
 * Holds the running MinecraftServer for lifecycle listeners. The four lifecycle events extend this
 * class without adding data, and none of them is cancelable.
 */
package com.britenix.reignofnether.forge.event.server;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.server.MinecraftServer;

/** Base of the server starting/started/stopping/stopped events. */
public class ServerLifecycleEvent extends Event {
    private final MinecraftServer server;

    public ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
