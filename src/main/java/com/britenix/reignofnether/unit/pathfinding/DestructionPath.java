/*
 * Extends the vanilla Path with work the unit must do along it: blocks to break and ladders to
 * place, each grouped under the path position where the unit should do it, with a time per block
 * or ladder position. The Builder gathers nodes, target and commands, and build hands them to the
 * constructor, which copies the outer maps. Readers look up commands by path position, check
 * whether any work is needed, total the break time, or drop the commands with toRegularPath.
 */
package com.britenix.reignofnether.unit.pathfinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class DestructionPath extends Path {

    /**
     * Path position mapped to the blocks to break there.
     */
    private final Map<BlockPos, Set<BlockPos>> destructionCommands;
    /**
     * Keyed by block position, so a block listed under several path positions has one time.
     */
    private final Map<BlockPos, Integer> destructionTimes;
    private final Map<BlockPos, Set<BlockPos>> ladderPlacements;
    private final Map<BlockPos, Integer> ladderPlacementTimes;

    public DestructionPath(List<Node> nodes, BlockPos target, boolean reachesTarget,
                           Map<BlockPos, Set<BlockPos>> destructionCommands,
                           Map<BlockPos, Integer> destructionTimes,
                           Map<BlockPos, Set<BlockPos>> ladderPlacements,
                           Map<BlockPos, Integer> ladderPlacementTimes) {
        super(nodes, target, reachesTarget);
        // HashMap's copy constructor is shallow: new keys added to the source map do not show
        // here, but the Set values are the same objects.
        this.destructionCommands = new HashMap<>(destructionCommands);
        this.destructionTimes = new HashMap<>(destructionTimes);
        this.ladderPlacements = new HashMap<>(ladderPlacements);
        this.ladderPlacementTimes = new HashMap<>(ladderPlacementTimes);
    }

    public Set<BlockPos> getDestructionCommandsAt(BlockPos pathPos) {
        // Returns the stored set itself, not a copy, or an immutable empty set when nothing is
        // planned at that position.
        return this.destructionCommands.getOrDefault(pathPos, Collections.emptySet());
    }

    public int getDestructionTime(BlockPos blockPos) {
        // Falls back to 20, the same value AStarPathfinder uses.
        return this.destructionTimes.getOrDefault(blockPos, 20);
    }

    public Set<BlockPos> getLadderPlacementsAt(BlockPos pathPos) {
        return this.ladderPlacements.getOrDefault(pathPos, Collections.emptySet());
    }

    public int getLadderPlacementTime(BlockPos ladderPos) {
        return this.ladderPlacementTimes.getOrDefault(ladderPos, TerrainDestruction.getLadderPlacementTime());
    }

    public boolean requiresDestruction() {
        return !this.destructionCommands.isEmpty();
    }

    public boolean requiresLadderPlacements() {
        return !this.ladderPlacements.isEmpty();
    }

    public boolean requiresModifications() {
        return this.requiresDestruction() || this.requiresLadderPlacements();
    }

    /**
     * Union over all path positions, so a block planned under two positions appears once.
     */
    public Set<BlockPos> getAllDestructionTargets() {
        Set<BlockPos> allTargets = new HashSet<>();
        for (Set<BlockPos> targets : this.destructionCommands.values()) {
            allTargets.addAll(targets);
        }
        return allTargets;
    }

    /**
     * Sums over distinct blocks: blocks timed 30 and 20 give 50, even if one is listed under
     * several path positions.
     */
    public int getTotalDestructionTime() {
        int totalTime = 0;
        for (BlockPos blockPos : this.getAllDestructionTargets()) {
            totalTime += this.getDestructionTime(blockPos);
        }
        return totalTime;
    }

    /**
     * Keeps nodes, target and reach flag but drops all breaking and ladder data.
     */
    public Path toRegularPath() {
        return new Path(this.nodes, this.getTarget(), this.canReach());
    }

    /**
     * Starts empty, with reachesTarget true and target null until setTarget is called.
     */
    public static class Builder {

        private final List<Node> nodes = new ArrayList<>();
        private final Map<BlockPos, Set<BlockPos>> destructionCommands = new HashMap<>();
        private final Map<BlockPos, Integer> destructionTimes = new HashMap<>();
        private final Map<BlockPos, Set<BlockPos>> ladderPlacements = new HashMap<>();
        private final Map<BlockPos, Integer> ladderPlacementTimes = new HashMap<>();;
        private BlockPos target;
        private boolean reachesTarget = true;

        public Builder setTarget(BlockPos target) {
            this.target = target;
            return this;
        }

        public Builder setReachesTarget(boolean reachesTarget) {
            this.reachesTarget = reachesTarget;
            return this;
        }

        public Builder addNode(Node node) {
            this.nodes.add(node);
            return this;
        }

        public Builder addNodes(List<Node> nodes) {
            this.nodes.addAll(nodes);
            return this;
        }

        /**
         * A repeated block keeps one set entry under that path position and takes the latest time.
         */
        public Builder addDestructionCommand(BlockPos pathPos, BlockPos blockToDestroy, int destructionTime) {
            this.destructionCommands.computeIfAbsent(pathPos, k -> new HashSet<>()).add(blockToDestroy);
            this.destructionTimes.put(blockToDestroy, destructionTime);
            return this;
        }

        public Builder addLadderPlacement(BlockPos pathPos, BlockPos ladderPos, int placementTime) {
            this.ladderPlacements.computeIfAbsent(pathPos, k -> new HashSet<>()).add(ladderPos);
            this.ladderPlacementTimes.put(ladderPos, placementTime);
            return this;
        }

        /**
         * Passes its own maps, which the constructor copies only at the outer level; adding
         * commands to this builder after build can still change the sets inside a built path.
         */
        public DestructionPath build() {
            return new DestructionPath(this.nodes, this.target, this.reachesTarget, this.destructionCommands,
                                       this.destructionTimes, this.ladderPlacements, this.ladderPlacementTimes);
        }

    }

}
