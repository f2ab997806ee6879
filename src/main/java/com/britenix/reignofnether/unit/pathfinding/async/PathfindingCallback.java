package com.britenix.reignofnether.unit.pathfinding.async;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Listeners may be called from pool threads, the server thread or the caller's thread, depending
 * on the path taken.
 */
@FunctionalInterface
public interface PathfindingCallback {
    
    /**
     * Called when pathfinding completes (success or failure)
     * 
     * @param entityId The entity ID that requested pathfinding
     * @param startPos Starting position
     * @param goalPos Goal position  
     * @param result The resulting path, or null if failed
     * @param success Whether pathfinding succeeded
     * @param errorMessage Error message if failed, null if successful
     */
    void onPathfindingComplete(int entityId, BlockPos startPos, BlockPos goalPos, 
                              Path result, boolean success, String errorMessage);
    
    /**
     * Empty callback for fire-and-forget pathfinding requests
     */
    PathfindingCallback EMPTY = (entityId, startPos, goalPos, result, success, errorMessage) -> {
        // No-op
    };
    
    /**
     * Debug callback that prints pathfinding results to console
     */
    PathfindingCallback DEBUG = (entityId, startPos, goalPos, result, success, errorMessage) -> {
        if (success) {
            System.out.println(String.format("Pathfinding SUCCESS for entity %d: %s->%s (path length: %d)",
                entityId, startPos, goalPos, result != null ? result.getNodeCount() : 0));
        } else {
            System.out.println(String.format("Pathfinding FAILED for entity %d: %s->%s - %s",
                entityId, startPos, goalPos, errorMessage));
        }
    };
}
