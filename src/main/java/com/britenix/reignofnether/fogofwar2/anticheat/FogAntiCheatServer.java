package com.britenix.reignofnether.fogofwar2.anticheat;

import com.britenix.reignofnether.alliance.AlliancesServerEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Server-side fog of war validation.
 * Tracks actual unit positions and validates client visibility claims.
 */
public class FogAntiCheatServer {
    
    // Player visibility cache - tracks what each player should see
    private static final Map<String, Set<ChunkPos>> playerVisibleChunks = new ConcurrentHashMap<>();
    private static final Map<String, Long> lastUpdateTime = new ConcurrentHashMap<>();
    private static final Map<String, Integer> violationCount = new ConcurrentHashMap<>();
    
    private static final long UPDATE_INTERVAL_MS = 15000; // 15 seconds
    private static final int MAX_VIOLATIONS = 5;
    private static final int UNIT_VISION_RANGE = 24; // Units can see 24 blocks
    private static final int BUILDING_VISION_RANGE = 32; // Buildings can see 32 blocks
    
    private static boolean enabled = false;
    
    /**
     * Enable/disable server anti-cheat validation
     */
    public static void setEnabled(boolean enable) {
        // Only enabling clears the state. Disabling keeps the maps, but every public check returns
        // early while disabled.
        enabled = enable;
        if (enable) {
            playerVisibleChunks.clear();
            lastUpdateTime.clear();
            violationCount.clear();
        }
    }
    
    /**
     * Check if server anti-cheat is enabled
     */
    public static boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Update player visibility based on their units and buildings
     */
    public static void updatePlayerVision(ServerPlayer player) {
        if (!isEnabled() || player == null) return;
        
        String playerName = player.getName().getString();
        long currentTime = System.currentTimeMillis();
        
        // Check if update is needed
        Long lastUpdate = lastUpdateTime.get(playerName);
        // This throttles recomputation to once every 15 seconds per player. Calls inside that
        // window keep the cached set, so newly moved units are not reflected until the window
        // expires.
        if (lastUpdate != null && (currentTime - lastUpdate) < UPDATE_INTERVAL_MS) {
            return;
        }
        
        // The timestamp is stored before the vision is computed. The cached set is then replaced
        // as a whole, never merged with the old one.
        lastUpdateTime.put(playerName, currentTime);
        
        // Calculate visible chunks based on player's units and buildings
        Set<ChunkPos> visibleChunks = calculatePlayerVision(player);
        playerVisibleChunks.put(playerName, visibleChunks);
    }
    
    /**
     * Calculate all chunks visible to a player based on their units and buildings
     */
    private static Set<ChunkPos> calculatePlayerVision(ServerPlayer player) {
        Set<ChunkPos> visibleChunks = new HashSet<>();
        String playerName = player.getName().getString();
        
        // Add chunks visible from player's units
        for (var unit : UnitServerEvents.getAllUnits()) {
            // Vision comes from units the player owns or that belong to an ally.
            if (unit instanceof Unit ourUnit && shouldProvideVision(ourUnit.getOwnerName(), playerName)) {
                BlockPos unitPos = unit.getOnPos();
                addVisionCircle(visibleChunks, unitPos, UNIT_VISION_RANGE);
            }
        }
        
        // Add chunks visible from player's buildings
        for (var building : BuildingServerEvents.getBuildings()) {
            // Unfinished buildings give no vision.
            if (building.isBuilt && shouldProvideVision(building.ownerName, playerName)) {
                addVisionCircle(visibleChunks, building.centrePos, BUILDING_VISION_RANGE);
            }
        }
        
        return visibleChunks;
    }
    
    /**
     * Check if vision should be provided from a unit/building owner to a player
     */
    private static boolean shouldProvideVision(String ownerName, String playerName) {
        // Direct ownership
        if (ownerName.equals(playerName)) {
            return true;
        }
        
        // Allied vision sharing
        return AlliancesServerEvents.isAllied(playerName, ownerName);
    }
    
    /**
     * Add a circular area of chunks to the visible set
     */
    private static void addVisionCircle(Set<ChunkPos> visibleChunks, BlockPos center, int range) {
        // The scan square is widened by one chunk beyond range/16 so edge chunks get tested. For
        // example, range 24 gives chunkRange 2, a 5x5 scan of 25 chunks, and range 32 gives
        // chunkRange 3, a 7x7 scan of 49 chunks.
        ChunkPos centerChunk = new ChunkPos(center);
        int chunkRange = (range / 16) + 1; // Convert to chunk coordinates with buffer
        
        for (int x = -chunkRange; x <= chunkRange; x++) {
            for (int z = -chunkRange; z <= chunkRange; z++) {
                ChunkPos chunkPos = new ChunkPos(centerChunk.x + x, centerChunk.z + z);
                
                // Calculate distance from center to the nearest block of the chunk
                double distance = getChunkNearestDistance(center, chunkPos);
                // A chunk counts as visible when any of its blocks lies within range, so a chunk
                // the circle only partly covers is included.
                if (distance <= range) {
                    visibleChunks.add(chunkPos);
                }
            }
        }
    }
    
