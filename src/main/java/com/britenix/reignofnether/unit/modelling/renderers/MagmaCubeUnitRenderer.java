/*
 * Draws magma cube units with the vanilla magma cube model and texture through the shared cube-mob
 * renderer, sizing each from its slime render state.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.slime.MagmaCubeModel;
import net.minecraft.client.renderer.entity.AbstractCubeMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.SlimeRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.cubemob.Slime;

public class MagmaCubeUnitRenderer extends AbstractCubeMobRenderer<Slime, SlimeRenderState, MagmaCubeModel> {
    /**
     * Default namespace, so this is the vanilla magma cube texture, not a mod asset.
     */
    private static final Identifier MAGMACUBE_LOCATION = Identifier.withDefaultNamespace("textures/entity/slime/magmacube.png");

    public MagmaCubeUnitRenderer(EntityRendererProvider.Context context) {
        super(context, new MagmaCubeModel(context.bakeLayer(ModelLayers.MAGMA_CUBE)));
    }

    @Override
    public SlimeRenderState createRenderState() {
        return new SlimeRenderState();
    }

    @Override
    protected void scale(SlimeRenderState state, PoseStack poseStack) {
        // No super.scale call: the transform is only the slight downscale followed by the size and
        // squish taken from the state.
        this.downscaleSlightly(poseStack);
        this.applySizeAndSquish(state, poseStack);
    }

    @Override
    public Identifier getTextureLocation(SlimeRenderState state) {
        return MAGMACUBE_LOCATION;
    }
}
