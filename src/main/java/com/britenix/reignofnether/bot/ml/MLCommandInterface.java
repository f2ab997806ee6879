/*
 * Static handlers for server commands that drive and inspect the ML bot system. Each one takes the
 * command source, calls into MLFramework or BotManager, and reports back to the sender with
 * sendSuccess or sendFailure. Six handlers first require MLFramework.isReady() and stop with a
 * failure message otherwise; initializeMLFramework is the path that makes them usable. Every
 * handler catches any exception, reports its message to the sender and logs it with the stack
 * trace, so a failing command never escapes to the caller. The session handlers treat a player as
 * a bot when BotManager knows its name, and the testing handlers feed a fixed synthetic GameState
 * built by createTestGameState.
 */
package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.AIBotPlayer;
import com.britenix.reignofnether.bot.BotManager;
import com.britenix.reignofnether.player.PlayerServerEvents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * Command interface for testing and interacting with the ML system
 */
public class MLCommandInterface {
    
    /**
     * Start a test game session
     */
    public static void startTestSession(CommandSourceStack source) {
        try {
            // The suffix is the current epoch time in milliseconds, so each start gets a new id
            // unless two starts fall in the same millisecond.
            String sessionId = "test-session-" + System.currentTimeMillis();
            
            // Get current players
            List<String> playerNames = PlayerServerEvents.rtsPlayers.stream()
                .filter(p -> BotManager.getBotByName(p.name) == null) // Non-bot players
                .map(p -> p.name)
                .collect(Collectors.toList());
            
            // Only human names are passed in; bots are whatever BotManager already tracks, which
            // is why the reply reports the bot count separately through getActiveBotCount.
            BotManager.startMLGameSession(sessionId, playerNames, "test");
            
            // The true flag lets the success message also be broadcast to other operators, as with
            // the other replies in this class.
            source.sendSuccess(() -> Component.literal(
                "Started ML test session '" + sessionId + "' with " + 
                playerNames.size() + " players and " + 
                BotManager.getActiveBotCount() + " bots"), true);
                
        } catch (Exception e) {
            // getMessage() can be null, in which case the reply ends with "null".
            source.sendFailure(Component.literal("Failed to start ML test session: " + e.getMessage()));
            ReignOfNether.LOGGER.error("Error starting ML test session", e);
        }
    }
    
    /**
     * End a test game session
     */
    public static void endTestSession(CommandSourceStack source) {
        try {
            // Maps each name to a win flag: humans are marked true, bots false. No real game
            // outcome is consulted.
            Map<String, Boolean> results = new HashMap<>();
            
            // Mock results for the test session
            PlayerServerEvents.rtsPlayers.stream()
                .filter(p -> BotManager.getBotByName(p.name) == null)
                .forEach(p -> results.put(p.name, true)); // Assume players won for test
                
            // Bots come from BotManager rather than rtsPlayers, so a tracked bot is recorded as a
            // loss even if it is not in the RTS player list.
            BotManager.getAllBots().forEach(bot -> 
                results.put(bot.getName(), false)); // Assume bots lost for test
            
            // No session id is passed, so this ends whichever session BotManager currently holds,
            // not necessarily one started by startTestSession.
            BotManager.endMLGameSession(results, "Test session ended");
            
            // The map prints through HashMap.toString, e.g. "{p1=true, b1=false}", in no fixed
            // order.
            source.sendSuccess(() -> Component.literal(
                "Ended ML test session with results: " + results), true);
                
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to end ML test session: " + e.getMessage()));
            ReignOfNether.LOGGER.error("Error ending ML test session", e);
        }
    }
    
