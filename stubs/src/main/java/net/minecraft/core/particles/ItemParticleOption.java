// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.core.particles;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Empty stacks are accepted here; the game's constructor throws on them.
 */
public record ItemParticleOption(ParticleType<ItemParticleOption> getType, ItemStack getItem) implements ParticleOptions {
    public ItemParticleOption(ParticleType<ItemParticleOption> type, Item item) { this(type, new ItemStack(item)); }
}
