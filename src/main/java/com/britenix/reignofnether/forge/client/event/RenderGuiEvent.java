/*
 * Gives GUI render listeners the graphics object and frame timing. Pre reports itself cancelable,
 * and Post keeps the base class setting. getGuiGraphics, getPoseStack and getMatrixStack all
 * return the same graphics object.
 */
package com.britenix.reignofnether.forge.client.event;

import com.mojang.blaze3d.platform.Window;
import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class RenderGuiEvent extends Event {
    private final GuiGraphicsExtractor graphics;
    private final DeltaTracker delta;

    public RenderGuiEvent(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        this.graphics = graphics;
        this.delta = delta;
    }

    public GuiGraphicsExtractor getGuiGraphics() {
        return graphics;
    }

    public GuiGraphicsExtractor getPoseStack() {
        return graphics;
    }

    public GuiGraphicsExtractor getMatrixStack() {
        return graphics;
    }

    /**
     * The window is looked up from the Minecraft instance on each call, not stored with the event.
     */
    public Window getWindow() {
        return Minecraft.getInstance().getWindow();
    }

    /**
     * Computed on each call from the stored tracker, passing false to getGameTimeDeltaPartialTick.
     */
    public float getPartialTick() {
        return delta.getGameTimeDeltaPartialTick(false);
    }

    public static class Pre extends RenderGuiEvent {
        public Pre(GuiGraphicsExtractor g, DeltaTracker d) {
            super(g, d);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphicsExtractor g, DeltaTracker d) {
            super(g, d);
        }
    }
}
