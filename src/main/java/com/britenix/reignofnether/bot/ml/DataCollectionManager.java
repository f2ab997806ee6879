/*
 * Fans each recorded player action and bot decision out to the behavior analyzer and the training
 * data manager, while tallying per-session counts in a map keyed by session id and global counts
 * in atomic counters. initialize must run before anything is recorded, because isEnabled stays
 * false until then. endGameSession removes a session, builds a report from the analyzer's
 * per-player analyses and logs it. A daemon thread runs every 30 minutes to clean up analyzer data
 * and drop sessions that started more than four hours earlier. shutdown stops that thread, closes
 * every open session and marks the manager uninitialized.
 */
package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Central manager for ML data collection
 * Coordinates between PlayerBehaviorAnalyzer and TrainingDataManager
 */
public class DataCollectionManager {
    
    // Core components
    private PlayerBehaviorAnalyzer behaviorAnalyzer;
    /**
     * Assigned only in initialize; it stays null until then.
     */
    private TrainingDataManager trainingDataManager;
    /**
     * Built by initialize itself rather than passed in, so each manager has its own vectorizer.
     */
    private GameStateVectorizer vectorizer;
    
    // Management state
    private final AtomicBoolean collectionEnabled = new AtomicBoolean(true);
    /**
     * Guards against a repeated initialize and, with collectionEnabled, decides isEnabled.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Open sessions by id. Starting a session with an id already present replaces the earlier
     * entry, and totalSessionsTracked still counts it, so that counter counts starts, not distinct
     * ids.
     */
    private final Map<String, GameSessionData> activeSessions = new ConcurrentHashMap<>();
    private final AtomicInteger totalSessionsTracked = new AtomicInteger(0);
    
    // Background processing
    private ScheduledExecutorService cleanupExecutor;
    
    // Statistics
    private final AtomicInteger playerActionsRecorded = new AtomicInteger(0);
    /**
     * Like playerActionsRecorded, this is incremented only when collection is enabled and every
     * downstream call succeeded.
     */
    private final AtomicInteger botDecisionsRecorded = new AtomicInteger(0);
    private final AtomicInteger gameStatesVectorized = new AtomicInteger(0);
    
    /**
     * Initialize the data collection system
     */
    public void initialize(PlayerBehaviorAnalyzer behaviorAnalyzer, 
                          TrainingDataManager trainingDataManager) {
        // A second call returns here without replacing components or starting another cleanup
        // executor.
        if (initialized.get()) return;
        
        this.behaviorAnalyzer = behaviorAnalyzer;
        this.trainingDataManager = trainingDataManager;
        this.vectorizer = new GameStateVectorizer();
        
        // Start background cleanup
        startPeriodicCleanup();
        
        // Set last, so the record methods stay inert until the components and the cleanup thread
        // are in place.
        initialized.set(true);
        ReignOfNether.LOGGER.info("Data Collection Manager initialized and ready");
    }
    
    /**
     * Start recording a new game session
     */
    public void startGameSession(String sessionId, List<String> playerNames, 
                                List<String> botNames, String gameMode, Map<String, String> gameParameters) {
        // When disabled, the session is never stored. Later actions for that id still reach the
        // analyzer and training data once enabled, but they add nothing to per-session counts.
        if (!isEnabled()) return;
        
        // The constructor copies the lists and parameter map. The map is copied into a
        // ConcurrentHashMap, so gameParameters must contain no null keys or values.
        GameSessionData session = new GameSessionData(
            sessionId, playerNames, botNames, gameMode, gameParameters, System.currentTimeMillis()
        );
        
        activeSessions.put(sessionId, session);
        totalSessionsTracked.incrementAndGet();
        
        ReignOfNether.LOGGER.info("Started ML data collection for game session '{}' with {} players and {} bots", 
                                 sessionId, playerNames.size(), botNames.size());
    }
    
