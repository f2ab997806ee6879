/*
 * Forces the level renderer to report always-on-top gizmos for a frame in which the mod's renderer
 * says it submitted on-top geometry. Otherwise the method runs and decides as usual.
 */
package com.britenix.reignofnether.mixin.client;

import com.britenix.reignofnether.util.MyRenderer;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Report always-on-top gizmos for this frame when the mod submitted always-on-top geometry.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererOnTopMixin {

    @Inject(method = "frameHasAlwaysOnTopGizmos", at = @At("HEAD"), cancellable = true)
    private void ron$modOnTop(CallbackInfoReturnable<Boolean> callback) {
        if (MyRenderer.hasOnTopThisFrame())
            callback.setReturnValue(true);
    }
}
