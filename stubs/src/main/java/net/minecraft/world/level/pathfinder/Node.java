// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** A cell of a path (the block the mob's feet are in) with its A* bookkeeping. */
public class Node {
    public final int x;
    public final int y;
    public final int z;
    private final int hash;
    public int heapIdx = -1;
    public float g;
    public float h;
    public float f;
    public @Nullable Node cameFrom;
    public boolean closed;
    public float walkedDistance;
    public float costMalus;
    public PathType type = PathType.BLOCKED;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.hash = createHash(x, y, z);
    }

    public static int createHash(int x, int y, int z) {
        return y & 0xFF | (x & 0x7FFF) << 8 | (z & 0x7FFF) << 24 | (x < 0 ? Integer.MIN_VALUE : 0) | (z < 0 ? 0x8000 : 0);
    }

    public Node cloneAndMove(int x, int y, int z) {
        Node n = new Node(x, y, z);
        n.heapIdx = heapIdx;
        n.g = g;
        n.h = h;
        n.f = f;
        n.cameFrom = cameFrom;
        n.closed = closed;
        n.walkedDistance = walkedDistance;
        n.costMalus = costMalus;
        n.type = type;
        return n;
    }

    public float distanceTo(Node o) { return Mth.sqrt(distanceToSqr(o)); }
    public float distanceToXZ(Node o) { float dx = o.x - x, dz = o.z - z; return Mth.sqrt(dx * dx + dz * dz); }
    public float distanceTo(BlockPos p) { float dx = p.getX() - x, dy = p.getY() - y, dz = p.getZ() - z; return Mth.sqrt(dx * dx + dy * dy + dz * dz); }
    public float distanceToSqr(Node o) { float dx = o.x - x, dy = o.y - y, dz = o.z - z; return dx * dx + dy * dy + dz * dz; }
    public float distanceManhattan(Node o) { return Math.abs(o.x - x) + Math.abs(o.y - y) + Math.abs(o.z - z); }
    public float distanceManhattan(BlockPos p) { return Math.abs(p.getX() - x) + Math.abs(p.getY() - y) + Math.abs(p.getZ() - z); }
    public BlockPos asBlockPos() { return new BlockPos(x, y, z); }
    public Vec3 asVec3() { return new Vec3(x, y, z); }
    public boolean inOpenSet() { return heapIdx >= 0; }

    @Override
    public boolean equals(Object o) { return o instanceof Node n && n.x == x && n.y == y && n.z == z; }

    @Override
    public int hashCode() { return hash; }

    @Override
    public String toString() { return "Node{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
