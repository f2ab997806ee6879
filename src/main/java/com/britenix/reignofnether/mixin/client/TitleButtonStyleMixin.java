/*
 * Draws every button as a flat tile in place of its default sprite while the title screen is open.
 * Colors depend on whether the button is active and whether it is hovered or focused. Lit buttons
 * get a rim and a moving glint, and resting active ones get two small side ticks. All colors pass
 * through ron$argb, which scales the widget's alpha into the top byte.
 */
package com.britenix.reignofnether.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders AbstractButtons as red tiles instead of the default sprite while the
 * title screen is open.
 */
@Mixin(AbstractButton.class)
public abstract class TitleButtonStyleMixin extends AbstractWidget.WithInactiveMessage {

    /**
     * Needed only to satisfy the superclass constructor so the mixin compiles.
     */
    private TitleButtonStyleMixin(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Inject(method = "extractDefaultSprite", at = @At("HEAD"), cancellable = true)
    private void ron$redOnTitle(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        if (!(Minecraft.getInstance().gui.screen() instanceof TitleScreen)) {
            return;
        }
        // The default sprite is cancelled only on the title screen; elsewhere buttons keep their
        // normal look.
        ci.cancel();
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        float a = this.alpha;
        boolean lit = this.active && this.isHoveredOrFocused();
        // flat tile: 1px frame + vertical shade
        int frame = 0x1A0304;
        int top = this.active ? (lit ? 0xD9353C : 0xA6222A) : 0x4A2A2D;
        int bot = this.active ? (lit ? 0x8C141A : 0x5C0B10) : 0x2C181A;
        graphics.fill(x, y, x + w, y + h, ron$argb(a, frame));
        graphics.fillGradient(x + 1, y + 1, x + w - 1, y + h - 1, ron$argb(a, top), ron$argb(a, bot));
        // soft highlight under the top edge
        int sheen = 0xFFD9C8;
        graphics.fill(x + 1, y + 1, x + w - 1, y + 2, ron$argb(a * (lit ? 0.55f : 0.35f), sheen));
        // faint shadow above the bottom edge
        graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, ron$argb(a * 0.45f, 0x000000));
        if (lit) {
            // gold rim
            int rim = ron$argb(a * 0.9f, 0xF2C94C);
            graphics.fill(x + 1, y + 1, x + w - 1, y + 2, rim);
            graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, ron$argb(a * 0.7f, 0xB8892E));
            graphics.fill(x + 1, y + 2, x + 2, y + h - 2, ron$argb(a * 0.8f, 0xD9AE3E));
            graphics.fill(x + w - 2, y + 2, x + w - 1, y + h - 2, ron$argb(a * 0.8f, 0xD9AE3E));
            // a slow pale glint sweeping across the tile
            int span = w + 30;
            // The glint moves one pixel every 5 ms and cycles over w + 90 positions, from -30 to w
            // + 59. For w = 200 that is 290 positions, a full sweep every 1450 ms.
            int pos = (int)((Util.getMillis() / 5L) % (span + 60)) - 30;
            graphics.enableScissor(x + 2, y + 2, x + w - 2, y + h - 2);
            for (int k = 0; k < 12; k++) {
                // Fade rises from 0 at k = 0 to 1 at k = 6, then falls to 1/6 at k = 11. This
                // gives a soft 12-pixel stripe shifted left by half the height, and the scissor
                // keeps it inside the frame.
                float fade = 1f - Math.abs(k - 6) / 6f;
                graphics.fill(x + pos + k - h / 2, y + 2, x + pos + k + 1 - h / 2, y + h - 2,
                        ron$argb(a * 0.22f * fade, 0xFFFFFF));
            }
            graphics.disableScissor();
        } else if (this.active) {
            // small ticks flank the resting tile
            graphics.fill(x + 3, y + h / 2 - 1, x + 5, y + h / 2 + 1, ron$argb(a * 0.5f, 0x2A0507));
            graphics.fill(x + w - 5, y + h / 2 - 1, x + w - 3, y + h / 2 + 1, ron$argb(a * 0.5f, 0x2A0507));
        }
    }

    @Unique
    private static int ron$argb(float a, int rgb) {
        // rgb must fit in 24 bits, since it is ORed under the alpha byte. For example, a = 0.5
        // gives alpha 127, and values above 1 clamp to 255.
        int alpha = Mth.clamp((int)(a * 255.0f), 0, 255);
        return (alpha << 24) | rgb;
    }
}
