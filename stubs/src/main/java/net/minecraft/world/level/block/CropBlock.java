// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(Properties p) { super(p); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder b) { b.add(getAgeProperty()); }
    protected IntegerProperty getAgeProperty() { return AGE; }
    public int getMaxAge() { return 7; }
    public int getAge(BlockState state) { return state.getValue(getAgeProperty()); }
    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(getAgeProperty(), Math.max(0, Math.min(getMaxAge(), age))); }
    public boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }

    /** Grows one stage now and then. */
    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Grows with a flat one-in-four chance on each random tick, with no light check; Minecraft
        // requires enough light and scales the chance by the soil around the crop.
        if (!isMaxAge(state) && random.nextInt(4) == 0) level.setBlock(pos, getStateForAge(getAge(state) + 1), 2);
    }
}
