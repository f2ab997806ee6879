/*
 * Keeps one feed-forward classifier per bot name, plus a master network, and uses them to choose a
 * decision type from a 64-value game state vector. initialize must run first. It builds the master
 * network and loads saved bot_*.zip models under their filename keys. Until it succeeds,
 * predictDecision returns a rules fallback, and training and saving do nothing. getNetworkForBot
 * is the single way to reach a bot's network: it first hands a loaded model to the bot whose
 * sanitised name matches its key, and otherwise creates a fresh network. The three per-bot maps
 * share keys and are filled and reset together.
 */
package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.deeplearning4j.nn.conf.MultiLayerConfiguration;
import org.deeplearning4j.nn.conf.NeuralNetConfiguration;
import org.deeplearning4j.nn.conf.layers.DenseLayer;
import org.deeplearning4j.nn.conf.layers.OutputLayer;
import org.deeplearning4j.nn.multilayer.MultiLayerNetwork;
import org.deeplearning4j.nn.weights.WeightInit;
import org.nd4j.linalg.activations.Activation;
import org.nd4j.linalg.api.ndarray.INDArray;
import org.nd4j.linalg.dataset.DataSet;
import org.nd4j.linalg.factory.Nd4j;
import org.nd4j.linalg.learning.config.Adam;
import org.nd4j.linalg.lossfunctions.LossFunctions;

/**
 * Manages neural networks for bot ML decision-making.
 * Each bot has its own neural network instance.
 */
public class NeuralNetworkManager {

    // Network configuration constants
    private static final int INPUT_SIZE = 64; // Size of game state vector
    /**
     * There is one output neuron per decision type, in enum ordinal order. predictDecision and
     * extractParameters map output column i back to values()[i], so reordering the enum changes
     * what a saved model's outputs mean.
     */
    private static final int OUTPUT_SIZE = MLDecision.DecisionType.values().length;
    private static final int HIDDEN_LAYER_SIZE = 128;
    private static final double LEARNING_RATE = 0.001;

    // Network instances for each bot
    private final Map<String, MultiLayerNetwork> botNetworks = new ConcurrentHashMap<>();
    /**
     * Counts trainNetwork calls per bot; online training leaves it unchanged.
     */
    private final Map<String, Integer> trainingIterations = new ConcurrentHashMap<>();
    /**
     * Holds the accuracy from the bot's most recent evaluation, which runs on every tenth call,
     * and stays 0.0 until then.
     */
    private final Map<String, Double> networkAccuracy = new ConcurrentHashMap<>();
    // Filename keys of loaded models not yet matched to a bot name
    private final Set<String> loadedFileKeys = ConcurrentHashMap.newKeySet();

    // Model storage
    private final String modelsDirectory = "config/reignofnether/ml_models/";
    
    // Master network
    private MultiLayerNetwork masterNetwork;
    
    /**
     * Set only when initialize completes without throwing.
     */
    private boolean initialized = false;

    /**
     * On any failure the error is logged and rethrown wrapped in a RuntimeException, and
     * initialized stays false.
     */
    public void initialize() {
        try {
            ReignOfNether.LOGGER.info("Initializing Neural Network Manager...");
            
            // Create models directory
            File modelsDir = new File(modelsDirectory);
            if (!modelsDir.exists()) {
                // Created up front because saveAllModels writes its zip files straight into this
                // directory.
                modelsDir.mkdirs();
            }

            // Test DeepLearning4J availability before creating networks
            ReignOfNether.LOGGER.debug("Testing DeepLearning4J availability...");
            
            // Create master network
            masterNetwork = createNetwork();
            ReignOfNether.LOGGER.debug("Created master network successfully");
            
            // Load existing models if available
            loadExistingModels();
            
            // Set only after the master network exists and saved models are loaded; until then
            // predict, train and save return early.
            initialized = true;
            ReignOfNether.LOGGER.info("Neural Network Manager initialized with {} bot networks", botNetworks.size());
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Failed to initialize Neural Network Manager: {}", e.getMessage());
            ReignOfNether.LOGGER.error("This might be due to missing DeepLearning4J native libraries or CPU compatibility");
            ReignOfNether.LOGGER.error("Neural network details: ", e);
            throw new RuntimeException("Neural network initialization failed", e);
        }
    }

