// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The level and mob a path search runs for. */
public class PathfindingContext {
    private final Level level;
    private final BlockPos mobPosition;

    public PathfindingContext(Level level, Mob mob) {
        this.level = level;
        this.mobPosition = mob.blockPosition();
    }

    public Level level() { return level; }
    public BlockPos mobPosition() { return mobPosition; }
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
}