    /**
     * Get ML statistics
     */
    public static void getMLStatistics(CommandSourceStack source) {
        try {
            MLFramework framework = MLFramework.getInstance();
            
            // Statistics are only gathered from a ready framework; otherwise the command fails
            // without building the report.
            if (!framework.isReady()) {
                source.sendFailure(Component.literal("ML Framework is not initialized"));
                return;
            }
            
            StringBuilder stats = new StringBuilder();
            stats.append("=== ML Framework Statistics ===\n");
            
            // Overall statistics
            MLFramework.MLStatistics mlStats = framework.getStatistics();
            // The overall statistics are appended without a null check, unlike the data collection
            // statistics below.
            stats.append(mlStats.toString()).append("\n");
            
            // Data collection statistics
            DataCollectionManager.DataCollectionStatistics dataStats = 
                framework.getDataCollectionStatistics();
            // A null data collection result is skipped, so the report just omits that section.
            if (dataStats != null) {
                stats.append(dataStats.toString()).append("\n");
            }
            
            // Bot-specific statistics
            stats.append("\n=== Bot Performance Analysis ===\n");
            // Only bots are analysed here; human players' behaviour analyses are never listed, and
            // a bot with no analysis is silently skipped.
            for (AIBotPlayer bot : BotManager.getAllBots()) {
                PlayerBehaviorAnalyzer.BehaviorAnalysis analysis = 
                    framework.getPlayerBehaviorAnalysis(bot.getName());
                if (analysis != null) {
                    stats.append(analysis.toString()).append("\n");
                }
            }
            
            // The whole report goes out as one literal component, relying on the embedded newlines
            // to separate the sections.
            source.sendSuccess(() -> Component.literal(stats.toString()), true);
            
            // Also log to console for detailed analysis
            ReignOfNether.LOGGER.info("ML Statistics requested via command: {}", stats.toString());
            
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to get ML statistics: " + e.getMessage()));
            ReignOfNether.LOGGER.error("Error getting ML statistics", e);
        }
    }
    
    /**
     * Test ML decision making for a bot
     */
    public static void testMLDecision(CommandSourceStack source, String botName) {
        try {
            // The bot is looked up before readiness is checked, so an unknown name reports "not
            // found" even when the framework is not initialized.
            AIBotPlayer bot = BotManager.getBotByName(botName);
            if (bot == null) {
                source.sendFailure(Component.literal("Bot '" + botName + "' not found"));
                return;
            }
            
            MLFramework framework = MLFramework.getInstance();
            if (!framework.isReady()) {
                source.sendFailure(Component.literal("ML Framework is not initialized"));
                return;
            }
            
            // Create a mock game state for testing
            GameState testState = createTestGameState();
            
            // Get ML decision
            MLDecision decision = framework.getStrategicDecision(testState, botName);
            
            // A null decision means the framework produced nothing for this state; the command
            // still counts that as success.
            if (decision == null) {
                source.sendSuccess(() -> Component.literal(
                    "Bot '" + botName + "' - ML system returned no decision (falling back to rules)"), true);
            } else {
                // Confidence is shown to two decimals, e.g. 0.756 becomes "0.76". After replying,
                // the decision is fed back as an outcome with a fixed 0.8 score labelled "Command
                // test", so each run adds an entry to the framework's records.
                source.sendSuccess(() -> Component.literal(
                    "Bot '" + botName + "' - ML Decision: " + decision.getDecisionType() +
                    " (confidence: " + String.format("%.2f", decision.getConfidence()) + ")"), true);
                
                // Record the decision outcome (mock)
                framework.recordDecisionOutcome(botName, testState, decision, 0.8, "Command test");
            }
            
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to test ML decision: " + e.getMessage()));
            ReignOfNether.LOGGER.error("Error testing ML decision", e);
        }
    }
    
    /**
     * Trigger ML training
     */
    public static void triggerMLTraining(CommandSourceStack source) {
        try {
            MLFramework framework = MLFramework.getInstance();
            if (!framework.isReady()) {
                source.sendFailure(Component.literal("ML Framework is not initialized"));
                return;
            }
            
            // Trigger training
            framework.getLearningPipeline().forceTraining();
            
            // The reply is only sent once forceTraining has returned; an exception from it goes to
            // the failure branch instead.
            source.sendSuccess(() -> Component.literal("ML training session triggered manually"), true);
            ReignOfNether.LOGGER.info("ML training triggered manually via command");
            
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to trigger ML training: " + e.getMessage()));
            ReignOfNether.LOGGER.error("Error triggering ML training", e);
        }
    }
    
