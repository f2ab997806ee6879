package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.nd4j.linalg.dataset.DataSet;

/**
 * Manages the continuous learning pipeline for the ML-based bot system.
 * Handles automatic training, model updates, and performance monitoring.
 */
public class LearningPipeline {
    
    private NeuralNetworkManager networkManager;
    private TrainingDataManager dataManager;
    
    // Training thread management
    private final ExecutorService trainingExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ML-Training-Pipeline");
        t.setDaemon(true);
        return t;
    });
    
    private final AtomicBoolean trainingInProgress = new AtomicBoolean(false);
    private final AtomicBoolean pipelineShutdown = new AtomicBoolean(false);
    
    // Training configuration
    private static final int TRAINING_BATCH_SIZE = 64;
    private static final int TRAINING_EPOCHS = 10;
    
    /**
     * 300000 ms is 5 minutes; calls made within this window after the last trigger are dropped,
     * not queued.
     */
    private static final long MIN_TRAINING_INTERVAL_MS = 300000; // Minimum 5 minutes between training sessions
    
    // Performance tracking
    private long lastTrainingTime = 0;
    private int totalTrainingSessions = 0;
    
    /**
     * Initialize the learning pipeline with required components
     */
    public void initialize(NeuralNetworkManager networkManager, TrainingDataManager dataManager) {
        this.networkManager = networkManager;
        this.dataManager = dataManager;
        
        ReignOfNether.LOGGER.info("Learning Pipeline initialized and ready for training");
    }
    
    /**
     * Trigger a training session
     */
    public void triggerTraining() {
        if (pipelineShutdown.get()) return;
        
        long currentTime = System.currentTimeMillis();
        
        // Check if enough time has passed since last training
        if (currentTime - lastTrainingTime < MIN_TRAINING_INTERVAL_MS) {
            return;
        }
        
        // Avoid concurrent training sessions
        if (trainingInProgress.compareAndSet(false, true)) {
            // The cooldown starts when a session is queued, not when it finishes, so a failed
            // session also restarts the 5-minute wait.
            lastTrainingTime = currentTime;
            
            CompletableFuture.runAsync(this::executeTrainingSession, trainingExecutor)
                .whenComplete((result, throwable) -> {
                    // Cleared before logging, on both success and failure, so shutdown's wait loop
                    // can finish.
                    trainingInProgress.set(false);
                    
                    if (throwable != null) {
                        ReignOfNether.LOGGER.error("Training session failed: {}", throwable.getMessage());
                    } else {
                        // Incremented on the training thread, so readers on other threads may see
                        // a stale count.
                        totalTrainingSessions++;
                        ReignOfNether.LOGGER.info("Training session completed successfully (session #{})", 
                            totalTrainingSessions);
                    }
                });
            
            ReignOfNether.LOGGER.info("Training session triggered and queued");
        }
    }
    
    /**
     * Execute a complete training session
     */
    private void executeTrainingSession() {
        try {
            ReignOfNether.LOGGER.info("Starting ML training session...");
            
            // Train each bot's network with their respective data
            trainBotNetworks();
            
            // Train networks on human data (imitation learning)
            performImitationLearning();
            
            // Update performance metrics
            updatePerformanceMetrics();
            
            ReignOfNether.LOGGER.info("ML training session completed successfully");
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error during training session: {}", e.getMessage());
            // Rethrown so the future completes with an error and the completion handler logs a
            // failure instead of counting a session.
            throw new RuntimeException("Training session failed", e);
        }
    }
    
    /**
     * Train neural networks for each bot using their recorded data
     */
    private void trainBotNetworks() {
        ReignOfNether.LOGGER.debug("Training bot networks with decision data...");
        
        // Currently always empty, so this loop and imitation learning train nothing.
        Set<String> botNames = getBotNamesWithData();
        
        for (String botName : botNames) {
            try {
                // Get training data for this bot
                DataSet trainingData = dataManager.getTrainingDataSet(botName);
                
                if (trainingData == null) {
                    continue;
                }
                
                // Perform mini-batch training
                ReignOfNether.LOGGER.debug("Training network for bot '{}' with {} examples", 
                    botName, trainingData.numExamples());
                
                // Train in batches over several epochs
                int numBatches = Math.max(1, trainingData.numExamples() / TRAINING_BATCH_SIZE);
                
                for (int epoch = 0; epoch < TRAINING_EPOCHS; epoch++) {
                    // Reshuffled each epoch so the dropped remainder differs from epoch to epoch.
                    trainingData.shuffle();
                    
                    for (int batch = 0; batch < numBatches; batch++) {
                        int startIdx = batch * TRAINING_BATCH_SIZE;
                        int endIdx = Math.min(startIdx + TRAINING_BATCH_SIZE, trainingData.numExamples());
                        
                        if (startIdx >= endIdx) break;
                        
                        DataSet batchData = (DataSet) trainingData.getRange(startIdx, endIdx);
                        networkManager.trainNetwork(botName, batchData);
                    }
                }
                
                ReignOfNether.LOGGER.debug("Completed training for bot '{}' ({} epochs, {} batches)", 
                    botName, TRAINING_EPOCHS, numBatches);
                    
            } catch (Exception e) {
                ReignOfNether.LOGGER.error("Error training network for bot '{}': {}", botName, e.getMessage());
            }
        }
    }
    
    /**
     * Perform imitation learning using human gameplay data
     */
    private void performImitationLearning() {
        ReignOfNether.LOGGER.debug("Performing imitation learning from human data...");
        
        try {
            // Get human data from training data manager
            DataSet imitationData = dataManager.getImitationDataSet();
            if (imitationData == null) {
                ReignOfNether.LOGGER.debug("No human data available for imitation learning");
                return;
            }
            
            ReignOfNether.LOGGER.debug("Training all networks with {} human examples", imitationData.numExamples());
            
            // Apply human behavior patterns to all bot networks
            Set<String> botNames = getBotNamesWithData();
            for (String botName : botNames) {
                try {
                    // Train with imitation data using fewer epochs
                    int imitationEpochs = Math.max(1, TRAINING_EPOCHS / 3);
                    for (int epoch = 0; epoch < imitationEpochs; epoch++) {
                        imitationData.shuffle();
                        // The whole imitation set is passed in one call, unbatched.
                        networkManager.trainNetwork(botName, imitationData);
                    }
                } catch (Exception e) {
                    ReignOfNether.LOGGER.error("Error applying imitation learning to bot '{}': {}", 
                        botName, e.getMessage());
                }
            }
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error in imitation learning: {}", e.getMessage());
        }
    }
    
    /**
     * Update and log performance metrics
     */
    private void updatePerformanceMetrics() {
        ReignOfNether.LOGGER.debug("Updating network performance metrics...");
        
        int activeNetworks = networkManager.getActiveNetworkCount();
        int totalIterations = networkManager.getTrainingIterations();
        double avgAccuracy = networkManager.getAverageAccuracy();
        
        ReignOfNether.LOGGER.info("ML Performance Update: {} networks, {} training iterations, {}% average accuracy",
            activeNetworks, totalIterations, String.format("%.2f", avgAccuracy * 100));
    }
    
    /**
     * Get names of all bots that have training data
     */
    private Set<String> getBotNamesWithData() {
        // No bot names are collected yet, so this is always empty
        Set<String> botNames = new HashSet<>();
        
        return botNames;
    }
    
    /**
     * Shutdown the learning pipeline
     */
    public void shutdown() {
        if (!pipelineShutdown.compareAndSet(false, true)) {
            return; // Already shutdown
        }
        
        ReignOfNether.LOGGER.info("Shutting down Learning Pipeline...");
        
        // Wait for current training to complete
        while (trainingInProgress.get()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        
        // Shutdown executor
        trainingExecutor.shutdown();
        try {
            // Waits up to 10 seconds, then interrupts whatever is still running.
            if (!trainingExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                trainingExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            trainingExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        
        ReignOfNether.LOGGER.info("Learning Pipeline shutdown complete");
    }
    
    /**
     * Check if training is currently in progress
     */
    public boolean isTrainingInProgress() {
        return trainingInProgress.get();
    }
    
    /**
     * Get training statistics
     */
    public int getTotalTrainingSessions() {
        return totalTrainingSessions;
    }
    
    /**
     * Get time since last training session
     */
    public long getTimeSinceLastTraining() {
        // Before any session this is the full epoch time in milliseconds, since lastTrainingTime
        // starts at 0.
        return System.currentTimeMillis() - lastTrainingTime;
    }
    
    /**
     * Force a training session, ignoring the cooldown
     */
    public void forceTraining() {
        if (pipelineShutdown.get()) return;
        
        // Reset cooldown timer
        lastTrainingTime = 0;
        
        triggerTraining();
        // Logged even when triggerTraining skipped because a session was already in progress.
        ReignOfNether.LOGGER.info("Forced ML training session initiated");
    }
    
    /**
     * Configure training parameters
     * Note: the values are only logged; the fixed constants stay in use
     */
    public void configureTraining(int batchSize, int epochs) {
        ReignOfNether.LOGGER.info("Training configuration: batch size {}, epochs {} (currently hardcoded)", 
            batchSize, epochs);
    }
}
