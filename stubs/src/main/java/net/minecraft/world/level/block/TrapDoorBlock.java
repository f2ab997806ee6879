// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrapDoorBlock extends Block {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public TrapDoorBlock(Properties p) { super(p); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder b) { b.add(OPEN); }
    /** Open: no collision. */
    @Override protected VoxelShape getCollisionShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        // An open trapdoor has no collision at all here; in Minecraft an open trapdoor still
        // collides as a thin panel along its hinged edge.
        return s.getValue(OPEN) ? Shapes.empty() : super.getCollisionShape(s, l, p, c);
    }
    public boolean isOpen(BlockState s) { return s.getValue(OPEN); }
}
