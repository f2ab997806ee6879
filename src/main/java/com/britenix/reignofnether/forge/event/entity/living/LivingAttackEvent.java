package com.britenix.reignofnether.forge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Posted before damage lands; cancelling stops the attack. */
public class LivingAttackEvent extends LivingDamageSourceEvent {
    /**
     * Cancelable through LivingDamageSourceEvent. Listeners read the entity and source.
     */
    public LivingAttackEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity, source);
    }
}
