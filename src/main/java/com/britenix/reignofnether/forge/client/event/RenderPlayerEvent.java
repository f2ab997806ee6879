/*
 * Hands listeners the player passed in, through getEntity. Only the Pre subclass overrides
 * isCancelable to return true; the base class keeps the default from Event.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.world.entity.player.Player;

public class RenderPlayerEvent extends Event {
    private final Player player;

    public RenderPlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static class Pre extends RenderPlayerEvent {
        public Pre(Player p) {
            super(p);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
