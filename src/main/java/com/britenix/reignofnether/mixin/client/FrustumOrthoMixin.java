package com.britenix.reignofnether.mixin.client;

import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;

import net.minecraft.client.renderer.culling.Frustum;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In orthoview, skip offsetting the frustum to fully include the camera cube
 * and keep the frustum as it is.
 */

@Mixin(Frustum.class)
public abstract class FrustumOrthoMixin {

    /**
     * Outside orthoview the vanilla offset runs as usual. In orthoview the frustum itself is
     * returned and the offset never happens.
     */
    @Inject(method = "offsetToFullyIncludeCameraCube", at=@At("HEAD"), cancellable = true)
    private void ron$noOffsetInOrthoview(int cubeSize, CallbackInfoReturnable<Frustum> callback) {
        if (OrthoviewClientEvents.isEnabled())
            callback.setReturnValue((Frustum)(Object)this);
    }
}
