package com.britenix.reignofnether.unit.pathfinding.async;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe priority queue for pathfinding tasks, keeping at most one pending task per entity.
 */
public class PathfindingTaskQueue {
    
    /**
     * Tasks older than this are cancelled when dequeued or swept instead of being run.
     */
    private static final long MAX_TASK_AGE_MS = 5000;        // 5 seconds max task age
    /**
     * A task whose snapshot is older than this, or missing, is dropped the same way as a stale
     * task.
     */
    private static final long MAX_SNAPSHOT_AGE_MS = 3000;    // 3 seconds max snapshot age
    private static final int MAX_QUEUE_SIZE = 1000;          // Maximum queue size
    /**
     * The stale sweep runs on every 100th enqueue, not on a timer, so an idle queue is never
     * swept.
     */
    private static final int CLEANUP_INTERVAL = 100;         // Check for cleanup every N operations
    
    private final PriorityBlockingQueue<PathfindingTask> taskQueue;
    private final Map<String, PathfindingTask> tasksByKey;           // Keyed by entity, positions and reach range
    /**
     * Holds at most one pending task per entity; enqueue replaces the entry and cancels the old
     * task.
     */
    private final Map<Integer, PathfindingTask> tasksByEntity;       // For cancellation
    private final AtomicInteger totalTasksQueued = new AtomicInteger(0);
    private final AtomicInteger totalTasksCompleted = new AtomicInteger(0);
    private final AtomicInteger totalTasksCancelled = new AtomicInteger(0);
    
    /**
     * Only touched inside synchronized (this), which keeps the modulo count consistent across
     * enqueuing threads.
     */
    private int operationCount = 0;
    
    public PathfindingTaskQueue() {
        // Priority queue ordered by urgency (lower values = higher priority)
        this.taskQueue = new PriorityBlockingQueue<>(16, Comparator.comparingDouble(PathfindingTask::getUrgency));
        this.tasksByKey = new ConcurrentHashMap<>();
        this.tasksByEntity = new ConcurrentHashMap<>();
    }
    
    /**
     * Adds a task to the queue, cancelling any older task for the same entity
     */
    public boolean enqueue(PathfindingTask task) {
        if (task == null) return false;
        
        // Check queue size limit
        if (taskQueue.size() >= MAX_QUEUE_SIZE) {
            // Remove lowest priority tasks to make room
            cleanupLowPriorityTasks();
            
            // If still at limit, reject
            if (taskQueue.size() >= MAX_QUEUE_SIZE) {
                return false;
            }
        }
        
        String taskKey = generateTaskKey(task);
        
        synchronized (this) {
            // Cancel any existing task for this entity
            PathfindingTask existingTask = tasksByEntity.get(task.getEntityId());
            // The replaced task is only flagged, not removed from taskQueue; dequeue and poll
            // discard it later, so size() can count such dead entries.
            if (existingTask != null) {
                existingTask.cancel();
                removeTaskFromTracking(existingTask);
            }
            
            // Add new task
            taskQueue.offer(task);
            tasksByKey.put(taskKey, task);
            tasksByEntity.put(task.getEntityId(), task);
            
            totalTasksQueued.incrementAndGet();
            
            // Periodic cleanup
            if (++operationCount % CLEANUP_INTERVAL == 0) {
                cleanupStaleTasks();
            }
        }
        
        return true;
    }
    
