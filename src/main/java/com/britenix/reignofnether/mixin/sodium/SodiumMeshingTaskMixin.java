/*
 * Runs after every return of execute and passes the result's section position, plus a flag for
 * non-empty meshes, to FogOfWarClientEvents.onSectionCompiled.
 */
package com.britenix.reignofnether.mixin.sodium;

import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildOutput;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.tasks.ChunkBuilderMeshingTask;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports each section Sodium finishes meshing to the fog of war, along with whether it produced any meshes. */
@Mixin(ChunkBuilderMeshingTask.class)
public abstract class SodiumMeshingTaskMixin {

    @Inject(method = "execute", at = @At("RETURN"))
    private void ron$built(CallbackInfoReturnable<ChunkBuildOutput> cir) {
        // A null result is skipped, and an empty meshes collection is sent as false.
        ChunkBuildOutput output = cir.getReturnValue();
        if (output != null)
            FogOfWarClientEvents.onSectionCompiled(output.section.getPosition(), !output.meshes.isEmpty());
    }
}
