package com.britenix.reignofnether.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.level.block.state.BlockState;

/** Draws a block model at the pose's origin in the current frame (holograms, wall previews). */
public final class BlockDraw {
    /**
     * Only static members; the private constructor keeps the class from being created.
     */
    private BlockDraw() {}

    // nothing is drawn in this build
    public static void submit(PoseStack poseStack, BlockState state, int packedLight, int packedOverlay) {
    }
}
