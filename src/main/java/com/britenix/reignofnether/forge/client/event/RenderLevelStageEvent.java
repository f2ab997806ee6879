/*
 * Holds, unchanged, the state for one stage of drawing the level: the stage, the pose stack, the
 * camera, an optional frustum, and the collector that draws are submitted to. Each stage is posted
 * as its own event, so a listener checks getStage and acts only at the stage it wants, as the fog
 * mist does at AFTER_TRANSLUCENT_BLOCKS.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;

import org.jspecify.annotations.Nullable;

/** Posted at each stage of drawing the level; listeners draw in world space with the pose stack. */
public class RenderLevelStageEvent extends Event {
    /**
     * A listener that never checks the stage runs at every stage that is posted.
     */
    public enum Stage { AFTER_SKY, AFTER_SOLID_BLOCKS, AFTER_TRANSLUCENT_BLOCKS, AFTER_WEATHER }

    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;
    private final @Nullable Frustum frustum;
    /**
     * Collector that listeners hand their draws to at this stage.
     */
    private final SubmitNodeCollector submitter;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera, @Nullable Frustum frustum,
            SubmitNodeCollector submitter) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
        this.frustum = frustum;
        this.submitter = submitter;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Camera getCamera() {
        return camera;
    }

    /** With no frustum, nothing is culled. */
    public @Nullable Frustum getFrustum() {
        return frustum;
    }

    public SubmitNodeCollector getSubmitter() {
        return submitter;
    }
}
