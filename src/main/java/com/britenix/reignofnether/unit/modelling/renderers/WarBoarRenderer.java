/*
 * Draws the war boar as a vanilla hoglin with its own texture, scaled 1.4 times larger than
 * vanilla, with its shadow widened by the same factor. Both the texture and the scale are applied
 * through overrides of the hoglin renderer's hooks.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HoglinRenderer;
import net.minecraft.client.renderer.entity.state.HoglinRenderState;
import net.minecraft.resources.Identifier;

/**
 * Vanilla hoglin renderer with the war boar texture ({@link #TEXTURE}) and an
 * extra body scale on top of vanilla's.
 */
public class WarBoarRenderer extends HoglinRenderer {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("reignofnether", "textures/entity/heroes/war_boar.png");

    public WarBoarRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The shadow grows by the same 1.4 as the model in scale(), so it still fits the larger
        // body.
        this.shadowRadius *= 1.4F;
    }

    @Override
    public Identifier getTextureLocation(HoglinRenderState state) {
        return TEXTURE;
    }

    @Override
    protected void scale(HoglinRenderState state, PoseStack pose) {
        // Vanilla's scaling runs first, and the extra 1.4 is then multiplied on top of it.
        super.scale(state, pose);
        pose.scale(1.4F, 1.4F, 1.4F);
    }
}
