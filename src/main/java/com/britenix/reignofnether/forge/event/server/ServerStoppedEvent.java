/*
 * Marks that the server has stopped; it carries only the inherited server.
 */
package com.britenix.reignofnether.forge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
