// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's title screen, this one adds no buttons.
 */
public class TitleScreen extends Screen {
    private final LogoRenderer logoRenderer = new LogoRenderer();

    public TitleScreen() { super(Component.translatable("narrator.screen.title")); }

    /** The logo, then the widgets. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        logoRenderer.extractRenderState(graphics, width, 1.0F);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
