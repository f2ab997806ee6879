/*
 * Draws ghast units through the vanilla ghast renderer shrunk to three quarters size, shadow
 * included, and drives the charging face from the unit's own shooting flag.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.britenix.reignofnether.unit.units.piglins.GhastUnit;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.GhastRenderer;
import net.minecraft.client.renderer.entity.state.GhastRenderState;
import net.minecraft.world.entity.monster.Ghast;

public class GhastUnitRenderer extends GhastRenderer {
    public static final float SCALE_MULT = 0.75f;

    public GhastUnitRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
        this.shadowRadius *= SCALE_MULT;
    }

    @Override
    public void extractRenderState(Ghast ghast, GhastRenderState renderState, float partialTicks) {
        super.extractRenderState(ghast, renderState, partialTicks);
        // Runs after the vanilla extraction so the unit's shooting state overwrites the charging
        // value; plain ghasts keep the vanilla one.
        if (ghast instanceof GhastUnit gu)
            renderState.isCharging = gu.isShooting();
    }

    @Override
    protected void scale(GhastRenderState ghastRenderState, PoseStack poseStack) {
        super.scale(ghastRenderState, poseStack);
        // Multiplies the vanilla scale by 0.75 on all three axes.
        poseStack.scale(SCALE_MULT, SCALE_MULT, SCALE_MULT);
    }
}
