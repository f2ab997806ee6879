package com.britenix.reignofnether.fogofwar2;

import com.britenix.reignofnether.alliance.AlliancesClient;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingPlacement;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.piglins.GhastUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

/**
 * Tracks vision sources from units and buildings
 * Manages temporary vision effects
 */
public class VisionTracker {
    
    /**
     * This is read once when the class loads, so every tracker shares the same client instance.
     */
    private static final Minecraft MC = Minecraft.getInstance();
    
    // Vision sources
    private final List<VisionSource> visionSources = new ArrayList<>();
    /**
     * Temporary visions are not touched by scanForVisionSources, so they outlast rescans until
     * they expire or clear is called.
     */
    private final List<TemporaryVision> temporaryVisions = new ArrayList<>();
    
    // Players whose units and buildings provide vision to everyone
    private final Set<String> revealedPlayers = ConcurrentHashMap.newKeySet();
    
    // Configuration
    private static final int UNIT_VISION_RANGE = 24;   // 24 block radius for units
    private static final int BUILDING_VISION_RANGE = 32; // 32 block radius for buildings
    private static final int EXTENDED_VISION_RANGE = 48; // 48 block radius for special units
    private static final int CAPITOL_VISION_RANGE = 40;  // 40 block radius for capitol buildings
    
    /**
     * Revealed players are kept, so a reveal outlasts a clear.
     */
    public void clear() {
        visionSources.clear();
        temporaryVisions.clear();
    }
    
    /**
     * Scan units and buildings for vision sources belonging to the player
     */
    public void scanForVisionSources(String playerName) {
        // Sources are cleared before the player check, so with no local player the list stays
        // empty and nothing is visible.
        visionSources.clear();
        
        if (MC.player == null) return;
        
        // Scan for unit vision sources
        scanUnitsForVision(playerName);
        
        // Scan for building vision sources
        scanBuildingsForVision(playerName);
    }
    
    private void scanUnitsForVision(String playerName) {
        for (LivingEntity entity : UnitClientEvents.getAllUnits()) {
            // Entities that do not implement Unit are skipped, since they have no owner name.
            if (entity instanceof Unit unit && shouldProvideVision(unit.getOwnerName(), playerName)) {
                BlockPos position = entity.getOnPos();
                VisionType visionType = getUnitVisionType(entity);
                int range = getUnitVisionRange(entity);
                
                visionSources.add(new VisionSource(position, range, visionType, VisionSourceType.UNIT));
            }
        }
    }
    
    private void scanBuildingsForVision(String playerName) {
        for (BuildingPlacement building : BuildingClientEvents.getBuildings()) {
            if (!shouldProvideVision(building.ownerName, playerName)) continue;
            // Unfinished buildings give no vision, even when owned by the player.
            if (!building.isBuilt) continue; // Only completed buildings provide vision
            
            BlockPos position = building.centrePos;
            VisionType visionType = getBuildingVisionType(building);
            int range = getBuildingVisionRange(building);
            
            visionSources.add(new VisionSource(position, range, visionType, VisionSourceType.BUILDING));
        }
    }
    
    /**
     * ownerName must not be null, since equals is called on it.
     */
    private boolean shouldProvideVision(String ownerName, String playerName) {
        // Player's own units/buildings always provide vision
        if (ownerName.equals(playerName)) return true;
        
        // Revealed owners provide vision to everyone
        if (revealedPlayers.contains(ownerName)) return true;
        
        // Check standard alliance system
        return AlliancesClient.isAllied(playerName, ownerName);
    }
    
    private VisionType getUnitVisionType(LivingEntity entity) {
        // Special units get extended vision
        if (entity instanceof GhastUnit) {
            return VisionType.EXTENDED;
        }
        
        return VisionType.NORMAL;
    }
    
    private int getUnitVisionRange(LivingEntity entity) {
        // Special units get extended vision range
        if (entity instanceof GhastUnit) {
            return EXTENDED_VISION_RANGE;
        }
        
        return UNIT_VISION_RANGE;
    }
    
    /**
     * Garrison is checked before capitol here, but range checks capitol first; a garrisoned
     * capitol gets EXTENDED type and the capitol range of 40.
     */
    private VisionType getBuildingVisionType(BuildingPlacement building) {
        // Buildings with garrisoned units get extended vision
        if (building instanceof GarrisonableBuilding && 
            GarrisonableBuilding.getNumOccupants(building) > 0) {
            return VisionType.EXTENDED;
        }
        
        // Capitol buildings provide extended vision
        if (building.isCapitol) {
            return VisionType.EXTENDED;
        }
        
        return VisionType.NORMAL;
    }
    
    /**
     * The capitol check comes first, so a garrisoned capitol gets 40 and not the larger 48.
     */
    private int getBuildingVisionRange(BuildingPlacement building) {
        // Capitol buildings get extended vision range
        if (building.isCapitol) {
            return CAPITOL_VISION_RANGE;
        }
        
        // Garrisoned buildings get extended range
        if (building instanceof GarrisonableBuilding && 
            GarrisonableBuilding.getNumOccupants(building) > 0) {
            return EXTENDED_VISION_RANGE;
        }
        
        return BUILDING_VISION_RANGE;
    }
    
    /**
     * Add temporary vision effect
     */
    public void addTemporaryVision(BlockPos position, int range, int durationTicks) {
        temporaryVisions.add(new TemporaryVision(position, range, durationTicks));
    }
    
    /**
     * Update temporary vision effects and remove expired ones
     */
    public boolean tickTemporaryVisions() {
        boolean changed = false;
        
        Iterator<TemporaryVision> iterator = temporaryVisions.iterator();
        while (iterator.hasNext()) {
            TemporaryVision tempVision = iterator.next();
            // Each vision is ticked before its expiry check, so one counted down to zero this tick
            // is removed at once.
            tempVision.tick();
            
            if (tempVision.isExpired()) {
                iterator.remove();
                changed = true;
            }
        }
        
        return changed;
    }
    
    /**
     * Set player revelation status
     */
    public void setPlayerRevealed(String playerName, boolean revealed) {
        if (revealed) {
            revealedPlayers.add(playerName);
        } else {
            revealedPlayers.remove(playerName);
        }
    }
    
    /**
     * Check if player is globally revealed
     */
    public boolean isPlayerRevealed(String playerName) {
        return revealedPlayers.contains(playerName);
    }
    
    public List<VisionSource> getVisionSources() {
        // Copies are returned so callers can loop over them while this tracker is rescanned.
        return new ArrayList<>(visionSources);
    }
    
    public List<TemporaryVision> getTemporaryVisions() {
        return new ArrayList<>(temporaryVisions);
    }
    
    public int getVisionSourceCount() {
        return visionSources.size();
    }
    
    public int getTemporaryVisionCount() {
        return temporaryVisions.size();
    }
    
    public String getDebugInfo() {
        return String.format("VisionTracker: %d sources, %d temporary, %d revealed players",
                           visionSources.size(), temporaryVisions.size(), revealedPlayers.size());
    }
}
