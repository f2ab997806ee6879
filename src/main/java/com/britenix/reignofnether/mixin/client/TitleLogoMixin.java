package com.britenix.reignofnether.mixin.client;

import com.britenix.reignofnether.hud.TitleLogo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the animated title wordmark instead of the default logo while the title screen is open.
 */
@Mixin(LogoRenderer.class)
public abstract class TitleLogoMixin {

    /**
     * Runs at HEAD and may cancel. On the title screen the default logo's own drawing never runs,
     * and only the wordmark is drawn.
     */
    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void ron$titleLogo(GuiGraphicsExtractor graphics, int screenWidth, float alpha, CallbackInfo ci) {
        // Only the title screen gets the wordmark. Every other screen keeps the default logo.
        if (!(Minecraft.getInstance().gui.screen() instanceof TitleScreen title)) {
            // Returning without cancelling leaves the default logo to draw as usual.
            return;
        }
        ci.cancel();
        TitleLogo.draw(graphics, title, screenWidth);
    }
}
