package com.britenix.reignofnether.forge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Cancelable: a cancelled death leaves the entity alive. */
public class LivingDeathEvent extends LivingDamageSourceEvent {
    /**
     * Cancelability comes from LivingDamageSourceEvent. This class adds no fields.
     */
    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity, source);
    }
}
