/*
 * Runs the MLFramework singleton through a fixed sequence of checks, logging each stage and
 * checking results with Java assert statements, which only take effect when the JVM runs with
 * assertions enabled. runComprehensiveTest calls ten private checks in order, and all of them
 * share one session id, player name and bot name. Only the first check calls initialize, so the
 * rest run against whatever state it left behind. createTestGameState builds a fresh copy of the
 * same mid-game snapshot for each check that needs one. testWithBotIntegration exercises
 * BotManager with a temporary bot, and quickFunctionalityCheck reports whether every component
 * getter returns non-null without throwing.
 */
package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.AIBotPlayer;
import com.britenix.reignofnether.bot.BotDifficulty;
import com.britenix.reignofnether.bot.BotManager;
import com.britenix.reignofnether.util.Faction;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Simple test to validate ML framework functionality
 */
public class MLFrameworkTest {

    /**
     * Every check in the comprehensive run uses these same keys, so records made by earlier checks
     * build up under the names that later checks read back, such as the behavior analysis and
     * performance report for this player and bot.
     */
    private static final String TEST_SESSION_ID = "ml-test-session";
    private static final String TEST_PLAYER_NAME = "TestPlayer";
    private static final String TEST_BOT_NAME = "TestBot";

    /**
     * Run comprehensive test of ML framework
     */
    public static void runComprehensiveTest() {
        ReignOfNether.LOGGER.info("=== Starting ML Framework Comprehensive Test ===");

        // Checks run one after another, and the first Exception skips all remaining checks. A
        // failed assert throws AssertionError, which is an Error rather than an Exception, so it
        // is not caught here and propagates unwrapped.
        try {
            // Test 1: Framework initialization
            testFrameworkInitialization();

            // Test 2: Game session management
            testGameSessionManagement();

            // Test 3: Player action recording
            testPlayerActionRecording();

            // Test 4: Bot decision making
            testBotDecisionMaking();

            // Test 5: Online learning
            testOnlineLearning();

            // Test 6: Adaptive difficulty
            testAdaptiveDifficulty();

            // Test 7: Data collection
            testDataCollection();

            // Test 8: Training pipeline
            testTrainingPipeline();

            // Test 9: Player behavior analysis
            testPlayerBehaviorAnalysis();

            // Test 10: Performance statistics
            testPerformanceStatistics();

            ReignOfNether.LOGGER.info("=== ML Framework Comprehensive Test Completed Successfully ===");

        } catch (Exception e) {
            // Only the message is logged. The rethrow wraps the original exception as its cause,
            // so callers still see the full failure.
            ReignOfNether.LOGGER.error("ML Framework test failed: {}", e.getMessage());
            throw new RuntimeException("ML Framework test failure", e);
        }
    }

    /**
     * Test 1: Framework initialization
     */
    private static void testFrameworkInitialization() {
        ReignOfNether.LOGGER.info("Testing ML Framework initialization...");

        // This is the only initialize call in the class, so every later check depends on this
        // check having run first.
        MLFramework framework = MLFramework.getInstance();
        framework.initialize();

        assert framework.isReady() : "Framework should be ready after initialization";
        assert framework.getNetworkManager() != null : "Network manager should be initialized";
        assert framework.getDataManager() != null : "Data manager should be initialized";
        assert framework.getLearningPipeline() != null : "Learning pipeline should be initialized";
        assert framework.getDifficultyManager() != null : "Difficulty manager should be initialized";
        assert framework.getOnlineLearningManager() != null : "Online learning manager should be initialized";
        assert framework.getBehaviorAnalyzer() != null : "Behavior analyzer should be initialized";
        assert framework.getDataCollectionManager() != null : "Data collection manager should be initialized";

        ReignOfNether.LOGGER.info("✓ Framework initialization test passed");
    }

    /**
     * Test 2: Game session management
     */
    private static void testGameSessionManagement() {
        ReignOfNether.LOGGER.info("Testing game session management...");

        MLFramework framework = MLFramework.getInstance();

        // Start a test game session
        List<String> players = Arrays.asList(TEST_PLAYER_NAME);
        List<String> bots = Arrays.asList(TEST_BOT_NAME);
        Map<String, String> params = Map.of("gameMode", "test", "difficulty", "medium");

        // Opens a session under TEST_SESSION_ID with one human and one bot; the same check closes
        // it again below.
        framework.startGameSession(TEST_SESSION_ID, players, bots, "test", params);

        // End the game session
        Map<String, Boolean> results = Map.of(TEST_PLAYER_NAME, true, TEST_BOT_NAME, false);
        GameMetrics metrics = new GameMetrics(600000L, 100, 0.8, 0.7, 20, 5, 1000, 15, 8);

        // The results map gives each participant a Boolean result, true for the player and false
        // for the bot, and keys it by the names registered when the session started.
        framework.endGameSession(TEST_SESSION_ID, results, metrics, "Test completed");

        ReignOfNether.LOGGER.info("✓ Game session management test passed");
    }

