// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.util.Mth;
import org.jspecify.annotations.Nullable;

/** Tells a path search where a mob can stand and where it can go from a node. */
public abstract class NodeEvaluator {
    protected PathfindingContext currentContext;
    protected Mob mob;
    protected final Map<Long, Node> nodes = new HashMap<>();
    protected int entityWidth;
    protected int entityHeight;
    protected int entityDepth;
    protected boolean canPassDoors = true;
    protected boolean canOpenDoors;
    protected boolean canFloat;
    protected boolean canWalkOverFences;

    public void prepare(Level level, Mob mob) {
        this.currentContext = new PathfindingContext(level, mob);
        this.mob = mob;
        this.nodes.clear();
        // This rounds up, where the game uses floor(size + 1), so a mob 1.0 wide spans 1 cell here
        // but 2 in the game; height works the same way.
        this.entityWidth = Math.max(1, Mth.ceil(mob.getBbWidth()));
        this.entityHeight = Math.max(1, Mth.ceil(mob.getBbHeight()));
        this.entityDepth = this.entityWidth;
    }

    public void done() {
        this.currentContext = null;
        this.mob = null;
    }

    protected Node getNode(int x, int y, int z) {
        long key = ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
        return nodes.computeIfAbsent(key, k -> new Node(x, y, z));
    }

    public abstract @Nullable Node getStart();

    /** Fills the array with the nodes reachable in one step from node; returns how many. */
    public abstract int getNeighbors(Node[] out, Node node);

    public abstract PathType getPathType(PathfindingContext context, int x, int y, int z);

    public abstract PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob);

    public void setCanPassDoors(boolean v) { canPassDoors = v; }
    public void setCanOpenDoors(boolean v) { canOpenDoors = v; }
    public void setCanFloat(boolean v) { canFloat = v; }
    public void setCanWalkOverFences(boolean v) { canWalkOverFences = v; }
    public boolean canPassDoors() { return canPassDoors; }
    public boolean canOpenDoors() { return canOpenDoors; }
    public boolean canFloat() { return canFloat; }
    public boolean canWalkOverFences() { return canWalkOverFences; }
}
