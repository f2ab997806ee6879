// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.material;

/**
 * The game's FlowingFluid is abstract and spreads fluid; this one adds nothing to Fluid.
 */
public class FlowingFluid extends Fluid {
    FlowingFluid(String name) { super(name); }
}
