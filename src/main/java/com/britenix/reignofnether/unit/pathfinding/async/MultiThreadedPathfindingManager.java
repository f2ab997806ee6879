/*
 * Handles path requests for mobs. findPathAsync first checks PathfindingCache, then takes a
 * WorldSnapshot around start and goal and submits a PathfindingTask to PathfindingThreadPool; the
 * task's wrapped callback smooths the path, caches it and completes the returned future. When
 * start and goal are more than six sectors apart, it also builds a route of waypoints and runs a
 * chain of segment tasks strictly one after another, and returns that chain's future instead. If
 * the manager is disabled, the snapshot cannot be used or the queue is full, the request goes to
 * fallbackToSync, which runs findPathSync on the server thread. initialize creates the single
 * instance and shutdown clears it; the counters feed getStatistics.
 */
package com.britenix.reignofnether.unit.pathfinding.async;

import com.britenix.reignofnether.unit.pathfinding.AStarPathfinder;
import com.britenix.reignofnether.unit.pathfinding.PathfindingCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class MultiThreadedPathfindingManager {
    
    /**
     * Set only by initialize and cleared by shutdown, so getInstance returns null before
     * initialize or after shutdown.
     */
    private static MultiThreadedPathfindingManager INSTANCE;
    
    // Configuration constants
    private static final long MAX_SNAPSHOT_AGE_MS = 3000;
    /**
     * Search radius shared by the first snapshot, every PathfindingTask, every segment snapshot
     * and PathSmoother.
     */
    private static final int DEFAULT_MAX_SEARCH_RADIUS = 200;
    private static final boolean ENABLE_FALLBACK = true;
    /**
     * Sector edge in blocks for both route planners; it also sets the corridor threshold of 6 × 64
     * = 384 blocks of Manhattan distance.
     */
    private static final int SECTOR_SIZE = 64;
    
    private final PathfindingThreadPool threadPool;
    private final AStarPathfinder fallbackPathfinder;
    private final MinecraftServer server;
    
    private volatile boolean enabled = true;
    /**
     * Counts every findPathAsync call, including cache hits and calls that fall back, so the
     * fallback and failure rates are fractions of all calls.
     */
    private volatile long totalAsyncRequests = 0;
    private volatile long totalSyncFallbacks = 0;
    private volatile long totalFailures = 0;
    
    private MultiThreadedPathfindingManager(MinecraftServer server) {
        this.server = server;
        this.threadPool = new PathfindingThreadPool(server);
        this.fallbackPathfinder = null; // Will be created per request as needed
    }
    
    /**
     * Initialize the manager
     */
    public static synchronized void initialize(MinecraftServer server) {
        // Only the first call builds the manager; later calls are ignored, even with a different
        // server, until shutdown clears INSTANCE.
        if (INSTANCE == null) {
            INSTANCE = new MultiThreadedPathfindingManager(server);
        }
    }
    
    /**
     * Get the singleton instance
     */
    public static MultiThreadedPathfindingManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Shutdown the manager and all threads
     */
    public static synchronized void shutdown() {
        if (INSTANCE != null) {
            // The pool is stopped before the reference is dropped, so a later initialize starts
            // with a fresh pool.
            INSTANCE.threadPool.shutdown();
            INSTANCE = null;
        }
    }
    
    /**
     * Request async pathfinding with callback
     */
    public CompletableFuture<Path> findPathAsync(
            Mob mob, 
            BlockPos start, 
            BlockPos goal, 
            int reachRange, 
            PathfindingTask.Priority priority,
            PathfindingCallback callback) {
        
        totalAsyncRequests++;
        
        // After setEnabled(false), every request is served by the synchronous search on the server
        // thread.
        if (!enabled || threadPool == null) {
            return fallbackToSync(mob, start, goal, reachRange, callback);
        }
        
        // Check cache first
        Path cachedPath = PathfindingCache.getPath(start, goal, reachRange);
        // On a cache hit the future is already complete, and the callback runs at once on the
        // calling thread with success true; no snapshot is taken.
        if (cachedPath != null) {
            CompletableFuture<Path> future = CompletableFuture.completedFuture(cachedPath);
            if (callback != null) {
                callback.onPathfindingComplete(mob.getId(), start, goal, cachedPath, true, null);
            }
            return future;
        }
        
        // Create world snapshot
        WorldSnapshot snapshot = WorldSnapshot.create(mob.level(), mob, start, goal, DEFAULT_MAX_SEARCH_RADIUS);
        // The background search can only work from a snapshot, so a null snapshot, or one older
        // than MAX_SNAPSHOT_AGE_MS, sends the request to the synchronous fallback.
        if (snapshot == null || !snapshot.isValid(MAX_SNAPSHOT_AGE_MS)) {
            return fallbackToSync(mob, start, goal, reachRange, callback);
        }
        
    // If distance large, plan simple sector route and chain tasks (HPA-like hierarchical hint)
        List<BlockPos> corridor = Collections.emptyList();
        // distManhattan adds the x, y and z differences: start (0,64,0) and goal (300,64,100) give
        // 400, which is more than 384, so a corridor is planned.
        boolean useCorridor = start.distManhattan(goal) > SECTOR_SIZE * 6; // Manhattan distance over 6 sectors
        if (useCorridor) {
            List<BlockPos> hpa = HPAPlanner.planGatewayRoute(mob.level(), mob, start, goal, SECTOR_SIZE);
            // If HPAPlanner finds no gateway on any boundary, the L-shaped route from
            // CoarseWaypointPlanner is used instead.
            corridor = hpa.isEmpty() ? CoarseWaypointPlanner.planLRoute(start, goal, SECTOR_SIZE) : hpa;
        }

        // Create future that will be completed when async pathfinding finishes
        CompletableFuture<Path> future = new CompletableFuture<>();
        
        // Create wrapper callback that completes the future
        PathfindingCallback wrappedCallback = (entityId, startPos, goalPos, result, success, errorMessage) -> {
            // Only a successful, non-null result is smoothed and cached. Any other outcome
            // completes the future with null and caches nothing, but the caller's callback runs in
            // both cases.
            if (success && result != null) {
                // Validate entity still exists
                Entity e = mob;
                // The mob is checked again because the callback can run after the mob has
                // despawned or died; in that case nothing is cached and the future gets null.
                if (e == null || !e.isAlive()) {
                    future.complete(null);
                    return;
                }

                // Post-smoothing to reduce zig-zag
                if (result != null && result.getNodeCount() > 2) {
                    java.util.List<BlockPos> raw = new java.util.ArrayList<>(result.getNodeCount());
                    for (net.minecraft.world.level.pathfinder.Node n : result.nodes) {
                        raw.add(new BlockPos(n.x, n.y, n.z));
                    }
                    // Smooth with portal-funnel-ish corridor: project to XZ and remove redundant turns
                    java.util.List<BlockPos> smoothed = PathPostProcessor.funnelWithPortals(raw, 0.45);
                    // Additional snapshot-based smoothing
                    smoothed = PathSmoother.smoothWithSnapshot(smoothed, mob.level(), mob, DEFAULT_MAX_SEARCH_RADIUS);
                    // Rebuild a Path object only if the node count changed
                    if (smoothed.size() != raw.size()) {
                        java.util.ArrayList<Node> nn = new java.util.ArrayList<>(smoothed.size());
                        for (BlockPos p : smoothed) nn.add(new Node(p.getX(), p.getY(), p.getZ()));
                        result = new Path(nn, goalPos, true);
                    }
                }

                // The future is completed before the path is cached. The cache key uses the
                // positions passed back by the task.
                future.complete(result);
                // Cache the result
                PathfindingCache.putPath(startPos, goalPos, reachRange, result);
            } else {
                future.complete(null);
            }
            
            // Call original callback if provided
            if (callback != null) {
                // The caller's callback gets the smoothed Path whenever one was rebuilt, together
                // with the task's own success flag and error message.
                callback.onPathfindingComplete(entityId, startPos, goalPos, result, success, errorMessage);
            }
        };
        
        // Submit task to thread pool
    // Use weighted search when the goal is far away
    boolean useWeighted = start.distManhattan(goal) > 256;
    // Weighted search starts above 256 blocks of Manhattan distance, so every corridor request,
    // being over 384, submits a weighted whole-route task.
    PathfindingTask task = new PathfindingTask(mob.getId(), start, goal, reachRange, snapshot, priority, wrappedCallback, DEFAULT_MAX_SEARCH_RADIUS, useWeighted);
        boolean queued = threadPool.submitTask(task);
        
        // If the pool rejects the task, the request falls back to the synchronous search, and no
        // corridor chain is started.
        if (!queued) {
            // Task queue full, fallback to sync
            return fallbackToSync(mob, start, goal, reachRange, callback);
        }

        // If corridor planned, chain sequential tasks along waypoints in background
        if (useCorridor && !corridor.isEmpty()) {
            // We'll replace the returned future with a proxy that completes when all segments complete
            CompletableFuture<Path> chained = new CompletableFuture<>();
            // Use a small orchestrator that submits next segment once previous succeeds
            List<BlockPos> waypoints = new ArrayList<>(corridor);
            // The planner's list is copied so the goal can be added as the final segment target
            // without changing the planner's list.
            waypoints.add(goal);
            // Recursive sequence using callback chaining
            class SegmentRunner {
                /**
                 * State for the chain: segStart and index move forward only after a segment
                 * succeeds, and allNodes collects each segment's nodes in route order.
                 */
                BlockPos segStart = start;
                final java.util.ArrayList<Node> allNodes = new java.util.ArrayList<>();
                int index = 0;
                void next() {
                    // Reaching the end of the list means every segment succeeded. If no nodes were
                    // collected, the chain completes with null.
                    if (index >= waypoints.size()) {
                        if (allNodes.isEmpty()) { chained.complete(null); return; }
                        // Build a simple Path with all nodes
                        BlockPos tgt = waypoints.get(waypoints.size()-1);
                        Path finalPath = new Path(allNodes, tgt, true);
                        chained.complete(finalPath);
                        return;
                    }
                    BlockPos segGoal = waypoints.get(index);
                    // Each segment takes its own snapshot when it starts, so later segments see
                    // blocks that changed while earlier segments were running.
                    WorldSnapshot snap = WorldSnapshot.create(mob.level(), mob, segStart, segGoal, DEFAULT_MAX_SEARCH_RADIUS);
                    boolean weighted = segStart.distManhattan(segGoal) > 256;
                    // Segment callbacks run on pool threads and hand next() to the server thread,
                    // so segments go strictly one after another and never overlap.
                    PathfindingTask segTask = new PathfindingTask(mob.getId(), segStart, segGoal, reachRange, snap, priority, (id, s, g, res, ok, err) -> {
                        if (ok && res != null) {
                            // Merge nodes preserving order
                            if (res != null && res.getNodeCount() > 2) {
                                java.util.List<BlockPos> raw = new java.util.ArrayList<>(res.getNodeCount());
                                for (net.minecraft.world.level.pathfinder.Node n : res.nodes) {
                                    raw.add(new BlockPos(n.x, n.y, n.z));
                                }
                                java.util.List<BlockPos> smoothed = PathPostProcessor.funnelWithPortals(raw, 0.45);
                                smoothed = PathSmoother.smoothWithSnapshot(smoothed, mob.level(), mob, DEFAULT_MAX_SEARCH_RADIUS);
                                java.util.ArrayList<Node> nn = new java.util.ArrayList<>(smoothed.size());
                                for (BlockPos p : smoothed) nn.add(new Node(p.getX(), p.getY(), p.getZ()));
                                allNodes.addAll(nn);
                            } else if (res != null) {
                                allNodes.addAll(res.nodes);
                            }
                            // advance
                            segStart = segGoal;
                            // A failed segment stops the chain at its index. The chain completes
                            // with null, and nodes from earlier segments are discarded.
                            index++;
                            server.execute(this::next);
                        } else {
                            // segment failed; complete chain with null
                            chained.complete(null);
                        }
                    }, DEFAULT_MAX_SEARCH_RADIUS, weighted);
                    // A rejected segment ends the chain with null; segments never fall back to the
                    // synchronous search.
                    if (!threadPool.submitTask(segTask)) {
                        chained.complete(null);
                    }
                }
            }
            // The first segment is built on the calling thread. The whole-route task submitted
            // above still runs and still caches its path and calls the caller's callback, but only
            // the chained future is returned.
            new SegmentRunner().next();
            return chained;
        }

        return future;
    }
    
    /**
     * Synchronous pathfinding with caching
     */
    public Path findPathSync(Mob mob, BlockPos start, BlockPos goal, int reachRange) {
        // Check cache first
        Path cachedPath = PathfindingCache.getPath(start, goal, reachRange);
        // The cache is shared with the async path, so a path cached by a background task can
        // answer this call directly.
        if (cachedPath != null) {
            return cachedPath;
        }
        
        // Create sync pathfinder
        AStarPathfinder pathfinder = new AStarPathfinder(mob.level(), mob);
        // Runs on the calling thread; when called from fallbackToSync, that is the server thread.
        Path result = pathfinder.findPath(start, goal, reachRange);

        // Null results are not cached, so a failed search is repeated in full on every call.
        if (result != null) {
            PathfindingCache.putPath(start, goal, reachRange, result);
        }
        
        return result;
    }
    
    /**
     * Cancel pathfinding for specific entity
     */
    public boolean cancelPathfinding(int entityId) {
        if (threadPool != null) {
            // Segment tasks carry the same mob id, so a cancel for the entity reaches them as well
            // as the main task.
            return threadPool.cancelTasksForEntity(entityId);
        }
        return false;
    }
    
    /**
     * Invalidate cache for area
     */
    public void invalidateArea(BlockPos center, int radius) {
        // Only cached paths are removed. Tasks already queued or running still put their results
        // into the cache when they finish.
        PathfindingCache.invalidateArea(center, radius);
    }
    
    /**
     * Enable or disable async pathfinding
     */
    public void setEnabled(boolean enabled) {
        // Only affects later calls; tasks already submitted still finish and complete their
        // futures.
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Get comprehensive statistics
     */
    public PathfindingStatistics getStatistics() {
        // Stays null only without a pool, in which case toString prints "No ThreadPool".
        PathfindingThreadPool.ThreadPoolStatistics poolStats = null;
        if (threadPool != null) {
            poolStats = threadPool.getStatistics();
        }
        
        PathfindingCache.CacheStatistics cacheStats = PathfindingCache.getStatistics();
        
        return new PathfindingStatistics(
            enabled,
            totalAsyncRequests,
            totalSyncFallbacks,
            totalFailures,
            poolStats,
            cacheStats
        );
    }
    
    /**
     * Fallback to synchronous pathfinding
     */
    private CompletableFuture<Path> fallbackToSync(Mob mob, BlockPos start, BlockPos goal, int reachRange, PathfindingCallback callback) {
        totalSyncFallbacks++;
        
        CompletableFuture<Path> future = new CompletableFuture<>();
        
        // Schedule sync pathfinding on the server thread while the server is running
        if (server != null && server.isRunning()) {
            // The search runs on a later server tick, so the future stays incomplete until then.
            server.execute(() -> {
                try {
                    Path result = findPathSync(mob, start, goal, reachRange);
                    future.complete(result);
                    
                    if (callback != null) {
                        boolean success = result != null;
                        String errorMessage = success ? null : "Synchronous pathfinding failed";
                        callback.onPathfindingComplete(mob.getId(), start, goal, result, success, errorMessage);
                    }
                    
                } catch (Exception e) {
                    // Only a thrown exception or a stopped server increments totalFailures. A null
                    // path is reported to the callback as a failure but is not counted.
                    totalFailures++;
                    future.complete(null);
                    
                    if (callback != null) {
                        callback.onPathfindingComplete(mob.getId(), start, goal, null, false, "Synchronous fallback error: " + e.getMessage());
                    }
                }
            });
        } else {
            // When the server is not running, the future completes with null at once and the
            // callback is never called.
            future.complete(null);
            totalFailures++;
        }
        
        return future;
    }
    
    /**
     * Statistics holder class
     */
    public static class PathfindingStatistics {
        public final boolean enabled;
        public final long totalAsyncRequests;
        public final long totalSyncFallbacks;
        public final long totalFailures;
        public final PathfindingThreadPool.ThreadPoolStatistics threadPoolStats;
        public final PathfindingCache.CacheStatistics cacheStats;
        
        public PathfindingStatistics(boolean enabled, long totalAsyncRequests, long totalSyncFallbacks, 
                                   long totalFailures, PathfindingThreadPool.ThreadPoolStatistics threadPoolStats,
                                   PathfindingCache.CacheStatistics cacheStats) {
            this.enabled = enabled;
            this.totalAsyncRequests = totalAsyncRequests;
            this.totalSyncFallbacks = totalSyncFallbacks;
            this.totalFailures = totalFailures;
            this.threadPoolStats = threadPoolStats;
            this.cacheStats = cacheStats;
        }
        
        public double getFallbackRate() {
            // A zero guard avoids dividing by zero; for example, 3 fallbacks out of 10 calls give
            // 0.3, which toString shows as 30.0%.
            return totalAsyncRequests > 0 ? (double) totalSyncFallbacks / totalAsyncRequests : 0.0;
        }
        
        public double getFailureRate() {
            return totalAsyncRequests > 0 ? (double) totalFailures / totalAsyncRequests : 0.0;
        }
        
        @Override
        public String toString() {
            // Both rates are multiplied by 100 and printed with one decimal place; missing pool or
            // cache statistics are printed as placeholder text.
            return String.format("PathfindingStats{enabled=%s, async=%d, fallback=%d (%.1f%%), failures=%d (%.1f%%), %s, %s}",
                enabled, totalAsyncRequests, totalSyncFallbacks, getFallbackRate() * 100,
                totalFailures, getFailureRate() * 100,
                threadPoolStats != null ? threadPoolStats.toString() : "No ThreadPool",
                cacheStats != null ? cacheStats.toString() : "No Cache");
        }
    }
}
