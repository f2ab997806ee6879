/*
 * Mutable, serializable snapshot of one player's view of a match: own and estimated enemy
 * resources, units and buildings, plus derived ratios, phase and priority. The constructor leaves
 * every counter at zero, so a default instance is a usable empty state. GameStateExtractor fills
 * the counts first and then computes the derived fields from them. Fields it does not assign keep
 * their Java defaults of 0.0 and false, or the values the constructor sets.
 */
package com.britenix.reignofnether.bot.ml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Each nested holder also implements Serializable, so the grouped counts can be written along with
 * the outer object.
 */
public class GameState implements Serializable {
    // Basic game state information
    public ResourceState selfResources;
    public ResourceState enemyResourcesEstimate;
    public UnitState selfUnits;
    public UnitState enemyUnitsEstimate;
    public BuildingState selfBuildings;
    public BuildingState enemyBuildingsEstimate;

    // Game progression
    public long gameTime;
    public GamePhase gamePhase;
    public double mapControlPercentage;
    public double resourceAdvantage;
    public double militaryAdvantage;
    public double technologyAdvantage;

    // Strategic context
    public double economicStrength;
    public StrategicPriority currentPriority;
    public boolean isInCombat;
    public boolean isUnderAttack;
    public double threatLevel;
    public double opportunityScore;

    // Spatial and temporal context
    public double distanceToEnemy;
    public double defensiveStrength;
    public double offensiveCapability;
    public int recentLosses;
    /**
     * Starts as an empty list rather than null, so callers can append without a null check.
     */
    public List<ActionType> recentActions;
    public double recentSuccessRate;

    // Performance and learning metrics
    public double historicalWinRate;
    public double averageGameLength;
    public double economicPreference;
    public double militaryPreference;
    public double expansionPreference;
    public double technologyPreference;
    public double adaptationRate;
    public double learningProgress;

    // Advanced state metrics
    public double performanceTrend;
    public double opponentModelConfidence;
    public double metaGameAwareness;

    public GameState() {
        selfResources = new ResourceState();
        enemyResourcesEstimate = new ResourceState();
        selfUnits = new UnitState();
        enemyUnitsEstimate = new UnitState();
        selfBuildings = new BuildingState();
        enemyBuildingsEstimate = new BuildingState();
        recentActions = new ArrayList<>();
        // These match what the extractor derives for an all-zero state: no buildings gives
        // EARLY_GAME, and zero threat with economic strength below 5 gives ECONOMY.
        gamePhase = GamePhase.EARLY_GAME;
        currentPriority = StrategicPriority.ECONOMY;
    }

    public static class ResourceState implements Serializable {
        public int food;
        public int wood;
        public int ore;

        public ResourceState() {
            this.food = 0;
            this.wood = 0;
            this.ore = 0;
        }
    }

    public static class UnitState implements Serializable {
        public int workers;
        /**
         * Counts every attacker unit; in the extractor rangedUnits plus meleeUnits add up to this
         * number.
         */
        public int militaryUnits;
        public int rangedUnits;
        public int meleeUnits;
        public int specialUnits;
        /**
         * Counted separately from the worker and military split, so a hero may also appear in
         * workers or militaryUnits.
         */
        public int heroUnits;

        public UnitState() {
            this.workers = 0;
            this.militaryUnits = 0;
            this.rangedUnits = 0;
            this.meleeUnits = 0;
            this.specialUnits = 0;
            this.heroUnits = 0;
        }
    }

    public static class BuildingState implements Serializable {
        /**
         * Number of buildings whose names matched the town-centre keywords in the extractor.
         */
        public int capitols;
        public int economicBuildings;
        public int militaryBuildings;
        public int defensiveBuildings;
        public int techBuildings;

        public BuildingState() {
            this.capitols = 0;
            this.economicBuildings = 0;
            this.militaryBuildings = 0;
            this.defensiveBuildings = 0;
            this.techBuildings = 0;
        }
    }
}
