// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SnowLayerBlock extends Block {
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;

    /**
     * Random ticks are not turned on, so these layers never melt; in Minecraft snow layers melt
     * under bright block light.
     */
    public SnowLayerBlock(Properties p) { super(p.replaceable()); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder b) { b.add(LAYERS); }
    @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return Shapes.box(0, 0, 0, 1, s.getValue(LAYERS) / 8.0, 1);
    }
    @Override protected VoxelShape getCollisionShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        int layers = s.getValue(LAYERS);
        return layers <= 1 ? Shapes.empty() : Shapes.box(0, 0, 0, 1, (layers - 1) / 8.0, 1);
    }
    @Override public boolean isFullCube(BlockState state) { return state.getValue(LAYERS) == 8; }
}
