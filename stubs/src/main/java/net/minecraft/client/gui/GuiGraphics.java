// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui;

/** The older name of the GUI draw target; draws nothing. */
public class GuiGraphics extends GuiGraphicsExtractor {
    public GuiGraphics(int guiWidth, int guiHeight) { super(guiWidth, guiHeight); }
}
