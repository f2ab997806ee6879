package com.britenix.reignofnether.forge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

/** Cancelable: a cancelled pickup leaves the item on the ground. */
public class EntityItemPickupEvent extends PlayerEvent {
    /**
     * getEntity returns the player picking up the item, not the item.
     */
    public EntityItemPickupEvent(Player player, ItemEntity item) {
        super(player);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
