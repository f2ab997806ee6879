/*
 * Posts a cancellable ProjectileImpactEvent with the projectile and its hit result before
 * Projectile.onHit handles the impact.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.entity.ProjectileImpactEvent;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Projectile.class)
public abstract class ProjectileEventsMixin {

    @Inject(method = "onHit", at = @At("HEAD"), cancellable = true)
    private void ron$impact(HitResult hit, CallbackInfo ci) {
        // Cancelling skips onHit entirely, so the vanilla handling of that hit does not run.
        if (FabricEvents.post(new ProjectileImpactEvent((Projectile) (Object) this, hit)))
            ci.cancel();
    }
}
