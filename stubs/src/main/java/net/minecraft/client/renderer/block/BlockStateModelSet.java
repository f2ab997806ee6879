// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

/** Block models by state. The stand-in carries no block geometry: every state has an empty model. */
public class BlockStateModelSet {
    private static final BlockStateModel EMPTY = (random, out) -> {};

    public BlockStateModel get(BlockState state) {
        return EMPTY;
    }
}
