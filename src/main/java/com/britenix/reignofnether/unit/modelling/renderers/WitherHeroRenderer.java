package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WitherBossRenderer;
import net.minecraft.client.renderer.entity.state.WitherRenderState;
import net.minecraft.util.Mth;

/**
 * Vanilla wither renderer, drawn smaller and hovering with an idle bob.
 */
public class WitherHeroRenderer extends WitherBossRenderer {

    private static final float VANILLA_SCALE = 2.0F;
    /** Vertical hover offset ({@code PoseStack} space, 1 block = 1.0). */
    private static final float HOVER = 0.35F;
    /** Amplitude of the idle bob. */
    private static final float BOB = 0.12F;

    public WitherHeroRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius *= 0.8F;
    }

    @Override
    protected void scale(WitherRenderState state, PoseStack pose) {
        // 80% of the vanilla scale, shrunk further while invulnerable after spawning.
        float scale = VANILLA_SCALE * 0.8F;
        // Values at or below zero skip the birth shrink entirely.
        float birth = state.invulnerableTicks;
        if (birth > 0.0F) {
            // Shrinks linearly with the invulnerable ticks left: 60 ticks gives 1.6 * 0.5 = 0.8,
            // 30 gives 1.2, 0 gives the full 1.6.
            scale *= 1.0F - 0.5F * Math.max(0.0F, birth) / 60.0F;
        }
        // The translate comes before the scale, so the hover offset stays in block units at any
        // scale; the bob swings between 0.23 and 0.47 blocks down.
        pose.translate(0.0F, -(HOVER + Mth.sin(state.ageInTicks * 0.08F) * BOB), 0.0F);
        pose.scale(scale, scale, scale);
    }
}
