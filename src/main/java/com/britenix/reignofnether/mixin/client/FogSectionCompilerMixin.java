/*
 * After every section compile, tells the fog interlock which section finished and whether its mesh
 * has any rendered layers. The fog code can then track the outcome of each rebuild.
 */
package com.britenix.reignofnether.mixin.client;

import com.mojang.blaze3d.vertex.VertexSorting;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;

import net.minecraft.client.renderer.SectionBufferBuilderPack;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.SectionPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Report compiled sections to fog-of-war's interlock.
 */
@Mixin(SectionCompiler.class)
public abstract class FogSectionCompilerMixin {

    @Inject(method = "compile", at = @At("RETURN"))
    private void ron$compiled(SectionPos sectionPos, RenderSectionRegion region, VertexSorting vertexSorting,
                               SectionBufferBuilderPack builders,
                               CallbackInfoReturnable<SectionCompiler.Results> cir) {
        // whether the compiled section has any rendered layers
        boolean hasRenderedLayers = !cir.getReturnValue().renderedLayers.isEmpty();
        // Runs at RETURN with the finished results, so an empty renderedLayers collection reports
        // false.
        FogOfWarClientEvents.onSectionCompiled(sectionPos, hasRenderedLayers);
    }
}
