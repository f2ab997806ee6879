/*
 * Holds the player and the client input object for one movement-input update and returns both
 * unchanged; the player comes back through getEntity.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.entity.player.Player;

public class MovementInputUpdateEvent extends Event {
    private final Player player;
    private final ClientInput input;

    public MovementInputUpdateEvent(Player player, ClientInput input) {
        this.player = player;
        this.input = input;
    }

    public Player getEntity() {
        return player;
    }

    public ClientInput getInput() {
        return input;
    }
}
