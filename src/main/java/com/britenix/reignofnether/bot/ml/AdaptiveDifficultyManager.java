package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.BotDifficulty;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Manages adaptive difficulty adjustment for bot players
 */
public class AdaptiveDifficultyManager {
    
    private final Map<String, PlayerPerformanceTracker> playerTrackers = new ConcurrentHashMap<>();
    private final Map<String, BotLearningTracker> botTrackers = new ConcurrentHashMap<>();
    
    // Adaptive learning configuration
    private static final double MIN_LEARNING_RATE = 0.001;
    private static final double MAX_LEARNING_RATE = 0.1;
    private static final double BASE_LEARNING_RATE = 0.01;
    private static final int PERFORMANCE_WINDOW_SIZE = 10;
    private static final double TARGET_WIN_RATE = 0.45; // Target player win rate
    private static final double WIN_RATE_TOLERANCE = 0.1;
    
    /**
     * Record game outcome for adaptive learning
     */
    public void recordGameOutcome(String playerName, String botName, 
                                 boolean playerWon, GameMetrics gameMetrics) {
        
        // Update player performance tracker
        PlayerPerformanceTracker playerTracker = playerTrackers.computeIfAbsent(
            playerName, k -> new PlayerPerformanceTracker());
        playerTracker.recordGame(playerWon, gameMetrics);
        
        // Update bot learning tracker
        BotLearningTracker botTracker = botTrackers.computeIfAbsent(
            botName, k -> new BotLearningTracker());
        // The bot tracker stores the inverse outcome, so one game counts as a player loss and a
        // bot win.
        botTracker.recordGame(!playerWon, gameMetrics); // Bot wins when player loses
        
        // Calculate adaptive difficulty
        calculateAdaptiveDifficulty(playerName, botName);
        
        ReignOfNether.LOGGER.debug("Recorded game outcome: Player '{}' vs Bot '{}', Player won: {}", 
                                  playerName, botName, playerWon);
    }
    
    /**
     * Get adaptive learning rate for a bot based on player performance
     */
    public double getAdaptiveLearningRate(String botName) {
        BotLearningTracker tracker = botTrackers.get(botName);
        if (tracker == null) {
            return BASE_LEARNING_RATE;
        }
        
        return tracker.getCurrentLearningRate();
    }
    
    /**
     * Get adaptive difficulty adjustment
     */
    public DifficultyAdjustment getDifficultyAdjustment(String playerName, String botName) {
        PlayerPerformanceTracker playerTracker = playerTrackers.get(playerName);
        BotLearningTracker botTracker = botTrackers.get(botName);
        
        if (playerTracker == null || botTracker == null) {
            // With no history for either side, neutral multipliers and MEDIUM are returned instead
            // of values derived from the 0.5 default win rate.
            return new DifficultyAdjustment(1.0, 1.0, BotDifficulty.MEDIUM);
        }
        
        double playerWinRate = playerTracker.getWinRate();
        double skillMultiplier = calculateSkillMultiplier(playerWinRate);
        double aggressionMultiplier = calculateAggressionMultiplier(playerTracker, botTracker);
        BotDifficulty recommendedDifficulty = calculateRecommendedDifficulty(playerWinRate);
        
        return new DifficultyAdjustment(skillMultiplier, aggressionMultiplier, recommendedDifficulty);
    }
    
    /**
     * Calculate adaptive difficulty adjustments
     */
    private void calculateAdaptiveDifficulty(String playerName, String botName) {
        PlayerPerformanceTracker playerTracker = playerTrackers.get(playerName);
        BotLearningTracker botTracker = botTrackers.get(botName);
        
        if (playerTracker == null || botTracker == null) {
            return;
        }
        
        double playerWinRate = playerTracker.getWinRate();
        
        // Adjust learning rate based on performance vs target
        double learningRateAdjustment = calculateLearningRateAdjustment(playerWinRate);
        botTracker.adjustLearningRate(learningRateAdjustment);
        
        ReignOfNether.LOGGER.debug("Adaptive difficulty update: Player '{}' win rate: {}, Bot '{}' learning rate: {}", 
                                  playerName, playerWinRate, botName, botTracker.getCurrentLearningRate());
    }
    
