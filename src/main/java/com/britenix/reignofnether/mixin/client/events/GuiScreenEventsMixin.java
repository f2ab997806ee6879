/*
 * Hooks setScreen so that each non-null screen about to open is first posted to listeners as a
 * ScreenEvent.Opening, which can cancel the open or substitute another screen. A substitute is
 * opened by calling setScreen again while a flag is set, so the hook lets that nested call through
 * without posting it.
 */
package com.britenix.reignofnether.mixin.client.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.client.event.ScreenEvent;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class GuiScreenEventsMixin {

    /**
     * Shadowed so the hook can call the target's own setScreen to open a listener's replacement
     * screen.
     */
    @Shadow public abstract void setScreen(@Nullable Screen pGuiScreen);

    /**
     * Set only while the hook re-enters setScreen with a replacement; without it the nested call
     * would post another Opening event and could swap again.
     */
    @Unique
    private boolean reignofnether$swapping = false;

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void reignofnether$onSetScreen(@Nullable Screen pGuiScreen, CallbackInfo ci) {
        // A null screen is never posted, and the flag check lets the re-entrant call run unhooked.
        if (pGuiScreen == null || this.reignofnether$swapping)
            return;

        ScreenEvent.Opening evt = new ScreenEvent.Opening(pGuiScreen);
        if (FabricEvents.post(evt)) {
            ci.cancel();
            return;
        }
        // Reference comparison: only a replaced screen object triggers the swap, and the original
        // call is cancelled so the first screen never opens.
        if (evt.getNewScreen() != pGuiScreen) {
            ci.cancel();
            this.reignofnether$swapping = true;
            try {
                this.setScreen(evt.getNewScreen());
            } finally {
                // Reset in finally so later calls are hooked again even if opening the replacement
                // throws.
                this.reignofnether$swapping = false;
            }
        }
    }
}
