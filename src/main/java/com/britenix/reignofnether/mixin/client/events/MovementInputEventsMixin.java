package com.britenix.reignofnether.mixin.client.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.client.event.MovementInputUpdateEvent;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applied to LocalPlayer, so it runs only for the player controlled on this client.
 */
@Mixin(LocalPlayer.class)
public abstract class MovementInputEventsMixin {

    /**
     * Posted once the keys are read into the input and before the player moves by it, so
     * listeners can change the movement.
     */
    @Inject(method = "tick", at = @At(value = "INVOKE", shift = At.Shift.AFTER,
            target = "Lnet/minecraft/client/player/ClientInput;tick(Lnet/minecraft/client/Options;)V"))
    private void reignofnether$onInput(CallbackInfo ci) {
        // The double cast lets the mixin refer to the LocalPlayer instance it is merged into.
        LocalPlayer self = (LocalPlayer) (Object) this;
        FabricEvents.post(new MovementInputUpdateEvent(self, self.input));
    }
}
