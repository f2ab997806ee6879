package com.britenix.reignofnether.unit.pathfinding.async;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Represents a pathfinding request that will be processed asynchronously.
 * Contains all necessary data for pathfinding computation without requiring world access.
 */
public class PathfindingTask {
    
    /**
     * Lower value means more urgent; getUrgency and the queue comparator both sort ascending, so
     * HIGH must keep the smallest number.
     */
    public enum Priority {
        HIGH(0),
        NORMAL(1),
        LOW(2);
        
        private final int value;
        
        Priority(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    private final int entityId;
    private final BlockPos startPos;
    private final BlockPos goalPos;
    private final int reachRange;
    private final WorldSnapshot worldSnapshot;
    private final Priority priority;
    private final long creationTime;
    private final PathfindingCallback callback;
    private final int maxSearchRadius;
    private final boolean weightedHeuristic;
    
    // Task state tracking
    private volatile boolean cancelled = false;
    private volatile boolean started = false;
    private volatile boolean completed = false;
    
    public PathfindingTask(int entityId, BlockPos startPos, BlockPos goalPos, int reachRange,
                          WorldSnapshot worldSnapshot, Priority priority, 
                          PathfindingCallback callback, int maxSearchRadius, boolean weightedHeuristic) {
        this.entityId = entityId;
        this.startPos = startPos;
        this.goalPos = goalPos;
        this.reachRange = reachRange;
        this.worldSnapshot = worldSnapshot;
        this.priority = priority;
        this.callback = callback;
        this.maxSearchRadius = maxSearchRadius;
        // Wall-clock time; age, staleness and urgency are all measured from this moment, so the
        // task starts ageing from construction, not from enqueue.
        this.creationTime = System.currentTimeMillis();
        this.weightedHeuristic = weightedHeuristic;
    }
    
    // Getters
    public int getEntityId() { return entityId; }
    public BlockPos getStartPos() { return startPos; }
    public BlockPos getGoalPos() { return goalPos; }
    public int getReachRange() { return reachRange; }
    public WorldSnapshot getWorldSnapshot() { return worldSnapshot; }
    public Priority getPriority() { return priority; }
    public long getCreationTime() { return creationTime; }
    public PathfindingCallback getCallback() { return callback; }
    public int getMaxSearchRadius() { return maxSearchRadius; }
    public boolean isWeightedHeuristic() { return weightedHeuristic; }
    
    // State management
    public boolean isCancelled() { return cancelled; }
    public void cancel() { this.cancelled = true; }
    
    public boolean isStarted() { return started; }
    public void markStarted() { this.started = true; }
    
    public boolean isCompleted() { return completed; }
    public void markCompleted() { this.completed = true; }
    
    /**
     * Gets the age of this task in milliseconds
     */
    public long getAge() {
        return System.currentTimeMillis() - creationTime;
    }
    
    /**
     * Checks if this task is stale based on its age
     */
    public boolean isStale(long maxAgeMs) {
        return getAge() > maxAgeMs;
    }
    
    /**
     * Validates if the world snapshot is still valid
     */
    public boolean hasValidSnapshot(long maxSnapshotAgeMs) {
        return worldSnapshot != null && worldSnapshot.isValid(maxSnapshotAgeMs);
    }
    
    /**
     * Delivers the pathfinding result via callback
     */
    public void deliverResult(Path result, boolean success, String errorMessage) {
        // A cancelled task gets no callback at all, not even a failure, so callers cannot rely on
        // always hearing back.
        if (callback != null && !cancelled) {
            try {
                callback.onPathfindingComplete(entityId, startPos, goalPos, result, success, errorMessage);
            } catch (Exception e) {
                System.err.println("Error in pathfinding callback for entity " + entityId + ": " + e.getMessage());
            }
        }
        // Runs even when the callback was skipped for cancellation, so completed does not imply
        // the result was delivered.
        markCompleted();
    }
    
    /**
     * Gets the priority value for queue ordering (lower = higher priority)
     */
    public int getPriorityValue() {
        return priority.getValue();
    }
    
    /**
     * Gets the urgency score for task ordering (combines priority and age)
     */
    public double getUrgency() {
        // Age takes off 0.1 per second, so a NORMAL task (1.0) only ties a fresh HIGH task (0.0) after
        // 10 seconds; with a 5 second stale limit, priority always dominates.
        double priorityWeight = priority.getValue();
        // The value changes over time, so a priority queue ordered by it holds elements whose keys
        // drift after insertion; ordering is only as exact as the last sift.
        double ageWeight = getAge() / 1000.0; // Age in seconds
        return priorityWeight - (ageWeight * 0.1); // Small age factor
    }
    
    @Override
    public String toString() {
        return String.format("PathfindingTask{entity=%d, %s->%s, priority=%s, age=%dms, %s}", 
            entityId, startPos, goalPos, priority, getAge(),
            cancelled ? "CANCELLED" : (started ? "STARTED" : "PENDING"));
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PathfindingTask)) return false;
        
        PathfindingTask other = (PathfindingTask) obj;
        // Identity ignores priority, snapshot, callback and creation time, so two requests for the
        // same entity, endpoints and reach are equal even if made at different times.
        return entityId == other.entityId && 
               startPos.equals(other.startPos) && 
               goalPos.equals(other.goalPos) &&
               reachRange == other.reachRange;
    }
    
    @Override
    public int hashCode() {
        int result = entityId;
        result = 31 * result + startPos.hashCode();
        result = 31 * result + goalPos.hashCode();
        result = 31 * result + reachRange;
        return result;
    }
}
