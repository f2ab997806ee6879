// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Landing on this farmland never tramples it, and it never dries out or hydrates; Minecraft's
 * farmland does both.
 */
public class FarmlandBlock extends Block {
    public static final IntegerProperty MOISTURE = BlockStateProperties.MOISTURE;

    public FarmlandBlock(Properties p) { super(p); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder b) { b.add(MOISTURE); }
    @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }
    @Override public boolean isFullCube(BlockState state) { return false; }

    private static final VoxelShape SHAPE = Shapes.box(0, 0, 0, 1, 15 / 16.0, 1);

    /** An entity landing on farmland; trampling is left out in the stand-in. */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {}
}
