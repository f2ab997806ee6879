/*
 * Narrows the entity event to living entities. The constructor accepts only a LivingEntity, so the
 * cast in getEntity always holds and subclasses get the narrower type.
 */
package com.britenix.reignofnether.forge.event.entity.living;

import com.britenix.reignofnether.forge.event.entity.EntityEvent;

import net.minecraft.world.entity.LivingEntity;

/** Base of the events about one living entity. */
public class LivingEvent extends EntityEvent {
    public LivingEvent(LivingEntity entity) {
        super(entity);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) super.getEntity();
    }
}
