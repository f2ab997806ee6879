/*
 * While orthoview is enabled, hides the hotbar and crosshair by cancelling their extraction and
 * draws the chat 50 units higher. The chat shift pushes a pose matrix at the head of extractChat
 * and pops it at its return. A flag carries the decision between the two hooks.
 */
package com.britenix.reignofnether.mixin.client;

import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class HudOrthoviewMixin {

    /**
     * Records whether the head hook pushed a matrix. The return hook then pops exactly when a push
     * happened, even if orthoview is toggled in between.
     */
    @Unique
    private boolean ron$chatMoved = false;

    @Inject(method = "extractItemHotbar", at = @At("HEAD"), cancellable = true)
    private void ron$noHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        if (OrthoviewClientEvents.isEnabled())
            ci.cancel();
    }

    @Inject(method = "extractCrosshair", at = @At("HEAD"), cancellable = true)
    private void ron$noCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        if (OrthoviewClientEvents.isEnabled())
            ci.cancel();
    }

    @Inject(method = "extractChat", at = @At("HEAD"))
    private void ron$raiseChat(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        ron$chatMoved = OrthoviewClientEvents.isEnabled();
        if (ron$chatMoved) {
            graphics.pose().pushMatrix();
            // A negative y moves the chat upward on screen.
            graphics.pose().translate(0, -50.0f);
        }
    }

    @Inject(method = "extractChat", at = @At("RETURN"))
    private void ron$raiseChatEnd(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        if (ron$chatMoved)
            graphics.pose().popMatrix();
        ron$chatMoved = false;
    }
}
