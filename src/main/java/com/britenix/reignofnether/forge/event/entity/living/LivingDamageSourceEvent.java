/*
 * Adds the damage source to a living-entity event and makes the event cancelable. The attack,
 * death, drops and hurt events extend this class and inherit both.
 */
package com.britenix.reignofnether.forge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Base of the cancelable living events that carry the damage source. */
public class LivingDamageSourceEvent extends LivingEvent {
    private final DamageSource source;

    public LivingDamageSourceEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
