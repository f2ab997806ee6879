// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.color.block;

import java.util.List;
import net.minecraft.world.level.block.state.BlockState;

/** Tint sources per block state, by tint index: no block is tinted here. */
public class BlockColors {
    /**
     * Minecraft tints blocks such as grass and leaves; this stub tints none.
     */
    public List<BlockTintSource> getTintSources(BlockState state) { return List.of(); }
}
