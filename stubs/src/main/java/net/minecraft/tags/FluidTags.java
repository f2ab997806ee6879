// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;

/** Fluid tags: the path names the fluid ("water" covers still and flowing water). */
public final class FluidTags {
    private FluidTags() {}
    public static final TagKey<Fluid> WATER = TagKey.withRule(Registries.FLUID, "water", id -> id.getPath().endsWith("water"));
    public static final TagKey<Fluid> LAVA = TagKey.withRule(Registries.FLUID, "lava", id -> id.getPath().endsWith("lava"));
}
