// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The game's wordmark at the top of the title screen; nothing is drawn. */
public class LogoRenderer {
    public void extractRenderState(GuiGraphicsExtractor graphics, int screenWidth, float alpha) {}
}
