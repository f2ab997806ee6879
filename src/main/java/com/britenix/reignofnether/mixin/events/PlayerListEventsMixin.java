/*
 * Posts a PlayerLoggedInEvent for each player that PlayerList.placeNewPlayer adds to the server.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerList.class)
public abstract class PlayerListEventsMixin {

    // Fired at TAIL, once the new player has been fully placed.
    @Inject(method = "placeNewPlayer", at = @At("TAIL"))
    private void reignofnether$onLoggedIn(Connection connection, ServerPlayer player, CommonListenerCookie cookie, CallbackInfo ci) {
        // The event only notifies: its post result is ignored. It fires only when placeNewPlayer
        // reaches its final return, not when it exits early or throws.
        FabricEvents.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
}
