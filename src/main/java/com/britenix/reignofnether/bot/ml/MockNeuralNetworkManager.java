/*
 * Produces an MLDecision from a few fixed slots of a state vector using ordered threshold rules,
 * then replaces the result with a random alternative 20% of the time. The training methods only
 * count calls per bot name. initialize must run first: until then predictDecision returns
 * FALLBACK_TO_RULES with confidence 0.0, and the training and save methods return at once. The
 * per-bot counts drive the iteration total, the active network count and resetBotNetwork, while
 * the accuracy figure is random.
 */
package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.nd4j.linalg.dataset.DataSet;

/**
 * Mock neural network manager
 * Provides rule-based decision making as fallback
 */
public class MockNeuralNetworkManager {

    /**
     * Entries are created by trainNetwork and performOnlineTraining and removed by
     * resetBotNetwork. merge updates each key atomically, so concurrent training calls for one bot
     * are not lost.
     */
    private final Map<String, Integer> botTrainingCounts = new ConcurrentHashMap<>();
    /**
     * Set to true by initialize; nothing in this class sets it back to false.
     */
    private boolean initialized = false;

    public void initialize() {
        try {
            ReignOfNether.LOGGER.info("Initializing Mock Neural Network Manager (rule-based fallback)...");
            initialized = true;
            ReignOfNether.LOGGER.info("Mock Neural Network Manager initialized successfully");
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Failed to initialize Mock Neural Network Manager: {}", e.getMessage());
            throw new RuntimeException("Mock neural network initialization failed", e);
        }
    }

    public MLDecision predictDecision(double[] stateVector, String botName) {
        if (!initialized) {
            return new MLDecision(MLDecision.DecisionType.FALLBACK_TO_RULES, 0.0);
        }

        try {
            // Simple rule-based logic as a placeholder for neural network
            double foodRatio = stateVector.length > 0 ? stateVector[0] : 0.5;
            double woodRatio = stateVector.length > 1 ? stateVector[1] : 0.5;
            double oreRatio = stateVector.length > 2 ? stateVector[2] : 0.5;
            // the slots GameStateVectorizer fills: self workers, self military, threat level
            double workerRatio = stateVector.length > 6 ? stateVector[6] : 0.3;
            double militaryRatio = stateVector.length > 7 ? stateVector[7] : 0.3;
            double threatLevel = stateVector.length > 38 ? stateVector[38] : 0.3;

            // Decision logic based on game state
            MLDecision.DecisionType decisionType;
            double confidence;

            // Rules are tested in order and the first match wins, so high threat overrides low
            // workers and low resources. For example, threat 0.8 with military 0.35 gives
            // PRODUCE_MILITARY_UNITS at 0.8, while military 0.6 gives DEFEND_BASE.
            if (threatLevel > 0.7) {
                // High threat - defend or build military
                decisionType = militaryRatio < 0.4 ? MLDecision.DecisionType.PRODUCE_MILITARY_UNITS : MLDecision.DecisionType.DEFEND_BASE;
                confidence = 0.8;
            } else if (workerRatio < 0.3) {
                // Need more workers
                decisionType = MLDecision.DecisionType.PRODUCE_WORKERS;
                confidence = 0.7;
            } else if (foodRatio < 0.3 || woodRatio < 0.3 || oreRatio < 0.3) {
                // Low resources - focus on economy
                decisionType = MLDecision.DecisionType.FOCUS_ON_ECONOMY;
                confidence = 0.6;
            } else if (militaryRatio < 0.5) {
                // Build military
                decisionType = MLDecision.DecisionType.FOCUS_ON_MILITARY;
                confidence = 0.5;
            } else {
                // Default to economic focus
                decisionType = MLDecision.DecisionType.FOCUS_ON_ECONOMY;
                confidence = 0.4;
            }

            // Add some randomness to make it less predictable
            if (Math.random() < 0.2) {
                // 20% chance to pick a random alternative
                MLDecision.DecisionType[] alternatives = {
                    MLDecision.DecisionType.RESEARCH_TECHNOLOGY,
                    MLDecision.DecisionType.EXPAND_TERRITORY,
                    MLDecision.DecisionType.BUILD_ECONOMIC_BUILDINGS
                };
                // Math.random() is below 1, so the index is always 0, 1 or 2. This override
                // ignores the rule result, so even a high-threat decision can be replaced.
                decisionType = alternatives[(int)(Math.random() * alternatives.length)];
                confidence = 0.3 + Math.random() * 0.3; // 0.3-0.6 confidence for alternatives
            }

            // A new map of random parameters is built for every prediction.
            return new MLDecision(decisionType, confidence,
                                extractMockParameters(), "Mock neural network (rule-based)");

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error making mock ML prediction for bot '{}': {}", botName, e.getMessage());
            return new MLDecision(MLDecision.DecisionType.FALLBACK_TO_RULES, 0.0);
        }
    }

    public void trainNetwork(String botName, DataSet trainingData) {
        if (!initialized) return;

        // Mock training - just increment count
        botTrainingCounts.merge(botName, 1, Integer::sum);

        // The training data is never read. The debug line fires only when this method's own
        // increment reaches a multiple of 10, for example the 10th or 20th call. Because
        // performOnlineTraining shares the counter, its increments can shift which trainNetwork
        // call lands on that multiple.
        if (botTrainingCounts.get(botName) % 10 == 0) {
            ReignOfNether.LOGGER.debug("Mock training for bot '{}': {} sessions completed",
                                     botName, botTrainingCounts.get(botName));
        }
    }

    public void performOnlineTraining(String botName, DataSet onlineData, double adaptiveLearningRate) {
        if (!initialized) return;

        // Mock online training
        botTrainingCounts.merge(botName, 1, Integer::sum);

        ReignOfNether.LOGGER.debug("Mock online training for bot '{}' with learning rate {}",
                                 botName, String.format("%.4f", adaptiveLearningRate));
    }

    public void saveAllModels() {
        if (!initialized) return;
        ReignOfNether.LOGGER.debug("Mock saving {} bot models", botTrainingCounts.size());
    }

    public int getTrainingIterations() {
        // Sums batch and online training calls across all bots still in the map.
        return botTrainingCounts.values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Returns a new value in [0.6, 0.8) on every call, independent of training counts and of
     * initialization.
     */
    public double getAverageAccuracy() {
        // Mock accuracy between 0.6 and 0.8
        return 0.6 + Math.random() * 0.2;
    }

    public int getActiveNetworkCount() {
        // Counts bots with at least one training call since their last reset.
        return botTrainingCounts.size();
    }

    public void resetBotNetwork(String botName) {
        // Removing the entry also drops the bot from the iteration total, so the next training
        // call starts its count again at 1.
        botTrainingCounts.remove(botName);
        ReignOfNether.LOGGER.info("Reset mock neural network for bot '{}'", botName);
    }

    public boolean isInitialized() {
        return initialized;
    }

    private Map<String, Double> extractMockParameters() {
        // Adds a key named after each decision type plus "_confidence", each an independent value
        // in [0, 0.5), and a "decision_entropy" value in [0, 2). The values are not normalized.
        Map<String, Double> parameters = new ConcurrentHashMap<>();

        // Add some mock parameters
        for (MLDecision.DecisionType type : MLDecision.DecisionType.values()) {
            parameters.put(type.name() + "_confidence", Math.random() * 0.5);
        }

        parameters.put("decision_entropy", Math.random() * 2.0);

        return parameters;
    }
}
