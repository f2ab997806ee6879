package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;

import java.util.List;
import java.util.Map;

/**
 * Main orchestrator for the ML-Enhanced Adaptive AI system. Manages all ML components and provides a unified interface
 * for integrating machine learning capabilities into the existing bot framework.
 */
public class MLFramework {

  private static MLFramework instance;
  private boolean initialized = false;
  private boolean mlEnabled = true;

  // Core ML components
  private GameStateVectorizer vectorizer;
  private NeuralNetworkManager networkManager;
  private MockNeuralNetworkManager mockNetworkManager;
  private boolean usingMockNetwork = false;
  private TrainingDataManager dataManager;
  private LearningPipeline learningPipeline;
  private AdaptiveDifficultyManager difficultyManager;
  private OnlineLearningManager onlineLearningManager;
  private PlayerBehaviorAnalyzer behaviorAnalyzer;
  private DataCollectionManager dataCollectionManager;

  private MLFramework() {

  }

  /**
   * Lazy creation without synchronization; two threads calling this together for the first time
   * can each get a separate instance.
   */
  public static MLFramework getInstance() {

    if (instance == null) {
      instance = new MLFramework();
    }
    return instance;
  }

  /**
   * Initialize the ML framework and all its components.
   */
  public void initialize() {

    if (initialized) {
      return;
    }

    ReignOfNether.LOGGER.info("Initializing ML framework for adaptive AI...");

    // Any exception outside the neural-network block leaves initialized false and mlEnabled false,
    // so every public entry point returns early; initialize() may then be called again because the
    // guard only checks initialized.
    try {
      // Initialize core components
      this.vectorizer = new GameStateVectorizer();
      this.dataManager = new TrainingDataManager();
      this.difficultyManager = new AdaptiveDifficultyManager();
      this.behaviorAnalyzer = new PlayerBehaviorAnalyzer();
      this.dataCollectionManager = new DataCollectionManager();

      // Try to initialize neural networks, fall back to mock if DeepLearning4J fails
      try {
        ReignOfNether.LOGGER.debug("Attempting to initialize DeepLearning4J neural networks...");
        this.networkManager = new NeuralNetworkManager();
        // If this throws, networkManager may hold a half-built instance; the catch nulls it so
        // every later branch can rely on usingMockNetwork alone to pick which manager is live.
        this.networkManager.initialize();
        this.usingMockNetwork = false;
        ReignOfNether.LOGGER.info("DeepLearning4J neural networks initialized successfully");
      } catch (Exception neuralException) {
        ReignOfNether.LOGGER.warn("Failed to initialize DeepLearning4J neural networks: {}", neuralException.getMessage());
        ReignOfNether.LOGGER.info("Falling back to mock neural network manager (rule-based decisions)");

        this.mockNetworkManager = new MockNeuralNetworkManager();
        this.mockNetworkManager.initialize();
        this.networkManager = null; // Ensure real network is null
        this.usingMockNetwork = true;
        ReignOfNether.LOGGER.info("Mock neural network manager initialized successfully");
      }

      // Initialize online learning components
      this.onlineLearningManager = new OnlineLearningManager();

      this.learningPipeline = new LearningPipeline();

      // Initialize components in dependency order
      this.dataManager.initialize();
      this.dataCollectionManager.initialize(this.behaviorAnalyzer, this.dataManager);

      // In mock mode onlineLearningManager and learningPipeline are still constructed but never
      // initialized, so the null checks elsewhere do not stop calls on them; recordGameOutcome and
      // recordDecisionOutcome can still reach these uninitialized objects.
      if (!usingMockNetwork) {
        // Only initialize learning components with real neural network
        this.onlineLearningManager.initialize(networkManager, dataManager, difficultyManager);
        this.learningPipeline.initialize(networkManager, dataManager);
      } else {
        ReignOfNether.LOGGER.info("Skipping OnlineLearningManager and LearningPipeline initialization (using mock network)");
      }

      // Both flags are set only after every component is built, so isReady() never reports true
      // while a component is still missing.
      this.initialized = true;
      this.mlEnabled = true;

      String networkType = usingMockNetwork ? "mock (rule-based)" : "DeepLearning4J";
      ReignOfNether.LOGGER.info("ML framework initialized successfully with {} neural networks", networkType);

    } catch (Exception e) {
      ReignOfNether.LOGGER.error("Failed to initialize ML framework completely: {}", e.getMessage());
      ReignOfNether.LOGGER.error("ML framework initialization error details: ", e);
      this.mlEnabled = false;
      this.initialized = false;
      ReignOfNether.LOGGER.info("ML framework disabled - AI bots will use basic rule-based decision making only");
    }
  }