    /**
     * Calculate learning rate adjustment based on player performance
     */
    private double calculateLearningRateAdjustment(double playerWinRate) {
        // If player wins too much, increase bot learning rate
        // If bot wins too much, decrease learning rate
        double deviation = playerWinRate - TARGET_WIN_RATE;
        
        if (Math.abs(deviation) <= WIN_RATE_TOLERANCE) {
            // Win rates from 0.35 to 0.55 inclusive leave the learning rate at the base value.
            return 1.0; // No adjustment needed
        }
        
        // Player winning too much - make bot learn faster
        if (deviation > WIN_RATE_TOLERANCE) {
            // Example: a 0.75 win rate gives deviation 0.30, so 1.0 + (0.30 - 0.10) * 2.0 = 1.4.
            double adjustment = 1.0 + (deviation - WIN_RATE_TOLERANCE) * 2.0;
            return Math.min(adjustment, 10.0); // Max 10x learning rate
        }
        
        // Bot winning too much - make bot learn slower
        double adjustment = 1.0 - (WIN_RATE_TOLERANCE - deviation) * 0.5;
        return Math.max(adjustment, 0.1); // Min 0.1x learning rate
    }
    
    /**
     * Calculate skill multiplier based on player performance
     */
    private double calculateSkillMultiplier(double playerWinRate) {
        // Base multiplier is 1.0
        // Better players get higher multipliers (bot AI becomes more sophisticated)
        
        if (playerWinRate > 0.55) { // Player winning a lot
            // Example: a 0.80 win rate gives 1.0 + 0.35 * 0.8 = 1.28; this branch has no upper
            // cap, though the win rate itself tops out at 1.0, giving 1.44.
            return 1.0 + (playerWinRate - 0.45) * 0.8;
        } else if (playerWinRate < 0.35) { // Player losing a lot
            // Example: a 0.20 win rate gives 1.0 - 0.25 * 0.6 = 0.85; a 0.0 win rate gives 0.73,
            // so the 0.5 floor is never reached with win rates in 0..1.
            return Math.max(0.5, 1.0 - (0.45 - playerWinRate) * 0.6); // Floored at 0.5x
        }
        
        return 1.0; // Normal skill level
    }
    
    /**
     * Calculate aggression multiplier based on performance patterns
     */
    private double calculateAggressionMultiplier(PlayerPerformanceTracker playerTracker, 
                                                BotLearningTracker botTracker) {
        // Adjust aggression based on game length patterns
        double playerAvgGameLength = playerTracker.getAverageGameLength();
        // The result is discarded; only the player's average game length affects aggression.
        botTracker.getAverageGameLength();
        
        // If player games are too short, bot should be more aggressive
        if (playerAvgGameLength < 10 * 60 * 1000) { // Games shorter than 10 minutes
            return 0.7; // More aggressive (attack sooner with less)
        }
        
        // If player games are very long, bot should be more defensive then explosive
        if (playerAvgGameLength > 40 * 60 * 1000) { // Games longer than 40 minutes
            return 1.3; // More defensive then explosive
        }
        
        return 1.0; // Normal aggression
    }
    
    /**
     * Calculate recommended difficulty level
     */
    private BotDifficulty calculateRecommendedDifficulty(double playerWinRate) {
        // Win rates of 0.55 or below both map to EASY, so the two lower branches give the same
        // result.
        if (playerWinRate > 0.7) {
            return BotDifficulty.HARD; // Player is very skilled
        } else if (playerWinRate > 0.55) {
            return BotDifficulty.MEDIUM; // Player is above average
        } else if (playerWinRate > 0.35) {
            return BotDifficulty.EASY; // Player is normal skill
        } else {
            return BotDifficulty.EASY; // Player is struggling
        }
    }
    
    /**
     * Get performance statistics for a player-bot matchup
     */
    public String getPerformanceStats(String playerName, String botName) {
        PlayerPerformanceTracker playerTracker = playerTrackers.get(playerName);
        BotLearningTracker botTracker = botTrackers.get(botName);
        
        if (playerTracker == null || botTracker == null) {
            return "No performance data available";
        }
        
        return String.format("Player '%s': %.2f%% win rate, %.1fm avg game | Bot '%s': %.4f learning rate", 
                           playerName, playerTracker.getWinRate() * 100, 
                           playerTracker.getAverageGameLength() / (1000.0 * 60.0),
                           botName, botTracker.getCurrentLearningRate());
    }
    
    /**
     * Reset performance data
     */
    public void resetPerformanceData(String playerName, String botName) {
        // A null name leaves that side's tracker intact, so one side can be reset alone.
        if (playerName != null) {
            playerTrackers.remove(playerName);
        }
        if (botName != null) {
            botTrackers.remove(botName);
        }
        
        ReignOfNether.LOGGER.info("Reset adaptive difficulty data for player: '{}', bot: '{}'", 
                                 playerName, botName);
    }
    
