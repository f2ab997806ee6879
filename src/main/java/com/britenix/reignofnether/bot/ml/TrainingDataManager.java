package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.nd4j.linalg.api.ndarray.INDArray;
import org.nd4j.linalg.dataset.DataSet;
import org.nd4j.linalg.factory.Nd4j;

/**
 * Manages training data collection and persistence for the ML system
 */
public class TrainingDataManager {

    // Training data storage
    private final Map<String, Queue<TrainingExample>> botTrainingData = new ConcurrentHashMap<>();
    private final Queue<HumanActionExample> humanActionData = new ConcurrentLinkedQueue<>();
    private final Map<String, GameOutcome> gameOutcomes = new ConcurrentHashMap<>();

    // Configuration
    private static final int MAX_EXAMPLES_PER_BOT = 10000;
    private static final int MAX_HUMAN_EXAMPLES = 5000;
    private static final int MIN_EXAMPLES_FOR_TRAINING = 100;
    /**
     * Higher than MIN_EXAMPLES_FOR_TRAINING; a dataset can be usable from 100 examples but only
     * triggers learning at 500.
     */
    private static final int TRAINING_TRIGGER_THRESHOLD = 500; // Trigger retraining once a dataset holds N examples

    private final String dataDirectory = "config/reignofnether/ml_data/";

    // State
    private boolean initialized = false;
    private int totalDecisionsRecorded = 0;
    private int totalGamesAnalyzed = 0;
    private final Map<String, Integer> botExampleCounts = new ConcurrentHashMap<>();

