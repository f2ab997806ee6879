// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    protected final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties p) { super(p.noCollision().liquid().replaceable()); this.fluid = fluid; }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder b) { b.add(LEVEL); }
    public Fluid getFluid() { return fluid; }
    /** Level 0 is a source; higher levels are flowing fluid. */
    @Override protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        // Levels 8 to 15 give flowing amount 1 here; the real block gives falling fluid of amount
        // 8.
        return level == 0 ? fluid.defaultFluidState() : fluid.getFlowing(Math.max(1, 8 - Math.min(level, 7)));
    }
}
