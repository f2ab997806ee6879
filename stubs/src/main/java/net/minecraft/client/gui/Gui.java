// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

/** Holds the open screen, the overlay and the in-game HUD. */
public class Gui {
    private final Minecraft minecraft;
    public final Hud hud;
    private Screen screen;
    private Overlay overlay;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    public Screen screen() { return screen; }
    public Overlay overlay() { return overlay; }
    public void setOverlay(Overlay overlay) { this.overlay = overlay; }

    /** Opens a screen (null closes it): the old one hears removed(), the new one is initialised. */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) old.removed();
        if (next != null) {
            minecraft.mouseHandler.releaseMouse();
            next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        } else if (minecraft.level != null) {
            minecraft.mouseHandler.grabMouse();
        }
    }

    /** Draws the HUD, then the screen (nothing is shown). */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level != null) hud.extractRenderState(graphics, minecraft.getDeltaTracker());
        if (screen != null) screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
