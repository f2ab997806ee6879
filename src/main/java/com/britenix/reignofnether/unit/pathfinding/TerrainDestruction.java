/*
 * Keeps a fixed table of the block types units may clear, each with a path cost, a time in ticks
 * and a flag for whether pathfinding should plan to break it, and answers lookups against that
 * table. It decides from a mob's type description id which units may break blocks or climb
 * ladders. It also weighs whether breaking a block pays off against the remaining distance to a
 * goal. It carries out the world changes: breaking a table block while crediting its owner through
 * ResourcesServerEvents, and placing a ladder against a solid side wall for a wood charge. All
 * state is static and filled once when the class loads.
 */
package com.britenix.reignofnether.unit.pathfinding;

import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;

public class TerrainDestruction {

    /**
     * Relative path costs. Anything at or below the dirt cost of 1.0 counts as cheap in
     * isDestructionWorthwhile, so leaves, grass, crops and dirt always qualify, while wood (2.0)
     * and stone (3.0) must be weighed against distance.
     */
    private static final double LEAVES_DESTRUCTION_COST = 0.5;
    private static final double GRASS_DESTRUCTION_COST = 0.3;
    private static final double DIRT_DESTRUCTION_COST = 1.0;
    private static final double WOOD_DESTRUCTION_COST = 2.0;
    private static final double STONE_DESTRUCTION_COST = 3.0;
    private static final double CROPS_DESTRUCTION_COST = 0.2;
    private static final double LADDER_PLACEMENT_COST = 1.5;
    private static final double LADDER_CLIMBING_COST = 0.8;

    /**
     * Durations in ticks, stored per block in DestructionData and read through getDestructionTime;
     * only the ladder time has its own getter.
     */
    private static final int LEAVES_DESTRUCTION_TIME = 10;
    private static final int GRASS_DESTRUCTION_TIME = 5;
    private static final int DIRT_DESTRUCTION_TIME = 20;
    private static final int WOOD_DESTRUCTION_TIME = 40;
    private static final int STONE_DESTRUCTION_TIME = 60;
    private static final int CROPS_DESTRUCTION_TIME = 3;
    private static final int LADDER_PLACEMENT_TIME = 15;

    /**
     * Keyed by Block, so every state of a block shares one entry, and being a key is exactly what
     * makes a block destructible. Only the static initializer writes to this map.
     */
    private static final Map<Block, DestructionData> destructionCache = new HashMap<>();

    static {
        // Runs once when the class is first loaded, so every lookup below sees the full table.
        initializeDestructionData();
    }

