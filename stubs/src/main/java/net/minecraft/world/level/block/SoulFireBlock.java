// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public class SoulFireBlock extends BaseFireBlock {
    public SoulFireBlock(Properties p) { super(p, 2.0f); }
}
