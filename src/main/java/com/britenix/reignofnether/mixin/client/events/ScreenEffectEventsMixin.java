/*
 * Lets listeners hide what ScreenEffectRenderer.submit would draw by posting a
 * RenderBlockScreenEffectEvent at its start and skipping the whole method when the event is
 * cancelled.
 */
package com.britenix.reignofnether.mixin.client.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.client.event.RenderBlockScreenEffectEvent;

import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ScreenEffectRenderer.class)
public abstract class ScreenEffectEventsMixin {

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void reignofnether$onEffect(float partialTicks, SubmitNodeCollector collector,
            PlayerRenderState playerState, CameraRenderState cameraState, boolean hideGui, CallbackInfo ci) {
        // The event carries none of the method's arguments, so a listener cannot tell what would
        // be drawn; cancelling skips everything this call would submit for the frame, whatever
        // hideGui is.
        if (FabricEvents.post(new RenderBlockScreenEffectEvent()))
            ci.cancel();
    }
}