    private static void initializeDestructionData() {
        // Leaves
        destructionCache.put(Blocks.OAK_LEAVES, new DestructionData(LEAVES_DESTRUCTION_COST, LEAVES_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.SPRUCE_LEAVES, new DestructionData(LEAVES_DESTRUCTION_COST, LEAVES_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.BIRCH_LEAVES, new DestructionData(LEAVES_DESTRUCTION_COST, LEAVES_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.JUNGLE_LEAVES, new DestructionData(LEAVES_DESTRUCTION_COST, LEAVES_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.ACACIA_LEAVES, new DestructionData(LEAVES_DESTRUCTION_COST, LEAVES_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.DARK_OAK_LEAVES, new DestructionData(LEAVES_DESTRUCTION_COST, LEAVES_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.CHERRY_LEAVES, new DestructionData(LEAVES_DESTRUCTION_COST, LEAVES_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.MANGROVE_LEAVES, new DestructionData(LEAVES_DESTRUCTION_COST, LEAVES_DESTRUCTION_TIME, true));

        // Grass & foliage
        destructionCache.put(Blocks.SHORT_GRASS, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.TALL_GRASS, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.FERN, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.LARGE_FERN, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.DEAD_BUSH, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.SEAGRASS, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.TALL_SEAGRASS, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));

        // Crops
        destructionCache.put(Blocks.WHEAT, new DestructionData(CROPS_DESTRUCTION_COST, CROPS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.CARROTS, new DestructionData(CROPS_DESTRUCTION_COST, CROPS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.POTATOES, new DestructionData(CROPS_DESTRUCTION_COST, CROPS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.BEETROOTS, new DestructionData(CROPS_DESTRUCTION_COST, CROPS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.PUMPKIN_STEM, new DestructionData(CROPS_DESTRUCTION_COST, CROPS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.MELON_STEM, new DestructionData(CROPS_DESTRUCTION_COST, CROPS_DESTRUCTION_TIME, true));

        // Dirt
        destructionCache.put(Blocks.DIRT, new DestructionData(DIRT_DESTRUCTION_COST, DIRT_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.COARSE_DIRT, new DestructionData(DIRT_DESTRUCTION_COST, DIRT_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.ROOTED_DIRT, new DestructionData(DIRT_DESTRUCTION_COST, DIRT_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.FARMLAND, new DestructionData(DIRT_DESTRUCTION_COST, DIRT_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.GRASS_BLOCK, new DestructionData(DIRT_DESTRUCTION_COST, DIRT_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.MYCELIUM, new DestructionData(DIRT_DESTRUCTION_COST, DIRT_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.PODZOL, new DestructionData(DIRT_DESTRUCTION_COST, DIRT_DESTRUCTION_TIME, true));

        // Wood logs
        destructionCache.put(Blocks.OAK_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.SPRUCE_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.BIRCH_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.JUNGLE_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.ACACIA_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.DARK_OAK_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.CHERRY_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.MANGROVE_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));

        // Wooden blocks
        destructionCache.put(Blocks.STRIPPED_OAK_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.STRIPPED_SPRUCE_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.STRIPPED_BIRCH_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.STRIPPED_JUNGLE_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.STRIPPED_ACACIA_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.STRIPPED_DARK_OAK_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.STRIPPED_CHERRY_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.STRIPPED_MANGROVE_LOG, new DestructionData(WOOD_DESTRUCTION_COST, WOOD_DESTRUCTION_TIME, true));

        // Stone
        destructionCache.put(Blocks.COBBLESTONE, new DestructionData(STONE_DESTRUCTION_COST, STONE_DESTRUCTION_TIME, false));
        // Stone blocks are in the table, so isDestructible, isDestructionWorthwhile and
        // destroyBlock accept them. Their flag is false, though, so shouldDestroy reports them as
        // not to be broken for pathing.
        destructionCache.put(Blocks.STONE, new DestructionData(STONE_DESTRUCTION_COST, STONE_DESTRUCTION_TIME, false));
        destructionCache.put(Blocks.GRANITE, new DestructionData(STONE_DESTRUCTION_COST, STONE_DESTRUCTION_TIME, false));
        destructionCache.put(Blocks.DIORITE, new DestructionData(STONE_DESTRUCTION_COST, STONE_DESTRUCTION_TIME, false));
        destructionCache.put(Blocks.ANDESITE, new DestructionData(STONE_DESTRUCTION_COST, STONE_DESTRUCTION_TIME, false));

        // More foliage
        destructionCache.put(Blocks.DANDELION, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.POPPY, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.BLUE_ORCHID, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.ALLIUM, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.RED_MUSHROOM, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
        destructionCache.put(Blocks.BROWN_MUSHROOM, new DestructionData(GRASS_DESTRUCTION_COST, GRASS_DESTRUCTION_TIME, true));
    }
    public static boolean isDestructible(BlockState blockState) {
        return destructionCache.containsKey(blockState.getBlock());
    }

    public static boolean shouldDestroy(BlockState blockState) {
        DestructionData data = destructionCache.get(blockState.getBlock());
        return data != null && data.shouldDestroyForPathfinding;
    }

    public static double getDestructionCost(BlockState blockState) {
        DestructionData data = destructionCache.get(blockState.getBlock());
        // Blocks missing from the table cost Double.MAX_VALUE, so any finite cost compares below
        // them.
        return data != null ? data.cost : Double.MAX_VALUE;
    }

    public static int getDestructionTime(BlockState blockState) {
        DestructionData data = destructionCache.get(blockState.getBlock());
        // Blocks missing from the table report Integer.MAX_VALUE ticks.
        return data != null ? data.timeInTicks : Integer.MAX_VALUE;
    }

    public static boolean canUnitDestroy(Mob mob) {
        // Only Reign of Nether units can destroy terrain
        if (mob instanceof Unit unit) {
            // Decided by substring matches on the entity type's description id, so any type whose
            // id contains "ghast" or "blaze" is excluded.
            String mobTypeName = mob.getType().getDescriptionId();

            // Ghasts and blazes don't destroy terrain
            if (mobTypeName.contains("ghast") || mobTypeName.contains("blaze")) {
                return false;
            }

            // Every other Unit may break blocks.
            return true;  // Ground units can destroy blocks
        }
        return false;  // Non-unit mobs can't destroy terrain
    }

    public static boolean canUnitClimbLadders(Mob mob) {
        if (mob instanceof Unit unit) {
            // Uses the same id test as canUnitDestroy, with ravager and iron_golem ids also
            // excluded.
            String mobTypeName = mob.getType().getDescriptionId();
            
            if (mobTypeName.contains("ghast") || mobTypeName.contains("blaze")) {
                return false;
            }

            if (mobTypeName.contains("ravager") || mobTypeName.contains("iron_golem")) {
                return false;
            }

            return true;
        }
        return false;
    }

    public static boolean canPlaceLadder(Level level, BlockPos pos) {
        BlockState currentState = level.getBlockState(pos);
        // The target cell must be air or a block from the table, which canPlaceLadder's callers
        // then break to make room.
        if (!currentState.isAir() && !isDestructible(currentState)) {
            return false;
        }

        // Only the four horizontal neighbours at the same height count as walls; the blocks above
        // and below are not checked.
        int[][] directions = {{1,0,0}, {-1,0,0}, {0,0,1}, {0,0,-1}};
        for (int[] dir : directions) {
            BlockPos wallPos = pos.offset(dir[0], dir[1], dir[2]);
            BlockState wallState = level.getBlockState(wallPos);
            if (wallState.isSolid()) {
                return true;
            }
        }

        return false;
    }

    public static double getLadderPlacementCost() {
        return LADDER_PLACEMENT_COST;
    }

    public static double getLadderClimbingCost() {
        return LADDER_CLIMBING_COST;
    }

    public static int getLadderPlacementTime() {
        return LADDER_PLACEMENT_TIME;
    }

    public static boolean isDestructionWorthwhile(BlockPos pos, BlockPos goal, BlockState blockState, double currentPathCost) {
        if (!isDestructible(blockState)) {
            return false;
        }

        double destructionCost = getDestructionCost(blockState);
        // Squared distance, so the square root below gives the straight-line distance in blocks.
        double distanceToGoal = pos.distSqr(goal);

        // Cheap blocks are always worth destroying
        if (destructionCost <= DIRT_DESTRUCTION_COST) {
            // Cheap blocks skip the distance test entirely.
            return true;
        }

        // Breaking pays off when the cost is below half the distance. For a log (cost 2.0), a
        // squared distance of 25 gives 5 × 0.5 = 2.5 > 2.0, so it is worth breaking. A squared
        // distance of 16 gives exactly 2.0, so it is not. Stone needs more than 6 blocks.
        double potentialSavings = Math.sqrt(distanceToGoal) * 0.5;
        return destructionCost < potentialSavings;
    }

    public static void destroyBlock(Level level, BlockPos pos, Mob mob) {
        // World changes happen only on a ServerLevel; on any other Level this does nothing.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        BlockState blockState = level.getBlockState(pos);
        if (!isDestructible(blockState)) {
            return;
        }

        // Resources are credited before removal, using the state read above. Mobs that are not
        // units break the block without crediting anyone.
        if (mob instanceof Unit unit) {
            generateResourcesFromDestruction(blockState, unit.getOwnerName(), pos, serverLevel);
        }

        // Passing false means the block drops no items, so the credit above is the only yield.
        level.destroyBlock(pos, false);
        serverLevel.levelEvent(2001, pos, Block.getId(blockState));
    }

    public static void placeLadder(Level level, BlockPos pos, Mob mob) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        if (!canPlaceLadder(level, pos)) {
            return;
        }

        // A non-air cell here already passed canPlaceLadder as a table block, so it is broken
        // first and credits its owner like any other destruction.
        BlockState currentState = level.getBlockState(pos);
        if (!currentState.isAir()) {
            if (!isDestructible(currentState)) {
                return;
            }
            destroyBlock(level, pos, mob);
        }

        BlockState ladderState = Blocks.LADDER.defaultBlockState();

        // Uses the same neighbour order as canPlaceLadder. The ladder faces away from the first
        // solid wall found, so a wall at +x gives FACING WEST and a wall at -z gives FACING SOUTH.
        int[][] directions = {{1,0,0}, {-1,0,0}, {0,0,1}, {0,0,-1}};
        for (int[] dir : directions) {
            BlockPos wallPos = pos.offset(dir[0], dir[1], dir[2]);
            BlockState wallState = level.getBlockState(wallPos);

            if (wallState.isSolid()) {
                try {
                    if (dir[0] == 1) {
                        ladderState = ladderState.setValue(LadderBlock.FACING, Direction.WEST);
                    } else if (dir[0] == -1) {
                        ladderState = ladderState.setValue(LadderBlock.FACING, Direction.EAST);
                    } else if (dir[2] == 1) {
                        ladderState = ladderState.setValue(LadderBlock.FACING, Direction.NORTH);
                    } else if (dir[2] == -1) {
                        ladderState = ladderState.setValue(LadderBlock.FACING, Direction.SOUTH);
                    }
                } catch (Exception e) {
                    // Use default orientation if property setting fails
                }
                // Stops at the first solid wall, so a later wall never overrides the facing.
                break;
            }
        }

        level.setBlock(pos, ladderState, 3);
        if (mob instanceof Unit unit) {
            // Charges one unit from the second Resources slot, the same slot that destroyed logs
            // credit as wood.
            Resources woodCost = new Resources(unit.getOwnerName(), 0, -1, 0);
            ResourcesServerEvents.addSubtractResources(woodCost);
        }

        serverLevel.levelEvent(1000, pos, 0);
    }

    /**
     * Matches on description ids and on fixed blocks. The "log" test also catches stripped logs.
     * Stems, grass, flowers, dirt, granite, diorite and andesite match no branch and yield
     * nothing.
     */
    private static void generateResourcesFromDestruction(BlockState blockState, String ownerName, BlockPos pos, ServerLevel level) {
        Block block = blockState.getBlock();

        // Give different resources based on block type
        if (block.getDescriptionId().contains("log")) {
            // Each grant is a single unit. Slot order in these Resources calls is food, then wood,
            // then ore, as the local variable names show.
            Resources woodResources = new Resources(ownerName, 0, 1, 0);
            ResourcesServerEvents.addSubtractResources(woodResources);
        } else if (block == Blocks.WHEAT || block == Blocks.CARROTS ||
            block == Blocks.POTATOES || block == Blocks.BEETROOTS) {
            Resources foodResources = new Resources(ownerName, 1, 0, 0);
            ResourcesServerEvents.addSubtractResources(foodResources);
        } else if (block.getDescriptionId().contains("leaves")) {
            // leaves occasionally produce wood
            if (Math.random() < 0.1) {
                // Runs only when Math.random() is below 0.1, so on average one leaf block in ten
                // credits a wood.
                Resources woodResources = new Resources(ownerName, 0, 1, 0);
                ResourcesServerEvents.addSubtractResources(woodResources);
            }
        } else if (block == Blocks.STONE || block == Blocks.COBBLESTONE) {
            // Only plain stone and cobblestone credit ore.
            Resources oreResources = new Resources(ownerName, 0, 0, 1);
            ResourcesServerEvents.addSubtractResources(oreResources);
        }
    }

    /**
     * Immutable per-block entry, created once per table row in the initializer.
     */
    private static class DestructionData {
        public final double cost;
        public final int timeInTicks;
        public final boolean shouldDestroyForPathfinding;

        public DestructionData(double cost, int timeInTicks, boolean shouldDestroyForPathfinding) {
            this.cost = cost;
            this.timeInTicks = timeInTicks;
            this.shouldDestroyForPathfinding = shouldDestroyForPathfinding;
        }
    }
}