    /**
     * Toggle online learning
     */
    public static void toggleOnlineLearning(CommandSourceStack source) {
        try {
            MLFramework framework = MLFramework.getInstance();
            if (!framework.isReady()) {
                source.sendFailure(Component.literal("ML Framework is not initialized"));
                return;
            }
            
            // The current flag is read from the online learning manager but the new value is
            // written through the framework's setter.
            boolean currentState = framework.getOnlineLearningManager().isOnlineLearningEnabled();
            framework.setOnlineLearningEnabled(!currentState);
            
            // The message is built from the negated old value rather than re-reading the flag
            // after the change.
            source.sendSuccess(() -> Component.literal(
                "Online learning " + (!currentState ? "enabled" : "disabled")), true);
                
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to toggle online learning: " + e.getMessage()));
            ReignOfNether.LOGGER.error("Error toggling online learning", e);
        }
    }
    
    /**
     * Record a test action for a player
     */
    public static void testPlayerActionRecording(CommandSourceStack source, String playerName) {
        try {
            MLFramework framework = MLFramework.getInstance();
            if (!framework.isReady()) {
                source.sendFailure(Component.literal("ML Framework is not initialized"));
                return;
            }
            
            // Create a test action
            GameState testState = createTestGameState();
            // A fixed gathering action with constant parameters and a null third argument,
            // attributed to the given player name.
            PlayerAction testAction = new PlayerAction(
                ActionType.GATHER_RESOURCES,
                java.util.Map.of("resourceType", 1.0, "intensity", 0.8),
                null,
                playerName
            );
            
            // Fixed outcome values; the same constants are used on every run.
            PlayerBehaviorAnalyzer.ActionOutcome outcome = 
                new PlayerBehaviorAnalyzer.ActionOutcome(0.9, "Command test", 5000L);
            
            // Record the action
            framework.recordPlayerAction("test-session", playerName, testState, testAction, outcome);
            
            source.sendSuccess(() -> Component.literal(
                "Recorded test action for player '" + playerName + "': " + 
                testAction.getActionType()), true);
                
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to record test action: " + e.getMessage()));
            ReignOfNether.LOGGER.error("Error recording test action", e);
        }
    }
    
    /**
     * Get difficulty adjustment recommendation
     */
    public static void getDifficultyAdjustment(CommandSourceStack source, String playerName, String botName) {
        try {
            MLFramework framework = MLFramework.getInstance();
            if (!framework.isReady()) {
                source.sendFailure(Component.literal("ML Framework is not initialized"));
                return;
            }
            
            AdaptiveDifficultyManager.DifficultyAdjustment adjustment = 
                framework.getDifficultyAdjustment(playerName, botName);
            
            // A null adjustment means the framework has no data for this player and bot pair; it
            // is reported as success, not failure.
            if (adjustment == null) {
                source.sendSuccess(() -> Component.literal(
                    "No difficulty data available for " + playerName + " vs " + botName), true);
            } else {
                source.sendSuccess(() -> Component.literal(
                    "Difficulty adjustment for " + playerName + " vs " + botName + ": " + 
                    adjustment.toString()), true);
            }
            
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to get difficulty adjustment: " + e.getMessage()));
            ReignOfNether.LOGGER.error("Error getting difficulty adjustment", e);
        }
    }
    
