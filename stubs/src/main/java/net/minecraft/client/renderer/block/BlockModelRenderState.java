// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** The block a renderer will draw as a model. */
public class BlockModelRenderState {
    private @Nullable BlockState blockState;

    public void clear() { blockState = null; }

    void set(@Nullable BlockState state) { blockState = state; }

    public @Nullable BlockState blockState() { return blockState; }

    public boolean isEmpty() { return blockState == null || blockState.isAir(); }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                       int outlineColor) {
    }
}
