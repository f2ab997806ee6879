/*
 * Connects fog of war to each frame's level extraction. At the start of every extract call it
 * gives the fog code a way to list the visible sections. Those come from Sodium when that mod is
 * loaded and from the level renderer otherwise. During the same call it filters section dirty
 * states, so fog can hold sections back from rebuilding. It also empties the block entity list of
 * any mesh whose chunk is not bright.
 */
package com.britenix.reignofnether.mixin.client;

import com.britenix.reignofnether.compat.Mods;
import com.britenix.reignofnether.compat.sodium.SodiumFog;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.SectionUpdateTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.SectionMesh;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fog of war hooks into level extraction: per-frame visible sections,
 * gated section rebuilds and hidden block entities in fogged chunks.
 */
@Mixin(LevelExtractor.class)
public abstract class FogLevelExtractorMixin {

    /**
     * Shared by the frame hook and the rebuild filter, which read the vanilla visible sections and
     * view area through it.
     */
    @Shadow @Final private LevelRenderer levelRenderer;

    @Inject(method = "extract", at = @At("HEAD"))
    private void ron$fogFrame(DeltaTracker deltaTracker, Camera camera, float worldPartialTicks,
                              CallbackInfo ci) {
        // With Sodium, fog follows Sodium's tracked visible sections.
        if (Mods.SODIUM) {
            SodiumFog.onFrame();
            FogOfWarClientEvents.onFrame(SodiumFog::forEachVisibleSection);
        } else {
            // Vanilla: the level renderer's visible sections.
            FogOfWarClientEvents.onFrame(out -> {
                // The fog code runs this callback, not this method. Each render section is reduced
                // to its packed section node before being passed on.
                for (SectionRenderDispatcher.RenderSection section : levelRenderer.visibleSections()) {
                    out.accept(section.getSectionNode());
                }
            });
        }
    }

    /**
     * Fog interlock for section rebuilds: a dirty section is only reported
     * as dirty when fog of war allows it to rebuild; otherwise the rebuild
     * is skipped for now.
     */
    @Redirect(method = "extract", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/SectionUpdateTracker;getDirtyState(J)Lnet/minecraft/client/SectionUpdateTracker$SectionDirtyState;"))
    private SectionUpdateTracker.SectionDirtyState ron$fogFreeze(SectionUpdateTracker tracker, long sectionNode) {
        SectionUpdateTracker.SectionDirtyState state = tracker.getDirtyState(sectionNode);
        // Only dirty states are filtered, and only while fog is enabled. Clean or null states pass
        // through unchanged.
        if (state != null && state.isDirty() && FogOfWarClientEvents.isEnabled()) {
            ViewArea viewArea = levelRenderer.viewArea();
            // The packed node is turned into its section's block origin for the lookup. If the
            // view area is null, mayRebuild receives a null section.
            SectionRenderDispatcher.RenderSection section = viewArea == null ? null
                    : viewArea.getRenderSectionAt(SectionPos.of(sectionNode).origin());
            if (!FogOfWarClientEvents.mayRebuild(sectionNode, section)) {
                // The caller gets null instead of the dirty state, so the section is not rebuilt
                // on this pass. The tracker itself is untouched, so the same state is seen again
                // on later calls.
                return null;
            }
        }
        return state;
    }

    @Redirect(method = "extractVisibleBlockEntities", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/chunk/SectionMesh;getRenderableBlockEntities()Ljava/util/List;"))
    private List<BlockEntity> ron$fogBlockEntities(SectionMesh mesh) {
        List<BlockEntity> blockEntities = mesh.getRenderableBlockEntities();
        if (blockEntities.isEmpty() || !FogOfWarClientEvents.isEnabled()) {
            return blockEntities;
        }
        // A mesh belongs to one section, and a section lies in a single chunk column, so the first
        // block entity's position decides for the whole list. Returning an empty immutable list
        // hides them all.
        BlockPos pos = blockEntities.get(0).getBlockPos();
        return FogOfWarClientEvents.isInBrightChunk(pos) ? blockEntities : List.of();
    }
}
