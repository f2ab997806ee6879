package com.britenix.reignofnether.forge.event.server;

import net.minecraft.server.MinecraftServer;

/**
 * Marks that the server is stopping; it carries only the inherited server.
 */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
