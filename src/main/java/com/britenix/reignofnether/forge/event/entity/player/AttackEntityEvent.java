/*
 * Carries a player attacking an entity: the player is the base event's entity, and the target is
 * kept here and read through getTarget.
 */
package com.britenix.reignofnether.forge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Cancelable: a cancelled attack does not land. */
public class AttackEntityEvent extends PlayerEvent {
    private final Entity target;

    public AttackEntityEvent(Player player, Entity target) {
        super(player);
        this.target = target;
    }

    public Entity getTarget() {
        return target;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
