/*
 * Renders the iron colossus as a vanilla iron golem enlarged by 1.35, shadow included, with its
 * own texture, no crack overlay, the armour layer, and a second pass of the body using a pulsing
 * glow texture.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.animal.golem.IronGolemModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.client.renderer.entity.layers.IronGolemCrackinessLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

public class IronColossusRenderer extends IronGolemRenderer {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("reignofnether", "textures/entity/heroes/iron_colossus.png");

    private static final RenderType GLOW = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("reignofnether", "textures/entity/heroes/iron_colossus_glow.png")
    );

    private static final float BIG = 1.35F;

    public IronColossusRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius *= BIG;

        // Drops the vanilla crack overlay so damage cracks are not drawn over this texture.
        this.layers.removeIf(layer -> layer instanceof IronGolemCrackinessLayer);

        // Armour is added before the body glow layer, so it is submitted first.
        this.addLayer(new IronColossusArmorLayer(this));

        this.addLayer(new RenderLayer<IronGolemRenderState, IronGolemModel>(this) {
            @Override
            public void submit(PoseStack pose, SubmitNodeCollector collector, int light, IronGolemRenderState state, float yRot, float xRot) {
                if (state.isInvisible) return;

                // Ranges 0.36 to 1.00 at the same 0.12 rate and age as the armour glow, so both
                // pulse in step, this one from a lower floor (0.36 against 0.44).
                float pulse = 0.68F + 0.32F * Mth.sin(state.ageInTicks * 0.12F);

                collector.submitModel(
                        (Model) this.getParentModel(),
                        state,
                        pose,
                        GLOW,
                        0xF00000,
                        OverlayTexture.NO_OVERLAY,
                        ARGB.colorFromFloat(1.0F, pulse, pulse, pulse),
                        null,
                        0
                );
            }
        });
    }

    @Override
    public Identifier getTextureLocation(IronGolemRenderState state) {
        return TEXTURE;
    }

    @Override
    protected void scale(IronGolemRenderState state, PoseStack pose) {
        super.scale(state, pose);
        // Applied after the vanilla scale, multiplying every axis by 1.35, so a part one block
        // tall draws 1.35 tall.
        pose.scale(BIG, BIG, BIG);
    }
}
