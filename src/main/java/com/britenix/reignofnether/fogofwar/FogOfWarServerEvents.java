/*
 * Holds the server-wide fog flag and keeps clients in step with it: a change is broadcast to every
 * player, and each player who logs in is sent the current value alone.
 */
package com.britenix.reignofnether.fogofwar;

import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

import net.minecraft.server.level.ServerPlayer;

/** The server's fog of war switch; every client follows it. */
public class FogOfWarServerEvents {
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        // Passing null sends the change to all connected players.
        FogOfWarClientboundPacket.setEnabled(value, null);
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent evt) {
        // Without this, a player who joins later would keep the client's default of fog off.
        if (evt.getEntity() instanceof ServerPlayer player)
            FogOfWarClientboundPacket.setEnabled(enabled, player);
    }
}
