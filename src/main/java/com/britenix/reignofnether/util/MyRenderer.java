package com.britenix.reignofnether.util;

import com.britenix.reignofnether.forge.client.event.RenderLevelStageEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * World overlays drawn by the RenderLevelStageEvent listeners: submissions go to the frame's
 * submit collector; the line and face helpers draw nothing in this build.
 */
public class MyRenderer {
    /** The resource_icons font: U+E000 food, E001 wood, E002 ore, E004 cooldown, E008 coins. */
    public static final Style iconStyle = Style.EMPTY.withFont(
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("reignofnether", "resource_icons")));

    /**
     * The collector of the latest stage event; null before the first level render, and submissions
     * are dropped until then.
     */
    private static @Nullable SubmitNodeCollector collector = null;
    /**
     * Set by any on-top submission and cleared at AFTER_SKY, so it covers a single frame.
     */
    private static boolean onTopThisFrame = false;

    // a new frame starts at its first stage
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent evt) {
        if (evt.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY)
            onTopThisFrame = false;
        // Refreshed at every stage, so submissions go to the collector of the stage now running.
        collector = evt.getSubmitter();
    }

    public static void submit(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        if (collector != null)
            collector.submitCustomGeometry(poseStack, renderType, renderer);
    }

    /** Drawn after the terrain, before translucent blocks. */
    public static void submitAfterTerrain(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        submit(poseStack, renderType, renderer);
    }

    /** Drawn through the terrain; makes the level renderer run its on-top pass this frame. */
    public static void submitOnTop(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        // The flag is set even when no collector exists yet and the geometry is dropped.
        onTopThisFrame = true;
        submit(poseStack, renderType, renderer);
    }

    /**
     * True from the first on-top submission of a frame until the next AFTER_SKY stage.
     */
    public static boolean hasOnTopThisFrame() {
        return onTopThisFrame;
    }

    public static void drawBlockFace(PoseStack poseStack, Direction direction, BlockPos bp, float r, float g, float b, float a) {
    }

    public static void drawLine(PoseStack poseStack, Vec3 from, Vec3 to, float r, float g, float b, float a) {
    }

    public static void drawLineBox(PoseStack poseStack, AABB aabb, float r, float g, float b, float a) {
    }

    public static void drawBoxBottom(PoseStack poseStack, AABB aabb, float r, float g, float b, float a) {
    }
}
