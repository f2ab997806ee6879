package com.britenix.reignofnether.fogofwar2;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/**
 * Caches visibility calculations for chunks to optimize performance
 * Manages chunk rendering invalidation when visibility changes
 */
public class VisibilityCache {
    
    // Visibility tracking
    private final Set<ChunkPos> visibleChunks = ConcurrentHashMap.newKeySet();
    /**
     * A chunk can land in both sets when one source reaches it fully and another only partially;
     * brightness and the change checks give the full set priority.
     */
    private final Set<ChunkPos> partiallyVisibleChunks = ConcurrentHashMap.newKeySet();
    /**
     * The previous-state sets hold last update's result so hasVisibilityChanged and
     * invalidateChangedChunks can diff against it.
     */
    private final Set<ChunkPos> previousVisibleChunks = ConcurrentHashMap.newKeySet();
    private final Set<ChunkPos> previousPartiallyVisibleChunks = ConcurrentHashMap.newKeySet();
    
    // Performance tracking
    private int lastUpdateChunkCount = 0;
    
    /**
     * The previous-state sets are kept, so the next updateFromVision diffs against an empty
     * snapshot and re-renders every chunk that is visible then.
     */
    public void clear() {
        visibleChunks.clear();
        partiallyVisibleChunks.clear();
        lastUpdateChunkCount = 0;
    }
    
    public boolean isChunkVisible(ChunkPos chunkPos) {
        return visibleChunks.contains(chunkPos);
    }
    
    public boolean isChunkPartiallyVisible(ChunkPos chunkPos) {
        return partiallyVisibleChunks.contains(chunkPos);
    }
    
    /**
     * Full visibility wins over partial, and any chunk in neither set gets the dimmest value.
     */
    public float getChunkBrightness(ChunkPos chunkPos) {
        if (visibleChunks.contains(chunkPos)) {
            return 1.0F; // Fully visible
        } else if (partiallyVisibleChunks.contains(chunkPos)) {
            return 0.675F; // Partially visible
        } else {
            return 0.35F; // Not visible
        }
    }
    
    /**
     * Update visibility cache from current vision sources
     */
    public void updateFromVision(VisionTracker visionTracker) {
        // Store previous state for change detection
        previousVisibleChunks.clear();
        // The snapshot must be taken before the current sets are cleared, or every update would
        // look like a change.
        previousVisibleChunks.addAll(visibleChunks);
        previousPartiallyVisibleChunks.clear();
        previousPartiallyVisibleChunks.addAll(partiallyVisibleChunks);
        
        // Clear current state
        visibleChunks.clear();
        partiallyVisibleChunks.clear();
        
        // Process all vision sources
        for (VisionSource source : visionTracker.getVisionSources()) {
            // Sources are only added, never subtracted, so overlapping circles union and the order
            // of sources does not matter.
            addVisionCircle(source.getPosition(), source.getRange(), source.getType());
        }
        
        // Process temporary visions
        for (TemporaryVision tempVision : visionTracker.getTemporaryVisions()) {
            // Temporary visions always use NORMAL, so they never get the two-chunk minimum that
            // EXTENDED applies.
            addVisionCircle(tempVision.getPosition(), tempVision.getRange(), VisionType.NORMAL);
        }
        
        // This counts only fully visible chunks; partial ones are not included.
        lastUpdateChunkCount = visibleChunks.size();
        
        // Check if visibility changed and invalidate rendering if needed
        if (hasVisibilityChanged()) {
            invalidateChangedChunks();
        }
    }
    
    /**
     * Each chunk is classed by the distance from the center block to the chunk's middle, not to
     * its nearest edge.
     */
    private void addVisionCircle(net.minecraft.core.BlockPos center, int range, VisionType visionType) {
        ChunkPos centerChunk = new ChunkPos(center);
        
        // Calculate chunk range needed
        int chunkRange = ((range + 16) / 16) + 1;
        // For range 24 the loop already spans 3 chunks ((40 / 16) + 1 = 3), so the EXTENDED
        // minimum only widens negative ranges.
        if (visionType == VisionType.EXTENDED) {
            chunkRange = Math.max(chunkRange, 2); // Extended vision affects more chunks
        }
        
        // Add visible chunks in range
        for (int x = -chunkRange; x <= chunkRange; x++) {
            for (int z = -chunkRange; z <= chunkRange; z++) {
                ChunkPos chunkPos = new ChunkPos(centerChunk.x + x, centerChunk.z + z);
                double chunkCenterDistance = getChunkCenterDistance(center, chunkPos);
                
                // Example: range 24 makes a chunk whose middle is 30 blocks away partial (30 <=
                // 40); at 41 blocks it is left out.
                if (chunkCenterDistance <= range) {
                    visibleChunks.add(chunkPos);
                } else if (chunkCenterDistance <= range + 16) {
                    // Partially visible chunks (edges of vision)
                    partiallyVisibleChunks.add(chunkPos);
                }
            }
        }
    }
    
