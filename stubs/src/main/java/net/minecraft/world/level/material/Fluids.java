// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.material;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = new Fluid("empty");
    /**
     * In the game, FLOWING_WATER and FLOWING_LAVA are objects separate from these.
     */
    public static final FlowingFluid WATER = new FlowingFluid("water");
    public static final FlowingFluid LAVA = new FlowingFluid("lava");
    /** The flowing kinds are the same Fluid objects as the sources here; FluidState.isSource() tells them apart. */
    public static final FlowingFluid FLOWING_WATER = WATER;
    public static final FlowingFluid FLOWING_LAVA = LAVA;
}
