// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** A list of nodes to walk through with the index of the next one. */
public class Path {
    protected final List<Node> nodes;
    private int nextNodeIndex;
    private final BlockPos target;
    private final float distToTarget;
    private final boolean reached;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.distToTarget = nodes.isEmpty() ? Float.MAX_VALUE : nodes.get(nodes.size() - 1).distanceManhattan(target);
        this.reached = reached;
    }

    public void advance() { ++nextNodeIndex; }
    public boolean notStarted() { return nextNodeIndex <= 0; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public @Nullable Node getEndNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public Node getNode(int index) { return nodes.get(index); }
    public void truncateNodes(int length) { if (nodes.size() > length) nodes.subList(length, nodes.size()).clear(); }
    public void replaceNode(int index, Node node) { nodes.set(index, node); }
    public int getNodeCount() { return nodes.size(); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public void setNextNodeIndex(int index) { this.nextNodeIndex = index; }

    public Vec3 getEntityPosAtNode(Entity entity, int index) {
        Node n = nodes.get(index);
        // Always centres on the block with +0.5 and ignores the entity; Minecraft offsets by
        // (int)(entity width + 1) * 0.5, so a mob 1.4 wide stands at +1.0 there.
        return new Vec3(n.x + 0.5, n.y, n.z + 0.5);
    }

    public BlockPos getNodePos(int index) { return nodes.get(index).asBlockPos(); }
    public Vec3 getNextEntityPos(Entity entity) { return getEntityPosAtNode(entity, nextNodeIndex); }
    public BlockPos getNextNodePos() { return nodes.get(nextNodeIndex).asBlockPos(); }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public @Nullable Node getPreviousNode() { return nextNodeIndex > 0 ? nodes.get(nextNodeIndex - 1) : null; }

    public boolean sameAs(@Nullable Path other) {
        if (other == null || other.nodes.size() != nodes.size()) return false;
        for (int i = 0; i < nodes.size(); i++) {
            Node a = nodes.get(i), b = other.nodes.get(i);
            if (a.x != b.x || a.y != b.y || a.z != b.z) return false;
        }
        return true;
    }

    public BlockPos getTarget() { return target; }
    public float getDistToTarget() { return distToTarget; }
    public boolean canReach() { return reached; }

    @Override
    public String toString() { return "Path(length=" + nodes.size() + ")"; }
}