    /**
     * Removes and returns the highest priority task, waiting if necessary
     */
    public PathfindingTask dequeue() {
        try {
            PathfindingTask task;
            
            do {
                task = taskQueue.take();
                
                // Check if task is still valid
                if (task.isCancelled()) {
                    removeTaskFromTracking(task);
                    totalTasksCancelled.incrementAndGet();
                    task = null; // Try next task
                } else if (task.isStale(MAX_TASK_AGE_MS)) {
                    task.cancel();
                    removeTaskFromTracking(task);
                    totalTasksCancelled.incrementAndGet();
                    task = null; // Try next task
                } else if (!task.hasValidSnapshot(MAX_SNAPSHOT_AGE_MS)) {
                    task.cancel();
                    removeTaskFromTracking(task);
                    totalTasksCancelled.incrementAndGet();
                    task = null; // Try next task
                } else {
                    // Valid task found
                    task.markStarted();
                    // Removing the started task from tracking means cancelTasksForEntity can no
                    // longer reach it once a worker owns it.
                    removeTaskFromTracking(task);
                }
            } while (task == null);
            
            return task;
            
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
    
    /**
     * Removes and returns the highest priority task without blocking
     */
    public PathfindingTask poll() {
        PathfindingTask task;
        
        while ((task = taskQueue.poll()) != null) {
            // Check if task is still valid
            if (task.isCancelled() || 
                task.isStale(MAX_TASK_AGE_MS) || 
                !task.hasValidSnapshot(MAX_SNAPSHOT_AGE_MS)) {
                
                // Unlike dequeue, an already cancelled task is not counted again here.
                if (!task.isCancelled()) {
                    task.cancel();
                    totalTasksCancelled.incrementAndGet();
                }
                removeTaskFromTracking(task);
                continue; // Try next task
            }
            
            // Valid task found
            task.markStarted();
            removeTaskFromTracking(task);
            return task;
        }
        
        return null;
    }
    
    /**
     * Cancels all pending tasks for a specific entity
     */
    public boolean cancelTasksForEntity(int entityId) {
        synchronized (this) {
            PathfindingTask task = tasksByEntity.get(entityId);
            if (task != null) {
                task.cancel();
                removeTaskFromTracking(task);
                totalTasksCancelled.incrementAndGet();
                return true;
            }
            return false;
        }
    }
    
    /**
     * Cancels all tasks in the queue
     */
    public void cancelAllTasks() {
        synchronized (this) {
            // Iterating a PriorityBlockingQueue walks a snapshot of the contents in no particular
            // order.
            for (PathfindingTask task : taskQueue) {
                if (!task.isCancelled()) {
                    task.cancel();
                    totalTasksCancelled.incrementAndGet();
                }
            }
            taskQueue.clear();
            tasksByKey.clear();
            tasksByEntity.clear();
        }
    }
    
    /**
     * Gets the current queue size
     */
    public int size() {
        return taskQueue.size();
    }
    
    /**
     * Checks if the queue is empty
     */
    public boolean isEmpty() {
        return taskQueue.isEmpty();
    }
    
    /**
     * Gets queue statistics
     */
    public QueueStatistics getStatistics() {
        synchronized (this) {
            return new QueueStatistics(
                taskQueue.size(),
                totalTasksQueued.get(),
                totalTasksCompleted.get(),
                totalTasksCancelled.get(),
                countTasksByPriority()
            );
        }
    }
    
    /**
     * Caller holds the lock on this; the tracking maps are concurrent, and taskQueue.removeIf is
     * itself thread-safe.
     */
    private void cleanupStaleTasks() {
        List<PathfindingTask> staleTasks = new ArrayList<>();
        
        for (PathfindingTask task : taskQueue) {
            if (task.isCancelled() || 
                task.isStale(MAX_TASK_AGE_MS) || 
                !task.hasValidSnapshot(MAX_SNAPSHOT_AGE_MS)) {
                staleTasks.add(task);
            }
        }
        
        for (PathfindingTask staleTask : staleTasks) {
            if (!staleTask.isCancelled()) {
                staleTask.cancel();
                totalTasksCancelled.incrementAndGet();
            }
            taskQueue.removeIf(queued -> queued == staleTask);
            removeTaskFromTracking(staleTask);
        }
    }
    
    /**
     * Called outside the lock from enqueue, so it can run at the same time as another enqueue or a
     * sweep.
     */
    private void cleanupLowPriorityTasks() {
        List<PathfindingTask> lowPriorityTasks = new ArrayList<>();
        
        for (PathfindingTask task : taskQueue) {
            if (task.getPriority() == PathfindingTask.Priority.LOW) {
                lowPriorityTasks.add(task);
            }
        }
        
        // Remove low priority tasks, at most a quarter of the queue capacity
        int toRemove = Math.min(lowPriorityTasks.size(), MAX_QUEUE_SIZE / 4);
        
        for (int i = 0; i < toRemove; i++) {
            PathfindingTask task = lowPriorityTasks.get(i);
            task.cancel();
            taskQueue.removeIf(queued -> queued == task);
            removeTaskFromTracking(task);
            totalTasksCancelled.incrementAndGet();
        }
    }
    
    private void removeTaskFromTracking(PathfindingTask task) {
        String taskKey = generateTaskKey(task);
        // Only drop entries still mapped to this task, not a newer one for the same entity
        tasksByKey.computeIfPresent(taskKey, (k, v) -> v == task ? null : v);
        tasksByEntity.computeIfPresent(task.getEntityId(), (k, v) -> v == task ? null : v);
    }
    
    private String generateTaskKey(PathfindingTask task) {
        // Built from the same fields as equals and hashCode, e.g. entity 7 with reach 2 gives
        // "7:<start>:<goal>:2".
        return String.format("%d:%s:%s:%d", 
            task.getEntityId(), 
            task.getStartPos(), 
            task.getGoalPos(),
            task.getReachRange());
    }
    
    private Map<PathfindingTask.Priority, Integer> countTasksByPriority() {
        Map<PathfindingTask.Priority, Integer> counts = new EnumMap<>(PathfindingTask.Priority.class);
        
        for (PathfindingTask.Priority priority : PathfindingTask.Priority.values()) {
            counts.put(priority, 0);
        }
        
        for (PathfindingTask task : taskQueue) {
            // The map was pre-filled with zero for each priority, so every priority appears in the
            // stats even when it has no tasks.
            counts.merge(task.getPriority(), 1, Integer::sum);
        }
        
        return counts;
    }
    
    public void markTaskCompleted() {
        totalTasksCompleted.incrementAndGet();
    }
    
    /**
     * Statistics for queue monitoring
     */
    public static class QueueStatistics {
        public final int currentSize;
        public final int totalQueued;
        public final int totalCompleted;
        public final int totalCancelled;
        public final Map<PathfindingTask.Priority, Integer> tasksByPriority;
        
        public QueueStatistics(int currentSize, int totalQueued, int totalCompleted, 
                             int totalCancelled, Map<PathfindingTask.Priority, Integer> tasksByPriority) {
            this.currentSize = currentSize;
            this.totalQueued = totalQueued;
            this.totalCompleted = totalCompleted;
            this.totalCancelled = totalCancelled;
            // Copied so later changes to the caller's map do not alter the snapshot.
            this.tasksByPriority = new EnumMap<>(tasksByPriority);
        }
        
        public double getSuccessRate() {
            int total = totalCompleted + totalCancelled;
            // Returns 0.0 rather than dividing by zero before anything has completed or been
            // cancelled.
            return total > 0 ? (double) totalCompleted / total : 0.0;
        }
        
        @Override
        public String toString() {
            return String.format("QueueStats{size=%d, queued=%d, completed=%d, cancelled=%d, success=%.2f%%}", 
                currentSize, totalQueued, totalCompleted, totalCancelled, getSuccessRate() * 100);
        }
    }
}
