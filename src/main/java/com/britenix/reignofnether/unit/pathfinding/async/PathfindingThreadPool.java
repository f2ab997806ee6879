/*
 * Runs pathfinding tasks on a fixed set of daemon worker threads and hands their results back to
 * the server's main thread. submitTask feeds a PathfindingTaskQueue; each PathfindingWorker blocks
 * on dequeue, runs its own AsyncPathfinder, updates shared counters and offers a PathfindingResult
 * to resultQueue. A single scheduled thread calls deliverResults every 50 ms, which posts up to 50
 * callbacks to server.execute so they run on the server thread rather than a worker. The volatile
 * shutdown flag is shared by submitTask, every worker loop and shutdown; once set, no task is
 * accepted and workers leave their loops.
 */
package com.britenix.reignofnether.unit.pathfinding.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Thread pool for processing pathfinding tasks asynchronously.
 * Manages worker threads that process pathfinding requests from the task queue.
 */
public class PathfindingThreadPool {
    
    /**
     * Leaves two processors for other work but never drops below two workers: 8 processors give 6
     * workers, while 2 or 4 give 2.
     */
    private static final int DEFAULT_THREAD_COUNT = Math.max(2, Runtime.getRuntime().availableProcessors() - 2);
    private static final long SHUTDOWN_TIMEOUT_MS = 5000;
    /**
     * Used both as the first delay and as the fixed rate of deliverResults.
     */
    private static final long RESULT_DELIVERY_INTERVAL_MS = 50; // Deliver results every 50ms
    
    private final ExecutorService workerThreads;
    private final PathfindingTaskQueue taskQueue;
    private final ScheduledExecutorService resultDeliveryExecutor;
    private final MinecraftServer server;
    private final PathfindingWorker[] workers;
    
    /**
     * Volatile because worker threads read it in their loop condition while shutdown() writes it
     * from another thread.
     */
    private volatile boolean shutdown = false;
    /**
     * Incremented by every worker concurrently, hence atomic; processed and failed together count
     * every task a worker finished.
     */
    private final AtomicLong totalTasksProcessed = new AtomicLong(0);
    private final AtomicLong totalTasksFailed = new AtomicLong(0);
    /**
     * Sums wall-clock time of successful and failed tasks alike, in milliseconds.
     */
    private final AtomicLong totalProcessingTimeMs = new AtomicLong(0);
    
    // Result delivery queue to batch callback execution on main thread
    private final BlockingQueue<PathfindingResult> resultQueue = new LinkedBlockingQueue<>();
    
    public PathfindingThreadPool(MinecraftServer server) {
        this(server, DEFAULT_THREAD_COUNT);
    }
    
    /**
     * Each worker is submitted once and its loop holds one pool thread for the pool's lifetime, so
     * the pool size and the workers array length match.
     */
    public PathfindingThreadPool(MinecraftServer server, int threadCount) {
        this.server = server;
        this.taskQueue = new PathfindingTaskQueue();
        
        // Create worker threads
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);
            