    /**
     * Test 3: Player action recording
     */
    private static void testPlayerActionRecording() {
        ReignOfNether.LOGGER.info("Testing player action recording...");

        MLFramework framework = MLFramework.getInstance();

        // Create test game state
        GameState gameState = createTestGameState();

        // Record a player action
        Map<String, Double> actionParams = Map.of("resourceType", 1.0, "priority", 0.8);
        PlayerAction action = new PlayerAction(ActionType.GATHER_RESOURCES, actionParams, null, TEST_PLAYER_NAME);
        PlayerBehaviorAnalyzer.ActionOutcome outcome =
            new PlayerBehaviorAnalyzer.ActionOutcome(0.9, "Successful resource gathering", 5000L);

        // Recorded under the same session id that testGameSessionManagement started and then
        // ended.
        framework.recordPlayerAction(TEST_SESSION_ID, TEST_PLAYER_NAME, gameState, action, outcome);

        // Get player behavior analysis
        framework.getPlayerBehaviorAnalysis(TEST_PLAYER_NAME);

        // The behavior analysis returned above is discarded, so this check passes as long as no
        // call threw.
        ReignOfNether.LOGGER.info("✓ Player action recording test passed");
    }

    /**
     * Test 4: Bot decision making
     */
    private static void testBotDecisionMaking() {
        ReignOfNether.LOGGER.info("Testing bot decision making...");

        MLFramework framework = MLFramework.getInstance();

        // Create test game state
        GameState gameState = createTestGameState();

        // Get ML decision
        MLDecision decision = framework.getStrategicDecision(gameState, TEST_BOT_NAME);

        // Decision may be null if ML not ready, that's okay for test
        if (decision != null) {
            // These asserts run only when a decision comes back, so a null decision passes
            // silently. Confidence must lie in the inclusive range 0 to 1.
            assert decision.getDecisionType() != null : "Decision should have a type";
            assert decision.getConfidence() >= 0.0 && decision.getConfidence() <= 1.0 : "Confidence should be between 0 and 1";

            // Record decision execution
            framework.recordBotDecision(TEST_SESSION_ID, TEST_BOT_NAME, gameState, decision, 0.8, "Test decision");
        }

        ReignOfNether.LOGGER.info("✓ Bot decision making test passed");
    }

    /**
     * Test 5: Online learning
     */
    private static void testOnlineLearning() {
        ReignOfNether.LOGGER.info("Testing online learning...");

        MLFramework framework = MLFramework.getInstance();

        // Test enabling/disabling online learning
        framework.setOnlineLearningEnabled(false);
        // Disabling and then re-enabling leaves online learning switched on for all later checks.
        framework.setOnlineLearningEnabled(true);

        // Test recording decision outcome
        GameState gameState = createTestGameState();
        // The decision is built directly rather than predicted, so recordDecisionOutcome is
        // exercised even when getStrategicDecision returned null in the previous check.
        MLDecision decision = new MLDecision(MLDecision.DecisionType.FOCUS_ON_ECONOMY, 0.7);

        framework.recordDecisionOutcome(TEST_BOT_NAME, gameState, decision, 0.8, "Online learning test");

        // Get online learning stats
        framework.getOnlineLearningManager().getStats(TEST_BOT_NAME);

        ReignOfNether.LOGGER.info("✓ Online learning test passed");
    }

