// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Something blocks can be read from. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    default BlockEntity getBlockEntity(BlockPos pos) { return null; }
    /**
     * Fixed to the overworld's range here (-64 up to 319), while in Minecraft each level reports
     * its own minimum Y and height.
     */
    default int getMinY() { return -64; }
    default int getHeight() { return 384; }
    default int getMaxY() { return getMinY() + getHeight() - 1; }
    default boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }
    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    /** The first block or fluid shape the ray of the context hits, or a miss at its end. */
    default BlockHitResult clip(ClipContext context) {
        return traverseBlocks(context.getFrom(), context.getTo(), context, (c, pos) -> {
            BlockState state = getBlockState(pos);
            FluidState fluid = getFluidState(pos);
            BlockHitResult b = clipWithInteractionOverride(c.getFrom(), c.getTo(), pos, c.getBlockShape(state, this, pos), state);
            BlockHitResult f = c.getFluidShape(fluid, this, pos).clip(c.getFrom(), c.getTo(), pos);
            if (b == null) return f;
            if (f == null) return b;
            return c.getFrom().distanceToSqr(b.getLocation()) <= c.getFrom().distanceToSqr(f.getLocation()) ? b : f;
        }, c -> {
            Vec3 d = c.getFrom().subtract(c.getTo());
            return BlockHitResult.miss(c.getTo(), Direction.getApproximateNearest(d.x, d.y, d.z), BlockPos.containing(c.getTo()));
        });
    }

    /**
     * Only the given shape is clipped and the state is unused here; Minecraft also clips the
     * state's interaction shape and takes that face when it is nearer.
     */
    default BlockHitResult clipWithInteractionOverride(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape, BlockState state) {
        return shape.clip(from, to, pos);
    }

    /** Visits the blocks along from..to in order; the first non-null visit result is returned, else onMiss. */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visit, Function<C, T> onMiss) {
        if (from.equals(to)) return onMiss.apply(context);
        double x0 = from.x, y0 = from.y, z0 = from.z;
        int x = (int) Math.floor(x0), y = (int) Math.floor(y0), z = (int) Math.floor(z0);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        T r = visit.apply(context, pos);
        if (r != null) return r;
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = tdx * (sx > 0 ? 1 - (x0 - x) : x0 - x);
        double ty = tdy * (sy > 0 ? 1 - (y0 - y) : y0 - y);
        double tz = tdz * (sz > 0 ? 1 - (z0 - z) : z0 - z);
        while (tx <= 1 || ty <= 1 || tz <= 1) {
            if (tx < ty) {
                if (tx < tz) { x += sx; tx += tdx; } else { z += sz; tz += tdz; }
            } else if (ty < tz) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
            r = visit.apply(context, pos.set(x, y, z));
            if (r != null) return r;
        }
        return onMiss.apply(context);
    }
}
