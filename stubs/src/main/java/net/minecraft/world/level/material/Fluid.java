// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** A fluid kind (empty, water, lava); its states are a source and flowing amounts 1..7. */
public class Fluid {
    private final String name;
    private final FluidState source;
    private final FluidState[] flowing = new FluidState[8];

    Fluid(String name) {
        this.name = name;
        source = new FluidState(this, 8, true);
        for (int i = 1; i < 8; i++) flowing[i] = new FluidState(this, i, false);
    }

    public FluidState defaultFluidState() { return source; }
    /**
     * falling is ignored here, where the game's source state carries a FALLING flag.
     */
    public FluidState getSource(boolean falling) { return source; }
    public FluidState getFlowing(int amount) { return flowing[Math.max(1, Math.min(7, amount))]; }
    public boolean isSame(Fluid other) { return other == this; }
    public boolean is(TagKey<Fluid> tag) { return !isEmpty() && tag.location().getPath().equals(name); }
    protected boolean isEmpty() { return this == Fluids.EMPTY; }
    public String getName() { return name; }
    @Override public String toString() { return "Fluid{" + name + "}"; }
}
