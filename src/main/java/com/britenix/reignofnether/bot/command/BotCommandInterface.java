package com.britenix.reignofnether.bot.command;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.AIBotPlayer;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.unit.packets.UnitActionServerboundPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Rotation;

/**
 * Command interface for AI bot players
 * Allows bots to execute game commands like moving units, building structures, etc.
 */
public class BotCommandInterface {
    
    /**
     * The bot's name is the ownership key. Units, buildings and queued actions are all matched or
     * tagged by comparing against it.
     */
    private final AIBotPlayer botPlayer;
    
    /**
     * The null checks apply only to the log messages. A null bot is still stored, and later calls
     * that read its name would then fail.
     */
    public BotCommandInterface(AIBotPlayer botPlayer) {
        ReignOfNether.LOGGER.info("DEBUG: BotCommandInterface constructor starting for bot '{}'", 
            botPlayer != null ? botPlayer.getName() : "null");
        this.botPlayer = botPlayer;
        ReignOfNether.LOGGER.info("DEBUG: BotCommandInterface constructor completed for bot '{}'", 
            botPlayer != null ? botPlayer.getName() : "null");
    }
    
    /**
     * Send a unit action command
     */
    public boolean sendUnitAction(LivingEntity unit, UnitAction action, BlockPos targetPos) {
        return sendUnitAction(unit, action, targetPos, null, false);
    }
    
    /**
     * Send a unit action command with building position
     */
    public boolean sendUnitAction(LivingEntity unit, UnitAction action, BlockPos targetPos, 
                                 BlockPos buildingPos, boolean shiftQueue) {
        // Entities that are not Units are rejected before any action is queued. In this
        // single-unit path, ownership is not checked.
        if (!(unit instanceof Unit)) {
            return false;
        }
        
        // The action is queued with the unit as both the primary id and the only element of the id
        // array.
        try {
            // Create the action packet
            new UnitActionServerboundPacket(
                botPlayer.getName(),
                action,
                unit.getId(),
                new int[]{unit.getId()},
                targetPos,
                buildingPos,
                shiftQueue
            );
            
            // Add the action to the action queue system
            UnitServerEvents.addActionItem(
                botPlayer.getName(),
                action,
                unit.getId(),
                new int[]{unit.getId()},
                targetPos,
                buildingPos,
                shiftQueue
            );
            
            return true;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error sending unit action for bot '{}': {}", botPlayer.getName(), e.getMessage());
            return false;
        }
    }
    
    /**
     * Send a group unit action command
     */
    public boolean sendGroupAction(List<LivingEntity> units, UnitAction action, BlockPos targetPos) {
        return sendGroupAction(units, action, targetPos, null, false);
    }
    
    /**
     * Send a group unit action command with building position
     */
    public boolean sendGroupAction(List<LivingEntity> units, UnitAction action, BlockPos targetPos, 
                                  BlockPos buildingPos, boolean shiftQueue) {
        // An empty list returns false with nothing queued. A null list is not handled here.
        if (units.isEmpty()) {
            return false;
        }
        
        // Filter to ensure all units are Unit instances and owned by this bot
        List<LivingEntity> validUnits = units.stream()
            .filter(unit -> unit instanceof Unit)
            .filter(this::isOwnedByBot)
            .collect(Collectors.toList());
        
        // Returns false when no entity in the list is both a Unit and owned by this bot, so
        // foreign units never end up in the id array.
        if (validUnits.isEmpty()) {
            return false;
        }
        
        try {
            // Create arrays for the action
            int[] unitIds = validUnits.stream().mapToInt(Entity::getId).toArray();
            // The primary unit is the first valid unit in the caller's list order. All valid ids,
            // including this one, are sent as the group.
            int primaryUnitId = validUnits.get(0).getId();
            
            // Add the action to the action queue system
            UnitServerEvents.addActionItem(
                botPlayer.getName(),
                action,
                primaryUnitId,
                unitIds,
                targetPos,
                buildingPos,
                shiftQueue
            );
            
            return true;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error sending group action for bot '{}': {}", botPlayer.getName(), e.getMessage());
            return false;
        }
    }
    
