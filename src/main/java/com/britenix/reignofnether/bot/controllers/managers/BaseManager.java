package com.britenix.reignofnether.bot.controllers.managers;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.BotDifficulty;
import com.britenix.reignofnether.bot.command.BotCommandInterface;
import com.britenix.reignofnether.bot.controllers.AIStrategicController;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.util.Faction;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Base expansion and construction manager for AI bots.
 * 
 * This class handles:
 * - Base expansion planning
 * - Building construction priorities
 * - Defensive structure placement
 * - Strategic base layout decisions
 * - Long-term base development
 */
public class BaseManager {

    // Core services
    private final AIStrategicController strategicController;
    
    // Base expansion state
    private BaseLayout currentLayout = BaseLayout.COMPACT;
    /**
     * Starts at 1 to count the starting base.
     */
    private int numberOfBases = 1;
    private final Queue<BuildingPlan> buildingQueue = new LinkedList<>();
    
    // Expansion decisions
    private boolean shouldExpand = false;
    private int ticksSinceLastExpansion = 0;
    /**
     * Counted in calls to tick, which advances it by one each time. At one call per server tick
     * (20 per second), 6000 ticks is 300 seconds.
     */
    private final int EXPANSION_COOLDOWN = 6000; // 5 minutes
    
    public BaseManager(AIStrategicController strategicController) {
        this.strategicController = strategicController;
    }

    /**
     * Main tick method for base management
     */
    public void tick(ServerLevel level) {
        // The counter advances before planning reads it, and planning runs before the queue is
        // drained on the same tick.
        updateBaseState(level);
        processExpansionPlanning(level);
        processBuildingQueue(level);
    }

    /**
     * Make expansion decisions
     */
    public void makeExpansionDecision(ServerLevel level) {
        try {
            Resources resources = getPlayerResources();
            // Without a resources entry for this bot, no expansion decision is made.
            if (resources == null) return;
            
            // Check if we should expand to new bases
            if (shouldExpandToNewBase(resources)) {
                planBaseExpansion(level);
            }
            
            // Check if we should build more structures in current bases
            if (shouldExpandCurrentBase(resources)) {
                planBaseExpansionBuildings(resources);
            }
            
            ReignOfNether.LOGGER.debug("Bot '{}' made expansion decision: {} bases, layout: {}", 
                getBotName(), numberOfBases, currentLayout);
                
        } catch (Exception e) {
            // Only the message is logged. Anything already applied before the exception, such as a
            // raised base count, stays in place.
            ReignOfNether.LOGGER.error("Error in expansion decision making for bot '{}': {}", 
                getBotName(), e.getMessage());
        }
    }

