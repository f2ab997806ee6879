package com.britenix.reignofnether.unit.pathfinding;

import net.minecraft.core.BlockPos;

/** One A* search node: position, cost so far, estimate to the goal, and where it came from. */
public class PathNode implements Comparable<PathNode> {
    public final BlockPos pos;
    public final double gCost;
    public final double hCost;
    public final PathNode parent;

    public PathNode(BlockPos pos, double gCost, double hCost, PathNode parent) {
        this.pos = pos;
        this.gCost = gCost;
        this.hCost = hCost;
        this.parent = parent;
    }

    public double fCost() {
        return gCost + hCost;
    }

    @Override
    public int compareTo(PathNode other) {
        // Orders by f alone, so g 2 + h 3 and g 4 + h 1 compare as equal, and a priority queue may
        // take either first.
        return Double.compare(fCost(), other.fCost());
    }
}
