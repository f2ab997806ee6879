/*
 * Base for events about a single entity. The constructor stores the entity once, and subclasses
 * read it through getEntity, some of them narrowing the return type with a cast.
 */
package com.britenix.reignofnether.forge.event.entity;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.world.entity.Entity;

/** Base of the events about one entity. */
public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
