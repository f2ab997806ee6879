/*
 * Runs one bot's economy in two steps: tick counts the bot's workers, sets a target headcount from
 * the game phase and picks which resource is scarcest, and makeEconomicDecision then acts on that
 * stored state. makeEconomicDecision asks the military manager for workers, places a first capitol
 * and sends workers to gather. Because the decision reads the count and priority left by the last
 * tick, tick should run first. Before any tick the count is 0 and the priority is BALANCED. Both
 * steps find the bot's stock by matching its name in the shared ResourcesServerEvents list, and
 * stop when no entry matches.
 */
package com.britenix.reignofnether.bot.controllers.managers;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.command.BotCommandInterface;
import com.britenix.reignofnether.bot.controllers.AIStrategicController;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Economic Manager - handles resource production, worker management, and economic optimization
 */
public class EconomicManager {
    
    /**
     * Supplies the bot player, the game phase and the base and military managers that every step
     * here reaches through.
     */
    private final AIStrategicController strategicController;
    
    // Economic state
    private int currentWorkerCount = 0;
    /**
     * Overwritten on each tick from the game phase for the three listed phases, so this initial 5
     * only holds until the first tick.
     */
    private int idealWorkerCount = 5;
    /**
     * Written by assessResourceNeeds on each tick and read by optimizeWorkerAllocation to decide
     * which resource receives workers.
     */
    private ResourcePriority resourcePriority = ResourcePriority.BALANCED;
    
    // Resource targets
    private int targetFoodIncome = 20;
    /**
     * These targets are never compared with an actual income; assessResourceNeeds multiplies each
     * by 10 to get a reference stock, and reset rescales them by difficulty.
     */
    private int targetWoodIncome = 30;
    private int targetOreIncome = 15;
    
    public EconomicManager(AIStrategicController strategicController) {
        this.strategicController = strategicController;
    }
    
    /**
     * Update economic state
     */
    public void tick(ServerLevel level) {
        // The worker count and target must be set before shouldProduceWorkers reads them, and the
        // priority set next is what optimizeWorkerAllocation uses in the following decision.
        updateEconomicState(level);
        assessResourceNeeds(level);
    }
    
