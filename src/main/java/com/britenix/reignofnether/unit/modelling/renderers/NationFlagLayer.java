/*
 * Draws a flag over a unit: a brown pole with a gold cap and a waving cloth textured with the flag
 * found for the owner's name. Position, heights and cloth width are fixed per renderer by the
 * constructor; render stops for units with no owner name, dying units or names without a flag
 * texture, then submits pole and cloth as two custom geometry batches built with the vertex and
 * quad helpers.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.britenix.reignofnether.nation.NationFlagTextures;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.modelling.UnitRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public class NationFlagLayer<T extends LivingEntity & Unit, M extends EntityModel<? super UnitRenderState>> extends UnitRenderLayer<T, M> {

    private final float x;
    private final float z;
    private final float baseHeight;
    private final float poleHeight;
    private final float flagWidth;
    /**
     * Plain texture for the pole, so its colour comes from the vertex tint.
     */
    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("reignofnether", "textures/white.png");

    public NationFlagLayer(RenderLayerParent<UnitRenderState, M> parent, float x, float z, float baseHeight, float poleHeight, float flagWidth) {
        super(parent);
        this.x = x;
        this.z = z;
        this.baseHeight = baseHeight;
        this.poleHeight = poleHeight;
        this.flagWidth = flagWidth;
    }

    /**
     * Alpha is always 1 and no overlay is applied.
     */
    static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, float r, float g, float b, float u, float v, int light, float nx, float ny, float nz) {
        vc.addVertex(pose, x, y, z).setColor(r, g, b, 1.0F).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
    }

    static void quad(VertexConsumer vc, PoseStack.Pose pose, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz, float r, float g, float b, int light, float u0, float u1) {
        // Vertices go a, b, c, d with v 1 on the first two and 0 on the last two, u from u0 to u1,
        // and a fixed (0, -1, 0) normal.
        vertex(vc, pose, ax, ay, az, r, g, b, u0, 1.0F, light, 0.0F, -1.0F, 0.0F);
        vertex(vc, pose, bx, by, bz, r, g, b, u1, 1.0F, light, 0.0F, -1.0F, 0.0F);
        vertex(vc, pose, cx, cy, cz, r, g, b, u1, 0.0F, light, 0.0F, -1.0F, 0.0F);
        vertex(vc, pose, dx, dy, dz, r, g, b, u0, 0.0F, light, 0.0F, -1.0F, 0.0F);
    }

    @Override
    protected void render(PoseStack pose, SubmitNodeCollector collector, int light, T entity, UnitRenderState unitRenderState) {
        if (entity.getOwnerName().isEmpty() || entity.isDeadOrDying()) return;

        Identifier flagRl = NationFlagTextures.getLocation(entity.getOwnerName());
        if (flagRl == null) return;

        float yBase = 1.501f - this.baseHeight;
        float yTop = yBase - this.poleHeight;
        // Pole half-thickness, making it 0.05 across; the cloth starts at z + r, the pole's face.
        float r = 0.025f;

        // --- Flag Pole ---
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(WHITE), (poseEntry, poleVC) -> {
            float pr = 0.3f, pg = 0.22f, pb = 0.15f;

            // Two faces at full wood colour, the two x-facing sides darkened to 80%.
            quad(poleVC, poseEntry, this.x - r, yBase, this.z - r, this.x + r, yBase, this.z - r, this.x + r, yTop, this.z - r, this.x - r, yTop, this.z - r, pr, pg, pb, light, 0.0f, 1.0f);
            quad(poleVC, poseEntry, this.x + r, yBase, this.z + r, this.x - r, yBase, this.z + r, this.x - r, yTop, this.z + r, this.x + r, yTop, this.z + r, pr, pg, pb, light, 0.0f, 1.0f);
            quad(poleVC, poseEntry, this.x - r, yBase, this.z + r, this.x - r, yBase, this.z - r, this.x - r, yTop, this.z - r, this.x - r, yTop, this.z + r, pr * 0.8f, pg * 0.8f, pb * 0.8f, light, 0.0f, 1.0f);
            quad(poleVC, poseEntry, this.x + r, yBase, this.z - r, this.x + r, yBase, this.z + r, this.x + r, yTop, this.z + r, this.x + r, yTop, this.z - r, pr * 0.8f, pg * 0.8f, pb * 0.8f, light, 0.0f, 1.0f);

            // Gold cap 0.09 wide and 0.09 tall, from yTop to yTop - 0.09, with two faces in
            // slightly different shades.
            float f = 0.045f;
            float saT = yTop - 0.09f;
            quad(poleVC, poseEntry, this.x - f, yTop, this.z - f, this.x + f, yTop, this.z - f, this.x + f, saT, this.z - f, this.x - f, saT, this.z - f, 0.95f, 0.78f, 0.25f, light, 0.0f, 1.0f);
            quad(poleVC, poseEntry, this.x - f, yTop, this.z + f, this.x - f, yTop, this.z - f, this.x - f, saT, this.z - f, this.x - f, saT, this.z + f, 0.85f, 0.68f, 0.2f, light, 0.0f, 1.0f);
        });

        // --- Flag Cloth ---
        float flagH = this.flagWidth * 2.0f / 3.0f;
        // Cloth height is two thirds of its width (0.36 gives 0.24), spanning from 0.02 past yTop
        // to top + flagH.
        float top = yTop + 0.02f;
        float bottom = top + flagH;
        // Eight strips across the width, so the wave bends in eight steps.
        int segments = 8;
        // Ticks to seconds at 20 per second; the wave phase moves 4 rad per second.
        float time = unitRenderState.ageInTicks / 20.0f;

        // No-cull cutout so the cloth shows from both sides.
        collector.submitCustomGeometry(pose, RenderTypes.entityCutoutNoCull(flagRl), (poseEntry, clothVC) -> {
            for (int s = 0; s < segments; s++) {
                float u0 = (float) s / (float) segments;
                float u1 = (float) (s + 1) / (float) segments;

                // Neighbouring strips compute their shared edge from the same u, so the cloth has
                // no gaps.
                float z0 = this.z + r + u0 * this.flagWidth;
                float z1 = this.z + r + u1 * this.flagWidth;

                // Sideways ripple with amplitude 0.05 × u: zero at the pole so that edge stays
                // put, 0.05 at the free end; at time 0 and u 1 it is sin(-6) × 0.05 ≈ 0.014.
                float x0 = this.x + (float) Math.sin(time * 4.0f - u0 * 6.0f) * 0.05f * u0;
                float x1 = this.x + (float) Math.sin(time * 4.0f - u1 * 6.0f) * 0.05f * u1;

                // Shade follows the same phase through cos, between 0.70 and 1.00.
                float s0 = 0.85f + 0.15f * (float) Math.cos(time * 4.0f - u0 * 6.0f);
                float s1 = 0.85f + 0.15f * (float) Math.cos(time * 4.0f - u1 * 6.0f);

                vertex(clothVC, poseEntry, x0, bottom, z0, s0, s0, s0, u0, 1.0f, light, 1.0f, 0.0f, 0.0f);
                vertex(clothVC, poseEntry, x1, bottom, z1, s1, s1, s1, u1, 1.0f, light, 1.0f, 0.0f, 0.0f);
                vertex(clothVC, poseEntry, x1, top, z1, s1, s1, s1, u1, 0.0f, light, 1.0f, 0.0f, 0.0f);
                vertex(clothVC, poseEntry, x0, top, z0, s0, s0, s0, u0, 0.0f, light, 1.0f, 0.0f, 0.0f);
            }
        });
    }
}
