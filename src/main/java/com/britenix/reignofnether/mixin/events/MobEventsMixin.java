/*
 * Posts a LivingSpawnEvent.SpecialSpawn at the start of Mob.finalizeSpawn, letting listeners skip
 * the vanilla spawn finalisation.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.entity.living.LivingSpawnEvent;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MobEventsMixin {

    @Inject(method = "finalizeSpawn", at = @At("HEAD"), cancellable = true)
    private void ron$specialSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  EntitySpawnReason reason, SpawnGroupData groupData,
                                  CallbackInfoReturnable<SpawnGroupData> cir) {
        // The third argument is passed as null. On cancellation the incoming groupData is returned
        // unchanged, so the caller goes on as usual while none of the finalisation body has run.
        if (FabricEvents.post(new LivingSpawnEvent.SpecialSpawn(
                (Mob) (Object) this, level, null, reason)))
            cir.setReturnValue(groupData);
    }
}
