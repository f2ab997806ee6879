package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.britenix.reignofnether.nation.NationFlagTextures;
import com.britenix.reignofnether.unit.modelling.UnitRenderState;
import com.britenix.reignofnether.unit.units.nations.ShipUnit;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Draws each sail as a COLS x ROWS grid of quads that bellies out in the middle and flutters
 * over time. Sails marked as flags use the owner's nation flag texture when one exists.
 */
public class ShipSailLayer<T extends ShipUnit, M extends EntityModel<? super UnitRenderState>>
        extends UnitRenderLayer<T, M> {

    private static final Identifier WHITE = Identifier.fromNamespaceAndPath(
            "reignofnether", "textures/white.png");
    /**
     * Each sail is 8×6 = 48 quads, which is 192 vertices per sail each frame.
     */
    private static final int COLS = 8;
    private static final int ROWS = 6;

    /**
     * A sail cloth in model pixels: spans {@code halfWidth} to each side, runs from {@code top}
     * to {@code bottom} and hangs at {@code z}; {@code flag} draws the owner's flag on it.
     */
    public record Sail(float halfWidth, float top, float bottom, float z, boolean flag) {}

    private final List<Sail> sails;

    public ShipSailLayer(RenderLayerParent<UnitRenderState, M> parent, List<Sail> sails) {
        super(parent);
        this.sails = sails;
    }

    @Override
    protected void render(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int light,
                          T entity, UnitRenderState renderState) {
        if (renderState.isInvisible)
            return;
        // Ships without an owner get no flag, and flag sails then fall back to plain cloth.
        Identifier flagRl = entity.getOwnerName().isEmpty() ? null : NationFlagTextures.getLocation(entity.getOwnerName());
        // Per-ship phase offset so neighbouring ships don't flutter in sync
        float time = (renderState.ageInTicks + entity.getId() * 13) / 20.0F;
        // Weaken the billow while dying
        float windStrength = entity.isDeadOrDying() ? 0.25F : 1.0F;
        for (Sail sail : sails) {
            // Flag sails keep white vertex colour so the flag texture shows true; plain cloth is
            // tinted an off-white canvas.
            boolean pennant = sail.flag && flagRl != null;
            float r = pennant ? 1.0F : 0.93F;
            float g = pennant ? 1.0F : 0.89F;
            float b = pennant ? 1.0F : 0.80F;
            submitNodeCollector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(pennant ? flagRl : WHITE),
                    (pose, vc) -> {
                        for (int i = 0; i < COLS; i++) {
                            float u0 = i / (float) COLS;
                            float u1 = (i + 1) / (float) COLS;
                            for (int j = 0; j < ROWS; j++) {
                                float v0 = j / (float) ROWS;
                                float v1 = (j + 1) / (float) ROWS;
                                // The four corners are emitted counter-clockwise as one quad;
                                // reordering them flips or breaks the face.
                                vertex(vc, pose, sail, u0, v1, time, windStrength, r, g, b, light);
                                vertex(vc, pose, sail, u1, v1, time, windStrength, r, g, b, light);
                                vertex(vc, pose, sail, u1, v0, time, windStrength, r, g, b, light);
                                vertex(vc, pose, sail, u0, v0, time, windStrength, r, g, b, light);
                            }
                        }
                    });
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Sail sail, float u, float v,
                               float time, float wind, float r, float g, float b, int light) {
        // u and v run 0..1; x spans −halfWidth..+halfWidth and y runs from top to bottom.
        float x = -sail.halfWidth + 2 * sail.halfWidth * u;
        float y = sail.top + (sail.bottom - sail.top) * v;
        // Billow is deepest in the middle of the cloth and zero at the side edges
        float belly = Mth.sin(Mth.PI * u) * (0.55F + 0.45F * Mth.sin(Mth.PI * v));
        // Flutter: a small wave moving across the cloth over time
        float flutter = 1.0F + 0.06F * Mth.sin(time * 2.4F + u * 4.0F + v * 2.0F);
        // Belly pushes the cloth toward −z by up to 0.3×halfWidth; with halfWidth 8 that is 2.4 px
        // at the centre at full wind.
        float z = sail.z - 0.3F * sail.halfWidth * belly * flutter * wind;
        // With less wind the cloth sags downward, most where it billows least
        if (wind < 1.0F)
            y += (1.0F - wind) * 3.0F * v * (1.0F - belly);
        // Shading goes from 0.8 at the edges to 1.0 at the deepest billow to fake curvature
        // lighting.
        float shade = 0.8F + 0.2F * belly;
        // Sail sizes are given in model pixels, so they are divided by 16 to get block units.
        vc.addVertex(pose, x / 16.0F, y / 16.0F, z / 16.0F)
                .setColor(r * shade, g * shade, b * shade, 1.0F)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0F, 0.0F, -1.0F);
    }
}
