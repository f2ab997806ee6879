// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

/** The in-game HUD: hotbar, crosshair and chat, in layers; nothing is drawn. */
public class Hud {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private boolean hidden;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public ChatComponent getChat() { return chat; }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (hidden) return;
        extractItemHotbar(graphics, deltaTracker);
        extractCrosshair(graphics, deltaTracker);
        extractChat(graphics, deltaTracker);
    }

    private void extractItemHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {}

    private void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {}

    private void extractChat(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {}
}
