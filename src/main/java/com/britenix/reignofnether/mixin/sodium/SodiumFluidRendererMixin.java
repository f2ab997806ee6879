/*
 * Rewrites a fluid quad's vertex colours with the fog of war shade for its block column, after
 * Sodium has computed them. The shade mode is looked up once per quad from the block's x and z,
 * and mode 0 leaves the colours untouched. Otherwise each vertex is shaded through shadeArgb with
 * its own x and z, so the shade can vary across the quad. Colours are converted to ARGB before the
 * call and back afterwards.
 */
package com.britenix.reignofnether.mixin.sodium;

import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;

import net.caffeinemc.mods.sodium.client.model.color.ColorProvider;
import net.caffeinemc.mods.sodium.client.model.light.LightPipeline;
import net.caffeinemc.mods.sodium.client.model.quad.ModelQuadViewMutable;
import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.DefaultFluidRenderer;
import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Shades the vertex colours of each fluid quad according to the fog of war shade mode at its block column. */
@Mixin(DefaultFluidRenderer.class)
public abstract class SodiumFluidRendererMixin {

    /**
     * This is the per-vertex colour array that updateQuad fills, and it is edited in place after
     * that method finishes.
     */
    @Shadow
    @Final
    private int[] quadColors;

    /**
     * The TAIL injection means quadColors already holds this quad's finished colours.
     */
    @Inject(method = "updateQuad", at = @At("TAIL"))
    private void ron$fogShade(ModelQuadViewMutable quad, LevelSlice level, BlockPos pos, LightPipeline lighter,
                              Direction dir, ModelQuadFacing facing, float brightness,
                              ColorProvider<FluidState> colorProvider, FluidState fluidState, CallbackInfo ci) {
        int x = pos.getX();
        int z = pos.getZ();
        int mode = FogOfWarClientEvents.shadeModeAt(x, z);
        if (mode == 0)
            return;
        // A fluid quad has four vertices, and index v selects both the vertex position and its
        // colour.
        for (int v = 0; v < 4; v++) {
            quadColors[v] = swapRedBlue(FogOfWarClientEvents.shadeArgb(
                    x, z,
                    quad.getX(v), quad.getZ(v),
                    swapRedBlue(quadColors[v]), mode
            ));
        }
    }

    // converts between ABGR and ARGB by swapping the red and blue bytes
    private static int swapRedBlue(int c) {
        // Example: 0xFF112233 becomes 0xFF332211, with alpha and green left in place. Applying the
        // swap twice returns the input.
        return c & 0xFF00FF00 | (c >> 16) & 0xFF | (c & 0xFF) << 16;
    }
}
