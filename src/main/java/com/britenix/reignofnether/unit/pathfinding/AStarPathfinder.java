/*
 * Searches a block grid with A* for a route from a start position to within a reach range of a
 * goal, for one mob. findPath pulls the next node from a priority queue and tries its eight
 * horizontal neighbors, plus one block up and down for units that can climb ladders. Each neighbor
 * is checked for validity and then given a cost from terrain, enemy buildings, blocks to break and
 * ladders to place. The validity checks also record planned block breaks and ladder placements in
 * the instance maps, which findPath clears at the start of each call. When a node within reach is
 * polled, reconstructDestructionPath follows parent links and returns a plain Path or a
 * DestructionPath carrying the recorded plans.
 */
package com.britenix.reignofnether.unit.pathfinding;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.unit.interfaces.Unit;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class AStarPathfinder {

    /**
     * Nodes farther than this many blocks from the start are not expanded; the test compares
     * squared distances, so the limit is 16384.
     */
    private static final int MAX_SEARCH_DISTANCE = 128;
    /**
     * Caps the number of polls from the open set, stale entries included, before findPath gives up
     * and returns null.
     */
    private static final int MAX_ITERATIONS = 2000;
    /**
     * Roughly the square root of two, so a diagonal step is costed by its straight-line length.
     */
    private static final double DIAGONAL_COST = 1.414;
    private static final double STRAIGHT_COST = 1.0;
    /**
     * Added per block of height difference, both in the heuristic and in the cost of a move.
     */
    private static final double HEIGHT_PENALTY = 0.5;
    /**
     * Added when the destination lies in a building whose owner differs from this unit's owner.
     */
    private static final double BUILDING_PENALTY = 2.0;
    /**
     * Scales TerrainDestruction's cost for breaking a block; blocks that are not preferred get it
     * doubled again, giving an effective 2.4.
     */
    private static final double DESTRUCTION_MULTIPLIER = 1.2;;

    private final Level level;
    private final Mob mob;
    // the goal of the search running now, for judging whether a block off the preferred list is worth breaking
    private BlockPos searchGoal;

    /**
     * Path position mapped to the block positions to break when the unit stands there; filled by
     * planDestruction while neighbors are checked.
     */
    private final Map<BlockPos, Set<BlockPos>> plannedDestructions = new HashMap<>();
    /**
     * Break time for each planned block, keyed by the block position rather than the path
     * position.
     */
    private final Map<BlockPos, Integer> destructionTimes = new HashMap<>();
    /**
     * Path position mapped to the positions where ladders go, filled by planLadderPlacement.
     */
    private final Map<BlockPos, Set<BlockPos>> plannedLadderPlacements = new HashMap<>();
    private final Map<BlockPos, Integer> ladderPlacementTimes = new HashMap<>();;

    /**
     * Eight horizontal offsets given as x, y, z; y is zero in every one, so changes of height come
     * only from VERTICAL_NEIGHBORS.
     */
    private static final int[][] NEIGHBORS = {
            {-1, 0, -1}, {0, 0, -1}, {1, 0, -1},
            {-1, 0, 0},   /* center */  {1, 0, 0},
            {-1, 0, 1},  {0, 0, 1},  {1, 0, 1},
    };

    // vertical neighbors only available if unit can climb ladders
    private static final int[][] VERTICAL_NEIGHBORS = {
            {0, 1, 0},  // up
            {0, -1, 0}  // down
    };

    public AStarPathfinder(Level level, Mob mob) {
        this.level = level;
        this.mob = mob;
    }

    /**
     * Returns null when the open set empties or the iteration cap is reached with no node in
     * reach. reachRange is compared with squared distance, so a reach of 2 accepts any node whose
     * squared distance to the goal is at most 4.
     */
    @Nullable
    public Path findPath(BlockPos start, BlockPos goal, int reachRange) {
        // reset state
        searchGoal = goal;
        // Without clearing, plans from the previous search would be added to this path.
        plannedDestructions.clear();
        destructionTimes.clear();
        plannedLadderPlacements.clear();
        ladderPlacementTimes.clear();

        // The start is already in reach, so the search is skipped and a one-node path is returned.
        if (start.equals(goal) || start.distSqr(goal) <= reachRange * reachRange) {
            return createSingleNodePath(start);
        }

        PriorityQueue<PathNode> openSet = new PriorityQueue<>();
        LongOpenHashSet closedSet = new LongOpenHashSet();
        // Best known cost to each position, keyed by its packed long; the infinity default lets
        // the first route found to any position pass the comparison below.
        Long2DoubleOpenHashMap gScores = new Long2DoubleOpenHashMap();
        gScores.defaultReturnValue(Double.POSITIVE_INFINITY);

        PathNode startNode = new PathNode(start, 0, heuristic(start, goal), null);
        openSet.add(startNode);
        gScores.put(start.asLong(), 0.0);

        int iterations = 0;
        while (!openSet.isEmpty() && iterations < MAX_ITERATIONS) {
            iterations++;

            PathNode current = openSet.poll();
            // A position can be queued several times as cheaper routes turn up; only its first
            // poll is expanded and later copies are skipped.
            if (closedSet.contains(current.pos.asLong())) {
                continue;
            }

            closedSet.add(current.pos.asLong());

            // The goal test runs when a node is polled, not when it is queued, so a node in reach
            // still waits its turn in the queue.
            if (isWithinReachRange(current.pos, goal, reachRange)) {
                return reconstructDestructionPath(current, goal);
            }

            for (int[] neighbor : NEIGHBORS) {
                BlockPos neighborPos = current.pos.offset(neighbor[0], neighbor[1], neighbor[2]);

                // isValidPosition runs before any cost test and may record destruction plans for
                // this neighbor even if it is never queued. The distance limit tests the current
                // node, so a node just inside 128 blocks can still queue neighbors just outside.
                if (closedSet.contains(neighborPos.asLong()) ||
                        !isValidPosition(neighborPos, current.pos) ||
                        current.pos.distSqr(start) > MAX_SEARCH_DISTANCE * MAX_SEARCH_DISTANCE) {
                    continue;
                }

                // horizontal/diagonal movement
                double moveCost = calculateMoveCost(current.pos, neighborPos);
                double tentativeGScore = current.gCost + moveCost;

                double prev = gScores.get(neighborPos.asLong());
                // Ties are rejected, so between two routes of equal cost the one found first keeps
                // its parent.
                if (tentativeGScore >= prev) {
                    continue;
                }

                gScores.put(neighborPos.asLong(), tentativeGScore);
                // The parent link is what reconstructDestructionPath follows back to the start.
                PathNode neighborNode = new PathNode(neighborPos, tentativeGScore, heuristic(neighborPos, goal), current);
                openSet.add(neighborNode);
            }

            // vertical movement considering the unit's ability to climb ladders
            if (TerrainDestruction.canUnitClimbLadders(this.mob)) {
                // Vertical steps skip isValidPosition; isValidVerticalPosition does its own bounds
                // check and may record ladder or destruction plans.
                for (int[] verticalNeighbor : VERTICAL_NEIGHBORS) {
                    BlockPos neighborPos = current.pos.offset(verticalNeighbor[0], verticalNeighbor[1], verticalNeighbor[2]);

                    if (closedSet.contains(neighborPos.asLong()) ||
                            current.pos.distSqr(start) > MAX_SEARCH_DISTANCE * MAX_SEARCH_DISTANCE) {
                        continue;
                    }

                    if (!isValidVerticalPosition(neighborPos, current.pos)) {
                        continue;
                    }

                    // vertical movement
                    double moveCost = calculateVerticalMoveCost(current.pos, neighborPos);
                    double tentativeGScore = current.gCost + moveCost;

                    double prev = gScores.get(neighborPos.asLong());
                    if (tentativeGScore >= prev) {
                        continue;
                    }

                    gScores.put(neighborPos.asLong(), tentativeGScore);
                    PathNode neighborNode = new PathNode(neighborPos, tentativeGScore, heuristic(neighborPos, goal), current);
                    openSet.add(neighborNode);
                }
            }
        }

        // Reached when the open set runs out or the iteration cap is hit.
        return null;
    }

    private boolean isWithinReachRange(BlockPos pos, BlockPos goal, int reachRange) {
        return pos.distSqr(goal) <= reachRange * reachRange;
    }

    /**
     * Uses octile distance in the x-z plane plus a height penalty. From (0,0,0) to (3,2,5): dx 3,
     * dz 5, dy 2 gives 3 diagonal and 2 straight steps, so 3 × 1.414 + 2 + 2 × 0.5 = 7.242.
     */
    private double heuristic(BlockPos from, BlockPos to) {
        int dx = Math.abs(from.getX() - to.getX());
        int dy = Math.abs(from.getY() - to.getY());
        int dz = Math.abs(from.getZ() - to.getZ());

        int diagonalXZ = Math.min(dx, dz);
        int straightXZ = Math.abs(dx - dz);

        return DIAGONAL_COST * diagonalXZ + STRAIGHT_COST * straightXZ + HEIGHT_PENALTY * dy;
    }

    /**
     * Adds up one horizontal step: 1.414 for a diagonal or 1.0 for a straight step, plus height,
     * enemy building, terrain and breaking costs at the destination. A diagonal step onto gravel
     * with nothing to break costs 1.414 + 1.5 = 2.914.
     */
    private double calculateMoveCost(BlockPos from, BlockPos to) {
        int dx = Math.abs(from.getX() - to.getX());
        int dz = Math.abs(from.getZ() - to.getZ());

        double baseCost = (dx > 0 && dz > 0) ? DIAGONAL_COST : STRAIGHT_COST;

        int dy = Math.abs(from.getY() - to.getY());
        baseCost += dy * HEIGHT_PENALTY;

        if (isInsideBuilding(to)) {
            baseCost += BUILDING_PENALTY;
        }

        baseCost += getTerrainCost(to);
        baseCost += getDestructionCost(to);

        return baseCost;
    }

    /**
     * Liquid at the position wins over the ground type; otherwise the block below decides, matched
     * by text in its description id.
     */
    private double getTerrainCost(BlockPos pos) {
        BlockState groundState = this.level.getBlockState(pos.below());
        BlockState blockState = this.level.getBlockState(pos);

        // slower movement through liquids
        if (blockState.liquid()) return 3.0;

        // soul sand first, since its name also contains "sand"
        if (groundState.getBlock().getDescriptionId().contains("soul_sand")) {
            return 2.0;
        }

        if (groundState.getBlock().getDescriptionId().contains("sand") ||
                groundState.getBlock().getDescriptionId().contains("gravel")) {
            return 1.5;
        }

        return 0.0;
    }

    /**
     * Counts both the block at the position and the one above it, the two spaces isPassable needs
     * clear. Preferred blocks cost base × 1.2 and others base × 2.4, so a block with base cost 5
     * adds 6 or 12.
     */
    private double getDestructionCost(BlockPos pos) {
        if (!TerrainDestruction.canUnitDestroy(this.mob)) {
            return 0.0;
        }

        double totalCost = 0.0;

        // destructible block at the position
        BlockState blockState = this.level.getBlockState(pos);
        if (!blockState.isAir() && TerrainDestruction.isDestructible(blockState)) {
            if (TerrainDestruction.shouldDestroy(blockState)) {
                totalCost += TerrainDestruction.getDestructionCost(blockState) * DESTRUCTION_MULTIPLIER;
            } else {
                // higher cost for not preferred blocks
                totalCost += TerrainDestruction.getDestructionCost(blockState) * DESTRUCTION_MULTIPLIER * 2.0;
            }
        }

        // destructible block above
        BlockState aboveState = this.level.getBlockState(pos.above());
        if (!aboveState.isAir() && TerrainDestruction.isDestructible(aboveState)) {
            if (TerrainDestruction.shouldDestroy(aboveState)) {
                totalCost += TerrainDestruction.getDestructionCost(aboveState) * DESTRUCTION_MULTIPLIER;
            } else  {
                totalCost += TerrainDestruction.getDestructionCost(aboveState) * DESTRUCTION_MULTIPLIER * 2.0;
            }
        }

        return totalCost;
    }

    /**
     * Only buildings owned by another owner count. The mob is cast to Unit, so a mob that does not
     * implement Unit throws ClassCastException whenever a building is found at the position.
     */
    private boolean isInsideBuilding(BlockPos pos) {
        Building building = BuildingUtils.findBuilding(this.level.isClientSide(), pos);
        return building != null && !building.ownerName.equals(((Unit) this.mob).getOwnerName());
    }

    /**
     * Checks world bounds, passability, a height difference of at most 3 and, for ghast or blaze
     * types, that the position is air. The flying test runs after isPassable, so those units still
     * need solid or liquid ground below.
     */
    private boolean isValidPosition(BlockPos pos, BlockPos from) {
        if (!this.level.getWorldBorder().isWithinBounds(pos) || pos.getY() < this.level.getMinY() || pos.getY() > this.level.getMaxY()) {
            return false;
        }

        if (!isPassable(pos)) {
            return false;
        }

        int heightDiff = Math.abs(pos.getY() - from.getY());
        if (heightDiff > 3) {
            return false;
        }

        if (this.mob instanceof Unit unit) {
            String mobTypeName = this.mob.getType().getDescriptionId();

            // check for flying units
            if (mobTypeName.contains("ghast") || mobTypeName.contains("blaze")) {
                return isValidFlyingPosition(pos);
            }
        }

        return true;
    }

    /**
     * Needs solid or liquid ground below and room at the position and the block above. A solid
     * block in either space is allowed only if this unit can break it and it is preferred or worth
     * breaking toward searchGoal. In that case a destruction is planned under this position before
     * the liquid checks run.
     */
    private boolean isPassable(BlockPos pos) {
        BlockState blockState = this.level.getBlockState(pos);
        BlockState aboveState = this.level.getBlockState(pos.above());
        BlockState belowState = this.level.getBlockState(pos.below());

        if (!belowState.isSolid() && !belowState.liquid()) {
            return false;
        }

        // check destructible blocks
        if (!blockState.isAir() && blockState.isSolid()) {
            if (TerrainDestruction.isDestructible(blockState) && TerrainDestruction.canUnitDestroy(this.mob)) {
                if (TerrainDestruction.shouldDestroy(blockState) || TerrainDestruction.isDestructionWorthwhile(pos, searchGoal, blockState, 0)) {
                    planDestruction(pos, pos, blockState);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        if (!aboveState.isAir() && aboveState.isSolid()) {
            if (TerrainDestruction.isDestructible(aboveState) && TerrainDestruction.canUnitDestroy(this.mob)) {
                if (TerrainDestruction.shouldDestroy(aboveState) || TerrainDestruction.isDestructionWorthwhile(pos.above(), searchGoal, aboveState, 0)) {
                    planDestruction(pos, pos.above(), aboveState);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        // check for specific dangers like lava or water
        if (blockState.liquid() || belowState.liquid()) {
            // The liquid rules apply only to Unit mobs; any other mob passes liquid here.
            if (this.mob instanceof Unit unit) {
                String mobTypeName = this.mob.getType().getDescriptionId();

                // Lava at or under the position is allowed only for types whose id contains blaze,
                // ghast, magma or wither.
                if (blockState.getBlock().getDescriptionId().contains("lava") ||
                        belowState.getBlock().getDescriptionId().contains("lava")) {
                    return mobTypeName.contains("blaze") || mobTypeName.contains("ghast") ||
                            mobTypeName.contains("magma") || mobTypeName.contains("wither");
                }

                // Only water at the position is checked. The expression is false only for a type
                // whose id contains enderman and not drowned, so every other type may enter water.
                if (blockState.getBlock().getDescriptionId().contains("water")) {
                    return mobTypeName.contains("drowned") || !mobTypeName.contains("enderman");
                }
            }
        }

        return true;
    }

    private boolean isValidFlyingPosition(BlockPos pos) {
        BlockState blockState = this.level.getBlockState(pos);

        // only air is a valid flying position
        if (blockState.isAir()) {
            return true;
        }

        return false;
    }

    /**
     * Vertical neighbors differ by exactly one in y, so one of the two branches always applies;
     * equal heights fall through to false.
     */
    private boolean isValidVerticalPosition(BlockPos to, BlockPos from) {
        if (!this.level.getWorldBorder().isWithinBounds(to) || to.getY() < this.level.getMinY() || to.getY() > this.level.getMaxY()) {
            return false;
        }

        boolean movingUp = to.getY() > from.getY();
        boolean movingDown = to.getY() < from.getY();

        if (movingDown) {
            return isValidDownwardMovement(from, to);
        } else if (movingUp) {
            return isValidUpwardMovement(to);
        }

        return false;
    }

    /**
     * Tried in order: an existing ladder at either end, a new ladder at the source, a new ladder
     * at the destination, then a short drop onto solid ground. The first that applies returns and
     * records its plan, so a ladder is planned even where a plain drop would also work.
     */
    private boolean isValidDownwardMovement(BlockPos from, BlockPos to) {
        BlockState fromState = this.level.getBlockState(from);
        BlockState toState = this.level.getBlockState(to);
        BlockState belowToState = this.level.getBlockState(to.below());

        boolean canUseLadderFromHere = fromState.getBlock() == Blocks.LADDER;
        boolean hasLadderAtDestination = toState.getBlock() == Blocks.LADDER;

        // use existing ladder to go down
        if (canUseLadderFromHere || hasLadderAtDestination) {
            if (toState.isAir() || toState.getBlock() == Blocks.LADDER) {
                return true;
            }

            if (TerrainDestruction.isDestructible(toState) &&
                    TerrainDestruction.shouldDestroy(toState)) {
                planDestruction(to, to, toState);
                return true;
            }
        }

        // place ladder at source position
        if (!canUseLadderFromHere && TerrainDestruction.canPlaceLadder(this.level, from)) {
            planLadderPlacement(from, from);
            return true;
        }

        // place ladder at destination position
        if (!hasLadderAtDestination && TerrainDestruction.canPlaceLadder(this.level, to)) {
            planLadderPlacement(to, to);
            return true;
        }

        // allow small falls (up to 3 blocks)
        if (belowToState.isSolid() && toState.isAir()) {
            // For a one-block vertical step this is always 1, inside the limit of 3.
            int fallDistance = from.getY() - to.getY();
            return fallDistance <= 3;
        }

        return false;
    }

    /**
     * Accepts an existing ladder, a ladder placed at the target, or breaking a preferred block
     * there and then placing a ladder. In the last case the destruction stays planned even when
     * the ladder check then fails and false is returned.
     */
    private boolean isValidUpwardMovement(BlockPos to) {
        BlockState currentState = this.level.getBlockState(to);

        // ladder already at target position
        if (currentState.getBlock() == Blocks.LADDER) {
            return true;
        }

        // place ladder at target position
        if (TerrainDestruction.canPlaceLadder(this.level, to)) {
            planLadderPlacement(to, to);
            return true;
        }

        // remove blocking block and place ladder
        if (!currentState.isAir()) {
            if (TerrainDestruction.isDestructible(currentState) &&
                    TerrainDestruction.shouldDestroy(currentState)) {
                planDestruction(to, to, currentState);

                if (TerrainDestruction.canPlaceLadder(this.level, to)) {
                    planLadderPlacement(to, to);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Starts from the ladder climbing cost and adds placement and destruction costs. Its branches
     * are tested on their own rather than stopping at the first option the validity check took, so
     * going down can add two placement costs where only one ladder was planned.
     */
    private double calculateVerticalMoveCost(BlockPos from, BlockPos to) {
        boolean movingUp = to.getY() > from.getY();
        boolean movingDown = to.getY() < from.getY();

        double baseCost = TerrainDestruction.getLadderClimbingCost();

        if (movingDown) {
            BlockState fromState = this.level.getBlockState(from);
            BlockState toState = this.level.getBlockState(to);
            BlockState belowToState = this.level.getBlockState(to.below());

            boolean canUseLadderFromHere = fromState.getBlock() == Blocks.LADDER;
            boolean hasLadderAtDestination = toState.getBlock() == Blocks.LADDER;

            // low cost for using existing ladder
            if (canUseLadderFromHere || hasLadderAtDestination) {
                if (toState.isAir() || toState.getBlock() == Blocks.LADDER) {
                    // Using an existing ladder costs 80% of the climbing cost, cheaper than
                    // placing a new one.
                    return baseCost * 0.8;
                }
            }

            // cost of placing ladder
            if (!canUseLadderFromHere && TerrainDestruction.canPlaceLadder(this.level, from)) {
                baseCost += TerrainDestruction.getLadderPlacementCost();
            }

            if (!hasLadderAtDestination && TerrainDestruction.canPlaceLadder(this.level, to)) {
                baseCost += TerrainDestruction.getLadderPlacementCost();
            }

            if (toState.isAir() && belowToState.isSolid()) {
                int fallDistance = from.getY() - to.getY();

                if (fallDistance <= 3) {
                    // A drop onto solid ground replaces everything added so far: a one-block drop
                    // costs 0.2 + 0.1 = 0.3.
                    return 0.2 + (fallDistance * 0.1);
                }
            }

            // destructibles cost
            if (!toState.isAir() && TerrainDestruction.isDestructible(toState)) {
                // Breaking on the way down uses the plain 1.2 multiplier, without the doubling for
                // blocks that are not preferred.
                baseCost += TerrainDestruction.getDestructionCost(toState) * DESTRUCTION_MULTIPLIER;
            }

        } else if (movingUp) {
            BlockState currentState = this.level.getBlockState(to);

            // Climbing into an existing ladder costs only the base climbing cost.
            if (currentState.getBlock() != Blocks.LADDER) {
                baseCost += TerrainDestruction.getLadderPlacementCost();

                if (!currentState.isAir() && TerrainDestruction.isDestructible(currentState)) {
                    baseCost += TerrainDestruction.getDestructionCost(currentState) * DESTRUCTION_MULTIPLIER;
                }
            }
        }

        return baseCost;
    }

    /**
     * The set absorbs repeated plans for the same block at the same path position; the time is
     * keyed by block, so a later plan overwrites it.
     */
    private void planDestruction(BlockPos pathPos, BlockPos blockPos, BlockState blockState) {
        this.plannedDestructions.computeIfAbsent(pathPos, k -> new HashSet<>()).add(blockPos);
        this.destructionTimes.put(blockPos, TerrainDestruction.getDestructionTime(blockState));
    }

    /**
     * Works like planDestruction, with each ladder given TerrainDestruction's standard placement
     * time.
     */
    private void planLadderPlacement(BlockPos pathPos, BlockPos ladderPos) {
        this.plannedLadderPlacements.computeIfAbsent(pathPos, k -> new HashSet<>()).add(ladderPos);
        this.ladderPlacementTimes.put(ladderPos, TerrainDestruction.getLadderPlacementTime());
    }

    /**
     * Follows parent links from the reached node back to the start, inserting each at the front so
     * the list runs from start to end.
     */
    private Path reconstructDestructionPath(PathNode goalNode, BlockPos target) {
        List<Node> pathNodes = new ArrayList<>();
        PathNode current = goalNode;

        while (current != null) {
            pathNodes.add(0, new Node(current.pos.getX(), current.pos.getY(), current.pos.getZ()));
            current = current.parent;
        }

        // With nothing planned, a plain Path is enough.
        if (this.plannedDestructions.isEmpty() && this.plannedLadderPlacements.isEmpty()) {
            return new Path(pathNodes, target, true);
        }

        DestructionPath.Builder builder = new DestructionPath.Builder()
                .addNodes(pathNodes)
                .setTarget(target)
                .setReachesTarget(true);

        // Every recorded plan is copied, including those at positions the returned nodes do not
        // pass through.
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : this.plannedDestructions.entrySet()) {
            BlockPos pathPos = entry.getKey();
            for (BlockPos blockPos : entry.getValue()) {
                // Falls back to 20 only if a block has no time; planDestruction always stores one
                // along with the position.
                int destructionTime = this.destructionTimes.getOrDefault(blockPos, 20);
                builder.addDestructionCommand(pathPos, blockPos, destructionTime);
            }
        }

        for (Map.Entry<BlockPos, Set<BlockPos>> entry : this.plannedLadderPlacements.entrySet()) {
            BlockPos pathPos = entry.getKey();
            for (BlockPos ladderPos : entry.getValue()) {
                int placementTime = this.ladderPlacementTimes.getOrDefault(ladderPos, TerrainDestruction.getLadderPlacementTime());
                builder.addLadderPlacement(pathPos, ladderPos, placementTime);
            }
        }

        return builder.build();
    }

    /**
     * Uses the reached node's own position as the path target.
     */
    private Path reconstructPath(PathNode goalNode) {
        return reconstructDestructionPath(goalNode, goalNode.pos);
    }

    /**
     * Marked as reaching the target; findPath uses it when the start is already within reach.
     */
    private Path createSingleNodePath(BlockPos pos) {
        Node node = new Node(pos.getX(), pos.getY(), pos.getZ());
        return new Path(Collections.singletonList(node), pos, true);
    }

}