    /**
     * Make economic decisions
     */
    public void makeEconomicDecision(ServerLevel level) {
        // Any exception from a step below is caught and logged, so a failure ends only this
        // decision cycle: the later steps are skipped and nothing reaches the caller.
        try {
            Resources resources = getPlayerResources();
            // Without a matching stock entry there is nothing to compare costs against, so no
            // decision is made and nothing is logged.
            if (resources == null) return;
            
            // Worker production decisions
            if (shouldProduceWorkers()) {
                // Only a request is made here; training happens in the military manager, and the
                // affordability check does not set aside any resources.
                requestWorkerProduction();
            }
            
            // Building decisions for economy
            if (shouldBuildEconomicBuildings(resources)) {
                // The gate needs at least 100 wood and 50 ore; planEconomicBuildings applies its
                // own further checks.
                planEconomicBuildings(resources, level);
            }
            
            // Work allocation optimization
            if (shouldReallocateWorkers()) {
                // With a 30% roll per call, workers are reassigned about once every three
                // decisions rather than on each one.
                optimizeWorkerAllocation(level);
            }
            
            ReignOfNether.LOGGER.debug("Bot '{}' made economic decision: {} workers, priority: {}", 
                getBotName(), currentWorkerCount, resourcePriority);
                
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error in economic decision making for bot '{}': {}", 
                getBotName(), e.getMessage());
        }
    }
    
    private void updateEconomicState(ServerLevel level) {
        // Count current workers
        try {
            BotCommandInterface commandInterface = strategicController.getBotPlayer().getCommandInterface();
            // The count comes from the command interface's list of owned workers; any exception
            // here leaves the fixed fallback count instead.
            List<LivingEntity> workers = commandInterface.getOwnedWorkers(level);
            currentWorkerCount = workers.size();
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error counting workers for bot '{}': {}", 
                strategicController.getBotPlayer().getName(), e.getMessage());
            currentWorkerCount = 3; // fallback
        }
        
        // Adjust ideal worker count based on game phase
        switch (strategicController.getCurrentPhase()) {
            // The mid game aims highest at 8 workers and the late game drops back to 6; a phase
            // not listed keeps the previous target.
            case EARLY_GAME -> idealWorkerCount = 5;
            case MID_GAME -> idealWorkerCount = 8;
            case LATE_GAME -> idealWorkerCount = 6;
        }
    }
    
    /**
     * Picks the resource whose stock is furthest below ten times its target, measured as a ratio
     * so resources with different targets compare fairly.
     */
    private void assessResourceNeeds(ServerLevel level) {
        Resources resources = getPlayerResources();
        if (resources == null) return;
        
        int food = resources.food;
        int wood = resources.wood;
        int ore = resources.ore;
        
        // Determine what we need most
        double foodRatio = (double) food / Math.max(targetFoodIncome * 10, 1);
        double woodRatio = (double) wood / Math.max(targetWoodIncome * 10, 1);
        double oreRatio = (double) ore / Math.max(targetOreIncome * 10, 1);
        
        // Set priority based on lowest ratio
        if (foodRatio < woodRatio && foodRatio < oreRatio) {
            resourcePriority = ResourcePriority.FOOD;
        } else if (woodRatio < oreRatio) {
            resourcePriority = ResourcePriority.WOOD;
        } else {
            resourcePriority = ResourcePriority.ORE;
        }
        
        // If all ratios are close to each other, use balanced approach
        if (Math.abs(foodRatio - woodRatio) < 0.3 && 
            Math.abs(woodRatio - oreRatio) < 0.3 &&
            Math.abs(foodRatio - oreRatio) < 0.3) {
            resourcePriority = ResourcePriority.BALANCED;
        }
    }
    
    private boolean shouldProduceWorkers() {
        // Don't produce if we have enough workers
        if (currentWorkerCount >= idealWorkerCount) {
            return false;
        }
        
        // Check if we can afford workers (faction-dependent cost)
        Resources resources = getPlayerResources();
        if (resources == null) return false;
        
        // Different factions have different worker costs
        try {
            // Lowercasing the faction enum's name produces the switch keys in
            // getWorkerCostByFaction; any other faction gets the default cost.
            String factionName = strategicController.getBotPlayer().getFaction().name().toLowerCase();
            ResourceCost workerCost = getWorkerCostByFaction(factionName);
            // All three stock values must cover the matching cost fields; a shortfall in any one
            // blocks the request.
            return resources.food >= workerCost.food && resources.wood >= workerCost.wood && resources.ore >= workerCost.ore;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error checking worker costs for bot '{}': {}", 
                strategicController.getBotPlayer().getName(), e.getMessage());
            return resources.food >= 50; // basic fallback
        }
    }
    
    private boolean shouldBuildEconomicBuildings(Resources resources) {
        // Build economic buildings if we have decent resources
        return resources.wood >= 100 && resources.ore >= 50;
    }
    
    private boolean shouldReallocateWorkers() {
        // Reallocate workers at random
        return Math.random() < 0.3; // 30% chance each decision cycle
    }
    
    private void requestWorkerProduction() {
        ReignOfNether.LOGGER.debug("Bot '{}' requesting worker production", getBotName());
        
        // The worker is trained by the military manager, not here.
        strategicController.getMilitaryManager().requestWorkerProduction();
    }
    
    private void planEconomicBuildings(Resources resources, ServerLevel level) {
        ReignOfNether.LOGGER.debug("Bot '{}' planning economic buildings", getBotName());
        
        // Find a worker to search around
        BotCommandInterface commandInterface = strategicController.getBotPlayer().getCommandInterface();
        List<LivingEntity> workers = commandInterface.getOwnedWorkers(level);
        
        // Every location search starts from the first worker's position, so without workers there
        // is nothing to plan from.
        if (workers.isEmpty()) return;
        
        // A bot that owns no building yet places its capitol first, with its workers as builders
        if (commandInterface.getOwnedBuildings().isEmpty()) {
            // A null name means the base manager maps no capitol for this faction, and nothing is
            // placed. The method returns in either case, so the farm and stockpile checks run only
            // once the bot owns a building.
            String capitol = strategicController.getBaseManager().getBuildingNameForFaction(
                BaseManager.BuildingType.CAPITOL, strategicController.getBotPlayer().getFaction());
            if (capitol != null)
                commandInterface.placeBuilding(capitol, findGoodBuildingLocation(workers.get(0).blockPosition()));
            return;
        }
        
        // Plan to build appropriate buildings based on current building counts
        int farmCount = commandInterface.countBuildings("farm");
        int stockpileCount = commandInterface.countBuildings("stockpile");
        
        if (farmCount < 2 && resources.wood >= 100) {
            // Find a good location near the first worker
            BlockPos buildLocation = findGoodBuildingLocation(workers.get(0).blockPosition());
            if (buildLocation != null) {
                ReignOfNether.LOGGER.debug("Bot '{}' planning to build farm at {}", getBotName(), buildLocation);
                // TODO: Actually issue build command
            }
        }
        
        if (stockpileCount < 1 && resources.wood >= 150) {
            BlockPos buildLocation = findGoodBuildingLocation(workers.get(0).blockPosition());
            if (buildLocation != null) {
                ReignOfNether.LOGGER.debug("Bot '{}' planning to build stockpile at {}", getBotName(), buildLocation);
                // TODO: Actually issue build command
            }
        }
    }
    
    /**
     * Returns the first suitable point on a grid with a step of 4 at the worker's own height. It
     * tries squares of radius 8, 16, 24 and 32, scanning x then z from the (-radius, -radius)
     * corner. For a worker at (100, 64, 100), the first candidate is (92, 64, 92). Larger squares
     * recheck the inner points, and the method never returns null because both fallbacks are fixed
     * offsets.
     */
    private BlockPos findGoodBuildingLocation(BlockPos nearPos) {
        try {
            // Try to find a location 8-32 blocks from the worker
            for (int radius = 8; radius <= 32; radius += 8) {
                for (int x = -radius; x <= radius; x += 4) {
                    for (int z = -radius; z <= radius; z += 4) {
                        BlockPos candidatePos = nearPos.offset(x, 0, z);
                        if (isSuitableForBuilding(candidatePos)) {
                            return candidatePos;
                        }
                    }
                }
            }
            // Reached only when all four squares are rejected.
            return nearPos.offset(12, 0, 8); // Default offset
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error finding building location for bot '{}': {}", 
                getBotName(), e.getMessage());
            return nearPos.offset(10, 0, 10);
        }
    }
    
    /**
     * Only the bot's own buildings are considered; terrain and other players' buildings are not
     * checked.
     */
    private boolean isSuitableForBuilding(BlockPos pos) {
        // Basic suitability check - not near other buildings
        try {
            BotCommandInterface commandInterface = strategicController.getBotPlayer().getCommandInterface();
            List<Building> nearbyBuildings = commandInterface.getOwnedBuildings();
            
            // distSqr compares squared distances in all three axes, so an origin 4 blocks east and
            // 4 south gives 32, which is below 36 and rejects the spot.
            return nearbyBuildings.stream()
                .noneMatch(building -> building.originPos.distSqr(pos) < 36); // 6 block minimum distance
        } catch (Exception e) {
            return true; // Default to suitable if we can't check
        }
    }
    
    /**
     * Sends a subset of workers to the nearest site of the prioritised resource, always searching
     * from the first worker's position.
     */
    private void optimizeWorkerAllocation(ServerLevel level) {
        ReignOfNether.LOGGER.debug("Bot '{}' optimizing worker allocation for {}", getBotName(), resourcePriority);
        
        // Get available workers
        BotCommandInterface commandInterface = strategicController.getBotPlayer().getCommandInterface();
        List<LivingEntity> workers = commandInterface.getOwnedWorkers(level);
        
        if (workers.isEmpty()) return;
        
        // Allocate workers based on priority
        int totalWorkers = workers.size();
        // A single-resource priority moves only the first 2 or 3 workers in the list and leaves
        // the rest on their current orders. A missing site means no order is given.
        switch (resourcePriority) {
            case FOOD -> {
                // Send workers to food gathering
                BlockPos foodLocation = commandInterface.findNearestResourceLocation(workers.get(0).blockPosition(), "food");
                if (foodLocation != null) {
                    commandInterface.commandWorkersToGather(workers.subList(0, Math.min(2, totalWorkers)), foodLocation);
                }
            }
            case WOOD -> {
                // Send workers to wood gathering
                BlockPos woodLocation = commandInterface.findNearestResourceLocation(workers.get(0).blockPosition(), "wood");
                if (woodLocation != null) {
                    commandInterface.commandWorkersToGather(workers.subList(0, Math.min(3, totalWorkers)), woodLocation);
                }
            }
            case ORE -> {
                // Send workers to ore gathering
                BlockPos oreLocation = commandInterface.findNearestResourceLocation(workers.get(0).blockPosition(), "ore");
                if (oreLocation != null) {
                    commandInterface.commandWorkersToGather(workers.subList(0, Math.min(2, totalWorkers)), oreLocation);
                }
            }
            case BALANCED -> {
                // Distribute evenly among resource types
                int perResource = Math.max(1, totalWorkers / 3);
                
                // With fewer than 3 workers, a BALANCED priority gives no orders at all.
                if (totalWorkers >= 3) {
                    BlockPos foodLoc = commandInterface.findNearestResourceLocation(workers.get(0).blockPosition(), "food");
                    BlockPos woodLoc = commandInterface.findNearestResourceLocation(workers.get(0).blockPosition(), "wood");
                    BlockPos oreLoc = commandInterface.findNearestResourceLocation(workers.get(0).blockPosition(), "ore");
                    
                    if (foodLoc != null) commandInterface.commandWorkersToGather(workers.subList(0, perResource), foodLoc);
                    if (woodLoc != null && totalWorkers > perResource) {
                        commandInterface.commandWorkersToGather(workers.subList(perResource, Math.min(perResource * 2, totalWorkers)), woodLoc);
                    }
                    if (oreLoc != null && totalWorkers > perResource * 2) {
                        commandInterface.commandWorkersToGather(workers.subList(perResource * 2, totalWorkers), oreLoc);
                    }
                }
            }
        }
    }
    
    /**
     * Get faction-specific worker production costs
     */
    private ResourceCost getWorkerCostByFaction(String faction) {
        // The keys are the lowercased faction names built in shouldProduceWorkers; the villager
        // cost doubles as the default.
        return switch (faction) {
            case "villagers" -> ResourceCost.Unit(50, 0, 0, 15, 1);
            case "piglins" -> ResourceCost.Unit(40, 20, 0, 15, 1);
            case "monsters" -> ResourceCost.Unit(60, 0, 10, 15, 1);
            default -> ResourceCost.Unit(50, 0, 0, 15, 1); // Same as villager cost
        };
    }

    /**
     * Get player resources safely
     */
    private Resources getPlayerResources() {
        // A linear scan returns the first entry whose owner name equals the bot's name exactly
        // (case-sensitive), or null when none does. Every caller must check for null.
        String botName = getBotName();
        for (Resources resources : ResourcesServerEvents.resourcesList) {
            if (resources.ownerName.equals(botName)) {
                return resources;
            }
        }
        return null;
    }
    
    private String getBotName() {
        return strategicController.getBotPlayer().getName();
    }
    
    /**
     * Reset economic state
     */
    public void reset() {
        // idealWorkerCount is not reset here, because the next tick sets it from the game phase.
        currentWorkerCount = 0;
        resourcePriority = ResourcePriority.BALANCED;
        
        // Adjust targets based on difficulty
        float difficultyMultiplier = strategicController.getBotPlayer().getDifficulty().getSkillMultiplier();
        // With a multiplier of 1.5, the targets become 30, 45 and 22, since the cast truncates
        // 22.5. A multiplier below 0.05 truncates the food target to 0, which the Math.max guard
        // covers.
        targetFoodIncome = (int) (20 * difficultyMultiplier);
        targetWoodIncome = (int) (30 * difficultyMultiplier);
        targetOreIncome = (int) (15 * difficultyMultiplier);
    }

    // Getters
    public int getCurrentWorkerCount() { return currentWorkerCount; }
    public int getIdealWorkerCount() { return idealWorkerCount; }
    public ResourcePriority getResourcePriority() { return resourcePriority; }
    public int getTargetFoodIncome() { return targetFoodIncome; }
    public int getTargetWoodIncome() { return targetWoodIncome; }
    public int getTargetOreIncome() { return targetOreIncome; }
    
    /**
     * BALANCED makes optimizeWorkerAllocation split all workers across the three resources instead
     * of sending a few to one.
     */
    public enum ResourcePriority {
        FOOD, WOOD, ORE, BALANCED
    }
}
