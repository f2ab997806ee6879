// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LeavesBlock extends Block {
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;
    public static final IntegerProperty DISTANCE = BlockStateProperties.DISTANCE;

    public LeavesBlock(Properties p) { super(p.noOcclusion().randomTicks()); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder b) { b.add(DISTANCE, PERSISTENT); }

    /** Natural leaves with no log within reach decay; placed (persistent) leaves stay. */
    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(PERSISTENT)) return;
        // Any log in the 9×9×9 cube keeps the leaf, and DISTANCE is never read or updated;
        // Minecraft instead decays natural leaves whose DISTANCE has reached 7.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-4, -4, -4), pos.offset(4, 4, 4)))
            if (level.getBlockState(p).is(BlockTags.LOGS)) return;
        level.removeBlock(pos, false);
    }
    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
}