  /**
   * Shutdown the ML framework and save all data.
   */
  public void shutdown() {

    // Shutdown is a no-op unless initialize succeeded, so a failed start never triggers model or
    // data saves.
    if (!initialized) {
      return;
    }

    try {
      ReignOfNether.LOGGER.info("Shutting down ML framework...");

      // Save current models
      if (usingMockNetwork && mockNetworkManager != null) {
        mockNetworkManager.saveAllModels();
      } else if (networkManager != null) {
        networkManager.saveAllModels();
      }
      if (dataManager != null) {
        dataManager.saveData();
      }

      // Shutdown components
      if (learningPipeline != null) {
        learningPipeline.shutdown();
      }
      if (onlineLearningManager != null) {
        onlineLearningManager.shutdown();
      }
      if (dataCollectionManager != null) {
        dataCollectionManager.shutdown();
      }

      // Clearing this lets initialize() rebuild every component from scratch on the next call.
      this.initialized = false;
      ReignOfNether.LOGGER.info("ML framework shutdown complete");

    } catch (Exception e) {
      ReignOfNether.LOGGER.error("Error during ML framework shutdown: {}", e.getMessage());
    }
  }

  /**
   * Check if the ML framework is ready to make predictions.
   */
  public boolean isReady() {

    // Both flags are required: setMLEnabled(true) alone cannot make an uninitialized framework
    // ready.
    return this.initialized && this.mlEnabled;
  }

  /**
   * Enable or disable ML features.
   */
  public void setMLEnabled(boolean enabled) {

    // This only toggles the gate checked by isReady(); it does not build or tear down components,
    // and a later successful initialize() forces it back to true.
    this.mlEnabled = enabled;
    ReignOfNether.LOGGER.info("ML framework {}", enabled ? "enabled" : "disabled");
  }

  /**
   * Get a strategic decision from the ML system.
   *
   * @param gameState Current game state
   * @param botName   Name of the bot requesting the decision
   * @return ML decision, or null if ML is not available
   */
  public MLDecision getStrategicDecision(GameState gameState, String botName) {

    if (!isReady()) {

      return null;
    }

    try {
      // Vectorize game state for neural network input
      double[] stateVector = vectorizer.vectorizeGameState(gameState);

      // Get decision from appropriate neural network manager
      MLDecision decision;
      // Exactly one of the two managers is non-null after a successful initialize, and
      // usingMockNetwork says which, so there is no separate null check here.
      if (usingMockNetwork) {
        decision = mockNetworkManager.predictDecision(stateVector, botName);
      } else {
        decision = networkManager.predictDecision(stateVector, botName);
      }

      // Record the decision for future learning
      dataManager.recordDecision(gameState, decision, botName);

      return decision;

    } catch (Exception e) {
      ReignOfNether.LOGGER.error("Error getting ML decision for bot '{}': {}", botName, e.getMessage());
      return null;
    }
  }

  /**
   * Record the outcome of a game for learning purposes.
   *
   * @param playerName Name of the human player
   * @param botName    Name of the bot
   * @param playerWon  Whether the player won the game
   * @param metrics    Detailed game metrics
   */
  public void recordGameOutcome(String playerName, String botName, boolean playerWon, GameMetrics metrics) {

    if (!isReady()) {

      return;
    }

    try {
      // Record outcome with the data manager
      dataManager.recordGameOutcome(botName, !playerWon, metrics);

      // Update difficulty manager
      difficultyManager.recordGameOutcome(playerName, botName, playerWon, metrics);

      // Trigger incremental learning if enough new data is available
      if (dataManager.shouldTriggerLearning() && learningPipeline != null) {
        learningPipeline.triggerTraining();
      }

    } catch (Exception e) {
      ReignOfNether.LOGGER.error("Error recording game outcome for bot '{}': {}", botName, e.getMessage());
    }
  }

  /**
   * Record a human player action for behavioral analysis.
   *
   * @param gameState  Current game state
   * @param action     The action taken by the human player
   * @param playerName Name of the player
   */
  public void recordHumanAction(GameState gameState, PlayerAction action, String playerName) {

    if (!isReady()) {

      return;
    }

    try {
      dataManager.recordHumanAction(gameState, action, playerName);

    } catch (Exception e) {
      ReignOfNether.LOGGER.error("Error recording human action for player '{}': {}", playerName, e.getMessage());
    }
  }

