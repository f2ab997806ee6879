/*
 * Tells listeners of explosions made through Level.explode by posting a detonate event that
 * carries the finished Explosion once the method returns.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.level.ExplosionEvent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class ExplosionEventsMixin {

    /**
     * RETURN is used because only then does the Explosion object exist for the event to carry.
     */
    @Inject(method = "explode(Lnet/minecraft/world/entity/Entity;DDDFLnet/minecraft/world/level/Level$ExplosionInteraction;)Lnet/minecraft/world/level/Explosion;",
            at = @At("RETURN"))
    private void ron$detonate(Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction,
                              CallbackInfoReturnable<Explosion> cir) {
        Level level = (Level) (Object) this;
        // Client-side levels post nothing, so listeners run only for server levels.
        if (!level.isClientSide())
            FabricEvents.post(new ExplosionEvent.Detonate(level, cir.getReturnValue()));
    }
}