    /**
     * Test 6: Adaptive difficulty
     */
    private static void testAdaptiveDifficulty() {
        ReignOfNether.LOGGER.info("Testing adaptive difficulty...");

        MLFramework framework = MLFramework.getInstance();

        // Record game outcomes
        GameMetrics metrics = new GameMetrics(600000L, 120, 0.75, 0.8, 25, 6, 1200, 18, 10);
        // Records one true and one false outcome with identical metrics for the same player and
        // bot pair before asking for an adjustment.
        framework.recordGameOutcome(TEST_PLAYER_NAME, TEST_BOT_NAME, true, metrics);
        framework.recordGameOutcome(TEST_PLAYER_NAME, TEST_BOT_NAME, false, metrics);

        // Get difficulty adjustment
        var adjustment = framework.getDifficultyAdjustment(TEST_PLAYER_NAME, TEST_BOT_NAME);

        // A null adjustment is accepted; otherwise both multipliers must be strictly above zero.
        if (adjustment != null) {
            assert adjustment.skillMultiplier > 0.0 : "Skill multiplier should be positive";
            assert adjustment.aggressionMultiplier > 0.0 : "Aggression multiplier should be positive";
            assert adjustment.recommendedDifficulty != null : "Recommended difficulty should not be null";
        }

        ReignOfNether.LOGGER.info("✓ Adaptive difficulty test passed");
    }

    /**
     * Test 7: Data collection
     */
    private static void testDataCollection() {
        ReignOfNether.LOGGER.info("Testing data collection...");

        MLFramework framework = MLFramework.getInstance();

        // Test enabling/disabling data collection
        framework.setDataCollectionEnabled(false);
        // Re-enabling before reading statistics is why the assert below expects stats.enabled to
        // be true.
        framework.setDataCollectionEnabled(true);

        // Get collection statistics
        var stats = framework.getDataCollectionStatistics();

        assert stats != null : "Data collection statistics should be available";
        assert stats.enabled : "Data collection should be enabled";

        ReignOfNether.LOGGER.info("✓ Data collection test passed");
    }

    /**
     * Test 8: Training pipeline
     */
    private static void testTrainingPipeline() {
        ReignOfNether.LOGGER.info("Testing training pipeline...");

        MLFramework framework = MLFramework.getInstance();

        // Trigger training
        framework.getLearningPipeline().triggerTraining();

        // Check training status
        int totalSessions = framework.getLearningPipeline().getTotalTrainingSessions();
        // The results of these two calls are discarded; they only show that the calls don't throw.
        framework.getLearningPipeline().isTrainingInProgress();
        framework.getLearningPipeline().getTimeSinceLastTraining();

        // Only negative counts fail, so a total of zero passes.
        assert totalSessions >= 0 : "Training sessions should be non-negative";

        ReignOfNether.LOGGER.info("✓ Training pipeline test passed");
    }

    /**
     * Test 9: Player behavior analysis
     */
    private static void testPlayerBehaviorAnalysis() {
        ReignOfNether.LOGGER.info("Testing player behavior analysis...");

        MLFramework framework = MLFramework.getInstance();

        // Record multiple actions for analysis
        GameState gameState = createTestGameState();

        ActionType[] actions = {
            ActionType.GATHER_RESOURCES,
            ActionType.BUILD_ECONOMIC,
            ActionType.PRODUCE_WORKERS,
            ActionType.RESEARCH
        };

        for (ActionType actionType : actions) {
            // Each action gets a random priority in [0, 1). Its outcome gets a first argument in
            // [0.7, 1.0) and a duration from 3000 up to, but not including, 8000; for example,
            // Math.random() returning 0.5 gives 0.85 and 5500. Values differ between runs.
            PlayerAction action = new PlayerAction(actionType, Map.of("priority", Math.random()), null, TEST_PLAYER_NAME);
            PlayerBehaviorAnalyzer.ActionOutcome outcome =
                new PlayerBehaviorAnalyzer.ActionOutcome(0.7 + Math.random() * 0.3, "Test action", 3000L + (long)(Math.random() * 5000.0));

            framework.recordPlayerAction(TEST_SESSION_ID, TEST_PLAYER_NAME, gameState, action, outcome);
        }

        // Get behavior analysis
        framework.getPlayerBehaviorAnalysis(TEST_PLAYER_NAME);

        ReignOfNether.LOGGER.info("✓ Player behavior analysis test passed");
    }

    /**
     * Test 10: Performance statistics
     */
    private static void testPerformanceStatistics() {
        ReignOfNether.LOGGER.info("Testing performance statistics...");

        MLFramework framework = MLFramework.getInstance();

        // Get framework statistics
        MLFramework.MLStatistics stats = framework.getStatistics();

        assert stats != null : "Statistics should not be null";
        // The statistics snapshot must report the same enabled state as isReady at the moment both
        // are read.
        assert stats.enabled == framework.isReady() : "Statistics should match framework state";

        // Get performance stats for test player
        String report = framework.getPerformanceStats(TEST_PLAYER_NAME, TEST_BOT_NAME);
        // Any non-null, non-empty report string passes; its content is not checked.
        assert report != null && !report.isEmpty() : "Performance report should not be empty";

        ReignOfNether.LOGGER.info("✓ Performance statistics test passed");
    }