            @Override
            public Thread newThread(Runnable r) {
                // This 1-based name is replaced in run() by the worker's 0-based id.
                Thread t = new Thread(r, "PathfindingWorker-" + threadNumber.getAndIncrement());
                // Daemon threads do not keep the JVM alive if shutdown is never called.
                t.setDaemon(true);
                t.setPriority(Thread.NORM_PRIORITY - 1); // Slightly lower priority
                return t;
            }
        };
        
        this.workerThreads = Executors.newFixedThreadPool(threadCount, threadFactory);
        this.workers = new PathfindingWorker[threadCount];
        
        // Initialize worker threads
        for (int i = 0; i < threadCount; i++) {
            // Each worker owns its own AsyncPathfinder, so no pathfinder instance is used by two
            // threads.
            workers[i] = new PathfindingWorker(i);
            workerThreads.submit(workers[i]);
        }
        
        // Create result delivery executor
        this.resultDeliveryExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            // Only one thread runs deliverResults, so scheduled runs never overlap one another.
            Thread t = new Thread(r, "PathfindingResultDelivery");
            t.setDaemon(true);
            return t;
        });
        
        // Start result delivery scheduler
        resultDeliveryExecutor.scheduleAtFixedRate(this::deliverResults, 
            RESULT_DELIVERY_INTERVAL_MS, RESULT_DELIVERY_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Submits a pathfinding task for asynchronous processing
     */
    public boolean submitTask(PathfindingTask task) {
        // After shutdown or for a null task this returns false; otherwise it returns enqueue's
        // answer, which is false when the queue stays full even after dropping low-priority tasks.
        if (shutdown || task == null) {
            return false;
        }
        
        return taskQueue.enqueue(task);
    }
    
    /**
     * Cancels all pending tasks for a specific entity
     */
    public boolean cancelTasksForEntity(int entityId) {
        // Reaches only the entity's pending task; a task a worker has already dequeued is
        // untracked, so it runs on and its callback still fires.
        return taskQueue.cancelTasksForEntity(entityId);
    }
    
    /**
     * Gets pool statistics
     */
    public ThreadPoolStatistics getStatistics() {
        PathfindingTaskQueue.QueueStatistics queueStats = taskQueue.getStatistics();
        
        // A snapshot: workers change state while this loop reads them, so the counts need not
        // agree with one another exactly.
        long activeWorkers = 0;
        long totalTasksExecuted = 0;
        long totalExecutionTime = 0;
        
        for (PathfindingWorker worker : workers) {
            if (worker.isActive()) {
                activeWorkers++;
            }
            totalTasksExecuted += worker.getTasksExecuted();
            totalExecutionTime += worker.getTotalExecutionTime();
        }
        
        return new ThreadPoolStatistics(
            workers.length,
            (int) activeWorkers,
            queueStats,
            totalTasksProcessed.get(),
            totalTasksFailed.get(),
            totalProcessingTimeMs.get(),
            resultQueue.size()
        );
    }
    
    /**
     * Shuts down the thread pool and all worker threads
     */
    public void shutdown() {
        // A second call returns at once.
        if (shutdown) {
            return;
        }
        
        shutdown = true;
        
        // Cancel all pending tasks
        taskQueue.cancelAllTasks();
        
        // Cancel tasks currently being processed
        for (PathfindingWorker worker : workers) {
            // Only sets the cancelled flag of the running task; the worker still finishes its
            // findPath call, but deliverResult then skips the callback.
            worker.interrupt();
        }
        
        // Rejects new submissions but does not interrupt running worker loops; they end when they
        // next test the flag.
        workerThreads.shutdown();
        resultDeliveryExecutor.shutdown();
        
        try {
            // Idle workers blocked in dequeue on an empty queue are only released by shutdownNow's
            // interrupt, after which dequeue returns null and the loop condition ends them, so
            // this wait can last the full 5 seconds.
            if (!workerThreads.awaitTermination(SHUTDOWN_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                workerThreads.shutdownNow();
            }
            
            // Shutting down the scheduled executor stops the periodic deliverResults runs, so
            // results still in resultQueue are not delivered.
            if (!resultDeliveryExecutor.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                resultDeliveryExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            workerThreads.shutdownNow();
            resultDeliveryExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Delivers pathfinding results on the main server thread
     */
    private void deliverResults() {
        // Results stay in resultQueue until a later run finds the server running.
        if (server == null || !server.isRunning()) {
            return; // Server not running
        }
        
        // Execute callbacks on server main thread
        server.execute(() -> {
            // At 50 results per 50 ms run, up to 1000 results a second reach callbacks; any
            // surplus waits for later runs.
            int maxBatch = 50; // Process max 50 results per batch to avoid lag
            PathfindingResult result;
            int processed = 0;
            
            while (processed < maxBatch && (result = resultQueue.poll()) != null) {
                try {
                    // For a task cancelled after it was dequeued, deliverResult skips the callback
                    // but it is still counted as completed here.
                    result.task.deliverResult(result.path, result.success, result.errorMessage);
                    taskQueue.markTaskCompleted();
                } catch (Exception e) {
                    System.err.printf("Error delivering pathfinding result: %s%n", e.getMessage());
                }
                // Counted even when delivery throws, so a failing result still uses up a slot in
                // the batch.
                processed++;
            }
        });
    }
    
    /**
     * Worker thread that processes pathfinding tasks
     */
    private class PathfindingWorker implements Runnable {
        private final int workerId;
        private final AsyncPathfinder pathfinder;
        /**
         * Volatile so getStatistics and interrupt, called on other threads, read the current
         * values.
         */
        private volatile boolean active = false;
        private volatile PathfindingTask currentTask = null;
        private final AtomicLong tasksExecuted = new AtomicLong(0);
        private final AtomicLong totalExecutionTime = new AtomicLong(0);
        
        public PathfindingWorker(int workerId) {
            this.workerId = workerId;
            this.pathfinder = new AsyncPathfinder();
        }
        
        @Override
        public void run() {
            // Renames the pool thread to the 0-based worker id.
            Thread.currentThread().setName("PathfindingWorker-" + workerId);
            
            while (!shutdown && !Thread.currentThread().isInterrupted()) {
                try {
                    // Wait for next task
                    PathfindingTask task = taskQueue.dequeue();
                    // dequeue returns null only after an interrupt and restores the interrupt
                    // flag, so the loop condition then ends this worker.
                    if (task == null) {
                        continue; // Interrupted while waiting
                    }
                    
                    currentTask = task;
                    active = true;
                    
                    // Execute pathfinding
                    long startTime = System.currentTimeMillis();
                    String errorMessage = null;
                    Path result = null;
                    boolean success = false;
                    
                    try {
                        // Calculate path using async algorithm
                        result = pathfinder.findPath(task);
                        
                        // Validate result
                        success = result != null;
                        
                        // A null path counts as a failure; an exception also leaves success false,
                        // with its message recorded instead.
                        if (!success) {
                            errorMessage = "Pathfinding algorithm failed to find path";
                        }
                        
                    } catch (Exception e) {
                        errorMessage = "Pathfinding error: " + e.getMessage();
                    }
                    
                    // Measured for failures too, so average times cover every executed task.
                    long executionTime = System.currentTimeMillis() - startTime;
                    
                    // Update statistics
                    tasksExecuted.incrementAndGet();
                    totalExecutionTime.addAndGet(executionTime);
                    totalProcessingTimeMs.addAndGet(executionTime);
                    
                    if (success) {
                        totalTasksProcessed.incrementAndGet();
                    } else {
                        totalTasksFailed.incrementAndGet();
                    }
                    
                    // Queue result for delivery on main thread
                    resultQueue.offer(new PathfindingResult(task, result, success, errorMessage));
                    
                } catch (Exception e) {
                    // Logging here keeps the loop, and so the pool thread, alive after an
                    // unexpected error.
                    System.err.printf("PathfindingWorker-%d error: %s%n", workerId, e.getMessage());
                } finally {
                    // Cleared so interrupt() and getStatistics never see a finished task as
                    // running.
                    currentTask = null;
                    active = false;
                }
            }
        }
        
        public boolean isActive() { return active; }
        public PathfindingTask getCurrentTask() { return currentTask; }
        public long getTasksExecuted() { return tasksExecuted.get(); }
        public long getTotalExecutionTime() { return totalExecutionTime.get(); }
        
        public void interrupt() {
            // Does not interrupt the thread; the cancelled flag only affects callback delivery and
            // any code that checks it.
            if (currentTask != null) {
                // Cancel current task
                currentTask.cancel();
            }
        }
    }
    
    /**
     * Container for pathfinding result to be delivered to main thread
     */
    private static class PathfindingResult {
        /**
         * Carries a worker's output across threads until the main thread calls deliverResult.
         */
        final PathfindingTask task;
        final Path path;
        final boolean success;
        final String errorMessage;
        
        PathfindingResult(PathfindingTask task, Path path, boolean success, String errorMessage) {
            this.task = task;
            this.path = path;
            this.success = success;
            this.errorMessage = errorMessage;
        }
    }
    
    /**
     * Statistics for thread pool monitoring
     */
    public static class ThreadPoolStatistics {
        public final int totalWorkers;
        public final int activeWorkers;
        public final PathfindingTaskQueue.QueueStatistics queueStats;
        public final long totalTasksProcessed;
        public final long totalTasksFailed;
        public final long totalProcessingTimeMs;
        public final int pendingResults;
        
        public ThreadPoolStatistics(int totalWorkers, int activeWorkers, 
                                  PathfindingTaskQueue.QueueStatistics queueStats,
                                  long totalTasksProcessed, long totalTasksFailed, 
                                  long totalProcessingTimeMs, int pendingResults) {
            this.totalWorkers = totalWorkers;
            this.activeWorkers = activeWorkers;
            this.queueStats = queueStats;
            this.totalTasksProcessed = totalTasksProcessed;
            this.totalTasksFailed = totalTasksFailed;
            this.totalProcessingTimeMs = totalProcessingTimeMs;
            this.pendingResults = pendingResults;
        }
        
        /**
         * Averages over successes and failures: 30 processed and 10 failed with 2000 ms total
         * gives 2000 / 40 = 50 ms; with no tasks it returns 0.0.
         */
        public double getAverageProcessingTimeMs() {
            long total = totalTasksProcessed + totalTasksFailed;
            return total > 0 ? (double) totalProcessingTimeMs / total : 0.0;
        }
        
        /**
         * With 30 processed and 10 failed this gives 30 / 40 = 0.75, shown below as 75.0%.
         */
        public double getSuccessRate() {
            long total = totalTasksProcessed + totalTasksFailed;
            return total > 0 ? (double) totalTasksProcessed / total : 0.0;
        }
        
        @Override
        public String toString() {
            // The workers field shows active workers first, as active/total.
            return String.format("ThreadPoolStats{workers=%d/%d, processed=%d, failed=%d, avgTime=%.2fms, success=%.1f%%, queue=%s}", 
                activeWorkers, totalWorkers, totalTasksProcessed, totalTasksFailed, 
                getAverageProcessingTimeMs(), getSuccessRate() * 100, queueStats);
        }
    }
}
