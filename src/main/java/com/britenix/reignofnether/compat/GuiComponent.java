/*
 * Gives the old static drawing calls (plain text, shadowed text, centred text, fills, tooltips) on
 * top of GuiGraphicsExtractor. Float positions are rounded to whole GUI pixels. Each text colour
 * goes through opaque() first. fill passes its ARGB value on unchanged.
 */
package com.britenix.reignofnether.compat;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** The old GuiComponent drawing calls, over GuiGraphicsExtractor. Colours without alpha are drawn opaque. */
public final class GuiComponent {
    private GuiComponent() {}

    private static int opaque(int colour) {
        // Only a zero alpha byte counts as missing. For example, 0x00FF00 becomes 0xFF00FF00
        // (opaque green), while 0x80FFFFFF keeps its half alpha. A fully transparent colour
        // therefore cannot be passed to the text calls.
        return (colour & 0xFF000000) == 0 ? colour | 0xFF000000 : colour;
    }

    public static void draw(GuiGraphicsExtractor g, Font font, String text, float x, float y, int colour) {
        // Math.round sends halves upward, so x = 10.5 draws at 11 and x = 10.4 draws at 10.
        g.text(font, text, Math.round(x), Math.round(y), opaque(colour), false);
    }

    public static void draw(GuiGraphicsExtractor g, Font font, Component text, float x, float y, int colour) {
        g.text(font, text, Math.round(x), Math.round(y), opaque(colour), false);
    }

    public static void draw(GuiGraphicsExtractor g, Font font, FormattedCharSequence text, float x, float y, int colour) {
        g.text(font, text, Math.round(x), Math.round(y), opaque(colour), false);
    }

    public static void drawShadow(GuiGraphicsExtractor g, Font font, String text, float x, float y, int colour) {
        g.text(font, text, Math.round(x), Math.round(y), opaque(colour), true);
    }

    public static void drawShadow(GuiGraphicsExtractor g, Font font, Component text, float x, float y, int colour) {
        g.text(font, text, Math.round(x), Math.round(y), opaque(colour), true);
    }

    public static void drawShadow(GuiGraphicsExtractor g, Font font, FormattedCharSequence text, float x, float y, int colour) {
        g.text(font, text, Math.round(x), Math.round(y), opaque(colour), true);
    }

    public static void drawCenteredString(GuiGraphicsExtractor g, Font font, String text, int cx, int y, int colour) {
        g.centeredText(font, text, cx, y, opaque(colour));
    }

    public static void drawCenteredString(GuiGraphicsExtractor g, Font font, Component text, int cx, int y, int colour) {
        g.centeredText(font, text, cx, y, opaque(colour));
    }

    public static void drawCenteredString(GuiGraphicsExtractor g, Font font, FormattedCharSequence text, int cx, int y, int colour) {
        // The sequence variant centres the text by hand: it subtracts half the plain-text width,
        // using integer division, and draws with a shadow. For example, width 41 at cx 100 starts
        // the text at x = 80.
        g.text(font, text, cx - font.width(FormattedCharSequence.toPlainString(text)) / 2, y, opaque(colour), true);
    }

    public static void fill(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int argb) {
        // The colour is used as given here, with no opaque() step, so an alpha of 0 stays
        // transparent.
        g.fill(x1, y1, x2, y2, argb);
    }

    public static void tooltip(GuiGraphicsExtractor g, Font font, List<Component> lines, int mouseX, int mouseY) {
        g.tooltip(font, lines, mouseX, mouseY);
    }
}
