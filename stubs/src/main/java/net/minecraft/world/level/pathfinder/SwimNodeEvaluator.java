// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import org.jspecify.annotations.Nullable;

/** Swimming: nodes are water cells, steps go to the 6 neighbours (up out of the water when breaching is allowed). */
public class SwimNodeEvaluator extends NodeEvaluator {
    private final boolean allowBreaching;

    public SwimNodeEvaluator(boolean allowBreaching) { this.allowBreaching = allowBreaching; }

    @Override
    public @Nullable Node getStart() {
        Node n = getNode(mob.getBlockX(), mob.getBlockY(), mob.getBlockZ());
        n.type = PathType.WATER;
        return n;
    }

    @Override
    public int getNeighbors(Node[] out, Node node) {
        int count = 0;
        int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}, {0, 1, 0}, {0, -1, 0}};
        for (int[] d : dirs) {
            int x = node.x + d[0], y = node.y + d[1], z = node.z + d[2];
            PathType t = getPathTypeOfMob(currentContext, x, y, z, mob);
            boolean ok = t == PathType.WATER || (allowBreaching && t == PathType.BREACH);
            if (!ok || mob.getPathfindingMalus(t) < 0.0F) continue;
            Node n = getNode(x, y, z);
            n.type = t;
            if (!n.closed) out[count++] = n;
        }
        return count;
    }

    @Override
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        // Only this one cell decides the type here. The game's swim evaluator checks every cell
        // across the mob's width and height, starting from this corner.
        BlockPos p = new BlockPos(x, y, z);
        if (context.level().getFluidState(p).is(FluidTags.WATER)) return PathType.WATER;
        return context.getBlockState(p).isAir() ? PathType.BREACH : PathType.BLOCKED;
    }

    @Override
    public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob) {
        return getPathType(context, x, y, z);
    }
}
