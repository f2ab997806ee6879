/*
 * Hooks an entity leaving its vehicle and posts a dismount event to the mod's bus before removal
 * runs, so listeners decide whether it happens.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.entity.EntityMountEvent;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityMountEventsMixin {

    /**
     * Bound by the mixin to the target's own getVehicle, read at HEAD while the vehicle is still
     * set.
     */
    @Shadow public abstract Entity getVehicle();

    // a rider getting off: a cancelled dismount keeps it seated
    @Inject(method = "removeVehicle()V", at = @At("HEAD"), cancellable = true)
    private void ron$dismount(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        Entity vehicle = getVehicle();
        // With no vehicle there is nothing to leave, so no event is posted; false marks a dismount
        // rather than a mount.
        if (vehicle != null && FabricEvents.post(new EntityMountEvent(self, vehicle, self.level(), false)))
            ci.cancel();
    }
}
