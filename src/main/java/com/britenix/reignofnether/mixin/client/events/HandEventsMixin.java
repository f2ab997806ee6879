/*
 * Lets listeners suppress first-person hand rendering: at the start of
 * GameRenderer.renderItemInHand it posts a RenderHandEvent and a RenderArmEvent and cancels the
 * whole method if either post reports cancellation.
 */
package com.britenix.reignofnether.mixin.client.events;

import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.client.event.RenderArmEvent;
import com.britenix.reignofnether.forge.client.event.RenderHandEvent;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class HandEventsMixin {

    /**
     * Neither event carries the camera, player or depth arguments; because the injection is at
     * HEAD, cancelling skips all item-in-hand drawing for that frame.
     */
    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
    private void reignofnether$onHand(CameraRenderState cameraState, PlayerRenderState playerState,
            GpuTextureView depthFrame, CallbackInfo ci) {
        // Fire both events (do not short-circuit) so each gets its chance to cancel.
        if (FabricEvents.post(new RenderHandEvent()) | FabricEvents.post(new RenderArmEvent()))
            ci.cancel();
    }
}