    /**
     * Calculate distance from block position to the nearest block of a chunk
     */
    private static double getChunkNearestDistance(BlockPos blockPos, ChunkPos chunkPos) {
        int minX = chunkPos.getWorldPosition().getX();
        int minZ = chunkPos.getWorldPosition().getZ();
        double dx = Math.max(0, Math.max(minX - blockPos.getX(), blockPos.getX() - (minX + 15)));
        double dz = Math.max(0, Math.max(minZ - blockPos.getZ(), blockPos.getZ() - (minZ + 15)));
        return Math.sqrt(dx * dx + dz * dz);
    }
    
    /**
     * Validate if a player should see a specific position
     */
    public static boolean validatePlayerVision(ServerPlayer player, BlockPos position) {
        if (!isEnabled() || player == null) return true;
        
        String playerName = player.getName().getString();
        Set<ChunkPos> visibleChunks = playerVisibleChunks.get(playerName);
        
        // A player with no cached set gets one computed immediately. That update is not throttled,
        // because such a player has no timestamp unless stale data was left behind.
        if (visibleChunks == null) {
            // No vision data available, update and check
            updatePlayerVision(player);
            visibleChunks = playerVisibleChunks.get(playerName);
        }
        
        if (visibleChunks == null) {
            // When visibility still cannot be determined, the check fails closed. Disabled checks
            // and null players fail open instead.
            return false; // Deny if we can't determine visibility
        }
        
        ChunkPos chunkPos = new ChunkPos(position);
        return visibleChunks.contains(chunkPos);
    }
    
    /**
     * Report a fog of war violation
     */
    public static void reportViolation(ServerPlayer player, String reason, BlockPos position) {
        if (!isEnabled() || player == null) return;
        
        String playerName = player.getName().getString();
        int violations = violationCount.getOrDefault(playerName, 0) + 1;
        violationCount.put(playerName, violations);
        
        String message = String.format("[FOG-AC-SERVER] Player %s: %s at %s (Violations: %d)", 
            playerName, reason, position.toString(), violations);
        System.out.println(message);
        
        // At the threshold the player is warned and their counter restarts. For example, with
        // MAX_VIOLATIONS 5, the next warning comes after five more reports.
        if (violations >= MAX_VIOLATIONS) {
            handlePlayerViolation(player);
        }
    }
    
    /**
     * Handle repeated violations from a player
     */
    private static void handlePlayerViolation(ServerPlayer player) {
        String playerName = player.getName().getString();
        System.out.println("[FOG-AC-SERVER] Player " + playerName + " exceeded violation threshold!");
        
        // Send message to player
        player.sendSystemMessage(Component.literal("§c[ANTI-CHEAT] Suspicious fog of war behavior detected!"));
        
        // Reset their data for fresh start
        playerVisibleChunks.remove(playerName);
        lastUpdateTime.remove(playerName);
        // The counter is set to 0 rather than removed, so the player stays listed in the
        // statistics.
        violationCount.put(playerName, 0);
    }
    
    /**
     * Periodic cleanup
     */
    public static void tick() {
        if (!isEnabled()) return;
        
        // Clean up stale data for players not updated recently
        long currentTime = System.currentTimeMillis();
        Iterator<Map.Entry<String, Long>> iterator = lastUpdateTime.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            // An entry last updated more than 300000 ms ago, which is 5 minutes, is dropped
            // together with that player's cached vision and violation count.
            if (currentTime - entry.getValue() > 300000) { // 5 minutes
                String playerName = entry.getKey();
                // Removing through the iterator keeps the loop valid while entries are deleted.
                iterator.remove();
                playerVisibleChunks.remove(playerName);
                violationCount.remove(playerName);
            }
        }
    }
    
    /**
     * Force update all player vision data
     */
    public static void forceUpdateAll() {
        if (!isEnabled()) return;
        
        playerVisibleChunks.clear();
        // Clearing the timestamps lets the next updatePlayerVision call recompute at once.
        // Violation counts survive this reset.
        lastUpdateTime.clear();
    }
    
    /**
     * Get statistics for debugging
     */
    public static String getStatistics() {
        // The "players tracked" figure counts cached vision sets, not players with violations.
        return String.format("FogAntiCheatServer: %d players tracked, %d total violations",
            playerVisibleChunks.size(),
            violationCount.values().stream().mapToInt(Integer::intValue).sum());
    }
    
    /**
     * Check if a chunk is visible to a specific player
     */
    public static boolean isChunkVisibleToPlayer(ServerPlayer player, ChunkPos chunkPos) {
        // Unlike validatePlayerVision, this never triggers an update. A player with no cached set
        // sees nothing here.
        if (!isEnabled() || player == null) return true;
        
        String playerName = player.getName().getString();
        Set<ChunkPos> visibleChunks = playerVisibleChunks.get(playerName);
        
        return visibleChunks != null && visibleChunks.contains(chunkPos);
    }
    
    /**
     * Get all visible chunks for a player
     */
    public static Set<ChunkPos> getPlayerVisibleChunks(ServerPlayer player) {
        if (!isEnabled() || player == null) return Collections.emptySet();
        
        String playerName = player.getName().getString();
        Set<ChunkPos> chunks = playerVisibleChunks.get(playerName);
        
        // The caller receives a copy, so changing it does not alter the cache.
        return chunks != null ? new HashSet<>(chunks) : Collections.emptySet();
    }
}
