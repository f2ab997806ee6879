/*
 * Collects per-bot feedback examples and turns them, in the background, into small training
 * batches for NeuralNetworkManager. queueOnlineLearning appends to the bot's queue and fires an
 * update once the queue holds at least 8 examples. A scheduler started by initialize also checks
 * every queue each 60 seconds. Each update runs on a daemon pool thread, takes up to 16 examples
 * under the queue's lock, vectorises them and builds targets from each decision's outcome. It then
 * trains with the difficulty manager's rate scaled by 0.3 and records a new model version.
 * initialize must run before examples are queued, because updates read the managers it sets; the
 * enabled and shutdown flags gate queueing and every update path.
 */
package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.nd4j.linalg.api.ndarray.INDArray;
import org.nd4j.linalg.dataset.DataSet;
import org.nd4j.linalg.factory.Nd4j;

/**
 * Manages online learning capabilities for the ML system.
 * Provides real-time model updates during games.
 */
public class OnlineLearningManager {
    
    /**
     * Set by initialize and null before it.
     */
    private NeuralNetworkManager networkManager;
    private TrainingDataManager dataManager;
    private AdaptiveDifficultyManager difficultyManager;
    
    // Online learning configuration
    private static final int MAX_ONLINE_BATCH_SIZE = 16;
    /**
     * Scales the difficulty manager's rate. A rate of 1.0 becomes 0.3, which NeuralNetworkManager
     * turns into 3 fitting passes.
     */
    private static final double ONLINE_LEARNING_RATE_SCALE = 0.3;
    /**
     * Used both as the delay before the first periodic check and as the gap between checks.
     */
    private static final long ONLINE_UPDATE_INTERVAL_MS = 60000; // 60 seconds
    /**
     * This is the threshold both for triggering an update and for the batch inside it, so a queue
     * holding fewer than 8 examples is never trained on.
     */
    private static final int MIN_SAMPLES_FOR_UPDATE = 8;
    
    // Model versioning and updates
    private final Map<String, ModelVersion> currentModelVersions = new ConcurrentHashMap<>();
    /**
     * One counter is shared by all bots and starts at 1, so a bot's versions rise but skip numbers
     * taken by other bots.
     */
    private final AtomicInteger globalVersionCounter = new AtomicInteger(1);
    
