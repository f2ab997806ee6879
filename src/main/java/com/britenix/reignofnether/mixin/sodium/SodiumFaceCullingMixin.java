package com.britenix.reignofnether.mixin.sodium;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;

import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** While the orthoview look direction is set, Sodium's visible chunk faces are chosen from that direction instead of
 * the camera position: each axis face is drawn when it can face against the look direction. */
@Mixin(DefaultChunkRenderer.class)
public abstract class SodiumFaceCullingMixin {

    // tolerance around zero for each look axis, so faces nearly parallel to the view are drawn on both sides
    private static final double EDGE = 0.02;
    // -Dreignofnether.sodiumOrthoFaces=false turns the whole mixin into a no-op
    private static final boolean ON = !"false".equals(System.getProperty("reignofnether.sodiumOrthoFaces"));

    @ModifyReturnValue(method = "getVisibleFaces", at = @At("RETURN"))
    private static int ron$orthoFaces(int faces) {
        Vec3 look = OrthoviewClientEvents.orthoLook;
        if (look == null || !ON)
            return faces;
        // The UNASSIGNED bit is always set, so quads with no facing are always drawn. The returned
        // mask replaces Sodium's mask entirely.
        int mask = 1 << ModelQuadFacing.UNASSIGNED.ordinal();
        // Each face is drawn unless the look direction points along it by more than EDGE. For
        // example, looking straight down (0, -1, 0) draws POS_Y but not NEG_Y, and both faces on X
        // and Z.
        if (look.x < EDGE) mask |= 1 << ModelQuadFacing.POS_X.ordinal();
        if (look.x > -EDGE) mask |= 1 << ModelQuadFacing.NEG_X.ordinal();
        if (look.y < EDGE) mask |= 1 << ModelQuadFacing.POS_Y.ordinal();
        if (look.y > -EDGE) mask |= 1 << ModelQuadFacing.NEG_Y.ordinal();
        if (look.z < EDGE) mask |= 1 << ModelQuadFacing.POS_Z.ordinal();
        if (look.z > -EDGE) mask |= 1 << ModelQuadFacing.NEG_Z.ordinal();
        return mask;
    }
}
