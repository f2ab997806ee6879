package com.britenix.reignofnether.bot.ml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MockNeuralNetworkManagerTest {

    // the rule-based stand-in network reads threat from the slot the vectorizer fills with it,
    // so a threatened state is answered with defence and a calm one never is
    @Test
    void threatInTheStateVectorLeadsToDefence() {
        MockNeuralNetworkManager network = new MockNeuralNetworkManager();
        network.initialize();
        GameStateVectorizer vectorizer = new GameStateVectorizer();
        GameState state = new GameState();
        state.selfResources.food = 1000;
        state.selfResources.wood = 1500;
        state.selfResources.ore = 800;
        state.selfUnits.workers = 10;

        assertEquals(0, defenceAnswers(network, vectorizer.vectorizeGameState(state)));
        state.threatLevel = 10;
        state.isUnderAttack = true;
        assertTrue(defenceAnswers(network, vectorizer.vectorizeGameState(state)) >= 25);
    }

    // a bot's recorded decisions are saved and read back on the next start under its own name
    @Test
    void savedDecisionsReloadUnderTheBotsName() throws Exception {
        Files.deleteIfExists(Path.of("config/reignofnether/ml_data/bot_my_bot_training.dat"));
        TrainingDataManager saved = new TrainingDataManager();
        saved.initialize();
        saved.recordDecision(new GameState(), new MLDecision(MLDecision.DecisionType.DEFEND_BASE, 0.9), "my_bot");
        saved.saveData();

        TrainingDataManager loaded = new TrainingDataManager();
        loaded.initialize();
        assertEquals(1, loaded.getBotExampleCount("my_bot"));
    }

    private static int defenceAnswers(MockNeuralNetworkManager network, double[] vector) {
        int n = 0;
        for (int i = 0; i < 50; i++) {
            MLDecision.DecisionType type = network.predictDecision(vector, "Alice").getDecisionType();
            if (type == MLDecision.DecisionType.DEFEND_BASE || type == MLDecision.DecisionType.PRODUCE_MILITARY_UNITS)
                n++;
        }
        return n;
    }
}