    /**
     * Tracks player performance over time
     */
    private static class PlayerPerformanceTracker {
        /**
         * Only the last PERFORMANCE_WINDOW_SIZE games stay in the queue, and the running totals
         * are kept in step with it.
         */
        private final Queue<GameResult> recentGames = new ConcurrentLinkedQueue<>();
        private double totalWins = 0.0;
        private double totalGames = 0.0;
        private double totalGameLength = 0.0;
        
        void recordGame(boolean won, GameMetrics metrics) {
            GameResult result = new GameResult(won, metrics.gameLength, System.currentTimeMillis());
            recentGames.offer(result);
            
            totalGames += 1.0;
            totalGameLength += metrics.gameLength;
            if (won) totalWins += 1.0;
            
            // Keep only recent games in memory
            while (recentGames.size() > PERFORMANCE_WINDOW_SIZE) {
                GameResult old = recentGames.poll();
                if (old != null) {
                    totalGames -= 1.0;
                    totalGameLength -= old.gameLength;
                    if (old.won) totalWins -= 1.0;
                }
            }
        }
        
        double getWinRate() {
            // With no games recorded, 0.5 is returned so a new tracker starts inside the
            // no-adjustment band.
            return totalGames > 0 ? totalWins / totalGames : 0.5;
        }
        
        double getAverageGameLength() {
            // With no games, 20 minutes is returned, which lies between the 10 and 40 minute
            // aggression thresholds.
            return totalGames > 0 ? totalGameLength / totalGames : 20 * 60 * 1000.0; // Default 20 min
        }
    }
    
    /**
     * Tracks bot learning progress
     */
    private static class BotLearningTracker {
        private final Queue<GameResult> recentGames = new ConcurrentLinkedQueue<>();
        private double currentLearningRate = BASE_LEARNING_RATE;
        private double totalWins = 0.0;
        private double totalGames = 0.0;
        private double totalGameLength = 0.0;
        
        void recordGame(boolean won, GameMetrics metrics) {
            GameResult result = new GameResult(won, metrics.gameLength, System.currentTimeMillis());
            recentGames.offer(result);
            
            totalGames += 1.0;
            totalGameLength += metrics.gameLength;
            if (won) totalWins += 1.0;
            
            // Keep only recent games
            while (recentGames.size() > PERFORMANCE_WINDOW_SIZE) {
                GameResult old = recentGames.poll();
                if (old != null) {
                    totalGames -= 1.0;
                    totalGameLength -= old.gameLength;
                    if (old.won) totalWins -= 1.0;
                }
            }
        }
        
        void adjustLearningRate(double adjustment) {
            // The adjustment scales the fixed base rate, not the current rate, so repeated calls
            // never compound; 0.01 * 1.4 = 0.014, and the result is clamped to 0.001..0.1.
            currentLearningRate = Math.max(MIN_LEARNING_RATE, 
                                         Math.min(MAX_LEARNING_RATE, 
                                                 BASE_LEARNING_RATE * adjustment));
        }
        
        double getCurrentLearningRate() {
            return currentLearningRate;
        }
        
        double getWinRate() {
            return totalGames > 0 ? totalWins / totalGames : 0.5;
        }
        
        double getAverageGameLength() {
            return totalGames > 0 ? totalGameLength / totalGames : 20 * 60 * 1000.0;
        }
    }
    
    /**
     * Simple game result record
     */
    private static class GameResult {
        final boolean won;
        final long gameLength;
        final long timestamp;
        
        GameResult(boolean won, long gameLength, long timestamp) {
            this.won = won;
            this.gameLength = gameLength;
            this.timestamp = timestamp;
        }
    }
    
    /**
     * Difficulty adjustment recommendations
     */
    public static class DifficultyAdjustment {
        public final double skillMultiplier;
        public final double aggressionMultiplier;
        public final BotDifficulty recommendedDifficulty;
        
        public DifficultyAdjustment(double skillMultiplier, double aggressionMultiplier, 
                                   BotDifficulty recommendedDifficulty) {
            this.skillMultiplier = skillMultiplier;
            this.aggressionMultiplier = aggressionMultiplier;
            this.recommendedDifficulty = recommendedDifficulty;
        }
        
        @Override
        public String toString() {
            return String.format("DifficultyAdjustment{skill: %.2f, aggression: %.2f, difficulty: %s}", 
                               skillMultiplier, aggressionMultiplier, recommendedDifficulty);
        }
    }
}
