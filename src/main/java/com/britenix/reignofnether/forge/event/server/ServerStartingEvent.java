/*
 * Marks that the server is starting; it carries only the inherited server.
 */
package com.britenix.reignofnether.forge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
