// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A union of boxes (in block-local coordinates for block shapes). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    public double min(Direction.Axis axis) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, b.min(axis));
        return m;
    }
    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, b.max(axis));
        return m;
    }
    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape");
        AABB r = boxes.get(0);
        for (AABB b : boxes) r = r.minmax(b);
        return r;
    }
    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    /** The first hit of the segment from..to on this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestD = Double.MAX_VALUE;
        for (AABB box : boxes) {
            AABB b = box.move(pos);
            // Reports an inside hit at from itself. Minecraft first returns null for a
            // near-zero-length segment, then tests and reports a point nudged 0.001 of the way
            // toward to.
            if (b.contains(from)) return new BlockHitResult(from, Direction.getApproximateNearest(from.x - to.x, from.y - to.y, from.z - to.z), pos, true);
            var hit = b.clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < bestD) {
                Vec3 h = hit.get();
                bestD = h.distanceToSqr(from);
                best = new BlockHitResult(h, faceAt(b, h), pos, false);
            }
        }
        return best;
    }

    private static Direction faceAt(AABB b, Vec3 h) {
        double e = 1.0E-7;
        if (Math.abs(h.x - b.minX) < e) return Direction.WEST;
        if (Math.abs(h.x - b.maxX) < e) return Direction.EAST;
        if (Math.abs(h.y - b.minY) < e) return Direction.DOWN;
        if (Math.abs(h.y - b.maxY) < e) return Direction.UP;
        if (Math.abs(h.z - b.minZ) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }
}
