/*
 * While the ruler is active, cancels every mouse grab, so the cursor stays free instead of being
 * captured.
 */
package com.britenix.reignofnether.mixin.client;

import com.britenix.reignofnether.ruler.RulerView;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class RulerMouseHandlerMixin {

    @Inject(method = "grabMouse()V", at = @At("HEAD"), cancellable = true)
    private void reignofnether$keepCursorFree(CallbackInfo ci) {
        if (RulerView.isActive()) {
            ci.cancel();
        }
    }
}
