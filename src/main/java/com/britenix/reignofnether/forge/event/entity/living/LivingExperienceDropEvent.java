/*
 * Carries a living entity that is dropping experience. It extends LivingEvent directly, unlike the
 * drops event, so it declares its own cancelability.
 */
package com.britenix.reignofnether.forge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Cancelable: a cancelled event drops no experience. */
public class LivingExperienceDropEvent extends LivingEvent {
    public LivingExperienceDropEvent(LivingEntity entity) {
        super(entity);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
