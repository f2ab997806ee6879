/*
 * Holds the fixed figures of one finished game and derives rates and a weighted score from them.
 * gameLength is in milliseconds, as the toString label and the 60000 divisor show. Only the
 * contents of customMetrics can change after construction, through addCustomMetric.
 */
package com.britenix.reignofnether.bot.ml;

import java.util.HashMap;
import java.util.Map;

// Game metrics for evaluation and learning
public class GameMetrics {
    public final long gameLength;
    public final int finalScore;
    public final double economicEfficiency;
    public final double militaryEfficiency;
    public final int unitsProduced;
    public final int buildingsConstructed;
    public final int resourcesGathered;
    public final int enemyUnitsKilled;
    public final int ownUnitsLost;
    /**
     * The map reference is final but its contents are not; a repeated key overwrites the earlier
     * value.
     */
    public final Map<String, Double> customMetrics;

    public GameMetrics(long gameLength, int finalScore, double economicEfficiency,
                       double militaryEfficiency, int unitsProduced, int buildingsConstructed,
                       int resourcesGathered, int enemyUnitsKilled, int ownUnitsLost) {
        this.gameLength = gameLength;
        this.finalScore = finalScore;
        this.economicEfficiency = economicEfficiency;
        this.militaryEfficiency = militaryEfficiency;
        this.unitsProduced = unitsProduced;
        this.buildingsConstructed = buildingsConstructed;
        this.resourcesGathered = resourcesGathered;
        this.enemyUnitsKilled = enemyUnitsKilled;
        this.ownUnitsLost = ownUnitsLost;
        // Starts empty for every instance, so getCustomMetric returns the caller's default until a
        // key is added.
        this.customMetrics = new HashMap<>();
    }

    public void addCustomMetric(String key, double value) {
        customMetrics.put(key, value);
    }

    public double getCustomMetric(String key, double defaultValue) {
        return customMetrics.getOrDefault(key, defaultValue);
    }

    // Calculate overall performance score
    public double getOverallPerformanceScore() {
        double economicWeight = 0.3;
        double militaryWeight = 0.4;
        double efficiencyWeight = 0.3;

        // Resources and kills are capped at 1.0 but not floored, and the efficiency average is not
        // clamped, so the score exceeds 1.0 when efficiencies are above 1. Example: 5000
        // resources, 50 kills and efficiencies 0.8 and 0.6 give 0.3*0.5 + 0.4*0.5 + 0.3*0.7 =
        // 0.56.
        double normalizedEconomic = Math.min(1.0, resourcesGathered / 10000.0);
        double normalizedMilitary = Math.min(1.0, enemyUnitsKilled / 100.0);
        double normalizedEfficiency = (economicEfficiency + militaryEfficiency) / 2.0;

        return economicWeight * normalizedEconomic +
               militaryWeight * normalizedMilitary +
               efficiencyWeight * normalizedEfficiency;
    }

    public double getKillDeathRatio() {
        // With no losses the raw kill count is returned instead of dividing by zero, so 7 kills
        // and 0 losses yield 7.0.
        return ownUnitsLost > 0 ? (double) enemyUnitsKilled / ownUnitsLost : enemyUnitsKilled;
    }

    public double getResourcesPerMinute() {
        // Integer division truncates to whole minutes and the floor of 1 avoids dividing by zero;
        // 150000 ms counts as 2 minutes, 30000 ms as 1.
        long gameMinutes = Math.max(1, gameLength / 60000);
        return (double) resourcesGathered / gameMinutes;
    }

    public double getMilitaryProductionRate() {
        // Uses the same minute rounding as getResourcesPerMinute.
        long gameMinutes = Math.max(1, gameLength / 60000);
        return (double) unitsProduced / gameMinutes;
    }

    @Override
    public String toString() {
        return String.format("GameMetrics{duration=%dms, score=%d, econ=%.2f, military=%.2f, " +
                           "units=%d, buildings=%d, resources=%d, kills=%d, losses=%d}",
                           gameLength, finalScore, economicEfficiency, militaryEfficiency,
                           unitsProduced, buildingsConstructed, resourcesGathered,
                           enemyUnitsKilled, ownUnitsLost);
    }
}
