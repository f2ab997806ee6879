package com.britenix.reignofnether.forge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Posted when damage is about to be applied; listeners may change the amount or cancel. */
public class LivingHurtEvent extends LivingDamageSourceEvent {
    private float amount;

    public LivingHurtEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity, source);
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    /**
     * Not clamped, so zero or negative values are stored as given. Later listeners see earlier
     * changes.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }
}