    /**
     * Record a player action (comprehensive - all systems)
     */
    public void recordPlayerAction(String sessionId, String playerName, GameState gameState, 
                                  PlayerAction action, PlayerBehaviorAnalyzer.ActionOutcome outcome) {
        if (!isEnabled()) return;
        
        // Downstream calls run in order. If the behavior analyzer throws, the training data
        // manager is skipped, the session and global counts stay unchanged, and only the message
        // is logged.
        try {
            // Record in behavior analyzer
            behaviorAnalyzer.recordPlayerAction(playerName, gameState, action, 
                                               System.currentTimeMillis(), outcome);
            
            // Record in training data manager
            trainingDataManager.recordHumanAction(gameState, action, playerName);
            
            // Update session data
            GameSessionData session = activeSessions.get(sessionId);
            // The session can be absent if its id was never started, was already ended or was
            // dropped by cleanup. The action is still recorded globally.
            if (session != null) {
                // Adds to the session's overall total and to this player's per-name count.
                session.recordPlayerAction(playerName, action);
            }
            
            playerActionsRecorded.incrementAndGet();
            
            ReignOfNether.LOGGER.debug("Recorded player action for ML: {} -> {}", playerName, action.getActionType());
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error recording player action: {}", e.getMessage());
        }
    }
    
    /**
     * Record a bot decision (comprehensive - all systems)
     */
    public void recordBotDecision(String sessionId, String botName, GameState gameState, 
                                 MLDecision decision, double actualOutcome, String outcomeContext) {
        if (!isEnabled()) return;
        
        try {
            // Record in training data manager
            trainingDataManager.recordDecision(gameState, decision, botName);
            
            // Update session data
            GameSessionData session = activeSessions.get(sessionId);
            // Unknown or ended session ids are skipped here, as in recordPlayerAction, after the
            // training data has already been recorded.
            if (session != null) {
                session.recordBotDecision(botName, decision);
            }
            
            botDecisionsRecorded.incrementAndGet();
            
            ReignOfNether.LOGGER.debug("Recorded bot decision for ML: {} -> {} (confidence: {})", 
                                     botName, decision.getDecisionType(), decision.getConfidence());
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error recording bot decision: {}", e.getMessage());
        }
    }
    
    /**
     * Convert game state to vector for analysis
     */
    public double[] recordGameStateVector(String sessionId, GameState gameState, String context) {
        // A zero-length array marks both "disabled" and "failed", so callers must treat an empty
        // result as having no vector.
        if (!isEnabled()) return new double[0];
        
        try {
            double[] vector = vectorizer.vectorizeGameState(gameState);
            
            // Update session statistics
            GameSessionData session = activeSessions.get(sessionId);
            if (session != null) {
                // Each vector's complexity score is summed into the session so its average can go
                // into the end-of-session report.
                session.recordGameStateComplexity(calculateComplexity(vector));
            }
            
            gameStatesVectorized.incrementAndGet();
            
            return vector;
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error vectorizing game state: {}", e.getMessage());
            return new double[0];
        }
    }
    
    /**
     * End game session and finalize data collection
     */
    public void endGameSession(String sessionId, Map<String, Boolean> playerResults, 
                              GameMetrics gameMetrics, String endReason) {
        // Removing before finalizing means a second end call or a concurrent cleanup finds nothing
        // and returns. This path has no isEnabled check, so sessions can still be closed after
        // collection is disabled.
        GameSessionData session = activeSessions.remove(sessionId);
        if (session == null) return;
        
        try {
            // Finalize session data
            session.endSession(playerResults, gameMetrics, endReason);
            
            // Generate session analysis report
            SessionAnalysisReport report = generateSessionReport(session);
            
            // Store final data
            storeCompletedSession(session, report);
            
            ReignOfNether.LOGGER.info("Ended ML data collection for session '{}': {} player actions, {} bot decisions", 
                                     sessionId, session.getTotalPlayerActions(), session.getTotalBotDecisions());
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error ending game session '{}': {}", sessionId, e.getMessage());
        }
    }
    
