// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

/** Gives a tint colour (ARGB) for a block state. */
@FunctionalInterface
public interface BlockTintSource {
    int color(BlockState state);
}
