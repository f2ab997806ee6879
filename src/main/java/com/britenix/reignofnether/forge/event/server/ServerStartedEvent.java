/*
 * Marks that the server has started; it carries only the inherited server.
 */
package com.britenix.reignofnether.forge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