    /**
     * Generate analysis report for completed session
     */
    private SessionAnalysisReport generateSessionReport(GameSessionData session) {
        Map<String, PlayerBehaviorAnalyzer.BehaviorAnalysis> playerAnalyses = new ConcurrentHashMap<>();
        
        // Analyze each player's behavior in this session
        for (String playerName : session.playerNames) {
            // Players the analyzer returns null for are left out of the report. Bots are never
            // analyzed.
            PlayerBehaviorAnalyzer.BehaviorAnalysis analysis = behaviorAnalyzer.analyzeBehavior(playerName);
            if (analysis != null) {
                playerAnalyses.put(playerName, analysis);
            }
        }
        
        // Duration is computed after endSession has set endTime, so it is the final start-to-end
        // span.
        return new SessionAnalysisReport(
            session.sessionId,
            playerAnalyses,
            session.getTotalPlayerActions(),
            session.getTotalBotDecisions(),
            session.getAverageStateComplexity(),
            session.getDuration()
        );
    }
    
    /**
     * Store completed session data for future analysis
     */
    private void storeCompletedSession(GameSessionData session, SessionAnalysisReport report) {
        // Currently only logs the completed session
        ReignOfNether.LOGGER.debug("Storing completed session analysis: {}", report);
    }
    
    /**
     * Calculate complexity of game state vector
     */
    private double calculateComplexity(double[] vector) {
        // The score averages the fraction of features whose magnitude exceeds 0.001 with the
        // vector's standard deviation. Example: [0, 1, 0, 1] gives density 2/4 = 0.5, mean 0.5,
        // variance 0.5 − 0.25 = 0.25, deviation 0.5, so the score is 0.5.
        int nonZeroFeatures = 0;
        double sum = 0.0;
        double sumSquares = 0.0;
        
        for (double value : vector) {
            if (Math.abs(value) > 0.001) {
                nonZeroFeatures++;
            }
            sum += value;
            sumSquares += value * value;
        }
        
        // Population variance, computed as the mean of squares minus the squared mean. An empty
        // vector divides by zero and yields NaN.
        double mean = sum / vector.length;
        double variance = (sumSquares / vector.length) - (mean * mean);
        double featureDensity = (double) nonZeroFeatures / vector.length;
        
        return (featureDensity + Math.sqrt(variance)) / 2.0;
    }
    
    /**
     * Get comprehensive statistics about data collection
     */
    public DataCollectionStatistics getStatistics() {
        // The last field counts every player the analyzer holds data for, not just players in the
        // current sessions.
        return new DataCollectionStatistics(
            collectionEnabled.get(),
            totalSessionsTracked.get(),
            activeSessions.size(),
            playerActionsRecorded.get(),
            botDecisionsRecorded.get(),
            gameStatesVectorized.get(),
            behaviorAnalyzer.getAllBehaviorAnalyses().size()
        );
    }
    
    /**
     * Enable or disable data collection
     */
    public void setCollectionEnabled(boolean enabled) {
        // Turning collection off stops new records but leaves open sessions in place; they can
        // still be ended.
        collectionEnabled.set(enabled);
        ReignOfNether.LOGGER.info("ML data collection {}", enabled ? "enabled" : "disabled");
    }
    
    /**
     * Check if data collection is enabled and ready
     */
    public boolean isEnabled() {
        return initialized.get() && collectionEnabled.get();
    }
    
