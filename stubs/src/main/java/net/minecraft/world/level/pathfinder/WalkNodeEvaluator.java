// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/**
 * Walking over blocks: a node is the cell a mob's feet are in. It stands on a solid block (or
 * swims in water); steps go to the 8 neighbours, up one block, or down up to 3 blocks.
 */
public class WalkNodeEvaluator extends NodeEvaluator {
    /**
     * Every mob may drop at most three blocks here. The game's walk evaluator takes that limit
     * from the mob's own maximum fall distance.
     */
    private static final int MAX_FALL = 3;
    private final BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();

    @Override
    public @Nullable Node getStart() {
        int x = mob.getBlockX(), z = mob.getBlockZ();
        int y = Mth.floor(mob.getY() + 0.1);
        PathType t = getPathTypeOfMob(currentContext, x, y, z, mob);
        if (isBlocked(t)) {
            PathType up = getPathTypeOfMob(currentContext, x, y + 1, z, mob);
            if (!isBlocked(up)) {
                y++;
                t = up;
            }
        }
        int minY = currentContext.level().getMinY();
        for (int i = 0; t == PathType.OPEN && i < 64 && y > minY; i++) {
            PathType below = getPathTypeOfMob(currentContext, x, y - 1, z, mob);
            if (isBlocked(below)) break;
            y--;
            t = below;
        }
        Node n = getNode(x, y, z);
        n.type = t;
        n.costMalus = Math.max(0.0F, mob.getPathfindingMalus(t));
        return n;
    }

    @Override
    public int getNeighbors(Node[] out, Node node) {
        int count = 0;
        Node[] straight = new Node[4];
        int[][] dirs = {{0, 1}, {-1, 0}, {1, 0}, {0, -1}};
        boolean headroom = !isBlocked(getPathTypeOfMob(currentContext, node.x, node.y + 1, node.z, mob));
        for (int i = 0; i < 4; i++) {
            Node n = findAcceptedNode(node.x + dirs[i][0], node.y, node.z + dirs[i][1], headroom);
            straight[i] = n;
            if (n != null && !n.closed) out[count++] = n;
        }
        int[][] diag = {{0, 1}, {0, 2}, {3, 1}, {3, 2}};
        for (int[] d : diag) {
            Node a = straight[d[0]], b = straight[d[1]];
            if (a == null || b == null || a.y != node.y || b.y != node.y) continue;
            Node n = findAcceptedNode(node.x + dirs[d[1]][0], node.y, node.z + dirs[d[0]][1], false);
            if (n != null && n.y == node.y && !n.closed) out[count++] = n;
        }
        return count;
    }

    private @Nullable Node findAcceptedNode(int x, int y, int z, boolean canStepUp) {
        PathType t = getPathTypeOfMob(currentContext, x, y, z, mob);
        if (isStandable(t)) return accept(x, y, z, t);
        if (isBlocked(t)) {
            // Steps up are at most one block here. The game lets a mob whose step height is above
            // one block climb that many.
            if (!canStepUp) return null;
            PathType up = getPathTypeOfMob(currentContext, x, y + 1, z, mob);
            return isStandable(up) ? accept(x, y + 1, z, up) : null;
        }
        if (t != PathType.OPEN) return null;
        int minY = currentContext.level().getMinY();
        for (int dy = 1; dy <= MAX_FALL && y - dy >= minY; dy++) {
            PathType below = getPathTypeOfMob(currentContext, x, y - dy, z, mob);
            if (isStandable(below)) return accept(x, y - dy, z, below);
            if (isBlocked(below)) return null;
        }
        return null;
    }

    private @Nullable Node accept(int x, int y, int z, PathType t) {
        float malus = mob.getPathfindingMalus(t);
        if (malus < 0.0F) return null;
        Node n = getNode(x, y, z);
        n.type = t;
        n.costMalus = Math.max(n.costMalus, malus);
        return n;
    }

    private boolean isStandable(PathType t) {
        return t != PathType.OPEN && !isBlocked(t) && mob.getPathfindingMalus(t) >= 0.0F;
    }

    private boolean isBlocked(PathType t) {
        // leaves block only a mob that has no malus for walking through them
        return t == PathType.BLOCKED || t == PathType.FENCE || t == PathType.DOOR_IRON_CLOSED
                || (t == PathType.LEAVES && mob.getPathfindingMalus(PathType.LEAVES) < 0.0F)
                || t == PathType.DOOR_WOOD_CLOSED || t == PathType.UNPASSABLE_RAIL;
    }

    /** The mob's footprint (width x height, centred on the cell): blocked if any cell is; else the centre cell's type. */
    @Override
    public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob) {
        PathType centre = getPathType(context, x, y, z);
        if (isBlocked(centre)) return centre;
        int w = entityWidth > 0 ? entityWidth : 1, h = entityHeight > 0 ? entityHeight : 1;
        int lo = -(w - 1) / 2, hi = w / 2;
        for (int dx = lo; dx <= hi; dx++)
            for (int dz = lo; dz <= hi; dz++)
                for (int dy = 0; dy < h; dy++) {
                    if (dx == 0 && dz == 0 && dy == 0) continue;
                    BlockPos p = scratch.set(x + dx, y + dy, z + dz);
                    if (hasCollision(context, p)) {
                        if (!context.getBlockState(p).is(BlockTags.LEAVES) || isBlocked(PathType.LEAVES))
                            return context.getBlockState(p).is(BlockTags.LEAVES) ? PathType.LEAVES : PathType.BLOCKED;
                        centre = PathType.LEAVES;
                        continue;
                    }
                    if (context.level().getFluidState(p).is(FluidTags.LAVA)) return PathType.LAVA;
                }
        return centre;
    }

    /** One cell: LEAVES for leaves, BLOCKED if it has collision, WATER/LAVA by fluid, WALKABLE on a solid floor, else OPEN. */
    @Override
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        // Only these few types come from a cell here. The game's evaluator also gives fences,
        // doors, rails, honey, powder snow and other blocks their own types, and marks cells next
        // to hazards as danger. So FENCE, the door types and UNPASSABLE_RAIL never reach isBlocked
        // in this stub.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
        BlockState state = context.getBlockState(p);
        if (state.is(BlockTags.LEAVES)) return PathType.LEAVES;
        if (hasCollision(context, p)) return PathType.BLOCKED;
        if (context.level().getFluidState(p).is(FluidTags.WATER)) return PathType.WATER;
        if (context.level().getFluidState(p).is(FluidTags.LAVA)) return PathType.LAVA;
        Block b = state.getBlock();
        if (b == Blocks.FIRE) return PathType.DAMAGING;
        p.setY(y - 1);
        BlockState below = context.getBlockState(p);
        if (hasCollision(context, p)) return below.getBlock() == Blocks.MAGMA_BLOCK ? PathType.DAMAGING : PathType.WALKABLE;
        if (context.level().getFluidState(p).is(FluidTags.LAVA)) return PathType.LAVA;
        return PathType.OPEN;
    }

    private static boolean hasCollision(PathfindingContext context, BlockPos p) {
        BlockState s = context.getBlockState(p);
        if (s.isAir()) return false;
        Level level = context.level();
        return !s.getCollisionShape(level, p).isEmpty();
    }
}
