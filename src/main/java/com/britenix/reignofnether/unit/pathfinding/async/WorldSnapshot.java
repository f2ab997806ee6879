/*
 * Captures a read-only view for one async path job: the block states around the start and goal,
 * the moving entity's capabilities, and the buildings near the midpoint of the route. The snapshot
 * is built on the server through create or createAround, then queried by the path job. isPassable
 * and getMovementCost combine block, entity and building data into walkability checks and step
 * costs. isValid and coversPath let a caller decide whether a stored snapshot can serve a later
 * request by its age and by how close its start and goal are.
 */
package com.britenix.reignofnether.unit.pathfinding.async;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Read-only world view used by async path jobs. */
public class WorldSnapshot {
    private final BlockStateSnapshot blockSnapshot;

    private final EntitySnapshot entitySnapshot;

    private final BuildingSnapshot buildingSnapshot;

    /**
     * Wall-clock milliseconds taken in the constructor; getAge and isValid measure against this
     * value.
     */
    private final long creationTime;

    private final BlockPos pathStart;
    private final BlockPos pathGoal;
    private final int searchRadius;

    private WorldSnapshot(BlockStateSnapshot blockSnapshot, EntitySnapshot entitySnapshot,
                           BuildingSnapshot buildingSnapshot, BlockPos pathStart,
                           BlockPos pathGoal, int searchRadius) {
        this.blockSnapshot = blockSnapshot;
        this.entitySnapshot = entitySnapshot;
        this.buildingSnapshot = buildingSnapshot;
        this.creationTime = System.currentTimeMillis();
        this.pathStart = pathStart;
        this.pathGoal = pathGoal;
        this.searchRadius = searchRadius;
    }

    /**
     * The client-side check sits outside the try block, so that IllegalStateException reaches the
     * caller. Any exception from building the three sub-snapshots is swallowed and null is
     * returned, so callers must check for null.
     */
    public static WorldSnapshot create(Level level, Mob mob, BlockPos start, BlockPos goal, int searchRadius) {
        if (level.isClientSide())
            throw new IllegalStateException("WorldSnapshot should only be created on the server side");

        try {
            EntitySnapshot entitySnapshot = EntitySnapshot.create(mob);

            // The block area is the search radius plus 20, never less than 64: a radius of 30
            // gives max(50, 64) = 64, while a radius of 100 gives 120.
            int blockRadius = Math.max(searchRadius + 20, 64);  // Extra buffer for blocks
            BlockStateSnapshot blockSnapshot = BlockStateSnapshot.createForPath(
                level, start, goal, blockRadius
            );

            // Integer division truncates toward zero, so the midpoint rounds toward zero: a start
            // x of 0 and a goal x of -3 give -1.
            BlockPos center = new BlockPos(
                (start.getX() + goal.getX()) / 2,
                (start.getY() + goal.getY()) / 2,
                (start.getZ() + goal.getZ()) / 2
            );
            // Buildings use a wider margin, at least 80: a radius of 30 gives 80, and a radius of
            // 100 gives 130.
            int buildingRadius = Math.max(searchRadius + 30, 80);  // Extra buffer for buildings
            BuildingSnapshot buildingSnapshot = BuildingSnapshot.create(level, center, buildingRadius);

            return new WorldSnapshot(blockSnapshot, entitySnapshot, buildingSnapshot, start, goal, searchRadius);

        } catch (Exception e) {
            return null;
        }
    }

    public static WorldSnapshot createAround(Level level, Mob mob, BlockPos center, int radius) {
        // The start is the block under the mob (getOnPos), the goal is the given center, and the
        // radius becomes the search radius.
        BlockPos start = mob.getOnPos();
        BlockPos goal = center;
        return create(level, mob, start, goal, radius);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blockSnapshot.getBlockState(pos);
    }

    public boolean isValidPosition(BlockPos pos) {
        return blockSnapshot.isValidPosition(pos);
    }

    
    public boolean isSolid(BlockPos pos) {
        return blockSnapshot.isSolid(pos);
    }

    
    public boolean isAir(BlockPos pos) {
        return blockSnapshot.isAir(pos);
    }

    
    public boolean isLiquid(BlockPos pos) {
        return blockSnapshot.isLiquid(pos);
    }

    
    public Block getBlock(BlockPos pos) {
        return blockSnapshot.getBlock(pos);
    }

    
    public boolean canBeReplaced(BlockPos pos) {
        return blockSnapshot.canBeReplaced(pos);
    }

    public EntitySnapshot getEntity() {
        return entitySnapshot;
    }

    public int getEntityId() {
        return entitySnapshot.getEntityId();
    }

    public BlockPos getEntityPosition() {
        return entitySnapshot.getPosition();
    }

    public String getEntityOwner() {
        return entitySnapshot.getOwnerName();
    }

    public boolean canEntityFly() {
        return entitySnapshot.canFly();
    }

    public boolean canEntitySwim() {
        return entitySnapshot.canSwim();
    }

    public boolean canEntityDestroyTerrain() {
        return entitySnapshot.canDestroyTerrain();
    }

    public boolean canEntityClimbLadders() {
        return entitySnapshot.canClimbLadders();
    }

    public BuildingSnapshot.BuildingInfo getBuildingAt(BlockPos pos) {
        return buildingSnapshot.getBuildingAt(pos);
    }

    public boolean hasBuilding(BlockPos pos) {
        return buildingSnapshot.hasBuilding(pos);
    }

    public boolean hasBuildingOwnedBy(BlockPos pos, String playerName) {
        return buildingSnapshot.hasBuildingOwnedBy(pos, playerName);
    }

