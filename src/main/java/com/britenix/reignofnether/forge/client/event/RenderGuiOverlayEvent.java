/*
 * Gives overlay render listeners the graphics object and frame timing, with getPoseStack returning
 * the same graphics object as getGuiGraphics. Neither Pre nor Post overrides isCancelable, so both
 * keep the base class setting.
 */
package com.britenix.reignofnether.forge.client.event;

import com.mojang.blaze3d.platform.Window;
import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class RenderGuiOverlayEvent extends Event {
    private final GuiGraphicsExtractor graphics;
    private final DeltaTracker delta;

    public RenderGuiOverlayEvent(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        this.graphics = graphics;
        this.delta = delta;
    }

    public GuiGraphicsExtractor getGuiGraphics() {
        return graphics;
    }

    public GuiGraphicsExtractor getPoseStack() {
        return graphics;
    }

    /**
     * Read from the Minecraft instance on each call; the partial tick below is likewise derived
     * per call, with false passed.
     */
    public Window getWindow() {
        return Minecraft.getInstance().getWindow();
    }

    public float getPartialTick() {
        return delta.getGameTimeDeltaPartialTick(false);
    }

    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(GuiGraphicsExtractor g, DeltaTracker d) {
            super(g, d);
        }
    }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(GuiGraphicsExtractor g, DeltaTracker d) {
            super(g, d);
        }
    }
}