    /**
     * Command workers to gather resources
     */
    public boolean commandWorkersToGather(List<LivingEntity> workers, BlockPos resourceLocation) {
        return sendGroupAction(workers, UnitAction.MOVE, resourceLocation);
    }
    
    /**
     * Command workers to build
     */
    public boolean commandWorkersToBuild(List<LivingEntity> workers, BlockPos buildingLocation) {
        return sendGroupAction(workers, UnitAction.BUILD_REPAIR, buildingLocation);
    }
    
    /**
     * Command workers to return resources
     */
    public boolean commandWorkersToReturn(List<LivingEntity> workers) {
        // A null target is passed because this action finds its own destination from the action
        // name.
        return sendGroupAction(workers, UnitAction.RETURN_RESOURCES_TO_CLOSEST, null);
    }
    
    /**
     * Command military units to attack at location
     */
    public boolean commandUnitsToAttack(List<LivingEntity> units, BlockPos targetLocation) {
        return sendGroupAction(units, UnitAction.ATTACK_MOVE, targetLocation);
    }
    
    /**
     * Command military units to attack building
     */
    public boolean commandUnitsToAttackBuilding(List<LivingEntity> units, BlockPos buildingLocation) {
        return sendGroupAction(units, UnitAction.ATTACK_BUILDING, buildingLocation);
    }
    
    /**
     * Command units to move to location
     */
    public boolean commandUnitsToMove(List<LivingEntity> units, BlockPos destination) {
        return sendGroupAction(units, UnitAction.MOVE, destination);
    }
    
    /**
     * Command units to hold position
     */
    public boolean commandUnitsToHold(List<LivingEntity> units) {
        return sendGroupAction(units, UnitAction.HOLD, null);
    }
    
    /**
     * Command units to stop
     */
    public boolean commandUnitsToStop(List<LivingEntity> units) {
        return sendGroupAction(units, UnitAction.STOP, null);
    }
    
    /**
     * Command units to garrison in building
     */
    public boolean commandUnitsToGarrison(List<LivingEntity> units, BlockPos buildingLocation) {
        return sendGroupAction(units, UnitAction.GARRISON, buildingLocation);
    }
    
    /**
     * Command units to follow unit
     */
    public boolean commandUnitsToFollow(List<LivingEntity> units, LivingEntity target) {
        if (target == null) {
            return false;
        }
        // The target entity's current block position is sent, so the follow target is the spot the
        // entity occupies at call time.
        return sendGroupAction(units, UnitAction.FOLLOW, target.blockPosition());
    }
    
    /**
     * Check if entity is owned by this bot
     */
    private boolean isOwnedByBot(LivingEntity entity) {
        // The owner is compared by exact string equality with the bot's name. A null owner gives
        // false, not an exception.
        if (entity instanceof Unit unit) {
            try {
                String unitOwner = unit.getOwnerName();
                return botPlayer.getName().equals(unitOwner);
            } catch (Exception e) {
                ReignOfNether.LOGGER.error("Error checking unit ownership for bot '{}': {}", botPlayer.getName(), e.getMessage());
                return false;
            }
        }
        return false;
    }
    
    /**
     * Get all units owned by this bot
     */
    public List<LivingEntity> getOwnedUnits(ServerLevel level) {
        // On any failure, whatever was collected before the exception is returned, which may be an
        // empty list, rather than null.
        List<LivingEntity> ownedUnits = new ArrayList<>();
        
        try {
            // Use UnitServerEvents to get all units
            List<LivingEntity> allUnits = UnitServerEvents.getAllUnits();
            
            for (LivingEntity entity : allUnits) {
                if (isOwnedByBot(entity)) {
                    ownedUnits.add(entity);
                }
            }
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error getting owned units for bot '{}': {}", botPlayer.getName(), e.getMessage());
        }
        
        return ownedUnits;
    }
    
