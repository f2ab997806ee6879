/*
 * Each screen callback first runs the Screen default and then posts the matching ScreenEvent
 * through FabricEvents, so listeners see renders, clicks, releases, scrolls and key presses. The
 * mouse callbacks always return true, reporting every mouse input as handled. A key goes first to
 * a Pre event, then to HudClientEvents, and only then to the Screen default.
 */
package com.britenix.reignofnether.guiscreen;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.client.event.ScreenEvent;
import com.britenix.reignofnether.hud.HudClientEvents;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The screen open while in orthoview: it frees the cursor and hands mouse and keys to the RTS
 * controls (cursor, HUD, camera) as screen events.
 */
public class TopdownGui extends Screen {
    public TopdownGui() {
        super(Component.literal("RTS"));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while this screen is open.
        return false;
    }

    // escape drops an armed action instead of closing the view
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Posted after the default render state is extracted, so anything listeners add comes
        // after it.
        FabricEvents.post(new ScreenEvent.Render.Post(this, graphics, mouseX, mouseY));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        boolean handled = super.mouseClicked(event, doubleClick);
        // The Post event goes out only when post returns false for the Pre event, and it also
        // reports whether the default Screen handling took the click.
        if (!FabricEvents.post(new ScreenEvent.MouseButtonPressed.Pre(this, event.x(), event.y(), event.button())))
            FabricEvents.post(new ScreenEvent.MouseButtonPressed.Post(this, event.x(), event.y(), event.button(), handled));
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        super.mouseReleased(event);
        FabricEvents.post(new ScreenEvent.MouseButtonReleased.Post(this, event.x(), event.y(), event.button()));
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Listeners get the scroll only when the default Screen handler did not consume it; in
        // both cases the method reports the scroll as handled.
        if (!super.mouseScrolled(mouseX, mouseY, scrollX, scrollY))
            FabricEvents.post(new ScreenEvent.MouseScrolled.Post(this, mouseX, mouseY, scrollY));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // When post returns true for the Pre event, the key counts as handled and neither the HUD
        // nor the Screen default sees it. Otherwise the HUD gets the key first, and
        // super.keyPressed runs only if the HUD returns false.
        if (FabricEvents.post(new ScreenEvent.KeyPressed.Pre(this, event.key(), event.keycode(), event.modifiers())))
            return true;
        return HudClientEvents.onKeyPressed(event.key()) || super.keyPressed(event);
    }
}