    /**
     * Initialize the training data manager
     */
    public void initialize() {
        try {
            ReignOfNether.LOGGER.info("Initializing Training Data Manager...");

            // Create data directory if it doesn't exist
            File dataDir = new File(dataDirectory);
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }

            // Load existing training data
            loadExistingData();

            // Set only after loading, so recording cannot interleave with loaded data here.
            initialized = true;
            ReignOfNether.LOGGER.info("Training Data Manager initialized with {} bot datasets, {} human examples",
                    botTrainingData.size(), humanActionData.size());

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Failed to initialize Training Data Manager: {}", e.getMessage());
            throw new RuntimeException("Training data manager initialization failed", e);
        }
    }

    /**
     * Record a decision made by a bot
     */
    public void recordDecision(GameState gameState, MLDecision decision, String botName) {
        // Calls before initialize are silently dropped.
        if (!initialized) return;

        try {
            // Get or create training data queue for this bot
            Queue<TrainingExample> botData = botTrainingData.computeIfAbsent(botName,
                    k -> new ConcurrentLinkedQueue<>());

            // Create training example
            TrainingExample example = new TrainingExample(gameState, decision, System.currentTimeMillis());

            // Add to queue
            botData.offer(example);

            // Maintain size limit
            if (botData.size() > MAX_EXAMPLES_PER_BOT) {
                botData.poll(); // Remove oldest
            }

            // Plain int increment on shared state; counts can be lost if several threads record at
            // once.
            totalDecisionsRecorded++;
            botExampleCounts.put(botName, botData.size());

            ReignOfNether.LOGGER.debug("Recorded decision for bot '{}': {} (total: {})",
                    botName, decision.getDecisionType(), botData.size());

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error recording decision for bot '{}': {}", botName, e.getMessage());
        }
    }

    /**
     * Record the outcome of a game
     */
    public void recordGameOutcome(String botName, boolean won, GameMetrics metrics) {
        if (!initialized) return;

        try {
            GameOutcome outcome = new GameOutcome(botName, won, metrics, System.currentTimeMillis());

            // The key includes the millisecond timestamp so repeated games of the same bot do not
            // overwrite each other, except two outcomes in the same millisecond.
            gameOutcomes.put(botName + "_" + outcome.timestamp, outcome);
            totalGamesAnalyzed++;

            // Update all recorded decisions of this bot with the game outcome
            Queue<TrainingExample> botData = botTrainingData.get(botName);
            // Outcomes for a bot with no recorded decisions are stored but change no rewards.
            if (botData != null) {
                updateDecisionRewards(botData, won, metrics);
            }

            ReignOfNether.LOGGER.info("Recorded game outcome for bot '{}': {} (score: {})",
                    botName, won ? "WIN" : "LOSS", metrics.finalScore);

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error recording game outcome for bot '{}': {}", botName, e.getMessage());
        }
    }

    /**
     * Record human player actions for imitation learning
     */
    public void recordHumanAction(GameState gameState, PlayerAction action, String playerName) {
        if (!initialized) return;

        try {
            HumanActionExample example = new HumanActionExample(gameState, action, System.currentTimeMillis());

            humanActionData.offer(example);

            // Maintain size limit
            if (humanActionData.size() > MAX_HUMAN_EXAMPLES) {
                humanActionData.poll();
            }

            ReignOfNether.LOGGER.debug("Recorded human action from '{}': {} (total: {})",
                    playerName, action.getActionType(), humanActionData.size());

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error recording human action for player '{}': {}", playerName, e.getMessage());
        }
    }

    /**
     * Get training dataset for a specific bot
     */
    public DataSet getTrainingDataSet(String botName) {
        Queue<TrainingExample> botData = botTrainingData.get(botName);
        // Returns null below 100 examples; callers must handle null, which is also returned on any
        // conversion error.
        if (botData == null || botData.size() < MIN_EXAMPLES_FOR_TRAINING) {
            return null;
        }

        try {
            // Convert training examples to DL4J DataSet
            GameStateVectorizer vectorizer = new GameStateVectorizer();

            // Snapshot the concurrent queue so the size used for the arrays stays fixed while
            // other threads keep offering.
            List<TrainingExample> examples = new ArrayList<>(botData);

            // The width 64 must match the length returned by vectorizeGameState; a different
            // length replaces the row anyway, and Nd4j.create then fails on ragged rows.
            double[][] inputs = new double[examples.size()][64]; // State vector size
            double[][] outputs = new double[examples.size()][MLDecision.DecisionType.values().length]; // One-hot encoded decisions

            for (int i = 0; i < examples.size(); i++) {
                TrainingExample example = examples.get(i);

                // Vectorize game state
                inputs[i] = vectorizer.vectorizeGameState(example.gameState);

                // Create one-hot encoded output for decision type
                Arrays.fill(outputs[i], 0.0);
                // Depends on DecisionType ordinal order; reordering the enum silently changes the
                // meaning of saved labels and trained outputs.
                int decisionIndex = example.decision.getDecisionType().ordinal();
                outputs[i][decisionIndex] = 1.0;

                // Adjust output based on reward
                if (example.reward != 0) {
                    // Scales the whole row, so the one-hot target becomes 1.2 or 0.8 instead of
                    // 1.0; the other entries stay 0. Rows with reward exactly 0 keep 1.0.
                    double weight = example.reward > 0 ? 1.2 : 0.8; // Boost positive, reduce negative
                    for (int j = 0; j < outputs[i].length; j++) {
                        outputs[i][j] *= weight;
                    }
                }
            }

            INDArray inputArray = Nd4j.create(inputs);
            INDArray outputArray = Nd4j.create(outputs);

            return new DataSet(inputArray, outputArray);

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error creating training dataset for bot '{}': {}", botName, e.getMessage());
            return null;
        }
    }

    /**
     * Get imitation learning dataset (human actions)
     */
    public DataSet getImitationDataSet() {
        // Null below 100 human examples or on error.
        if (humanActionData.size() < MIN_EXAMPLES_FOR_TRAINING) {
            return null;
        }

        try {
            GameStateVectorizer vectorizer = new GameStateVectorizer();
            List<HumanActionExample> examples = new ArrayList<>(humanActionData);

            double[][] inputs = new double[examples.size()][64];
            double[][] outputs = new double[examples.size()][MLDecision.DecisionType.values().length];

            for (int i = 0; i < examples.size(); i++) {
                HumanActionExample example = examples.get(i);

                // Vectorize game state
                inputs[i] = vectorizer.vectorizeGameState(example.gameState);

                // Convert human action to decision type
                MLDecision.DecisionType decisionType = convertActionToDecision(example.humanAction.getActionType());

                Arrays.fill(outputs[i], 0.0);
                outputs[i][decisionType.ordinal()] = 1.0;
            }

            INDArray inputArray = Nd4j.create(inputs);
            INDArray outputArray = Nd4j.create(outputs);

            return new DataSet(inputArray, outputArray);

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error creating imitation dataset: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Check if enough data has been collected to trigger training
     */
    public boolean shouldTriggerLearning() {
        // Check if any bot has collected enough examples
        for (Queue<TrainingExample> botData : botTrainingData.values()) {
            if (botData.size() >= TRAINING_TRIGGER_THRESHOLD) {
                return true;
            }
        }

        // Check if we have enough human examples
        return humanActionData.size() >= TRAINING_TRIGGER_THRESHOLD;
    }

    /**
     * Update decision rewards based on game outcome
     */
    private void updateDecisionRewards(Queue<TrainingExample> botData, boolean won, GameMetrics metrics) {
        long gameEndTime = System.currentTimeMillis();

        // Simple reward assignment
        double baseReward = won ? 1.0 : -0.5;

        // Every example still in the queue is rewritten on each outcome, including ones from
        // earlier games, so rewards reflect only the latest outcome, decayed by age.
        for (TrainingExample example : botData) {
            // Time decay factor (decisions closer to game end get more impact)
            long decisionAge = gameEndTime - example.timestamp;
            // decisionAge is a long, but dividing by 300000.0 promotes it to double, so there is
            // no integer truncation. Worked example: a decision made 5 minutes before the outcome
            // gets exp(-1) ≈ 0.37 of the base reward; 15 minutes gives ≈ 0.05.
            double decayFactor = Math.exp(-decisionAge / 300000.0); // 5 minute time constant

            example.reward = baseReward * decayFactor;

            // Bonus rewards based on specific metrics
            if (won) {
                // Matches on substring of the enum name, so any DecisionType whose name contains
                // "ECONOMY" qualifies (e.g. FOCUS_ON_ECONOMY); BUILD_ECONOMIC_BUILDINGS does not
                // contain it.
                if (metrics.economicEfficiency > 0.8 && example.decision.getDecisionType().name().contains("ECONOMY")) {
                    example.reward *= 1.2;
                }
                if (metrics.militaryEfficiency > 0.8 && example.decision.getDecisionType().name().contains("MILITARY")) {
                    example.reward *= 1.2;
                }
            }
        }
    }

    /**
     * Convert player action type to decision type for imitation learning
     */
    private MLDecision.DecisionType convertActionToDecision(ActionType actionType) {
        return switch (actionType) {
            case GATHER_RESOURCES -> MLDecision.DecisionType.FOCUS_ON_ECONOMY;
            case BUILD_ECONOMIC -> MLDecision.DecisionType.BUILD_ECONOMIC_BUILDINGS;
            case BUILD_MILITARY -> MLDecision.DecisionType.BUILD_MILITARY_BUILDINGS;
            case PRODUCE_WORKERS -> MLDecision.DecisionType.PRODUCE_WORKERS;
            case PRODUCE_MILITARY -> MLDecision.DecisionType.PRODUCE_MILITARY_UNITS;
            case ATTACK -> MLDecision.DecisionType.ATTACK_ENEMY;
            case DEFEND -> MLDecision.DecisionType.DEFEND_BASE;
            case EXPAND -> MLDecision.DecisionType.EXPAND_TERRITORY;
            case RESEARCH -> MLDecision.DecisionType.RESEARCH_TECHNOLOGY;
            // Any action type not listed is labelled NO_DECISION, so unmapped actions still count
            // as examples.
            default -> MLDecision.DecisionType.NO_DECISION;
        };
    }

    /**
     * Save all training data to disk
     */
    public void saveData() {
        if (!initialized) return;

        try {
            ReignOfNether.LOGGER.info("Saving training data...");

            // Save bot training data
            for (Map.Entry<String, Queue<TrainingExample>> entry : botTrainingData.entrySet()) {
                String botName = entry.getKey();
                // Sanitizing keeps file names safe; distinct bot names that differ only in
                // replaced characters share one file, and the last one written wins.
                String filename = dataDirectory + "bot_" + sanitizeFilename(botName) + "_training.dat";

                saveTrainingExamples(entry.getValue(), filename);
            }

            // Save human action data
            String humanFilename = dataDirectory + "human_actions.dat";
            saveHumanExamples(humanActionData, humanFilename);

            ReignOfNether.LOGGER.info("Training data saved successfully");

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error saving training data: {}", e.getMessage());
        }
    }

    /**
     * Load existing training data from disk
     */
    private void loadExistingData() {
        File dataDir = new File(dataDirectory);
        if (!dataDir.exists() || !dataDir.isDirectory()) {
            return;
        }

        // Load bot training data
        File[] dataFiles = dataDir.listFiles((dir, name) -> name.endsWith("_training.dat"));
        if (dataFiles != null) {
            for (File dataFile : dataFiles) {
                try {
                    // Extract bot name from filename
                    String filename = dataFile.getName();
                    // Assumes the name starts with "bot_" (4 chars) and ends with "_training.dat"
                    // (13 chars). A file named exactly "bot__training.dat" gives an empty name; a
                    // file ending in "_training.dat" but shorter than 17 chars makes substring
                    // throw, which the catch below logs and skips.
                    // The name is read back as saved: sanitizeFilename keeps letters, digits, "_"
                    // and "-", so a bot named "my_bot" is reloaded as "my_bot". Only a name with
                    // other characters (spaces, dots, etc.) comes back with "_" in their place.
                    String botName = filename.substring(4, filename.length() - 13); // Remove "bot_" and "_training.dat"

                    Queue<TrainingExample> examples = loadTrainingExamples(dataFile.getAbsolutePath());
                    // Empty lists are skipped so no empty dataset is registered.
                    if (!examples.isEmpty()) {
                        botTrainingData.put(botName, examples);
                        botExampleCounts.put(botName, examples.size());
                        ReignOfNether.LOGGER.info("Loaded {} training examples for bot '{}'",
                                examples.size(), botName);
                    }

                } catch (Exception e) {
                    ReignOfNether.LOGGER.error("Failed to load training data from {}: {}", dataFile.getName(), e.getMessage());
                }
            }
        }

        // Load human action data
        File humanFile = new File(dataDirectory + "human_actions.dat");
        if (humanFile.exists()) {
            try {
                Queue<HumanActionExample> examples = loadHumanExamples(humanFile.getAbsolutePath());
                // Appended without trimming, so the limit is only restored gradually by later
                // recordHumanAction calls.
                humanActionData.addAll(examples);
                ReignOfNether.LOGGER.info("Loaded {} human action examples", examples.size());
            } catch (Exception e) {
                ReignOfNether.LOGGER.error("Failed to load human action data: {}", e.getMessage());
            }
        }
    }

    /**
     * Save training examples to file
     */
    private void saveTrainingExamples(Queue<TrainingExample> examples, String filename) throws IOException {
        // Writes a plain ArrayList copy, matching the List cast on load.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename))) {
            oos.writeObject(new ArrayList<>(examples));
        }
    }

    /**
     * Load training examples from file
     */
    @SuppressWarnings("unchecked")
    private Queue<TrainingExample> loadTrainingExamples(String filename) throws IOException, ClassNotFoundException {
        try (ObjectInputStream ois = openDataStream(filename)) {
            List<TrainingExample> list = (List<TrainingExample>) ois.readObject();
            return new ConcurrentLinkedQueue<>(list);
        }
    }

    /**
     * Save human action examples to file
     */
    private void saveHumanExamples(Queue<HumanActionExample> examples, String filename) throws IOException {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename))) {
            oos.writeObject(new ArrayList<>(examples));
        }
    }

    /**
     * Load human action examples from file
     */
    @SuppressWarnings("unchecked")
    private Queue<HumanActionExample> loadHumanExamples(String filename) throws IOException, ClassNotFoundException {
        try (ObjectInputStream ois = openDataStream(filename)) {
            List<HumanActionExample> list = (List<HumanActionExample>) ois.readObject();
            return new ConcurrentLinkedQueue<>(list);
        }
    }

    /**
     * Open a data file for reading, limited to the mod's own classes and core Java types
     */
    private static ObjectInputStream openDataStream(String filename) throws IOException {
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(filename));
        try {
            // The filter must be set before the first readObject; the stream constructor only
            // reads the header. The pattern accepts classes under the mod's root package and its
            // subpackages, plus java.base, and rejects everything else. GameState, MLDecision and
            // the inner example classes pass only because they sit under that root package.
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    ReignOfNether.class.getPackageName() + ".**;java.base/*;!*"));
        } catch (RuntimeException e) {
            // Closing here releases the file handle if the filter is rejected, since the caller's
            // try-with-resources never receives the stream.
            ois.close();
            throw e;
        }
        return ois;
    }

    /**
     * Sanitize filename for file system
     */
    private String sanitizeFilename(String name) {
        return name.replaceAll("[^a-zA-Z0-9_-]", "_");
    }

    // Getters
    public int getTrainingExamples() { return totalDecisionsRecorded; }
    public int getGameCount() { return totalGamesAnalyzed; }
    public int getBotExampleCount(String botName) { return botExampleCounts.getOrDefault(botName, 0); }
    public int getHumanExampleCount() { return humanActionData.size(); }

    // Inner classes for data storage
    private static class TrainingExample implements Serializable {
        public final GameState gameState;
        public final MLDecision decision;
        public final long timestamp;
        public double reward = 0.0;

        public TrainingExample(GameState gameState, MLDecision decision, long timestamp) {
            this.gameState = gameState;
            this.decision = decision;
            this.timestamp = timestamp;
        }
    }

    private static class HumanActionExample implements Serializable {
        public final GameState gameState;
        public final PlayerAction humanAction;
        public final long timestamp;

        public HumanActionExample(GameState gameState, PlayerAction humanAction, long timestamp) {
            this.gameState = gameState;
            this.humanAction = humanAction;
            this.timestamp = timestamp;
        }
    }

    private static class GameOutcome implements Serializable {
        public final String botName;
        public final boolean won;
        public final GameMetrics metrics;
        public final long timestamp;

        public GameOutcome(String botName, boolean won, GameMetrics metrics, long timestamp) {
            this.botName = botName;
            this.won = won;
            this.metrics = metrics;
            this.timestamp = timestamp;
        }
    }
}
