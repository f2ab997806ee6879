/*
 * Carries an item entity a player dropped, storing the item as the base entity and the player
 * separately.
 */
package com.britenix.reignofnether.forge.event.entity.item;

import com.britenix.reignofnether.forge.event.entity.EntityEvent;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

/** Cancelable: a cancelled toss discards the dropped item entity. */
public class ItemTossEvent extends EntityEvent {
    private final Player player;

    public ItemTossEvent(ItemEntity entity, Player player) {
        super(entity);
        this.player = player;
    }

    /**
     * Covariant override: the constructor accepts only an ItemEntity, so this cast always holds
     * and listeners get the item type without casting it themselves.
     */
    @Override
    public ItemEntity getEntity() {
        return (ItemEntity) super.getEntity();
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