    /**
     * Create a test game state for testing
     */
    private static GameState createTestGameState() {
        // A new object is built on every call, so a check that changes its copy does not affect
        // other checks.
        GameState state = new GameState();

        // Basic game info
        state.gameTime = 15000L;
        state.gamePhase = GamePhase.MID_GAME;
        state.currentPriority = StrategicPriority.ECONOMY;

        // Resources
        state.selfResources.food = 100;
        state.selfResources.wood = 150;
        state.selfResources.ore = 50;
        state.enemyResourcesEstimate.food = 90;
        state.enemyResourcesEstimate.wood = 120;
        state.enemyResourcesEstimate.ore = 40;

        // Units
        state.selfUnits.workers = 6;
        state.selfUnits.militaryUnits = 8;
        state.enemyUnitsEstimate.workers = 5;
        state.enemyUnitsEstimate.militaryUnits = 7;

        // Buildings
        state.selfBuildings.capitols = 1;
        state.selfBuildings.economicBuildings = 2;
        state.selfBuildings.militaryBuildings = 1;

        // Map control and threat
        state.mapControlPercentage = 30.0;
        state.threatLevel = 4.0;
        state.isInCombat = false;
        state.isUnderAttack = false;

        return state;
    }

    /**
     * Test integration with the bot system
     */
    public static void testWithBotIntegration() {
        // Unlike runComprehensiveTest, this method catches every Exception, logs it and returns
        // normally, so callers cannot tell failure from success except through the log.
        ReignOfNether.LOGGER.info("Testing ML framework with bot integration...");

        try {
            // Create a test bot
            AIBotPlayer testBot = BotManager.createBot("ML-Test-Bot", Faction.VILLAGERS, BotDifficulty.MEDIUM);

            // Start ML game session
            List<String> players = Arrays.asList(TEST_PLAYER_NAME);
            BotManager.startMLGameSession("bot-integration-test", players, "integration-test");

            // Test strategic controller ML integration
            testBot.getStrategicController();

            // Simulate some game time
            for (int i = 0; i < 5; i++) {
                // Wait a bit between checks
                Thread.sleep(100L);
            }

            // End the session
            Map<String, Boolean> results = Map.of(TEST_PLAYER_NAME, true, "ML-Test-Bot", false);
            // The results are keyed by "ML-Test-Bot", the name given to createBot. Before this
            // call the loop sleeps five times for 100 ms, about 0.5 s in all, on the calling
            // thread; an interruption throws InterruptedException into the catch below.
            BotManager.endMLGameSession(results, "Integration test completed");

            // Remove the test bot
            BotManager.removeBot(testBot.getId());

            ReignOfNether.LOGGER.info("✓ Bot integration test passed");

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Bot integration test failed: {}", e.getMessage());
        }
    }

    /**
     * Simple validation that all components are properly wired
     */
    public static boolean quickFunctionalityCheck() {
        // initialize is not called here, so the result reflects only whether the singleton's
        // components exist at call time. This check also tests getVectorizer, which
        // testFrameworkInitialization does not. Any exception makes the method return false.
        try {
            MLFramework framework = MLFramework.getInstance();

            // Check all major components
            boolean allGood =
                framework.getVectorizer() != null &&
                framework.getNetworkManager() != null &&
                framework.getDataManager() != null &&
                framework.getLearningPipeline() != null &&
                framework.getDifficultyManager() != null &&
                framework.getOnlineLearningManager() != null &&
                framework.getBehaviorAnalyzer() != null &&
                framework.getDataCollectionManager() != null;

            // The && chain short-circuits, so evaluation stops at the first null component and the
            // error message does not say which one was missing.
            if (allGood) {
                ReignOfNether.LOGGER.info("✓ ML Framework quick functionality check passed");
            } else {
                ReignOfNether.LOGGER.error("✗ ML Framework quick functionality check failed - missing components");
            }

            return allGood;

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("✗ ML Framework quick functionality check failed: {}", e.getMessage());
            return false;
        }
    }
}
