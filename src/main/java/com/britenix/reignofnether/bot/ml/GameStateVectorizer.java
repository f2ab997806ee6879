/*
 * Turns a GameState into a fixed-length array of doubles for a neural network, and supplies a
 * matching array of feature names. vectorizeGameState fills one array by calling six block writers
 * in a fixed order. Each writer takes the next free index and returns the index after its last
 * write. The whole array is then rescaled against its own mean and spread. Counts and amounts are
 * scaled into [0, 1] by normalize, signed advantages by normalizeAdvantage, and enums by fixed
 * lookup values. The write order has to match getFeatureNames position by position, so any feature
 * added, removed or moved must be changed in both places.
 */
package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;

/**
 * Vectorizes game state information into numerical features for neural network input.
 * Converts the complex game state into a fixed-size feature vector that can be processed
 * by machine learning models.
 */
public class GameStateVectorizer {
    
    /**
     * These sizes only set the array length; the add methods never read them, so each feature's
     * position depends on how many values the earlier methods actually write.
     */
    private static final int RESOURCE_FEATURES = 6;    // Self + enemy resources
    private static final int UNIT_FEATURES = 12;       // Unit breakdown features
    private static final int BUILDING_FEATURES = 10;   // Building availability
    private static final int STRATEGIC_FEATURES = 8;   // Strategic state
    private static final int TACTICAL_FEATURES = 8;    // Tactical situation
    private static final int HISTORICAL_FEATURES = 20; // Historical context
    
    /**
     * 6 + 12 + 10 + 8 + 8 + 20 = 64 slots; writing past slot 63 throws
     * ArrayIndexOutOfBoundsException, which vectorizeGameState catches and turns into an all-zero
     * result.
     */
    public static final int TOTAL_FEATURES = RESOURCE_FEATURES + UNIT_FEATURES + 
                                           BUILDING_FEATURES + STRATEGIC_FEATURES + 
                                           TACTICAL_FEATURES + HISTORICAL_FEATURES;
    
    /**
     * Convert game state to normalized feature vector
     */
    public double[] vectorizeGameState(GameState gameState) {
        // A new array starts at 0.0, so any slot that no block writes stays zero until
        // normalizeVector runs.
        double[] features = new double[TOTAL_FEATURES];
        // index is passed through the blocks and each returns the position after its last write,
        // so the call order below fixes where every feature lands.
        int index = 0;
        
        // Any Exception here goes to the catch, including a NullPointerException from a null
        // gameState, a null sub-object or a null enum field. IncompatibleClassChangeError from an
        // encoder's default branch is an Error, not an Exception, so it is not caught and reaches
        // the caller.
        try {
            // Resource features (normalized)
            index = addResourceFeatures(features, index, gameState);
            
            // Unit features
            index = addUnitFeatures(features, index, gameState);
            
            // Building features  
            index = addBuildingFeatures(features, index, gameState);
            
            // Strategic features
            index = addStrategicFeatures(features, index, gameState);
            
            // Tactical features
            index = addTacticalFeatures(features, index, gameState);
            
            // Historical/contextual features
            index = addHistoricalFeatures(features, index, gameState);
            
            // Apply feature normalization
            return normalizeVector(features);
            
        } catch (Exception e) {
            // Only the message is logged, without the stack trace.
            ReignOfNether.LOGGER.error("Error vectorizing game state: {}", e.getMessage());
            // When an Exception is caught, the caller still gets a full-length array of zeros, and
            // normalizeVector is skipped.
            return new double[TOTAL_FEATURES]; // Return zeros on error
        }
    }
    
    /**
     * Add resource-related features to the vector
     */
    private int addResourceFeatures(double[] features, int index, GameState state) {
        // Self resources (normalized by typical max values)
        features[index++] = normalize(state.selfResources.food, 0, 2000);
        // Each resource has its own cap: 1500 wood over a cap of 3000 gives 0.5, and anything
        // above 3000 clamps to 1.0.
        features[index++] = normalize(state.selfResources.wood, 0, 3000);
        features[index++] = normalize(state.selfResources.ore, 0, 1500);
        
        // Enemy resources estimate
        features[index++] = normalize(state.enemyResourcesEstimate.food, 0, 2000);
        // Enemy estimates use the same caps as the player's own values, so matching self and enemy
        // slots are on the same scale.
        features[index++] = normalize(state.enemyResourcesEstimate.wood, 0, 3000);
        features[index++] = normalize(state.enemyResourcesEstimate.ore, 0, 1500);
        
        // Returns 6 when started at 0, which is the first unit slot.
        return index;
    }
    
