/*
 * Bridges server-side damage to the mod's event bus in two stages: an attack event at the start of
 * hurtServer that can refuse the hit outright, then a hurt event at the start of actuallyHurt
 * whose listeners can rewrite the amount.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.entity.living.LivingAttackEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingHurtEvent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityEventsMixin {

    // before any damage is weighed: a cancelled attack does nothing at all
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void ron$attack(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Returning false tells the caller the hit did not land.
        if (FabricEvents.post(new LivingAttackEvent((LivingEntity) (Object) this, source, amount)))
            cir.setReturnValue(false);
    }

    // the damage about to be taken, before armour: listeners may change it; cancelled means none
    @ModifyVariable(method = "actuallyHurt", at = @At("HEAD"), argsOnly = true)
    private float ron$hurt(float amount, ServerLevel level, DamageSource source) {
        LivingHurtEvent evt = new LivingHurtEvent((LivingEntity) (Object) this, source, amount);
        // A true result from post means cancelled, so 0 is taken; otherwise the event's amount
        // replaces the argument, e.g. a listener setting 4 on a hit of 10 makes the entity take 4.
        return FabricEvents.post(evt) ? 0.0F : evt.getAmount();
    }
}