    /**
     * The fixed seed 123 makes every freshly created network start from the same weights, so two
     * new bots behave alike until trained. Layer widths run 64 → 128 → 64 → one per decision type.
     * Softmax with negative log-likelihood makes each output row a probability distribution that
     * sums to 1.
     */
    private MultiLayerNetwork createNetwork() {
        MultiLayerConfiguration config = new NeuralNetConfiguration.Builder()
                .seed(123)
                .weightInit(WeightInit.XAVIER)
                .updater(new Adam(LEARNING_RATE))
                .list()
                .layer(0, new DenseLayer.Builder()
                        .nIn(INPUT_SIZE)
                        .nOut(HIDDEN_LAYER_SIZE)
                        .activation(Activation.RELU)
                        .build())
                .layer(1, new DenseLayer.Builder()
                        .nIn(HIDDEN_LAYER_SIZE)
                        .nOut(HIDDEN_LAYER_SIZE / 2)
                        .activation(Activation.RELU)
                        .build())
                .layer(2, new OutputLayer.Builder(LossFunctions.LossFunction.NEGATIVELOGLIKELIHOOD)
                        .nIn(HIDDEN_LAYER_SIZE / 2)
                        .nOut(OUTPUT_SIZE)
                        .activation(Activation.SOFTMAX)
                        .build())
                .build();

        MultiLayerNetwork network = new MultiLayerNetwork(config);
        network.init();
        return network;
    }

    /**
     * Gets or creates a neural network for a specific bot
     */
    public MultiLayerNetwork getNetworkForBot(String botName) {
        if (!loadedFileKeys.isEmpty()) {
            claimLoadedModel(botName);
        }
        // On a ConcurrentHashMap, computeIfAbsent runs the factory at most once per key, so
        // concurrent first calls for one bot share a single network and both stat entries start at
        // zero.
        return botNetworks.computeIfAbsent(botName, name -> {
            MultiLayerNetwork network = createNetwork();
            trainingIterations.put(name, 0);
            networkAccuracy.put(name, 0.0);
            
            ReignOfNether.LOGGER.debug("Created new neural network for bot '{}'", name);
            return network;
        });
    }

    /**
     * Moves a model loaded under its sanitised filename key to the bot's exact name. For example,
     * bot_Red_Bot.zip is held under Red_Bot; a bot named "Red Bot" sanitises to Red_Bot, claims
     * it, and the model is re-keyed to "Red Bot". When the key already equals the name, removing
     * it from loadedFileKeys is all that is needed. Once claimed the key is gone, so a second name
     * that sanitises the same way gets a fresh network.
     */
    private void claimLoadedModel(String botName) {
        String fileKey = sanitizeFilename(botName);
        if (loadedFileKeys.remove(fileKey) && !fileKey.equals(botName)) {
            MultiLayerNetwork loaded = botNetworks.remove(fileKey);
            trainingIterations.remove(fileKey);
            networkAccuracy.remove(fileKey);
            if (loaded != null) {
                // putIfAbsent keeps a network already stored under this name rather than replacing
                // it; the counters restart at zero.
                botNetworks.putIfAbsent(botName, loaded);
                trainingIterations.putIfAbsent(botName, 0);
                networkAccuracy.putIfAbsent(botName, 0.0);
            }
        }
    }

    /**
     * Makes a decision prediction using the bot's neural network
     */
    public MLDecision predictDecision(double[] stateVector, String botName) {
        if (!initialized) {
            return new MLDecision(MLDecision.DecisionType.FALLBACK_TO_RULES, 0.0);
        }

        try {
            MultiLayerNetwork network = getNetworkForBot(botName);
            
            // Convert input vector to INDArray
            INDArray input = Nd4j.create(stateVector).reshape(1, INPUT_SIZE);
            
            // Get prediction
            INDArray output = network.output(input);
            
            // Find highest confidence decision
            int maxIndex = 0;
            // This is an argmax over the softmax row. On a tie the lower index wins, because only
            // a strictly greater value replaces the current best.
            double maxConfidence = output.getDouble(0, 0);
            
            for (int i = 1; i < OUTPUT_SIZE; i++) {
                double confidence = output.getDouble(0, i);
                if (confidence > maxConfidence) {
                    maxConfidence = confidence;
                    maxIndex = i;
                }
            }
            
            // Example: outputs 0.1, 0.7, 0.2 pick index 1 at 0.7, which clears the 0.6 threshold.
            // If the best value were 0.5, the method would return FALLBACK_TO_RULES carrying 0.5,
            // so the caller still sees how unsure the network was.
            MLDecision.DecisionType decisionType = MLDecision.DecisionType.values()[maxIndex];
            
            // If confidence is too low, fallback to rules
            if (maxConfidence < 0.6) {
                return new MLDecision(MLDecision.DecisionType.FALLBACK_TO_RULES, maxConfidence);
            }
            
            // The parameters carry every type's probability plus the entropy of the row.
            return new MLDecision(decisionType, maxConfidence, extractParameters(output), "Neural network prediction");
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error making ML prediction for bot '{}': {}", botName, e.getMessage());
            return new MLDecision(MLDecision.DecisionType.FALLBACK_TO_RULES, 0.0);
        }
    }