    /**
     * Add unit-related features to the vector
     */
    private int addUnitFeatures(double[] features, int index, GameState state) {
        // Self units breakdown
        features[index++] = normalize(state.selfUnits.workers, 0, 20);
        // Unit caps run from 3 heroes up to 50 military units; for example, 10 workers over a cap
        // of 20 gives 0.5.
        features[index++] = normalize(state.selfUnits.militaryUnits, 0, 50);
        features[index++] = normalize(state.selfUnits.rangedUnits, 0, 30);
        features[index++] = normalize(state.selfUnits.meleeUnits, 0, 40);
        features[index++] = normalize(state.selfUnits.specialUnits, 0, 10);
        features[index++] = normalize(state.selfUnits.heroUnits, 0, 3);
        
        // Enemy units estimate
        features[index++] = normalize(state.enemyUnitsEstimate.workers, 0, 20);
        features[index++] = normalize(state.enemyUnitsEstimate.militaryUnits, 0, 50);
        features[index++] = normalize(state.enemyUnitsEstimate.rangedUnits, 0, 30);
        features[index++] = normalize(state.enemyUnitsEstimate.meleeUnits, 0, 40);
        features[index++] = normalize(state.enemyUnitsEstimate.specialUnits, 0, 10);
        features[index++] = normalize(state.enemyUnitsEstimate.heroUnits, 0, 3);
        
        // Returns 18 when started at 6.
        return index;
    }
    
    /**
     * Add building-related features to the vector
     */
    private int addBuildingFeatures(double[] features, int index, GameState state) {
        // Self buildings breakdown
        features[index++] = normalize(state.selfBuildings.capitols, 0, 3);
        // Building caps are 3 capitols, 15 economic, 10 military, 8 defensive and 5 tech
        // buildings, so 2 capitols gives 2 / 3 ≈ 0.667.
        features[index++] = normalize(state.selfBuildings.economicBuildings, 0, 15);
        features[index++] = normalize(state.selfBuildings.militaryBuildings, 0, 10);
        features[index++] = normalize(state.selfBuildings.defensiveBuildings, 0, 8);
        features[index++] = normalize(state.selfBuildings.techBuildings, 0, 5);
        
        // Enemy buildings estimate
        features[index++] = normalize(state.enemyBuildingsEstimate.capitols, 0, 3);
        features[index++] = normalize(state.enemyBuildingsEstimate.economicBuildings, 0, 15);
        features[index++] = normalize(state.enemyBuildingsEstimate.militaryBuildings, 0, 10);
        features[index++] = normalize(state.enemyBuildingsEstimate.defensiveBuildings, 0, 8);
        features[index++] = normalize(state.enemyBuildingsEstimate.techBuildings, 0, 5);
        
        // Returns 28 when started at 18.
        return index;
    }
    
    /**
     * Add strategic situation features to the vector
     */
    private int addStrategicFeatures(double[] features, int index, GameState state) {
        // Game phase (encoded as continuous values)
        features[index++] = normalize(state.gameTime, 0, 72000);
        // The phase takes a single slot with values 0, 0.5 or 1, which keeps the block at eight
        // values.
        features[index++] = encodeGamePhase(state.gamePhase);
        
        // Map control and territory
        features[index++] = normalize(state.mapControlPercentage, 0, 100);
        
        // Economic advantage
        features[index++] = normalizeAdvantage(state.resourceAdvantage);
        
        // Military advantage  
        features[index++] = normalizeAdvantage(state.militaryAdvantage);
        
        // Technology advantage
        features[index++] = normalizeAdvantage(state.technologyAdvantage);
        
        // Economic strength (ability to generate resources)
        features[index++] = normalize(state.economicStrength, 0, 200);
        
        // Current strategic priority
        features[index++] = encodeStrategicPriority(state.currentPriority);
        
        // Returns 36 when started at 28.
        return index;
    }
    
    /**
     * Add tactical situation features to the vector
     */
    private int addTacticalFeatures(double[] features, int index, GameState state) {
        // Combat situation
        features[index++] = state.isInCombat ? 1.0 : 0.0;
        // Booleans are written as exactly 1.0 or 0.0 and do not go through normalize.
        features[index++] = state.isUnderAttack ? 1.0 : 0.0;
        // A threat level of 7 on the 0 to 10 scale gives 0.7.
        features[index++] = normalize(state.threatLevel, 0, 10);
        features[index++] = normalize(state.opportunityScore, 0, 10);
        
        // Positional information
        features[index++] = normalize(state.distanceToEnemy, 0, 1000);
        features[index++] = normalize(state.defensiveStrength, 0, 100);
        features[index++] = normalize(state.offensiveCapability, 0, 100);
        
        // Recent performance
        features[index++] = normalize(state.recentLosses, 0, 20);
        
        // Returns 44 when started at 36, which is where the historical block begins.
        return index;
    }
    
