// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Walking navigation: the target is moved to where a mob could stand at that column. */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        this.nodeEvaluator = new WalkNodeEvaluator();
        this.nodeEvaluator.setCanPassDoors(true);
        return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
    }

    @Override
    protected boolean canUpdatePath() {
        return mob.onGround() || mob.isInLiquid() || mob.isPassenger()
                || (mob.getY() - mob.getBlockY() < 1.0E-3 && isStableDestination(mob.blockPosition()));
    }

    /**
     * This stub takes the mob's own Y. Minecraft's ground navigation uses a surface height
     * instead, which for a mob floating in water can sit above its feet.
     */
    @Override
    protected Vec3 getTempMobPos() { return new Vec3(mob.getX(), mob.getY(), mob.getZ()); }

    @Override
    public @Nullable Path createPath(BlockPos pos, int accuracy) {
        BlockPos p = pos;
        int minY = level.getMinY();
        if (isOpen(p)) {
            BlockPos below = p.below();
            while (below.getY() > minY && isOpen(below) && !level.getFluidState(p).is(FluidTags.WATER)) {
                p = below;
                below = p.below();
            }
        } else {
            for (int i = 0; i < 16 && !isOpen(p); i++) p = p.above();
        }
        return super.createPath(Set.of(p), 8, false, accuracy);
    }

    private boolean isOpen(BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        return s.isAir() || s.getCollisionShape(level, pos).isEmpty();
    }

    @Override
    protected boolean canMoveDirectly(Vec3 from, Vec3 to) { return false; }
}