    /**
     * Trains the neural network with new data
     */
    public void trainNetwork(String botName, DataSet trainingData) {
        if (!initialized) {
            return;
        }

        try {
            MultiLayerNetwork network = getNetworkForBot(botName);
            
            // Train the network
            network.fit(trainingData);
            
            // Update training iterations
            int iterations = trainingIterations.get(botName) + 1;
            // getNetworkForBot has already stored a counter for this name. Accuracy is evaluated
            // on the 10th, 20th, 30th call and so on.
            trainingIterations.put(botName, iterations);
            
            // Evaluate accuracy periodically
            if (iterations % 10 == 0) {
                // Accuracy is measured on the same batch that was just fitted, so it shows how
                // well the network fits that data, not how it does on unseen states.
                double accuracy = evaluateNetwork(network, trainingData);
                networkAccuracy.put(botName, accuracy);
                
                ReignOfNether.LOGGER.debug("Bot '{}' network training iteration {}, accuracy: {:.2f}%", 
                    botName, iterations, accuracy * 100);
            }
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error training network for bot '{}': {}", botName, e.getMessage());
        }
    }

    /**
     * Performs online learning - immediate neural network updates based on real-time data
     */
    public void performOnlineTraining(String botName, DataSet onlineData, double adaptiveLearningRate) {
        if (!initialized) {
            return;
        }

        try {
            MultiLayerNetwork network = getNetworkForBot(botName);
            
            // Example: a rate of 0.35 gives (int)3.5 = 3 passes. Any rate below 0.2 truncates to
            // 0, and the max raises it to one pass.
            int iterations = Math.max(1, (int)(adaptiveLearningRate * 10)); // Scale iterations based on learning rate
            
            for (int i = 0; i < iterations; i++) {
                // Use shuffle to vary the training order
                onlineData.shuffle();
                network.fit(onlineData);
            }
            
            // Online training does not update trainingIterations
            
            ReignOfNether.LOGGER.debug("Online training completed for bot '{}' with {} iterations (adaptive rate: {:.4f})", 
                botName, iterations, adaptiveLearningRate);
                
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error during online training for bot '{}': {}", botName, e.getMessage());
        }
    }

    /**
     * Calculates network accuracy on test data
     */
    private double evaluateNetwork(MultiLayerNetwork network, DataSet testData) {
        try {
            INDArray predictions = network.output(testData.getFeatures());
            INDArray labels = testData.getLabels();
            
            int correct = 0;
            // Rows are examples, so total is the batch size.
            int total = (int) predictions.size(0);
            
            for (int i = 0; i < total; i++) {
                // argMax along dimension 1 of a row gives the column of its largest value. Labels
                // are reduced the same way, so one-hot and soft labels both compare by their top
                // class.
                int predictedClass = Nd4j.argMax(predictions.getRow(i), 1).getInt(0);
                int actualClass = Nd4j.argMax(labels.getRow(i), 1).getInt(0);
                
                if (predictedClass == actualClass) {
                    correct++;
                }
            }
            
            // With an empty batch, total is 0 and the division gives NaN, and that value is what
            // trainNetwork records.
            return (double) correct / total;
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error evaluating network accuracy: {}", e.getMessage());
            return 0.0;
        }
    }

    /**
     * Extracts additional parameters from network output
     */
    private Map<String, Double> extractParameters(INDArray output) {
        // Keys are "<TYPE>_confidence" for each decision type, plus decision_entropy.
        Map<String, Double> parameters = new ConcurrentHashMap<>();
        
        // Add confidence values for all decision types
        for (int i = 0; i < OUTPUT_SIZE; i++) {
            MLDecision.DecisionType type = MLDecision.DecisionType.values()[i];
            parameters.put(type.name() + "_confidence", output.getDouble(0, i));
        }
        
        // Add network uncertainty measure
        double entropy = 0;
        // This is Shannon entropy in nats: 0 when one type has probability 1, and ln N when all N
        // types are equal. For example, two types at 0.5 give ln 2 ≈ 0.693. Zero probabilities are
        // skipped, since 0·log 0 counts as 0.
        for (int i = 0; i < OUTPUT_SIZE; i++) {
            double prob = output.getDouble(0, i);
            if (prob > 0) {
                entropy -= prob * Math.log(prob);
            }
        }
        parameters.put("decision_entropy", entropy);
        
        return parameters;
    }