    /**
     * Get all workers owned by this bot
     */
    public List<LivingEntity> getOwnedWorkers(ServerLevel level) {
        return getOwnedUnits(level).stream()
            .filter(unit -> unit instanceof Unit)
            .filter(this::isWorkerUnit)
            .collect(Collectors.toList());
    }
    
    /**
     * Get all military units owned by this bot
     */
    public List<LivingEntity> getOwnedMilitaryUnits(ServerLevel level) {
        return getOwnedUnits(level).stream()
            .filter(unit -> unit instanceof Unit)
            .filter(this::isMilitaryUnit)
            .collect(Collectors.toList());
    }
    
    /**
     * Get all buildings owned by this bot
     */
    public List<Building> getOwnedBuildings() {
        // Buildings are filtered by the ownerName field using equals, so a null ownerName on any
        // building would throw here.
        return BuildingServerEvents.getBuildings().stream()
            .filter(building -> building.ownerName.equals(botPlayer.getName()))
            .collect(Collectors.toList());
    }
    
    /**
     * Check if unit is a worker
     */
    private boolean isWorkerUnit(LivingEntity entity) {
        if (!(entity instanceof Unit)) {
            return false;
        }
        
        try {
            return entity instanceof WorkerUnit;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error checking if unit is worker for bot '{}': {}", botPlayer.getName(), e.getMessage());
            return false;
        }
    }
    
    /**
     * Check if unit is military
     */
    private boolean isMilitaryUnit(LivingEntity entity) {
        if (!(entity instanceof Unit)) {
            return false;
        }
        
        try {
            // Check if it's an attacker unit but not a worker
            return entity instanceof AttackerUnit && !isWorkerUnit(entity);
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error checking if unit is military for bot '{}': {}", botPlayer.getName(), e.getMessage());
            return false;
        }
    }
    
    /**
     * Get the nearest resource location
     */
    public BlockPos findNearestResourceLocation(BlockPos fromPos, String resourceType) {
        try {
            // Search in growing boxes around the position
            int searchRadius = 64;
            BlockPos bestLocation = fromPos;
            double bestDistance = Double.MAX_VALUE;
            
            // The search runs over square rings with range 8, 16, up to 64, sampling on an 8-block
            // grid. Inner points are sampled again on every ring.
            for (int range = 8; range <= searchRadius; range += 8) {
                for (int x = -range; x <= range; x += 8) {
                    for (int z = -range; z <= range; z += 8) {
                        BlockPos searchPos = fromPos.offset(x, 0, z);
                        
                        if (isResourceLocation(searchPos, resourceType)) {
                            // Distances here are compared against range * range, so they are
                            // treated as squared. For example, a hit at offset (8, 0, 8) gives
                            // 128, which is below 256 on the range-16 pass, so that pass returns.
                            double distance = fromPos.distSqr(searchPos);
                            if (distance < bestDistance) {
                                bestDistance = distance;
                                bestLocation = searchPos;
                            }
                        }
                    }
                }
                
                // Stop once a location within the current range has been found
                if (bestDistance < range * range) {
                    return bestLocation;
                }
            }
            
            // If nothing is found within range 64, this returns fromPos itself, so callers cannot
            // tell "not found" from "found at the origin".
            return bestLocation;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error finding resource location for bot '{}': {}", botPlayer.getName(), e.getMessage());
            return fromPos;
        }
    }
    
    /**
     * Check if location is a resource location (simplified)
     */
    private boolean isResourceLocation(BlockPos pos, String resourceType) {
        // Random pick weighted by resource type; no actual blocks are checked
        return Math.random() < (resourceType.equalsIgnoreCase("wood") ? 0.1 : 
                               resourceType.equalsIgnoreCase("stone") ? 0.05 : 
                               resourceType.equalsIgnoreCase("food") ? 0.08 : 0.03);
    }
    