    /**
     * Create a test game state for ML testing
     */
    private static GameState createTestGameState() {
        // Every field is a constant, so repeated test commands always hand the ML system identical
        // input.
        GameState state = new GameState();
        
        state.gameTime = 12000L;
        state.gamePhase = GamePhase.MID_GAME;
        state.currentPriority = StrategicPriority.MILITARY;
        
        state.selfResources.food = 150;
        state.selfResources.wood = 200;
        state.selfResources.ore = 75;
        
        state.enemyResourcesEstimate.food = 120;
        state.enemyResourcesEstimate.wood = 180;
        state.enemyResourcesEstimate.ore = 60;
        
        // 5 ranged plus 7 melee gives the 12 military units set above, keeping the unit counts
        // consistent.
        state.selfUnits.workers = 8;
        state.selfUnits.militaryUnits = 12;
        state.selfUnits.rangedUnits = 5;
        state.selfUnits.meleeUnits = 7;
        
        // Enemy ranged and melee counts are not set and keep the GameState defaults.
        state.enemyUnitsEstimate.workers = 6;
        state.enemyUnitsEstimate.militaryUnits = 10;
        
        state.selfBuildings.capitols = 1;
        state.selfBuildings.economicBuildings = 3;
        state.selfBuildings.militaryBuildings = 2;
        
        // Map control is given on a 0 to 100 scale here, while economicStrength below uses a value
        // under 1.
        state.mapControlPercentage = 35.0;
        state.resourceAdvantage = 1.2;
        state.militaryAdvantage = 1.1;
        state.economicStrength = 0.8;
        
        state.isInCombat = false;
        state.isUnderAttack = false;
        state.threatLevel = 3.5;
        
        return state;
    }
    
    /**
     * Initialize ML framework if not already done
     */
    public static void initializeMLFramework(CommandSourceStack source) {
        try {
            MLFramework framework = MLFramework.getInstance();
            
            // An already ready framework is reported as success and is not initialized a second
            // time.
            if (framework.isReady()) {
                source.sendSuccess(() -> Component.literal("ML Framework is already initialized"), true);
                return;
            }
            
            // Any exception thrown by initialize is caught below and reported as a failure.
            framework.initialize();
            source.sendSuccess(() -> Component.literal("ML Framework initialized successfully"), true);
            
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to initialize ML Framework: " + e.getMessage()));
            ReignOfNether.LOGGER.error("Error initializing ML Framework", e);
        }
    }
    
    /**
     * Show ML system status
     */
    public static void showMLStatus(CommandSourceStack source) {
        try {
            MLFramework framework = MLFramework.getInstance();
            
            StringBuilder status = new StringBuilder();
            status.append("=== ML Framework Status ===\n");
            // The ready flag is always shown; the detailed lines below only appear when it is
            // true.
            status.append("Framework Ready: ").append(framework.isReady()).append("\n");
            
            if (framework.isReady()) {
                status.append("Neural Networks: ").append(framework.getNetworkManager().getActiveNetworkCount()).append(" active\n");
                status.append("Online Learning: ").append(framework.getOnlineLearningManager().isOnlineLearningEnabled()).append("\n");
                status.append("Data Collection: ").append(framework.getDataCollectionManager().isEnabled()).append("\n");
                
                MLFramework.MLStatistics stats = framework.getStatistics();
                status.append("Training Examples: ").append(stats.trainingExamples).append("\n");
                status.append("Games Analyzed: ").append(stats.gamesAnalyzed).append("\n");
                status.append("Training Iterations: ").append(stats.trainingIterations).append("\n");
                // The stored accuracy is scaled by 100 for display, e.g. 0.8734 is shown as
                // "87.34%".
                status.append("Average Accuracy: ").append(String.format("%.2f%%", stats.averageAccuracy * 100)).append("\n");
            }
            
            // The bot count is shown whether or not the framework is ready.
            status.append("Active Bots: ").append(BotManager.getActiveBotCount()).append("\n");
            
            source.sendSuccess(() -> Component.literal(status.toString()), true);
            
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to get ML status: " + e.getMessage()));
            ReignOfNether.LOGGER.error("Error getting ML status", e);
        }
    }
}