    // Online learning queues
    private final Map<String, Queue<OnlineLearningExample>> onlineUpdateQueues = new ConcurrentHashMap<>();
    /**
     * The cached pool creates threads as needed, so several bots can train at once. The daemon
     * flag keeps these threads from holding the JVM open.
     */
    private final ExecutorService onlineUpdateExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ML-Online-Learning");
        t.setDaemon(true);
        return t;
    });
    
    private final AtomicBoolean onlineLearningEnabled = new AtomicBoolean(true);
    private final AtomicBoolean shutdownRequested = new AtomicBoolean(false);
    
    // Statistics
    private final Map<String, OnlineLearningStats> learningStats = new ConcurrentHashMap<>();
    
    /**
     * Online learning example
     */
    private static class OnlineLearningExample {
        final GameState gameState;
        final MLDecision decision;
        final double actualOutcome;
        final String outcomeContext;
        final long timestamp;
        
        OnlineLearningExample(GameState gameState, MLDecision decision, double actualOutcome, 
                             String outcomeContext, long timestamp) {
            this.gameState = gameState;
            this.decision = decision;
            this.actualOutcome = actualOutcome;
            this.outcomeContext = outcomeContext;
            this.timestamp = timestamp;
        }
    }
    
    /**
     * Model version tracking
     */
    public static class ModelVersion {
        public final int version;
        public final long timestamp;
        public final String updateReason;
        
        public ModelVersion(int version, long timestamp, String updateReason) {
            this.version = version;
            this.timestamp = timestamp;
            this.updateReason = updateReason;
        }
        
        @Override
        public String toString() {
            return String.format("ModelVersion{version=%d, timestamp=%d, reason='%s'}", 
                version, timestamp, updateReason);
        }
    }
    
    /**
     * Counters are atomic because queueing threads and pool threads update them at the same time.
     */
    public static class OnlineLearningStats {
        public final AtomicInteger examplesQueued = new AtomicInteger(0);
        public final AtomicInteger examplesProcessed = new AtomicInteger(0);
        public final AtomicInteger onlineUpdates = new AtomicInteger(0);
        public final AtomicInteger updateFailures = new AtomicInteger(0);
        public final AtomicLong lastUpdateTime = new AtomicLong(0);
        
        /**
         * Gives the share of queued examples that have been trained on; for example, 24 queued and
         * 16 processed gives 0.67. Returns 0 when nothing has been queued.
         */
        public double getProcessingRate() {
            int queued = examplesQueued.get();
            int processed = examplesProcessed.get();
            return queued > 0 ? (double) processed / queued : 0.0;
        }
        
        /**
         * Before any update lastUpdateTime is 0, so this returns the current epoch time in
         * milliseconds.
         */
        public long getTimeSinceLastUpdate() {
            return System.currentTimeMillis() - lastUpdateTime.get();
        }
    }

    /**
     * Each call starts another periodic scheduler.
     */
    public void initialize(NeuralNetworkManager networkManager, TrainingDataManager dataManager, 
                          AdaptiveDifficultyManager difficultyManager) {
        this.networkManager = networkManager;
        this.dataManager = dataManager;
        this.difficultyManager = difficultyManager;
        
        // Start periodic update tasks
        startPeriodicUpdates();
        
        ReignOfNether.LOGGER.info("Online Learning Manager initialized and ready");
    }

    /**
     * Queues a new example for online learning
     */
    public void queueOnlineLearning(String botName, GameState gameState, MLDecision decision, 
                                   double actualOutcome, String outcomeContext) {
        if (shutdownRequested.get() || !onlineLearningEnabled.get()) {
            return;
        }
        
        OnlineLearningExample example = new OnlineLearningExample(gameState, decision, actualOutcome, 
            outcomeContext, System.currentTimeMillis());
        
        // Add to bot-specific queue
        Queue<OnlineLearningExample> queue = onlineUpdateQueues.computeIfAbsent(botName, 
            k -> new ConcurrentLinkedQueue<>());
        queue.offer(example);
        
        // Update stats
        OnlineLearningStats stats = learningStats.computeIfAbsent(botName, k -> new OnlineLearningStats());
        stats.examplesQueued.incrementAndGet();
        
        // Trigger immediate update if queue is large enough
        if (queue.size() >= MIN_SAMPLES_FOR_UPDATE) {
            // Every offer that leaves the queue at 8 or more fires a trigger, so several tasks can
            // start for one bot. The queue lock runs them one at a time, and later tasks return
            // once fewer than 8 examples remain.
            triggerOnlineUpdate(botName);
        }
        
        ReignOfNether.LOGGER.debug("Queued online learning example for bot '{}' (queue size: {})", 
            botName, queue.size());
    }

    /**
     * Triggers online model update for a specific bot
     */
    public void triggerOnlineUpdate(String botName) {
        if (shutdownRequested.get() || !onlineLearningEnabled.get()) {
            return;
        }
        
        CompletableFuture.runAsync(() -> {
            performOnlineUpdate(botName);
        }, onlineUpdateExecutor).whenComplete((result, throwable) -> {
            // performOnlineUpdate catches every Exception itself, so this branch sees only other
            // throwables such as Errors, and only those count as updateFailures.
            if (throwable != null) {
                ReignOfNether.LOGGER.error("Online learning update failed for bot '{}': {}", 
                    botName, throwable.getMessage());
                
                OnlineLearningStats stats = learningStats.get(botName);
                if (stats != null) {
                    stats.updateFailures.incrementAndGet();
                }
            }
        });
    }

    /**
     * Performs the actual online model update
     */
    private void performOnlineUpdate(String botName) {
        try {
            Queue<OnlineLearningExample> queue = onlineUpdateQueues.get(botName);
            if (queue == null || queue.isEmpty()) {
                return;
            }
            
            // Extract batch of examples; updates for the same queue run one at a time
            synchronized (queue) {
            // Example: with 20 queued the batch is 16, leaving 4 for later. With 5 queued the
            // batch is 5, which is below 8, so the method returns without polling anything.
            int batchSize = Math.min(queue.size(), MAX_ONLINE_BATCH_SIZE);
            // Queue size is read before polling; other updates for this queue wait on its lock,
            // so only a reset can empty it between the check and the loop.
            if (batchSize < MIN_SAMPLES_FOR_UPDATE) {
                return; // Not enough samples yet
            }
            
            ReignOfNether.LOGGER.debug("Performing online learning update for bot '{}' with {} examples", 
                botName, batchSize);
            
            // Convert examples to training data
            double[][] inputs = new double[batchSize][];
            double[][] outputs = new double[batchSize][];
            
            GameStateVectorizer vectorizer = new GameStateVectorizer();
            
            for (int i = 0; i < batchSize; i++) {
                OnlineLearningExample example = queue.poll();
                // If a reset emptied the queue first, the remaining rows stay null and
                // Nd4j.create on the jagged array is expected to fail, landing in the catch below.
                if (example == null) break;
                
                inputs[i] = vectorizer.vectorizeGameState(example.gameState);
                // The target row is as wide as the decision type count, which matches the
                // network's output layer.
                outputs[i] = createLearningTarget(example.decision, example.actualOutcome);
            }
            
            // Create DataSet for training
            INDArray inputArray = Nd4j.create(inputs);
            INDArray outputArray = Nd4j.create(outputs);
            DataSet onlineDataSet = new DataSet(inputArray, outputArray);
            
            // Get adaptive learning rate
            double adaptiveLearningRate = difficultyManager.getAdaptiveLearningRate(botName);
            // The difficulty manager's per-bot rate is cut to 30% for these small, frequent
            // batches.
            double onlineLearningRate = adaptiveLearningRate * ONLINE_LEARNING_RATE_SCALE;
            
            // Perform online training
            networkManager.performOnlineTraining(botName, onlineDataSet, onlineLearningRate);
            
            // Update model version
            updateModelVersion(botName);
            
            // Update stats
            OnlineLearningStats stats = learningStats.get(botName);
            // stats is null if resetOnlineLearningData removed it during the update; in that case
            // the counts are dropped.
            if (stats != null) {
                stats.onlineUpdates.incrementAndGet();
                stats.examplesProcessed.addAndGet(batchSize);
                stats.lastUpdateTime.set(System.currentTimeMillis());
            }
            
            ReignOfNether.LOGGER.debug("Online learning update completed for bot '{}' (learning rate: {:.4f})", 
                botName, onlineLearningRate);
            }
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error during online learning update for bot '{}': {}", botName, e.getMessage());
        }
    }

    /**
     * Creates learning target based on decision outcome
     */
    private double[] createLearningTarget(MLDecision decision, double actualOutcome) {
        int decisionTypeCount = MLDecision.DecisionType.values().length;
        double[] target = new double[decisionTypeCount];
        
        // Get the decision type index
        int decisionIndex = decision.getDecisionType().ordinal();
        
        // Adjust confidence based on actual outcome
        double adjustedConfidence = decision.getConfidence() * actualOutcome * 2.0;
        // Example: confidence 0.8 with outcome 0.5 gives 0.8. Outcome 1.0 gives 1.6, which is
        // clamped to 1.0, and a negative outcome gives 0. Every other entry stays 0, so only the
        // chosen type's column carries a target.
        adjustedConfidence = Math.max(0.0, Math.min(1.0, adjustedConfidence)); // Clamp to [0, 1]
        
        target[decisionIndex] = adjustedConfidence;
        
        return target;
    }

    /**
     * Updates model version for a bot
     */
    private void updateModelVersion(String botName) {
        // getAndIncrement returns the old value, so the first update ever made is version 1.
        int newVersion = globalVersionCounter.getAndIncrement();
        long timestamp = System.currentTimeMillis();
        
        ModelVersion version = new ModelVersion(newVersion, timestamp, "Online learning update");
        currentModelVersions.put(botName, version);
        
        ReignOfNether.LOGGER.debug("Updated model version for bot '{}' to version {}", botName, newVersion);
    }

    /**
     * Starts periodic update tasks
     */
    private void startPeriodicUpdates() {
        // Schedule periodic online updates
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ML-Periodic-Online-Learning");
            t.setDaemon(true);
            return t;
        });
        
        // The first check runs one interval after start. Once shutdown is requested,
        // performPeriodicUpdates returns at once on every later tick.
        scheduler.scheduleAtFixedRate(this::performPeriodicUpdates, 
            ONLINE_UPDATE_INTERVAL_MS, ONLINE_UPDATE_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Triggers updates for bots with enough queued examples
     */
    private void performPeriodicUpdates() {
        if (shutdownRequested.get() || !onlineLearningEnabled.get()) {
            return;
        }
        
        // Process any remaining queued examples
        for (String botName : onlineUpdateQueues.keySet()) {
            // The size check here only filters candidates; the update itself re-checks the size
            // under the queue's lock.
            Queue<OnlineLearningExample> queue = onlineUpdateQueues.get(botName);
            if (queue != null && queue.size() >= MIN_SAMPLES_FOR_UPDATE) {
                triggerOnlineUpdate(botName);
            }
        }
    }

    /**
     * Gets current model version for a bot
     */
    public ModelVersion getCurrentModelVersion(String botName) {
        // Returns null before the bot's first update and after a reset.
        return currentModelVersions.get(botName);
    }

    /**
     * Enables or disables online learning
     */
    public void setOnlineLearningEnabled(boolean enabled) {
        // Disabling stops new examples and new updates, but tasks already running finish.
        onlineLearningEnabled.set(enabled);
        ReignOfNether.LOGGER.info("Online learning {}", enabled ? "enabled" : "disabled");
    }

    public boolean isOnlineLearningEnabled() {
        return onlineLearningEnabled.get();
    }

    /**
     * Gets online learning statistics
     */
    public OnlineLearningStats getStats(String botName) {
        return learningStats.get(botName);
    }

    public String getComprehensiveStats() {
        StringBuilder sb = new StringBuilder("Online Learning Statistics:\n");
        
        for (Map.Entry<String, OnlineLearningStats> entry : learningStats.entrySet()) {
            String botName = entry.getKey();
            OnlineLearningStats stats = entry.getValue();
            ModelVersion version = currentModelVersions.get(botName);
            
            // Version 0 means no update has happened since start or since the last reset.
            sb.append(String.format("Bot '%s': %d updates, %d examples processed, %d failures, version %d\n",
                botName, stats.onlineUpdates.get(), stats.examplesProcessed.get(), 
                stats.updateFailures.get(), version != null ? version.version : 0));
        }
        
        return sb.toString();
    }

    /**
     * Resets online learning data for a bot
     */
    public void resetOnlineLearningData(String botName) {
        Queue<OnlineLearningExample> queue = onlineUpdateQueues.get(botName);
        if (queue != null) {
            // The emptied queue stays in the map and is reused by later examples. An update
            // already polling it stops early when poll returns null.
            queue.clear();
        }
        
        // The next queued example creates a fresh set of counters for this bot.
        learningStats.remove(botName);
        currentModelVersions.remove(botName);
        
        ReignOfNether.LOGGER.info("Reset online learning data for bot '{}'", botName);
    }

    /**
     * Graceful shutdown
     */
    public void shutdown() {
        // compareAndSet lets only the first call perform the shutdown.
        if (shutdownRequested.compareAndSet(false, true)) {
            ReignOfNether.LOGGER.info("Shutting down Online Learning Manager...");
            
            onlineUpdateExecutor.shutdown();
            try {
                // Waits up to 5 seconds for running updates, then interrupts them.
                if (!onlineUpdateExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    onlineUpdateExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                onlineUpdateExecutor.shutdownNow();
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
            
            ReignOfNether.LOGGER.info("Online Learning Manager shutdown complete");
        }
    }
}