    /**
     * Add historical and contextual features to the vector
     */
    private int addHistoricalFeatures(double[] features, int index, GameState state) {
        // Recent action history (encoded as action codes)
        for (int i = 0; i < 5; i++) { // Last 5 actions
            // Takes the first five list entries, indices 0 to 4, and pads with 0.0 when the list
            // is shorter; any entries after the fifth are ignored. NONE also encodes to 0.0, so a
            // padded slot and a NONE action give the same value.
            if (i < state.recentActions.size()) {
                features[index++] = encodeAction(state.recentActions.get(i));
            } else {
                features[index++] = 0.0;
            }
        }
        
        // Performance metrics
        features[index++] = state.recentSuccessRate;
        // The rates here, and the preference, adaptation and opponent values below, are copied as
        // given, with no scaling or clamping.
        features[index++] = state.historicalWinRate;
        // Uses the same 72000 scale as game_time, so the two values are directly comparable.
        features[index++] = normalize(state.averageGameLength, 0, 72000);
        
        // Learning context
        features[index++] = state.economicPreference;
        features[index++] = state.militaryPreference;
        features[index++] = state.expansionPreference;
        features[index++] = state.technologyPreference;
        
        // Adaptation indicators
        features[index++] = state.adaptationRate;
        features[index++] = state.learningProgress;
        
        // Recent performance trends
        features[index++] = normalizeAdvantage(state.performanceTrend);
        
        // Opponent modeling
        features[index++] = state.opponentModelConfidence;
        features[index++] = state.metaGameAwareness;
        
        return index;
    }
    
    /**
     * Normalize a value to [0, 1] range
     */
    private double normalize(double value, double min, double max) {
        // Guards the division below: with equal bounds, every value maps to the midpoint 0.5.
        if (max == min) return 0.5; // Handle edge case
        // Scales linearly, then clamps: 2500 with bounds 0 to 2000 gives 1.25, clamped to 1.0, and
        // a negative value gives 0.0.
        return Math.max(0.0, Math.min(1.0, (value - min) / (max - min)));
    }
    
    /**
     * Normalize an advantage value (can be negative) to [0, 1] range
     */
    private double normalizeAdvantage(double advantage) {
        // Assume advantage range is [-2, 2], normalize to [0, 1]
        double clamped = Math.max(-2.0, Math.min(2.0, advantage));
        // Shifts [-2, 2] onto [0, 1]: -1 gives (-1 + 2) / 4 = 0.25, 0 gives 0.5, and 3 is first
        // clamped to 2, giving 1.0.
        return (clamped + 2.0) / 4.0;
    }
    
    /**
     * Encode game phase as continuous value
     */
    private double encodeGamePhase(GamePhase phase) {
        // A null phase throws NullPointerException on the switch; the default branch runs only for
        // a constant not listed here, and its Error escapes the catch in vectorizeGameState.
        switch (phase) {
            case EARLY_GAME: return 0.0;
            case MID_GAME: return 0.5;
            case LATE_GAME: return 1.0;
            default: throw new IncompatibleClassChangeError();
        }
    }
    
    /**
     * Encode strategic priority as continuous value
     */
    private double encodeStrategicPriority(StrategicPriority priority) {
        // The five priorities are spaced evenly by 0.25, from 0.0 to 1.0.
        switch (priority) {
            case ECONOMY: return 0.0;
            case MILITARY: return 0.25;
            case EXPANSION: return 0.5;
            case TECHNOLOGY: return 0.75;
            case DEFENSE: return 1.0;
            default: throw new IncompatibleClassChangeError();
        }
    }
    
    /**
     * Encode action type as continuous value
     */
    private double encodeAction(ActionType action) {
        // Actions are spaced by 0.05, from 0.05 to 0.75, in the order listed, and NONE takes 0.0,
        // the same value as an empty history slot.
        switch (action) {
            case GATHER_RESOURCES: return 0.05;
            case BUILD_ECONOMIC: return 0.1;
            case BUILD_MILITARY: return 0.15;
            case PRODUCE_WORKERS: return 0.2;
            case PRODUCE_MILITARY: return 0.25;
            case ATTACK: return 0.3;
            case DEFEND: return 0.35;
            case EXPAND: return 0.4;
            case RESEARCH: return 0.45;
            case SCOUT: return 0.5;
            case UPGRADE: return 0.55;
            case RETREAT: return 0.6;
            case ECONOMIC_DECISION: return 0.65;
            case MILITARY_DECISION: return 0.7;
            case STRATEGIC_DECISION: return 0.75;
            case NONE: return 0.0;
            default: throw new IncompatibleClassChangeError();
        }
    }
    
