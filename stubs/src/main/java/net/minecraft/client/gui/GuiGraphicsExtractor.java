// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

/** Collects GUI draw calls; nothing is drawn. The pose stack is kept so push/pop pairs balance. */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int guiWidth, guiHeight;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }
    public Matrix3x2fStack pose() { return pose; }

    /**
     * Each draw method has an empty body, so nothing is queued or shown, while Minecraft queues
     * these for rendering.
     */
    public void fill(int x1, int y1, int x2, int y2, int argb) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int argbTop, int argbBottom) {}
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    /**
     * Keeps no scissor stack, so unmatched enable and disable calls pass silently; Minecraft
     * throws on underflow.
     */
    public void disableScissor() {}
    public void item(ItemStack stack, int x, int y) {}

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight, int argb) {}

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {}

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {}
    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {}
    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {}
    public void centeredText(Font font, String text, int centreX, int y, int argb) {}
    public void centeredText(Font font, Component text, int centreX, int y, int argb) {}
    public void tooltip(Font font, List<Component> lines, int mouseX, int mouseY) {}
}