  /**
   * Request online learning from a decision outcome.
   *
   * @param botName        Name of the bot
   * @param gameState      Current game state
   * @param decision       The decision made
   * @param actualOutcome  The actual outcome value
   * @param outcomeContext Additional context about the outcome
   */
  public void recordDecisionOutcome(String botName, GameState gameState, MLDecision decision, double actualOutcome, String outcomeContext) {

    if (!isReady()) return;

    try {
      // Queue the outcome for online learning
      if (onlineLearningManager != null) {
        onlineLearningManager.queueOnlineLearning(botName, gameState, decision, actualOutcome, outcomeContext);
      }
    } catch (Exception e) {
      ReignOfNether.LOGGER.error("Error recording decision outcome for bot '{}': {}", botName, e.getMessage());
    }
  }

  /**
   * Get current difficulty adjustment factors for a bot.
   *
   * @param playerName Name of the human player
   * @param botName    Name of the bot
   * @return Current difficulty adjustment
   */
  public AdaptiveDifficultyManager.DifficultyAdjustment getDifficultyAdjustment(String playerName, String botName) {

    if (!isReady()) return null;

    return difficultyManager.getDifficultyAdjustment(playerName, botName);
  }

  /**
   * Enable or disable online learning.
   *
   * @param enabled Whether to enable online learning
   */
  public void setOnlineLearningEnabled(boolean enabled) {

    // These setters skip the isReady() gate and act on whatever component exists, even while ML is
    // disabled.
    if (onlineLearningManager != null) {
      onlineLearningManager.setOnlineLearningEnabled(enabled);
    }
  }

  /**
   * Start recording a new game session for data collection.
   *
   * @param sessionId      Unique identifier for the game session
   * @param playerNames    List of human player names
   * @param botNames       List of bot player names
   * @param gameMode       Game mode identifier
   * @param gameParameters Additional game parameters
   */
  public void startGameSession(String sessionId, List<String> playerNames, List<String> botNames, String gameMode, Map<String, String> gameParameters) {

    if (!isReady()) return;

    try {
      dataCollectionManager.startGameSession(sessionId, playerNames, botNames, gameMode, gameParameters);
    } catch (Exception e) {
      ReignOfNether.LOGGER.error("Error starting game session '{}': {}", sessionId, e.getMessage());
    }
  }

  /**
   * Record a player action during an active game session.
   *
   * @param sessionId   Game session identifier
   * @param playerName  Player name
   * @param gameState   Current game state
   * @param action      Player action taken
   * @param outcome     Outcome of the action
   */
  public void recordPlayerAction(String sessionId, String playerName, GameState gameState, PlayerAction action, PlayerBehaviorAnalyzer.ActionOutcome outcome) {

    if (!isReady()) return;

    try {
      dataCollectionManager.recordPlayerAction(sessionId, playerName, gameState, action, outcome);
    } catch (Exception e) {
      ReignOfNether.LOGGER.error("Error recording player action: {}", e.getMessage());
    }
  }

  /**
   * Record a bot decision during an active game session.
   *
   * @param sessionId     Game session identifier
   * @param botName       Bot name
   * @param gameState     Current game state
   * @param decision      Bot's ML decision
   * @param actualOutcome Actual outcome value
   * @param outcomeContext Additional outcome context
   */
  public void recordBotDecision(String sessionId, String botName, GameState gameState, MLDecision decision, double actualOutcome, String outcomeContext) {

    if (!isReady()) return;

    try {
      dataCollectionManager.recordBotDecision(sessionId, botName, gameState, decision, actualOutcome, outcomeContext);
    } catch (Exception e) {
      ReignOfNether.LOGGER.error("Error recording bot decision: {}", e.getMessage());
    }
  }

  /**
   * End a game session and hand its results to data collection.
   *
   * @param sessionId      Game session identifier
   * @param playerResults  Map of player names to win/loss results
   * @param gameMetrics    Final game metrics
   * @param endReason      Reason the game ended
   */
  public void endGameSession(String sessionId, Map<String, Boolean> playerResults, GameMetrics gameMetrics, String endReason) {

    if (!isReady()) return;

    try {
      dataCollectionManager.endGameSession(sessionId, playerResults, gameMetrics, endReason);
    } catch (Exception e) {
      ReignOfNether.LOGGER.error("Error ending game session '{}': {}", sessionId, e.getMessage());
    }
  }

  /**
   * Get comprehensive player behavior analysis.
   *
   * @param playerName Player name to analyze
   * @return Comprehensive behavior analysis
   */
  public PlayerBehaviorAnalyzer.BehaviorAnalysis getPlayerBehaviorAnalysis(String playerName) {

    if (!isReady()) return null;

    return behaviorAnalyzer.analyzeBehavior(playerName);
  }