    /**
     * Find nearest building of specified type
     */
    public BlockPos findNearestBuilding(BlockPos fromPos, String buildingType) {
        List<Building> buildings = getOwnedBuildings();
        
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        
        for (Building building : buildings) {
            if (buildingType != null && !building.name.equals(buildingType)) {
                continue;
            }
            
            // The result is null when the bot owns no matching building, so callers must check it.
            double distance = fromPos.distSqr(building.originPos);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = building.originPos;
            }
        }
        
        return nearest;
    }
    
    /**
     * Count units of specific type
     */
    public int countUnits(ServerLevel level, String unitType) {
        // Matching is a case-insensitive substring test on the entity's simple class name. A null
        // unitType counts every owned unit.
        return (int) getOwnedUnits(level).stream()
            .filter(unit -> unitType == null || unit.getClass().getSimpleName().toLowerCase().contains(unitType.toLowerCase()))
            .count();
    }
    
    /**
     * Count buildings of specific type
     */
    public int countBuildings(String buildingType) {
        return (int) getOwnedBuildings().stream()
            .filter(building -> buildingType == null || building.name.equals(buildingType))
            .count();
    }
    
    /**
     * Place a building at the specified location  
     */
    public boolean placeBuilding(String buildingName, BlockPos position) {
        try {
            // Get the placeable building class by name
            Class<? extends Building> building = getBuildingByName(buildingName);
            ServerLevel level = PlayerServerEvents.serverLevel;
            if (building == null || level == null) {
                ReignOfNether.LOGGER.debug("Bot '{}' could not find building definition for '{}'", botPlayer.getName(), buildingName);
                return false;
            }
            
            // Placement uses no rotation, with the bot's workers as builders; null when the site
            // is taken or the bot can't pay.
            int[] builderIds = getOwnedWorkers(level).stream().mapToInt(Entity::getId).toArray();
            if (BuildingServerEvents.placeBuilding(buildingName, level, position, Rotation.NONE, botPlayer.getName(), builderIds, false) == null)
                return false;
            ReignOfNether.LOGGER.debug("Bot '{}' placed '{}' at {}", botPlayer.getName(), buildingName, position);
            return true;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error placing building '{}' for bot '{}': {}", buildingName, botPlayer.getName(), e.getMessage());
            return false;
        }
    }
    
    /**
     * Check if location is suitable for building
     */
    public boolean isLocationSuitableForBuilding(BlockPos position) {
        // Only checks the distance to the bot's other buildings
        try {
            // Check if too close to other buildings
            List<Building> existingBuildings = getOwnedBuildings();
            for (Building building : existingBuildings) {
                double distance = position.distSqr(building.originPos);
                // The same distance measure as above is compared against 100. Any position under
                // this threshold from any owned building is rejected.
                if (distance < 100) { // Too close
                    return false;
                }
            }
            
            return true;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error checking building location for bot '{}': {}", botPlayer.getName(), e.getMessage());
            return false;
        }
    }
    
    /**
     * Find nearest buildable land location
     */
    public BlockPos findNearestBuildableLand(BlockPos fromPos, int searchRadius) {
        try {
            // Simple grid search pattern
            for (int radius = 2; radius <= searchRadius; radius += 2) {
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (Math.abs(x) == radius || Math.abs(z) == radius) { // Only check perimeter
                            BlockPos testPos = fromPos.offset(x, 0, z);
                            if (isLocationSuitableForBuilding(testPos)) {
                                return testPos;
                            }
                        }
                    }
                }
            }
            
            // Fallback - just offset from current position
            return fromPos.offset(10, 0, 10);
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error finding buildable land for bot '{}': {}", botPlayer.getName(), e.getMessage());
            return fromPos.offset(10, 0, 10);
        }
    }
    
    /**
     * Get building by name (helper method) - the building classes placeable in this build
     */
    private Class<? extends Building> getBuildingByName(String buildingName) {
        try {
            return BuildingUtils.getBuildingClass(buildingName);
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error getting building '{}' for bot '{}': {}", 
                buildingName, botPlayer.getName(), e.getMessage());
            return null;
        }
    }
}
