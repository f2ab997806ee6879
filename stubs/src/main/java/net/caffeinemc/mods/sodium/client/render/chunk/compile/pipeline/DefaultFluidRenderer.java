// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.caffeinemc.mods.sodium.client.model.color.ColorProvider;
import net.caffeinemc.mods.sodium.client.model.light.LightPipeline;
import net.caffeinemc.mods.sodium.client.model.quad.ModelQuadViewMutable;
import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.material.FluidState;

/** Builds fluid quads; updateQuad fills the four vertex colours (ABGR) of a quad. */
public class DefaultFluidRenderer {
    private final int[] quadColors = new int[4];

    private void updateQuad(ModelQuadViewMutable quad, LevelSlice level, BlockPos pos, LightPipeline lighter,
                            Direction dir, ModelQuadFacing facing, float brightness,
                            ColorProvider<FluidState> colorProvider, FluidState fluidState) {
        // Ignores light and tint, unlike Sodium, which applies lighter and colorProvider.
        int shade = Math.round(Math.max(0.0F, Math.min(1.0F, brightness)) * 255);
        for (int i = 0; i < 4; i++)
            quadColors[i] = 0xFF000000 | shade << 16 | shade << 8 | shade;
    }
}