    /**
     * Saves all bot networks to disk
     */
    public void saveAllModels() {
        if (!initialized) {
            return;
        }

        ReignOfNether.LOGGER.info("Saving {} neural network models...", botNetworks.size());
        
        // Only bot networks are written, not the master network. Names that sanitise alike, such
        // as "a b" and "a.b", map to the same file, so the last one saved wins.
        for (Map.Entry<String, MultiLayerNetwork> entry : botNetworks.entrySet()) {
            String botName = entry.getKey();
            MultiLayerNetwork network = entry.getValue();
            
            try {
                String filename = modelsDirectory + "bot_" + sanitizeFilename(botName) + ".zip";
                // An IOException is logged for that model alone, and the loop carries on with the
                // rest.
                network.save(new File(filename));
                
                ReignOfNether.LOGGER.debug("Saved model for bot '{}' to {}", botName, filename);
                
            } catch (IOException e) {
                ReignOfNether.LOGGER.error("Failed to save model for bot '{}': {}", botName, e.getMessage());
            }
        }
    }

    /**
     * Loads existing neural network models from disk
     */
    private void loadExistingModels() {
        File modelsDir = new File(modelsDirectory);
        if (!modelsDir.exists() || !modelsDir.isDirectory()) {
            return;
        }

        // Only files named bot_*.zip are read, matching the pattern saveAllModels writes.
        File[] modelFiles = modelsDir.listFiles((dir, name) -> name.startsWith("bot_") && name.endsWith(".zip"));
        if (modelFiles == null) {
            return;
        }

        for (File modelFile : modelFiles) {
            try {
                String filename = modelFile.getName();
                // Example: bot_Red_Bot.zip gives the key Red_Bot, which is the sanitised name
                // saveAllModels used.
                String botName = filename.substring(4, filename.length() - 4); // Remove "bot_" and ".zip"
                // The model is kept under its filename key until a bot whose sanitised name
                // matches it asks for its network.
                loadedFileKeys.add(botName);
                
                // Passing true loads the saved updater state along with the weights, so Adam
                // resumes with its stored moment estimates.
                MultiLayerNetwork network = MultiLayerNetwork.load(modelFile, true);
                // Counters restart at zero because iteration counts and accuracy are not written
                // into the file.
                botNetworks.put(botName, network);
                trainingIterations.put(botName, 0);
                networkAccuracy.put(botName, 0.0);
                
                ReignOfNether.LOGGER.info("Loaded existing model for bot '{}'", botName);
                
            } catch (IOException e) {
                ReignOfNether.LOGGER.error("Failed to load model from {}: {}", modelFile.getName(), e.getMessage());
            }
        }
    }

    /**
     * Sanitizes bot name for use in filenames
     */
    private String sanitizeFilename(String name) {
        // Every character other than a letter, digit, underscore or hyphen becomes an underscore,
        // for example "Red Bot!" → "Red_Bot_".
        return name.replaceAll("[^a-zA-Z0-9_-]", "_");
    }

    // Getters for statistics
    public int getTrainingIterations() {
        // Sums trainNetwork call counts across all bots.
        return trainingIterations.values().stream().mapToInt(Integer::intValue).sum();
    }

    public double getAverageAccuracy() {
        if (networkAccuracy.isEmpty()) {
            return 0.0;
        }
        // Averages each bot's last recorded accuracy, including the 0.0 of bots that have not been
        // evaluated yet.
        return networkAccuracy.values().stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
    }

    public int getActiveNetworkCount() {
        // Includes loaded models not yet claimed by a bot.
        return botNetworks.size();
    }

    /**
     * Resets a bot's network
     */
    public void resetBotNetwork(String botName) {
        // Only bots that already have a network are reset. Because of seed 123, the new network
        // gets the same starting weights as any other fresh one.
        if (botNetworks.containsKey(botName)) {
            botNetworks.put(botName, createNetwork());
            trainingIterations.put(botName, 0);
            networkAccuracy.put(botName, 0.0);
            
            ReignOfNether.LOGGER.info("Reset neural network for bot '{}'", botName);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