    public boolean hasEnemyBuilding(BlockPos pos, String playerName) {
        return buildingSnapshot.hasEnemyBuilding(pos, playerName);
    }

    /**
     * Check if a position is passable by this entity
     * Considers blocks, entity capabilities, and terrain
     */
    public boolean isPassable(BlockPos pos) {
        // Positions outside the captured block area are rejected before any block state is read.
        if (!isValidPosition(pos))
            return false;

        BlockState blockState = getBlockState(pos);
        BlockState aboveState = getBlockState(pos.above());
        BlockState belowState = getBlockState(pos.below());

        // Without flight, the block below must pass liquid with a name containing "lava" or
        // "water" that the entity can traverse, or else pass isSolid. Any other liquid block
        // below rejects the position.
        if (!canEntityFly()) {
            if (belowState.liquid()) {
                String belowName = belowState.getBlock().getDescriptionId();
                if (belowName.contains("lava")) {
                    if (!entitySnapshot.canTraverseLava())
                        return false;
                } else if (belowName.contains("water")) {
                    if (!entitySnapshot.canTraverseWater())
                        return false;
                } else {
                    return false;
                }
            } else if (!belowState.isSolid()) { // No support block below
                return false;
            }
        }

        // The entity needs both its own block and the block above free of solid, non-air blocks;
        // either branch of the inner check returns false.
        if (!blockState.isAir() && blockState.isSolid()) {
            if (canEntityDestroyTerrain()) {
                return false;
            }
            return false;
        }
        if (!aboveState.isAir() && aboveState.isSolid()) {
            if (canEntityDestroyTerrain()) {
                return false;
            }
            return false;
        }

        // Names are matched by substring, so every block whose getDescriptionId contains "lava" or "water"
        // gets the same treatment.
        if (blockState.liquid()) {
            String blockName = blockState.getBlock().getDescriptionId();
            if (blockName.contains("lava")) {
                return entitySnapshot.canTraverseLava();
            } else if (blockName.contains("water")) {
                return entitySnapshot.canTraverseWater();
            }
        }

        return true;
    }

    /**
     * Calculate movement cost for a path
     * Uses terrain penalties from EntitySnapshot
     */
    public double getMovementCost(BlockPos from, BlockPos to) {
        // Worked example: a diagonal step (dx=1, dz=1) starts at 1.414, and a one-block rise adds
        // 0.5 to reach 1.914. Ground whose name contains "sand" then multiplies this by 1.5,
        // giving 2.871.
        double baseCost = 1.0;

        int dx = Math.abs(from.getX() - to.getX());
        int dz = Math.abs(from.getZ() - to.getZ());
        // A step counts as diagonal only when both horizontal axes change; a purely vertical step
        // keeps the base cost of 1.0.
        if (dx > 0 && dz > 0) {
            baseCost = 1.414;  // sqrt(2) for diagonal movement
        }

        int dy = Math.abs(from.getY() - to.getY());
        baseCost += dy * 0.5;

        // The surface multiplier is chosen by substring match on the description id of the block
        // under the destination, not on the destination itself.
        BlockState groundState = getBlockState(to.below());
        String blockName = groundState.getBlock().getDescriptionId();

        if (blockName.contains("sand") || blockName.contains("gravel"))
            baseCost *= 1.5;
        else if (blockName.contains("soul_sand"))
            baseCost *= 2.0;

        // A liquid at the destination scales the cost by the entity's penalty, looked up by the
        // liquid block's description id.
        BlockState toState = getBlockState(to);
        if (toState.liquid()) {
            String liquidName = toState.getBlock().getDescriptionId();
            baseCost *= entitySnapshot.getTerrainPenalty(liquidName);
        }

        // The enemy-building surcharge is added after all multipliers, so it stays a flat 2.0 and
        // is not scaled by terrain.
        if (hasEnemyBuilding(to, getEntityOwner())) {
            baseCost += 2.0;  // Add extra cost to avoid enemy structures
        }

        return baseCost;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getAge() {
        // Based on the wall clock, so a change to the system time shifts the reported age.
        return System.currentTimeMillis() - creationTime;
    }

    public BlockPos getPathStart() {
        return pathStart;
    }

    public BlockPos getPathGoal() {
        return pathGoal;
    }

    public int getSearchRadius() {
        return searchRadius;
    }

    /**
     * Check if this snapshot is still valid for a given request
     */
    public boolean isValid(long maxAgeMs) {
        // The comparison is strict: a snapshot whose age exactly equals maxAgeMs is already
        // invalid.
        return getAge() < maxAgeMs;
    }

    /**
     * Check if this snapshot covers the requested path
     */
    public boolean coversPath(BlockPos start, BlockPos goal, int radius) {
        // Both endpoints must lie inside the captured block area and within the radius of the
        // stored start and goal, using squared distances. With a radius of 4 the bound is 16, so a
        // start that is off by (3, 0, 3) has distSqr 18 and fails.
        return blockSnapshot.isWithinSnapshot(start) &&
               blockSnapshot.isWithinSnapshot(goal) &&
               pathStart.distSqr(start) < radius * radius &&
               pathGoal.distSqr(goal) < radius * radius;
    }

    @Override
    public String toString() {
        // Reports the block and building counts from the sub-snapshots together with the current
        // age, so two calls can print different ages.
        return String.format("WorldSnapshot{entity=%d, blocks=%d, buildings=%d, age=%dms, path=%s->%s}",
            getEntityId(),
            blockSnapshot.getBlockCount(),
            buildingSnapshot.getBuildingCount(),
            getAge(),
            pathStart,
            pathGoal
        );
    }
}