    /**
     * Make defense decisions
     */
    public void makeDefenseDecision(ServerLevel level) {
        try {
            Resources resources = getPlayerResources();
            if (resources == null) return;
            
            // Check if we need more defensive structures
            if (shouldBuildDefenses(resources)) {
                // Runs on every call while wood is at least 150 and the stance or attack condition
                // holds, adding a watchtower and a wall each time.
                planDefensiveStructures();
            }
            
            // Check if we need to upgrade existing defenses
            if (shouldUpgradeDefenses(resources)) {
                planDefenseUpgrades();
            }
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error in defense decision making for bot '{}': {}", 
                getBotName(), e.getMessage());
        }
    }

    /**
     * Update base state
     */
    private void updateBaseState(ServerLevel level) {
        // Advance the expansion cooldown counter
        ticksSinceLastExpansion++;
        
        // Update layout based on strategic phase
        switch (strategicController.getCurrentPhase()) {
            // A statement switch: phases not listed leave the layout unchanged. ECONOMIC is never
            // assigned here.
            case EARLY_GAME -> currentLayout = BaseLayout.COMPACT;
            case MID_GAME -> currentLayout = BaseLayout.DEFENSIVE;
            case LATE_GAME -> currentLayout = BaseLayout.FORTRESS;
        }
    }

    /**
     * Process expansion planning
     */
    private void processExpansionPlanning(ServerLevel level) {
        // Check if conditions are right for expansion
        if (ticksSinceLastExpansion > EXPANSION_COOLDOWN) {
            shouldExpand = true;
        }
        
        // Update expansion decision based on resources
        Resources resources = getPlayerResources();
        // Once the cooldown has passed, the flag is forced true on every tick and then overwritten
        // by the resource check, so it tracks whether total value beats the threshold. With no
        // resources entry, the flag keeps whatever the cooldown check set.
        if (resources != null && shouldExpand) {
            // Check if we have enough resources to support expansion
            int expansionThreshold = calculateExpansionThreshold();
            if (resources.getTotalValue() > expansionThreshold) {
                shouldExpand = true;
            } else {
                shouldExpand = false;
            }
        }
    }

    /**
     * Process building queue
     */
    private void processBuildingQueue(ServerLevel level) {
        if (buildingQueue.isEmpty()) return;
        
        // Get next building from queue
        BuildingPlan plan = buildingQueue.peek();
        
        // Roll against the plan's priority and the bot's skill
        if (plan.shouldConstruct(strategicController.getBotPlayer().getDifficulty())) {
            // Check if we have enough resources
            Resources resources = getPlayerResources();
            // This checks only the local cost table; placement can still fail afterwards.
            if (resources != null && plan.canAfford(resources)) {
                // Execute the building plan
                executeBuildingPlan(plan, level);
                // The plan is removed even when placement did not happen. executeBuildingPlan
                // returns normally when no location, workers or name is found, or when placement
                // fails.
                buildingQueue.poll(); // Remove from queue
            }
        }
    }

    /**
     * Check if should expand to new base
     */
    private boolean shouldExpandToNewBase(Resources resources) {
        // This needs the threshold flag, a fixed 800 total and the cooldown all at once. The cap
        // of 3 allows at most two expansions, since the count starts at 1.
        return shouldExpand && 
               numberOfBases < 3 && // Limit number of bases
               resources.getTotalValue() > 800 && // Sufficient resources
               ticksSinceLastExpansion > EXPANSION_COOLDOWN;
    }

    /**
     * Check if should expand current base
     */
    private boolean shouldExpandCurrentBase(Resources resources) {
        // Consider expanding current base if we have resources
        return resources.wood >= 200 && resources.ore >= 100;
    }

    /**
     * Check if should build defenses
     */
    private boolean shouldBuildDefenses(Resources resources) {
        // Build defenses if we have resources and are defensive or under attack
        return resources.wood >= 150 && 
               (strategicController.getMilitaryManager().getCurrentStance() == MilitaryManager.MilitaryStance.DEFENSIVE ||
                strategicController.getMilitaryManager().isUnderAttack());
    }

    /**
     * Check if should upgrade defenses
     */
    private boolean shouldUpgradeDefenses(Resources resources) {
        // Upgrade defenses if we have resources and it is the late game
        return resources.ore >= 200 && 
               strategicController.getCurrentPhase() == AIStrategicController.GamePhase.LATE_GAME;
    }

    /**
     * Plan base expansion
     */
    private void planBaseExpansion(ServerLevel level) {
        ReignOfNether.LOGGER.debug("Bot '{}' planning base expansion", getBotName());
        
        // Increase base count
        numberOfBases++;
        // Resetting the counter blocks another expansion for the full cooldown, and clearing the
        // flag requires the threshold check to pass again.
        ticksSinceLastExpansion = 0;
        shouldExpand = false;
        
        // Add new base to building queue
        queueBuilding(new BuildingPlan(BuildingType.CAPITOL, 1.0));
        // The queue is FIFO, so the capitol is always attempted before this stockpile.
        queueBuilding(new BuildingPlan(BuildingType.STOCKPILE, 0.8));
    }

    /**
     * Plan base expansion buildings
     */
    private void planBaseExpansionBuildings(Resources resources) {
        ReignOfNether.LOGGER.debug("Bot '{}' planning base expansion buildings", getBotName());
        
        // Add buildings based on current priorities
        switch (strategicController.getPrimaryPriority()) {
            case ECONOMY -> {
                queueBuilding(new BuildingPlan(BuildingType.FARM, 0.7));
                queueBuilding(new BuildingPlan(BuildingType.STOCKPILE, 0.6));
            }
            case MILITARY -> {
                queueBuilding(new BuildingPlan(BuildingType.BARRACKS, 0.8));
                queueBuilding(new BuildingPlan(BuildingType.ARCHERY_RANGE, 0.6));
            }
            case TECHNOLOGY -> {
                queueBuilding(new BuildingPlan(BuildingType.LIBRARY, 0.7));
            }
        }
    }

    /**
     * Plan defensive structures
     */
    private void planDefensiveStructures() {
        ReignOfNether.LOGGER.debug("Bot '{}' planning defensive structures", getBotName());
        
        // Add defensive buildings
        queueBuilding(new BuildingPlan(BuildingType.WATCHTOWER, 0.8));
        queueBuilding(new BuildingPlan(BuildingType.WALL, 0.6));
    }

    /**
     * Plan defense upgrades
     */
    private void planDefenseUpgrades() {
        ReignOfNether.LOGGER.debug("Bot '{}' planning defense upgrades", getBotName());
    }

    /**
     * Queue a building
     */
    private void queueBuilding(BuildingPlan plan) {
        // The queue is unbounded and accepts duplicates. Each decision call that passes its checks
        // adds another set of plans.
        buildingQueue.offer(plan);
    }

    /**
     * Execute a building plan
     */
    private void executeBuildingPlan(BuildingPlan plan, ServerLevel level) {
        ReignOfNether.LOGGER.debug("Bot '{}' executing building plan: {}", getBotName(), plan.getBuildingType());
        
        try {
            // Get bot command interface
            BotCommandInterface commandInterface = strategicController.getBotPlayer().getCommandInterface();
            
            // Find suitable build location
            BlockPos buildLocation = findBuildLocation(null, plan.getBuildingType(), level);
            if (buildLocation == null) {
                ReignOfNether.LOGGER.debug("Bot '{}' could not find suitable build location for {}", 
                    getBotName(), plan.getBuildingType());
                return;
            }
            
            // Get available workers
            List<LivingEntity> workers = commandInterface.getOwnedWorkers(level);
            if (workers.isEmpty()) {
                ReignOfNether.LOGGER.debug("Bot '{}' has no workers available for building {}", 
                    getBotName(), plan.getBuildingType());
                return;
            }
            
            // Get building name based on faction
            String buildingName = getBuildingNameForFaction(plan.getBuildingType(), 
                strategicController.getBotPlayer().getFaction());
            
            // Types with no mapping for the faction land here. WALL, which planDefensiveStructures
            // queues, has no entry for any faction.
            if (buildingName != null) {
                // Place the building
                boolean success = commandInterface.placeBuilding(buildingName, buildLocation);
                
                if (success) {
                    ReignOfNether.LOGGER.info("Bot '{}' successfully placed {} at {}", 
                        getBotName(), buildingName, buildLocation);
                } else {
                    ReignOfNether.LOGGER.debug("Bot '{}' failed to place {} at {} (insufficient resources?)", 
                        getBotName(), buildingName, buildLocation);
                }
            } else {
                ReignOfNether.LOGGER.debug("Bot '{}' could not determine building name for {} and faction {}", 
                    getBotName(), plan.getBuildingType(), strategicController.getBotPlayer().getFaction());
            }
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error executing building plan for bot '{}': {}", 
                getBotName(), e.getMessage());
        }
    }

    /**
     * Get player resources
     */
    private Resources getPlayerResources() {
        String botName = getBotName();
        // Linear search by owner name; the first match wins. With no entry, the null return makes
        // every decision method return early.
        for (Resources resources : ResourcesServerEvents.resourcesList) {
            if (resources.ownerName.equals(botName)) {
                return resources;
            }
        }
        return null;
    }

    /**
     * Get bot name
     */
    private String getBotName() {
        return strategicController.getBotPlayer().getName();
    }

    /**
     * Calculate expansion threshold based on game state
     */
    private int calculateExpansionThreshold() {
        // A switch expression over an enum with no default must cover every phase, so a new phase
        // will not compile until it is added here.
        int baseThreshold = switch (strategicController.getCurrentPhase()) {
            case EARLY_GAME -> 400;
            case MID_GAME -> 600;
            case LATE_GAME -> 800;
        };
        
        // Adjust based on bot difficulty
        float difficultyMod = strategicController.getBotPlayer().getDifficulty().getSkillMultiplier();
        // The multiplier scales the phase base from 0.8x (skill 0) upward, and the cast truncates.
        // Mid game at skill 1.0 gives 600 * 1.2 = 720; at skill 0.5 it gives 600 * 1.0 = 600.
        return (int) (baseThreshold * (0.8f + difficultyMod * 0.4f));
    }

    /**
     * Get building cost by type
     */
    private static ResourceCost getBuildingCostByType(BuildingType buildingType) {
        return switch (buildingType) {
            case CAPITOL -> ResourceCost.Building(0, 200, 100, 5);
            case STOCKPILE -> ResourceCost.Building(0, 100, 50, 0);
            case FARM -> ResourceCost.Building(0, 100, 50, 0);
            case BRIDGE -> ResourceCost.Building(0, 60, 20, 0);
            case BARRACKS -> ResourceCost.Building(50, 150, 60, 0);
            case ARCHERY_RANGE -> ResourceCost.Building(50, 150, 60, 0);
            case STABLE -> ResourceCost.Building(50, 150, 60, 0);
            case WATCHTOWER -> ResourceCost.Building(0, 120, 80, 0);
            case WALL -> ResourceCost.Building(0, 120, 80, 0);
            case GATE -> ResourceCost.Building(0, 120, 80, 0);
            case LIBRARY -> ResourceCost.Building(0, 80, 120, 0);
            case BLACKSMITH -> ResourceCost.Building(0, 80, 120, 0);
            case BEACON -> ResourceCost.Building(0, 150, 200, 0);
            case PORTAL -> ResourceCost.Building(0, 150, 200, 0);
            // Every current BuildingType has its own case; the default only applies to constants
            // added later.
            default -> ResourceCost.Building(0, 80, 40, 0);
        };
    }
    
    /**
     * Find suitable build location for a building
     */
    private BlockPos findBuildLocation(BlockPos preferredPos, BuildingType buildingType, ServerLevel level) {
        try {
            // Get bot command interface
            BotCommandInterface commandInterface = strategicController.getBotPlayer().getCommandInterface();
            
            // Try preferred position first
            if (preferredPos != null && commandInterface.isLocationSuitableForBuilding(preferredPos)) {
                return preferredPos;
            }
            
            // Get existing buildings to find a base center
            List<Building> ownBuildings = commandInterface.getOwnedBuildings();
            if (!ownBuildings.isEmpty()) {
                // The first owned building's origin serves as the base centre for every placement,
                // with a 16-block search radius.
                BlockPos baseCenter = ownBuildings.get(0).originPos;
                // This may return null; the caller treats null as no location and drops out.
                return commandInterface.findNearestBuildableLand(baseCenter, 16);
            }
            
            // If no existing buildings, find a good starting location
            List<LivingEntity> workers = commandInterface.getOwnedWorkers(level);
            if (workers.isEmpty()) {
                // Can't place buildings without workers or knowledge of the starting location
                return null;
            }
            // With no buildings, the first worker's position anchors the search.
            BlockPos workerPos = workers.get(0).blockPosition();
            return commandInterface.findNearestBuildableLand(workerPos, 16);
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error finding build location for bot '{}': {}", getBotName(), e.getMessage());
            return null;
        }
    }
    
    /**
     * Get building name for faction
     */
    public String getBuildingNameForFaction(BuildingType buildingType, Faction faction) {
        // Map building types to faction-specific building names
        // This should match the actual building names from the game data
        return switch (faction) {
            case VILLAGERS -> switch (buildingType) {
                case CAPITOL -> "Town Centre";
                case WATCHTOWER -> "Watchtower";
                case STOCKPILE -> "Oak Stockpile";
                case FARM -> "Wheat Farm";
                case BARRACKS -> "Barracks";
                case ARCHERY_RANGE -> "Archery Range";
                case LIBRARY -> "Library";
                case BLACKSMITH -> "Blacksmith";
                case BRIDGE -> "Oak Bridge";
                default -> null;
            };
            case MONSTERS -> switch (buildingType) {
                case CAPITOL -> "Mausoleum";
                case WATCHTOWER -> "Dark Watchtower";
                case STOCKPILE -> "Spruce Stockpile";
                case FARM -> "Pumpkin Farm";
                case BARRACKS -> "Dungeon";
                case ARCHERY_RANGE -> "Graveyard";
                case LIBRARY -> "Laboratory";
                case BLACKSMITH -> "Haunted House";
                case BRIDGE -> "Spruce Bridge";
                default -> null;
            };
            case PIGLINS -> switch (buildingType) {
                case CAPITOL -> "Central Portal";
                // WATCHTOWER and BARRACKS both map to "Fortress" for this faction.
                case WATCHTOWER -> "Fortress";
                case STOCKPILE -> "Basalt Springs";
                case FARM -> "Netherwart Farm";
                case BARRACKS -> "Fortress";
                case ARCHERY_RANGE -> "Flame Sanctuary";
                case LIBRARY -> "Wither Shrine";
                case BLACKSMITH -> "Hoglin Stables";
                case BRIDGE -> "Blackstone Bridge";
                default -> null;
            };
            // Factions other than these three get no building names, so none of their plans place
            // anything.
            default -> null;
        };
    }

    /**
     * Reset base manager state
     */
    public void reset() {
        currentLayout = BaseLayout.COMPACT;
        numberOfBases = 1;
        shouldExpand = false;
        ticksSinceLastExpansion = 0;
        // Pending plans are discarded along with the counters.
        buildingQueue.clear();
    }

    /**
     * Get current base layout
     */
    public BaseLayout getCurrentLayout() {
        return currentLayout;
    }

    /**
     * Get number of bases
     */
    public int getNumberOfBases() {
        return numberOfBases;
    }

    /**
     * Check if should expand
     */
    public boolean shouldExpand() {
        return shouldExpand;
    }

    /**
     * Get building queue size
     */
    public int getBuildingQueueSize() {
        return buildingQueue.size();
    }

    /**
     * Base layouts
     */
    public enum BaseLayout {
        COMPACT,    // Tight, efficient layout
        DEFENSIVE,  // Fortified layout
        FORTRESS,   // Heavily fortified layout
        ECONOMIC    // Resource-focused layout
    }

    /**
     * Building types
     */
    public enum BuildingType {
        CAPITOL,
        STOCKPILE,
        FARM,
        BRIDGE,
        BARRACKS,
        ARCHERY_RANGE,
        STABLE,
        WATCHTOWER,
        WALL,
        GATE,
        LIBRARY,
        BLACKSMITH,
        BEACON,
        PORTAL
    }

    /**
     * Building plan class
     */
    public static class BuildingPlan {
        private final BuildingType buildingType;
        private final double priority;
        private final long createdTime;
        
        public BuildingPlan(BuildingType buildingType, double priority) {
            this.buildingType = buildingType;
            this.priority = priority;
            this.createdTime = System.currentTimeMillis();
        }
        
        /**
         * Plan priority acts as a probability scaled by skill, not as an ordering; the queue stays
         * FIFO.
         */
        public boolean shouldConstruct(BotDifficulty difficulty) {
            // Higher difficulty bots follow plans more accurately
            return Math.random() < (priority * difficulty.getSkillMultiplier());
        }
        
        public boolean canAfford(Resources resources) {
            // Compare stock against the building's cost
            ResourceCost cost = getBuildingCostByType(buildingType);
            // All three amounts must be covered; cost fields the table leaves at 0 always pass.
            return resources.food >= cost.food && 
                   resources.wood >= cost.wood && 
                   resources.ore >= cost.ore;
        }
        
        public BuildingType getBuildingType() { return buildingType; }
        public double getPriority() { return priority; }
    }
}