    /**
     * Start periodic cleanup of old data
     */
    private void startPeriodicCleanup() {
        // A daemon thread, so a pending cleanup never keeps the JVM running.
        cleanupExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ML-Data-Cleanup");
            t.setDaemon(true);
            return t;
        });
        
        // Run cleanup every 30 minutes
        cleanupExecutor.scheduleAtFixedRate(
            this::performCleanup,
            30, 30, TimeUnit.MINUTES
        );
    }
    
    /**
     * Perform periodic cleanup of old data
     */
    private void performCleanup() {
        try {
            // Clean up old behavior analyzer data
            behaviorAnalyzer.cleanupOldData();
            
            // Drop sessions that have been active too long
            long cutoffTime = System.currentTimeMillis() - (4 * 60 * 60 * 1000); // 4 hours
            // Age is measured from startTime, so a long game can be dropped while still running.
            // Dropped sessions are removed without a report, and later records for that id count
            // only globally.
            activeSessions.entrySet().removeIf(entry -> 
                entry.getValue().startTime < cutoffTime);
            
            ReignOfNether.LOGGER.debug("Performed ML data cleanup");
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error during ML data cleanup: {}", e.getMessage());
        }
    }
    
    /**
     * Shutdown data collection system
     */
    public void shutdown() {
        if (!initialized.get()) return;
        
        try {
            ReignOfNether.LOGGER.info("Shutting down Data Collection Manager...");
            
            // Shutdown cleanup executor
            if (cleanupExecutor != null) {
                cleanupExecutor.shutdown();
                // Waits at most five seconds and ignores whether the thread actually stopped
                // before sessions are closed.
                cleanupExecutor.awaitTermination(5, TimeUnit.SECONDS);
            }
            
            // End all active sessions
            for (String sessionId : new ArrayList<>(activeSessions.keySet())) {
                // Each remaining session closes with no results and all-zero metrics, but still
                // gets a report built from the analyzer.
                endGameSession(sessionId, new ConcurrentHashMap<>(), new GameMetrics(0L, 0, 0.0, 0.0, 0, 0, 0, 0, 0), "System shutdown");
            }
            
            // Reached only if nothing above threw. On an exception the manager stays initialized
            // and isEnabled can remain true.
            initialized.set(false);
            ReignOfNether.LOGGER.info("Data Collection Manager shutdown complete");
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error during Data Collection Manager shutdown: {}", e.getMessage());
        }
    }
    
    /**
     * Data tracking for individual game sessions
     */
    private static class GameSessionData {
        final String sessionId;
        final List<String> playerNames;
        final List<String> botNames;
        final String gameMode;
        final Map<String, String> gameParameters;
        final long startTime;
        
        /**
         * These counters are atomic because actions and decisions may arrive from several threads.
         * The complexity sum below is kept in plain fields.
         */
        private final AtomicInteger totalPlayerActions = new AtomicInteger(0);
        private final AtomicInteger totalBotDecisions = new AtomicInteger(0);
        private final Map<String, Integer> playerActionCounts = new ConcurrentHashMap<>();
        private final Map<String, Integer> botDecisionCounts = new ConcurrentHashMap<>();
        private double totalStateComplexity = 0.0;
        private int stateComplexityCount = 0;
        private long endTime = 0;
        private Map<String, Boolean> finalResults;
        private GameMetrics finalMetrics;
        private String endReason;
        
        GameSessionData(String sessionId, List<String> playerNames, List<String> botNames,
                       String gameMode, Map<String, String> gameParameters, long startTime) {
            this.sessionId = sessionId;
            // Defensive copies, so later changes to the caller's collections do not alter the
            // session's rosters.
            this.playerNames = new ArrayList<>(playerNames);
            this.botNames = new ArrayList<>(botNames);
            this.gameMode = gameMode;
            this.gameParameters = new ConcurrentHashMap<>(gameParameters);
            this.startTime = startTime;
        }
        
        void recordPlayerAction(String playerName, PlayerAction action) {
            totalPlayerActions.incrementAndGet();
            // The first action for a name stores 1, and each later one adds 1.
            playerActionCounts.merge(playerName, 1, Integer::sum);
        }
        
        void recordBotDecision(String botName, MLDecision decision) {
            totalBotDecisions.incrementAndGet();
            botDecisionCounts.merge(botName, 1, Integer::sum);
        }
        
        void recordGameStateComplexity(double complexity) {
            totalStateComplexity += complexity;
            stateComplexityCount++;
        }
        
        void endSession(Map<String, Boolean> results, GameMetrics metrics, String reason) {
            // endTime becoming nonzero switches getDuration from running time to the final span.
            this.endTime = System.currentTimeMillis();
            // Copied into a ConcurrentHashMap, so the results may hold no null keys or values.
            // Shutdown passes an empty map.
            this.finalResults = new ConcurrentHashMap<>(results);
            this.finalMetrics = metrics;
            this.endReason = reason;
        }
        
        int getTotalPlayerActions() { return totalPlayerActions.get(); }
        int getTotalBotDecisions() { return totalBotDecisions.get(); }
        /**
         * For example, a session that started at 1,000 and ended at 61,000 reports 60,000 ms. An
         * unended session reports its age so far.
         */
        long getDuration() { return endTime > 0 ? endTime - startTime : System.currentTimeMillis() - startTime; }
        double getAverageStateComplexity() { 
            // Zero when no game state was vectorized for this session.
            return stateComplexityCount > 0 ? totalStateComplexity / stateComplexityCount : 0.0; 
        }
    }
    
    /**
     * Report for completed session analysis
     */
    public static class SessionAnalysisReport {
        public final String sessionId;
        public final Map<String, PlayerBehaviorAnalyzer.BehaviorAnalysis> playerAnalyses;
        public final int totalPlayerActions;
        public final int totalBotDecisions;
        public final double averageStateComplexity;
        public final long sessionDuration;
        
        SessionAnalysisReport(String sessionId,
                            Map<String, PlayerBehaviorAnalyzer.BehaviorAnalysis> playerAnalyses,
                            int totalPlayerActions, int totalBotDecisions,
                            double averageStateComplexity, long sessionDuration) {
            this.sessionId = sessionId;
            // Copied, so the caller's analysis map can be reused without changing the report.
            this.playerAnalyses = new ConcurrentHashMap<>(playerAnalyses);
            this.totalPlayerActions = totalPlayerActions;
            this.totalBotDecisions = totalBotDecisions;
            this.averageStateComplexity = averageStateComplexity;
            this.sessionDuration = sessionDuration;
        }
        
        @Override
        public String toString() {
            // Leaves out the per-player analyses and the average complexity.
            return String.format("SessionReport{id='%s', playerActions=%d, botDecisions=%d, duration=%dms}", 
                               sessionId, totalPlayerActions, totalBotDecisions, sessionDuration);
        }
    }
    
    /**
     * Comprehensive statistics for data collection
     */
    public static class DataCollectionStatistics {
        public final boolean enabled;
        public final int totalSessions;
        public final int activeSessions;
        public final int playerActionsRecorded;
        public final int botDecisionsRecorded;
        public final int gameStatesVectorized;
        public final int playersAnalyzed;
        
        DataCollectionStatistics(boolean enabled, int totalSessions, int activeSessions,
                               int playerActionsRecorded, int botDecisionsRecorded,
                               int gameStatesVectorized, int playersAnalyzed) {
            this.enabled = enabled;
            this.totalSessions = totalSessions;
            this.activeSessions = activeSessions;
            this.playerActionsRecorded = playerActionsRecorded;
            this.botDecisionsRecorded = botDecisionsRecorded;
            this.gameStatesVectorized = gameStatesVectorized;
            this.playersAnalyzed = playersAnalyzed;
        }
        
        @Override
        public String toString() {
            // Active sessions are printed before the total, as sessions=active/total.
            return String.format("DataCollection{enabled=%s, sessions=%d/%d, actions=%d, decisions=%d, states=%d, players=%d}", 
                               enabled, activeSessions, totalSessions, playerActionsRecorded, 
                               botDecisionsRecorded, gameStatesVectorized, playersAnalyzed);
        }
    }
}