  /**
   * Get data collection statistics and metrics.
   *
   * @return Data collection statistics
   */
  public DataCollectionManager.DataCollectionStatistics getDataCollectionStatistics() {

    if (!isReady()) return null;

    return dataCollectionManager.getStatistics();
  }

  /**
   * Enable or disable real-time data collection.
   *
   * @param enabled Whether to enable data collection
   */
  public void setDataCollectionEnabled(boolean enabled) {

    if (dataCollectionManager != null) {
      dataCollectionManager.setCollectionEnabled(enabled);
    }
  }

  /**
   * Get performance statistics for the ML system.
   *
   * @param playerName Name of the human player
   * @param botName    Name of the bot
   * @return Formatted performance statistics
   */
  public String getPerformanceStats(String playerName, String botName) {

    if (!isReady()) {

      return "ML Framework not initialized";
    }

    StringBuilder sb = new StringBuilder();
    sb.append("ML Framework Performance Report:\n");
    sb.append(difficultyManager.getPerformanceStats(playerName, botName)).append("\n");

    // In mock mode this manager is non-null but uninitialized, so this branch is taken and the
    // fallback text below only appears if initialize never reached its construction.
    if (onlineLearningManager != null) {
      sb.append(onlineLearningManager.getComprehensiveStats()).append("\n");
    } else {
      sb.append("Online Learning: Disabled (using mock network)\n");
    }

    sb.append(dataCollectionManager.getStatistics().toString()).append("\n");
    // getStatistics repeats the isReady check; here it always reports enabled because this method
    // has already returned when not ready.
    sb.append(getStatistics().toString());

    return sb.toString();
  }

  /**
   * Get ML framework statistics.
   *
   * @return MLStatistics containing current performance metrics
   */
  public MLStatistics getStatistics() {

    if (!isReady()) {

      // The disabled record uses zero counts; its toString ignores them and prints only the
      // disabled message.
      return new MLStatistics(false, 0, 0, 0, 0.0);
    }

    int trainingIterations;
    double averageAccuracy;

    if (usingMockNetwork) {
      trainingIterations = mockNetworkManager.getTrainingIterations();
      averageAccuracy = mockNetworkManager.getAverageAccuracy();
    } else {
      trainingIterations = networkManager.getTrainingIterations();
      averageAccuracy = networkManager.getAverageAccuracy();
    }

    return new MLStatistics(true, dataManager.getTrainingExamples(), dataManager.getGameCount(), trainingIterations, averageAccuracy);
  }

  // Package-private getters for internal components
  GameStateVectorizer getVectorizer() {

    return vectorizer;
  }

  NeuralNetworkManager getNetworkManager() {

    return networkManager;
  }

  MockNeuralNetworkManager getMockNetworkManager() {

    return mockNetworkManager;
  }

  boolean isUsingMockNetwork() {

    return usingMockNetwork;
  }

  TrainingDataManager getDataManager() {

    return dataManager;
  }

  LearningPipeline getLearningPipeline() {

    return learningPipeline;
  }

  AdaptiveDifficultyManager getDifficultyManager() {

    return difficultyManager;
  }

  OnlineLearningManager getOnlineLearningManager() {

    return onlineLearningManager;
  }

  PlayerBehaviorAnalyzer getBehaviorAnalyzer() {

    return behaviorAnalyzer;
  }

  DataCollectionManager getDataCollectionManager() {

    return dataCollectionManager;
  }

  /**
   * Statistics about ML framework performance
   */
  public static class MLStatistics {

    public final boolean enabled;
    public final int trainingExamples;
    public final int gamesAnalyzed;
    public final int trainingIterations;
    public final double averageAccuracy;

    public MLStatistics(boolean enabled, int trainingExamples, int gamesAnalyzed, int trainingIterations, double averageAccuracy) {

      this.enabled = enabled;
      this.trainingExamples = trainingExamples;
      this.gamesAnalyzed = gamesAnalyzed;
      this.trainingIterations = trainingIterations;
      this.averageAccuracy = averageAccuracy;
    }

    @Override
    public String toString() {

      if (!enabled) {

        return "ML Framework: Disabled";
      }

      // averageAccuracy is expected as a fraction; for example 0.8734 prints as "87.34% accuracy".
      return String.format("ML Framework: %d training examples, %d games analyzed, %d iterations, %.2f%% accuracy", trainingExamples, gamesAnalyzed, trainingIterations, averageAccuracy * 100);
    }
  }
}
