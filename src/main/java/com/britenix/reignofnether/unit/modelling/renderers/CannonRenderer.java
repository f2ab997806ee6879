/*
 * Renders the cannon unit with its own baked model, one fixed texture and a 0.9 shadow radius,
 * plus a nation flag layer.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.britenix.reignofnether.unit.modelling.models.CannonModel;
import com.britenix.reignofnether.unit.units.nations.CannonUnit;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

public class CannonRenderer extends UnitMobRenderer<CannonUnit, CannonModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("reignofnether", "textures/entities/cannon_unit.png");

    public CannonRenderer(EntityRendererProvider.Context pContext) {
        super(pContext, new CannonModel(pContext.bakeLayer(CannonModel.LAYER_LOCATION)), 0.9f);
        // Flag at x 0.34, z 0.42; base and pole heights of 0.85 give yBase 1.501 - 0.85 = 0.651
        // and yTop -0.199 in the layer, under a 0.36-wide cloth.
        this.addLayer(new NationFlagLayer<>(this, 0.34f, 0.42f, 0.85f, 0.85f, 0.36f));
    }

    @Override
    public Identifier getTextureLocation(CannonUnit pEntity) {
        return TEXTURE;
    }

    protected float getFlipDegrees() {
        return 0.0F;
    }
}
