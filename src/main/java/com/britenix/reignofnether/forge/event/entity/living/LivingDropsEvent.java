/*
 * Carries a living entity's drops and the damage source behind them; it is cancelable because
 * LivingDamageSourceEvent is, with no override here.
 */
package com.britenix.reignofnether.forge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Cancelable: a cancelled event drops nothing. */
public class LivingDropsEvent extends LivingDamageSourceEvent {
    public LivingDropsEvent(LivingEntity entity, DamageSource source) {
        super(entity, source);
    }
}
