package com.britenix.reignofnether.unit.interfaces;

import net.minecraft.world.entity.LivingEntity;

/** An attacker that fires from a distance; its bow goal calls these. */
public interface RangedAttackerUnit {
    void performUnitRangedAttack(LivingEntity target, float velocity);
    void performUnitRangedAttack(double x, double y, double z, float velocity);
    int getFogRevealDuration();
    void setFogRevealDuration(int duration);
}