    private double getChunkCenterDistance(net.minecraft.core.BlockPos blockPos, ChunkPos chunkPos) {
        // Calculate distance from block position to chunk center
        int chunkCenterX = chunkPos.getWorldPosition().getX() + 8; // Chunk center X
        int chunkCenterZ = chunkPos.getWorldPosition().getZ() + 8; // Chunk center Z
        
        double dx = blockPos.getX() - chunkCenterX;
        double dz = blockPos.getZ() - chunkCenterZ;
        
        return Math.sqrt(dx * dx + dz * dz);
    }
    
    public Set<ChunkPos> getVisibleChunks() {
        // Callers get a snapshot, so later updates do not change a set they are holding.
        return Set.copyOf(visibleChunks);
    }
    
    public Set<ChunkPos> getPartiallyVisibleChunks() {
        return Set.copyOf(partiallyVisibleChunks);
    }
    
    public int getVisibleChunkCount() {
        return visibleChunks.size();
    }
    
    /**
     * Check if visibility has changed since last update
     */
    private boolean hasVisibilityChanged() {
        // Set equality compares contents, so rebuilding the same chunks in another order counts as
        // no change.
        return !visibleChunks.equals(previousVisibleChunks) || 
               !partiallyVisibleChunks.equals(previousPartiallyVisibleChunks);
    }
    
    /**
     * Invalidate rendering for chunks that changed visibility state
     */
    private void invalidateChangedChunks() {
        Minecraft mc = Minecraft.getInstance();
        // With no level renderer, changes are not re-rendered, yet the new state is still kept as
        // the next baseline.
        if (mc.levelRenderer == null) return;
        
        // A chunk that moves between full and partial shows up in both diffs; the HashSet keeps it
        // once.
        Set<ChunkPos> changedChunks = new HashSet<>();
        
        // Find chunks that became visible or stopped being visible
        for (ChunkPos chunk : visibleChunks) {
            if (!previousVisibleChunks.contains(chunk)) {
                changedChunks.add(chunk);
            }
        }
        for (ChunkPos chunk : previousVisibleChunks) {
            if (!visibleChunks.contains(chunk)) {
                changedChunks.add(chunk);
            }
        }
        
        // Find chunks that became partially visible or stopped being partially visible
        for (ChunkPos chunk : partiallyVisibleChunks) {
            if (!previousPartiallyVisibleChunks.contains(chunk)) {
                changedChunks.add(chunk);
            }
        }
        for (ChunkPos chunk : previousPartiallyVisibleChunks) {
            if (!partiallyVisibleChunks.contains(chunk)) {
                changedChunks.add(chunk);
            }
        }
        
        // Invalidate changed chunks
        for (ChunkPos chunkPos : changedChunks) {
            // Calculate chunk bounds for invalidation
            int startX = chunkPos.getMinBlockX(); // Block X of chunk's west edge
            int startZ = chunkPos.getMinBlockZ(); // Block Z of chunk's north edge
            // The east and south edges are the last blocks inside the chunk, so the box covers
            // exactly that chunk's columns.
            int endX = chunkPos.getMaxBlockX();   // Block X of chunk's east edge
            int endZ = chunkPos.getMaxBlockZ();   // Block Z of chunk's south edge
            
            // Mark these regions for re-render using Minecraft's level renderer
            mc.levelRenderer.setBlocksDirty(startX, 0, startZ, endX, 320, endZ);
        }
        
        if (changedChunks.size() > 0 && FogManager.isDebugMode()) {
            System.out.println("[FOG2] Invalidated " + changedChunks.size() + " chunks for re-rendering");
        }
    }
    
    public String getPerformanceInfo() {
        return String.format("VisibilityCache: %d visible, %d partial, last update: %d chunks",
                           visibleChunks.size(), 
                           partiallyVisibleChunks.size(),
                           lastUpdateChunkCount);
    }
}
