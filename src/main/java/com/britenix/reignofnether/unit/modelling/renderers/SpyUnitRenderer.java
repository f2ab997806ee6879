/*
 * Draws the spy unit with the villager unit model and the illusioner skin, fading it out while it
 * is not revealed. Both getModelTint and getRenderType check hidden(), so the reduced alpha and a
 * blending render type switch on together.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.britenix.reignofnether.unit.modelling.UnitRenderState;
import com.britenix.reignofnether.unit.modelling.models.VillagerUnitModel;
import com.britenix.reignofnether.unit.units.nations.SpyUnit;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class SpyUnitRenderer extends AbstractVillagerUnitRenderer<SpyUnit> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("minecraft", "textures/entity/illager/illusioner.png");

    /**
     * 255 * 0.45 rounds to 115, the alpha byte used while the spy is hidden.
     */
    private static final int HIDDEN_ALPHA = Math.round(255 * 0.45F);

    public SpyUnitRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VillagerUnitModel<>(ctx.bakeLayer(VillagerUnitModel.LAYER_LOCATION)), 0.5F);
    }

    private static boolean hidden(UnitRenderState state) {
        return state.entity instanceof SpyUnit spy && !spy.isRevealed();
    }

    @Override
    protected int getModelTint(UnitRenderState state) {
        // Putting 115 in the top byte with white RGB keeps the skin colours but draws the model at
        // about 45% opacity; -1 is opaque white, which adds no tint.
        return hidden(state) ? (HIDDEN_ALPHA << 24) | 0xFFFFFF : -1;
    }

    @Override
    protected @Nullable RenderType getRenderType(UnitRenderState state, boolean shineThrough, boolean transparentLooking, boolean whiteOverlay) {
        // The translucent type lets the reduced alpha from getModelTint blend; every other case
        // keeps the parent's choice.
        if (shineThrough && hidden(state)) {
            return RenderTypes.entityTranslucent(getTextureLocation(state));
        }
        return super.getRenderType(state, shineThrough, transparentLooking, whiteOverlay);
    }

    @Override
    public Identifier getTextureLocation(SpyUnit entity) {
        return TEXTURE;
    }
}
