/*
 * Carries a projectile hitting something, together with the HitResult of that hit; the projectile
 * is kept as the base entity.
 */
package com.britenix.reignofnether.forge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

/** Cancelable: a cancelled impact is skipped. */
public class ProjectileImpactEvent extends EntityEvent {
    private final HitResult ray;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
    }

    /**
     * The cast holds for any event built here, because the constructor accepts only a Projectile.
     */
    public Projectile getProjectile() {
        return (Projectile) getEntity();
    }

    public HitResult getRayTraceResult() {
        return ray;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
