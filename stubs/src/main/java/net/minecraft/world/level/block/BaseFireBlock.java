// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

/**
 * entityInside is empty here; Minecraft sets entities alight.
 */
public abstract class BaseFireBlock extends Block {
    protected final float fireDamage;

    public BaseFireBlock(Properties p, float fireDamage) { super(p); this.fireDamage = fireDamage; }

    /** Sets an entity standing in the fire alight for a few seconds (the entity decides what burning does). */
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {}
}