    /**
     * Apply additional vector normalization if needed
     */
    private double[] normalizeVector(double[] features) {
        // Calculate mean and standard deviation
        double mean = 0.0;
        // The statistics are taken across the 64 features of this one vector, not across many game
        // states, so each output value depends on all the others.
        for (double feature : features) {
            mean += feature;
        }
        mean /= features.length;
        
        double variance = 0.0;
        for (double feature : features) {
            variance += (feature - mean) * (feature - mean);
        }
        // This is the population standard deviation: the sum of squares is divided by n, not n −
        // 1.
        double stdDev = Math.sqrt(variance / features.length);
        
        // Avoid division by zero
        if (stdDev < 1e-8) {
            // A near-constant vector, such as an all-zero one, is returned as the same array
            // without rescaling; in every other case a new array is returned.
            return features;
        }
        
        // Z-score normalization (but keep in reasonable range)
        double[] normalized = new double[features.length];
        for (int i = 0; i < features.length; i++) {
            // Example: with a mean of 0.4 and a standard deviation of 0.2, a feature of 0.7 has z
            // = 1.5 and maps to (1.5 + 3) / 6 = 0.75. Values more than three deviations from the
            // mean clamp to 0 or 1.
            double zScore = (features[i] - mean) / stdDev;
            // Clamp to [0, 1] range
            normalized[i] = Math.max(0.0, Math.min(1.0, (zScore + 3.0) / 6.0));
        }
        
        return normalized;
    }
    
    /**
     * Get feature names for debugging and analysis
     */
    public String[] getFeatureNames() {
        // Names are built in the same order the add methods write values, so names[i] labels
        // features[i].
        String[] names = new String[TOTAL_FEATURES];
        int index = 0;
        
        // Resource features
        names[index++] = "self_food";
        names[index++] = "self_wood";
        names[index++] = "self_ore";
        names[index++] = "enemy_food_est";
        names[index++] = "enemy_wood_est";
        names[index++] = "enemy_ore_est";
        
        // Unit features
        names[index++] = "self_workers";
        names[index++] = "self_military";
        names[index++] = "self_ranged";
        names[index++] = "self_melee";
        names[index++] = "self_special";
        names[index++] = "self_heroes";
        names[index++] = "enemy_workers_est";
        names[index++] = "enemy_military_est";
        names[index++] = "enemy_ranged_est";
        names[index++] = "enemy_melee_est";
        names[index++] = "enemy_special_est";
        names[index++] = "enemy_heroes_est";
        
        // Building features
        names[index++] = "self_capitols";
        names[index++] = "self_economic_buildings";
        names[index++] = "self_military_buildings";
        names[index++] = "self_defensive_buildings";
        names[index++] = "self_tech_buildings";
        names[index++] = "enemy_capitols_est";
        names[index++] = "enemy_economic_buildings_est";
        names[index++] = "enemy_military_buildings_est";
        names[index++] = "enemy_defensive_buildings_est";
        names[index++] = "enemy_tech_buildings_est";
        
        // Strategic features
        names[index++] = "game_time";
        names[index++] = "game_phase";
        names[index++] = "map_control";
        names[index++] = "resource_advantage";
        names[index++] = "military_advantage";
        names[index++] = "tech_advantage";
        names[index++] = "economic_strength";
        names[index++] = "strategic_priority";
        
        // Tactical features
        names[index++] = "in_combat";
        names[index++] = "under_attack";
        names[index++] = "threat_level";
        names[index++] = "opportunity_score";
        names[index++] = "distance_to_enemy";
        names[index++] = "defensive_strength";
        names[index++] = "offensive_capability";
        names[index++] = "recent_losses";
        
        // Historical features
        for (int i = 0; i < 5; i++) {
            // recent_action_0 to recent_action_4 label the first to fifth entries of
            // recentActions.
            names[index++] = "recent_action_" + i;
        }
        names[index++] = "success_rate";
        names[index++] = "win_rate";
        names[index++] = "avg_game_length";
        names[index++] = "economic_preference";
        names[index++] = "military_preference";
        names[index++] = "expansion_preference";
        names[index++] = "tech_preference";
        names[index++] = "adaptation_rate";
        names[index++] = "learning_progress";
        names[index++] = "performance_trend";
        names[index++] = "opponent_confidence";
        names[index++] = "meta_awareness";
        
        // A new array is built on each call, so a caller can change the result without affecting
        // later calls.
        return names;
    }
}
