/*
 * Value object for one ML decision: its type, a confidence clamped to [0, 1], a private copy of
 * named numeric parameters, a reasoning text and its creation time. Callers gate a decision with
 * isTrusted against a confidence threshold and with isRecent against a maximum age. The fields are
 * final and the parameter map is copied both on the way in and on the way out, so a decision
 * cannot be changed after it is built.
 */
package com.britenix.reignofnether.bot.ml;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a decision made by the ML system
 */
public class MLDecision implements Serializable {
    
    private final DecisionType decisionType;
    private final double confidence;
    private final Map<String, Double> parameters;
    private final String reasoning;
    private final long timestamp;
    
    /**
     * Types of decisions the ML system can make
     */
    public enum DecisionType {
        // Economy
        FOCUS_ON_ECONOMY,
        PRODUCE_WORKERS,
        BUILD_ECONOMIC_BUILDINGS,
        GATHER_SPECIFIC_RESOURCE,
        
        // Military
        FOCUS_ON_MILITARY,
        PRODUCE_MILITARY_UNITS,
        BUILD_MILITARY_BUILDINGS,
        ATTACK_ENEMY,
        DEFEND_BASE,
        EXPAND_TERRITORY,
        
        // Research and strategy
        RESEARCH_TECHNOLOGY,
        CHANGE_STRATEGY,
        RETREAT_AND_REBUILD,
        
        // Tactical decisions
        GROUP_UNITS,
        SCOUT_ENEMY,
        HARASS_ENEMY,
        FORTIFY_POSITION,
        
        // No decision
        NO_DECISION,
        FALLBACK_TO_RULES
    }
    
    public MLDecision(DecisionType decisionType, double confidence, Map<String, Double> parameters, String reasoning) {
        this.decisionType = decisionType;
        // E.g. 1.3 becomes 1.0 and -0.2 becomes 0.0; a NaN passes through both calls unchanged.
        this.confidence = Math.max(0.0, Math.min(1.0, confidence)); // Clamp to [0, 1]
        // The copy decouples the decision from the caller's map; a null map makes the HashMap
        // constructor throw NullPointerException.
        this.parameters = new HashMap<>(parameters);
        this.reasoning = reasoning;
        // The creation time in wall clock milliseconds, which isRecent measures against.
        this.timestamp = System.currentTimeMillis();
    }
    
    public MLDecision(DecisionType decisionType, double confidence) {
        // Shorthand with no parameters and an empty reasoning string.
        this(decisionType, confidence, new HashMap<>(), "");
    }
    
    public DecisionType getDecisionType() { return decisionType; }
    public double getConfidence() { return confidence; }
    /**
     * Returns a fresh copy on every call, so edits to the result never reach the decision.
     */
    public Map<String, Double> getParameters() { return new HashMap<>(parameters); }
    public double getParameter(String key, double defaultValue) {
        // A missing key yields the caller's default, e.g. getParameter("x", 0.5) gives 0.5 when
        // "x" was never set.
        return parameters.getOrDefault(key, defaultValue);
    }
    public String getReasoning() { return reasoning; }
    public long getTimestamp() { return timestamp; }
    
    /**
     * Check if this decision should be trusted based on confidence threshold
     */
    public boolean isTrusted(double threshold) {
        // The comparison is inclusive: confidence 0.7 with threshold 0.7 is trusted.
        return confidence >= threshold;
    }
    
    /**
     * Check if this decision is recent (not too old)
     */
    public boolean isRecent(long maxAgeMs) {
        // Inclusive too: a decision exactly maxAgeMs old still counts as recent.
        return (System.currentTimeMillis() - timestamp) <= maxAgeMs;
    }
    
    @Override
    public String toString() {
        // Only the parameter count is printed, not the parameter values.
        return String.format("MLDecision{type=%s, confidence=%.2f, params=%d, reasoning='%s'}", 
                           decisionType, confidence, parameters.size(), reasoning);
    }
}
