/*
 * Keeps a running profile and a bounded queue of recent actions for each player name, and builds
 * an analysis snapshot from them on request. recordPlayerAction creates both lazily, appends the
 * event, trims the queue from the oldest end to 1000 entries, and then folds the event into the
 * profile: counts, a moving average of intervals, preference nudges, smoothed risk and outcome
 * statistics. analyzeBehavior takes patterns, timing and adaptability from the queued events only,
 * and it takes style from the profile, whose values build up over every action ever recorded.
 * cleanupOldData shrinks the queues by age but leaves profiles untouched, so the two views can
 * cover different spans.
 */
package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Analyzes player behavior patterns.
 * Tracks player decisions, timing patterns, and strategic preferences.
 */
public class PlayerBehaviorAnalyzer {

    /**
     * Keyed by player name; nothing in this class removes a profile once created.
     */
    private final Map<String, PlayerProfile> playerProfiles = new ConcurrentHashMap<>();
    /**
     * Per-player events in the order recordPlayerAction received them, oldest at the head;
     * trimming happens by count on record and by age in cleanupOldData, and an emptied queue stays
     * in the map.
     */
    private final Map<String, Queue<BehaviorEvent>> recentEvents = new ConcurrentHashMap<>();

    // Configuration
    private static final int MAX_EVENTS_PER_PLAYER = 1000;
    /**
     * Compared against event timestamps in cleanupOldData, so callers must pass epoch milliseconds
     * from the same clock as System.currentTimeMillis.
     */
    private static final long BEHAVIOR_WINDOW_MS = 1800000; // 30 minutes
    /**
     * Checked against the number of queued events, not totalActions, so a player with a long
     * history can drop below it after cleanup or a quiet spell.
     */
    private static final int MIN_ACTIONS_FOR_ANALYSIS = 20;

    public static class ActionOutcome {
        public final double successRate;
        public final String context;
        public final long duration;
        
        public ActionOutcome(double successRate, String context, long duration) {
            // Clamps into [0, 1], so 1.4 is stored as 1.0 and -0.2 as 0.0; later averages rely on
            // this range.
            this.successRate = Math.max(0.0, Math.min(1.0, successRate));
            this.context = context;
            this.duration = duration;
        }
    }

    /**
     * Represents a single player behavior event
     */
    private static class BehaviorEvent {
        /**
         * Read only when the event is recorded, to compute resource risk; the analysis methods use
         * action, timestamp and outcome.
         */
        final GameState gameState;
        final PlayerAction action;
        final long timestamp;
        final ActionOutcome outcome;
        
        BehaviorEvent(GameState gameState, PlayerAction action, long timestamp, ActionOutcome outcome) {
            this.gameState = gameState;
            this.action = action;
            this.timestamp = timestamp;
            this.outcome = outcome;
        }
    }

    /**
     * Comprehensive profile of a player's behavior patterns
     */
    public static class PlayerProfile {
        final String playerName;
        /**
         * Counts every recorded action for the player's lifetime, including events since trimmed
         * from the queue.
         */
        final AtomicInteger totalActions = new AtomicInteger(0);
        /**
         * Zero means no action seen yet, which updatePlayerProfile uses to skip the first
         * interval.
         */
        final AtomicLong lastActionTime = new AtomicLong(0);
        /**
         * Exponential moving average in milliseconds, seeded at 5000 so early gaps pull it
         * gradually rather than replacing it.
         */
        final AtomicLong averageActionInterval = new AtomicLong(5000); // Start with 5 second default
        
        // Strategic preferences (0.0 = never do, 1.0 = always do)
        final AtomicReference<Double> economicPreference = new AtomicReference<>(0.5);
        /**
         * Economic, military and expansion values only rise, by 0.01 per matching action capped at
         * 1.0, so about 50 matching actions take one from 0.5 to its cap.
         */
        final AtomicReference<Double> militaryPreference = new AtomicReference<>(0.5);
        final AtomicReference<Double> expansionPreference = new AtomicReference<>(0.5);
        /**
         * Moves both ways: +0.02 per ATTACK and -0.01 per DEFEND, kept within [0, 1].
         */
        final AtomicReference<Double> aggressionLevel = new AtomicReference<>(0.5);
        /**
         * Smoothed with weight 0.05 toward each action's resource risk; it stays in [0, 1] as long
         * as every risk value does.
         */
        final AtomicReference<Double> riskTolerance = new AtomicReference<>(0.5);
        
        // Action frequency tracking
        final Map<ActionType, Integer> actionFrequency = new ConcurrentHashMap<>();
        /**
         * The first outcome for a type stores successRate * 0.1 unclamped; later ones add
         * successRate * 0.1 - 0.05 and clamp, so only rates above 0.5 raise it.
         */
        final Map<ActionType, Double> actionConfidence = new ConcurrentHashMap<>();
        
        // Success patterns
        final Map<ActionType, ActionOutcomeStats> actionOutcomes = new ConcurrentHashMap<>();
        
        PlayerProfile(String playerName) {
            this.playerName = playerName;
        }
    }

    /**
     * Statistics about player action outcomes
     */
    private static class ActionOutcomeStats {
        /**
         * averageOutcome holds the neutral 0.5 until the first attempt replaces it with
         * totalSuccess / totalAttempts.
         */
        int totalAttempts = 0;
        double totalSuccess = 0.0;
        double averageOutcome = 0.5;
    }

    /**
     * Analysis report of player behavior patterns
     */
    public static class BehaviorAnalysis {
        public final String playerName;
        public final BehaviorPatterns patterns;
        public final DecisionTiming timing;
        public final StrategicStyle style;
        public final AdaptabilityMetrics adaptability;
        /**
         * Lifetime count from the profile, while patterns, timing and adaptability come only from
         * queued events.
         */
        public final int totalActions;
        /**
         * Wall-clock time of the analysis, not of any event.
         */
        public final long analysisTimestamp;
        
        BehaviorAnalysis(String playerName, BehaviorPatterns patterns, DecisionTiming timing, 
                        StrategicStyle style, AdaptabilityMetrics adaptability, int totalActions, long analysisTimestamp) {
            this.playerName = playerName;
            this.patterns = patterns;
            this.timing = timing;
            this.style = style;
            this.adaptability = adaptability;
            this.totalActions = totalActions;
            this.analysisTimestamp = analysisTimestamp;
        }
        
        @Override
        public String toString() {
            // Prints economic, military and aggression values with two decimals; expansion and
            // risk are left out.
            return String.format("BehaviorAnalysis{player='%s', actions=%d, style=%.2f/%.2f/%.2f}", 
                playerName, totalActions, style.economicPreference, 
                style.militaryPreference, style.aggressionLevel);
        }
    }

    public static class BehaviorPatterns {
        public final Map<ActionType, Integer> actionFrequencies;
        public final Map<String, Integer> sequencePatterns;
        /**
         * Falls back to ActionType.NONE when there are no events, which analyzeBehavior's minimum
         * of 20 prevents.
         */
        public final ActionType dominantAction;
        /**
         * Key in the form "A->B" built from the enum names, or "none" when there were fewer than
         * two events.
         */
        public final String dominantSequence;
        
        BehaviorPatterns(Map<ActionType, Integer> actionFrequencies, Map<String, Integer> sequencePatterns, 
                        ActionType dominantAction, String dominantSequence) {
            // Copies both maps, so later changes to the caller's maps do not reach this object.
            this.actionFrequencies = new ConcurrentHashMap<>(actionFrequencies);
            this.sequencePatterns = new ConcurrentHashMap<>(sequencePatterns);
            this.dominantAction = dominantAction;
            this.dominantSequence = dominantSequence;
        }
    }

    public static class DecisionTiming {
        /**
         * Mean milliseconds between consecutive queued events in queue order; a timestamp earlier
         * than its predecessor adds a negative gap.
         */
        public final double averageInterval;
        public final long fastestInterval;
        public final long slowestInterval;
        /**
         * One minus variance over squared mean, floored at 0; equal gaps give 1.0.
         */
        public final double consistency;
        
        DecisionTiming(double averageInterval, long fastestInterval, long slowestInterval, double consistency) {
            this.averageInterval = averageInterval;
            this.fastestInterval = fastestInterval;
            this.slowestInterval = slowestInterval;
            this.consistency = consistency;
        }
    }

    public static class StrategicStyle {
        public final double economicPreference;
        public final double militaryPreference;
        public final double expansionPreference;
        public final double aggressionLevel;
        public final double riskTolerance;
        
        StrategicStyle(double economicPreference, double militaryPreference, double expansionPreference, 
                      double aggressionLevel, double riskTolerance) {
            this.economicPreference = economicPreference;
            this.militaryPreference = militaryPreference;
            this.expansionPreference = expansionPreference;
            this.aggressionLevel = aggressionLevel;
            this.riskTolerance = riskTolerance;
        }
    }

    /**
     * All three are 0.5 when fewer than 10 events are queued.
     */
    public static class AdaptabilityMetrics {
        public final double strategyChangeRate;
        public final double learningRate;
        public final double flexibility;
        
        AdaptabilityMetrics(double strategyChangeRate, double learningRate, double flexibility) {
            this.strategyChangeRate = strategyChangeRate;
            this.learningRate = learningRate;
            this.flexibility = flexibility;
        }
    }

    /**
     * Record a player action for behavior analysis
     */
    public void recordPlayerAction(String playerName, GameState gameState, PlayerAction action, 
                                  long timestamp, ActionOutcome outcome) {
        // The profile and the queue below are created on first use; the lambda uses playerName,
        // which equals the key.
        PlayerProfile profile = playerProfiles.computeIfAbsent(playerName, k -> new PlayerProfile(playerName));
        
        // Create behavior event
        BehaviorEvent event = new BehaviorEvent(gameState, action, timestamp, outcome);
        
        // Add to recent events
        Queue<BehaviorEvent> events = recentEvents.computeIfAbsent(playerName, k -> new ConcurrentLinkedQueue<>());
        // Appends at the tail in call order; nothing sorts by timestamp, and the interval and
        // half-split logic depend on this order.
        events.offer(event);
        
        // Maintain event limit
        while (events.size() > MAX_EVENTS_PER_PLAYER) {
            // Drops from the head, so the newest 1000 events survive; ConcurrentLinkedQueue.size
            // walks the whole queue on each check.
            events.poll();
        }
        
        // Update player profile
        updatePlayerProfile(profile, event);
        
        // getActionType is called here as well as in the profile update, so action must not be
        // null.
        ReignOfNether.LOGGER.debug("Recorded behavior event for player '{}': {}", playerName, action.getActionType());
    }

    /**
     * Update player profile based on new event
     */
    private void updatePlayerProfile(PlayerProfile profile, BehaviorEvent event) {
        // Update basic stats
        profile.totalActions.incrementAndGet();
        // Stores this event's timestamp even if it is older than the previous one, and returns the
        // previous value for the gap below.
        long previousActionTime = profile.lastActionTime.getAndSet(event.timestamp);
        
        // Update action frequency
        ActionType actionType = event.action.getActionType();
        // Starts a new type at 1 and adds 1 on each later action.
        profile.actionFrequency.merge(actionType, 1, Integer::sum);
        
        // Update timing patterns
        long timeSinceLastAction = event.timestamp - previousActionTime;
        // Skips the first action and any non-increasing gap; with average 5000 and a gap of 2000
        // the new value is 5000 * 0.9 + 2000 * 0.1 = 4700.
        if (previousActionTime > 0 && timeSinceLastAction > 0) {
            // Exponential moving average for timing
            profile.averageActionInterval.set(
                (long) (profile.averageActionInterval.get() * 0.9 + timeSinceLastAction * 0.1));
        }
        
        // Update strategic preferences based on action type and context
        updateStrategicPreferences(profile, event);
        
        // Update outcome patterns
        if (event.outcome != null) {
            // Actions recorded without an outcome leave outcome stats and confidence unchanged.
            updateOutcomePatterns(profile, event);
        }
    }

    /**
     * Update strategic preferences based on action patterns
     */
    private void updateStrategicPreferences(PlayerProfile profile, BehaviorEvent event) {
        GameState state = event.gameState;
        ActionType action = event.action.getActionType();
        
        // Economic preference updates
        if (action == ActionType.GATHER_RESOURCES || action == ActionType.BUILD_ECONOMIC) {
            // ATTACK counts toward military here and also toward aggression below, so one attack
            // moves two values.
            profile.economicPreference.set(Math.min(1.0, profile.economicPreference.get() + 0.01));
        }
        
        // Military preference updates
        if (action == ActionType.PRODUCE_MILITARY || action == ActionType.BUILD_MILITARY || 
            action == ActionType.ATTACK) {
            profile.militaryPreference.set(Math.min(1.0, profile.militaryPreference.get() + 0.01));
        }
        
        // Expansion preference updates
        if (action == ActionType.EXPAND) {
            profile.expansionPreference.set(Math.min(1.0, profile.expansionPreference.get() + 0.01));
        }
        
        // Aggression level updates
        if (action == ActionType.ATTACK) {
            // ATTACK rises twice as fast as DEFEND falls, so equal numbers of each push aggression
            // upward overall.
            profile.aggressionLevel.set(Math.min(1.0, profile.aggressionLevel.get() + 0.02));
        } else if (action == ActionType.DEFEND) {
            profile.aggressionLevel.set(Math.max(0.0, profile.aggressionLevel.get() - 0.01));
        }
        
        // Risk tolerance based on resource commitment
        double resourceRisk = calculateResourceRisk(state, event.action);
        // Every action moves risk tolerance, whatever its type; from 0.5 with resource risk 1.0 it
        // becomes 0.5 * 0.95 + 1.0 * 0.05 = 0.525.
        profile.riskTolerance.set(profile.riskTolerance.get() * 0.95 + resourceRisk * 0.05);
    }

    /**
     * Calculate resource commitment risk for an action
     */
    private double calculateResourceRisk(GameState gameState, PlayerAction action) {
        // Every parameter value is summed regardless of its key.
        Map<String, Double> params = action.getParameters();
        
        // Sum all parameter values as the committed amount
        double totalCommitment = params.values().stream().mapToDouble(Double::doubleValue).sum();
        
        // Normalize against current resources
        double totalResources = gameState.selfResources.food + gameState.selfResources.wood + gameState.selfResources.ore;
        
        // With food 100, wood 50 and ore 50, a commitment of 50 gives 50 / 200 = 0.25; more than
        // the total caps at 1.0, and zero total resources give the neutral 0.5.
        return totalResources > 0 ? Math.min(1.0, totalCommitment / totalResources) : 0.5;
    }

    /**
     * Update outcome patterns for learning
     */
    private void updateOutcomePatterns(PlayerProfile profile, BehaviorEvent event) {
        ActionType actionType = event.action.getActionType();
        double outcome = event.outcome.successRate;
        
        ActionOutcomeStats stats = profile.actionOutcomes.computeIfAbsent(actionType, 
            k -> new ActionOutcomeStats());
        
        stats.totalAttempts++;
        stats.totalSuccess += outcome;
        // A plain mean over all attempts, so rates 1.0 then 0.5 give 0.75; the confidence merge
        // that follows applies the separate step rule described on the confidence map.
        stats.averageOutcome = stats.totalSuccess / stats.totalAttempts;
        
        // Update confidence based on success rate
        profile.actionConfidence.merge(actionType, outcome * 0.1, 
            (old, add) -> Math.max(0.0, Math.min(1.0, old + add - 0.05)));
    }

    /**
     * Analyze player behavior and generate comprehensive report
     */
    public BehaviorAnalysis analyzeBehavior(String playerName) {
        PlayerProfile profile = playerProfiles.get(playerName);
        Queue<BehaviorEvent> events = recentEvents.get(playerName);
        
        // A profile alone is not enough; at least 20 events must still be queued, otherwise
        // callers get null.
        if (profile == null || events == null || events.size() < MIN_ACTIONS_FOR_ANALYSIS) {
            return null;
        }
        
        // Analyze behavior patterns
        BehaviorPatterns patterns = analyzePatterns(events);
        
        // Analyze timing patterns
        DecisionTiming timing = analyzeTiming(events);
        
        // Analyze strategic style
        StrategicStyle style = analyzeStrategicStyle(profile);
        
        // Analyze adaptability
        AdaptabilityMetrics adaptability = analyzeAdaptability(events);
        
        return new BehaviorAnalysis(playerName, patterns, timing, style, adaptability, 
                                   profile.totalActions.get(), System.currentTimeMillis());
    }

    /**
     * Analyze behavior patterns from recent events
     */
    private BehaviorPatterns analyzePatterns(Queue<BehaviorEvent> events) {
        Map<ActionType, Integer> actionCounts = new ConcurrentHashMap<>();
        Map<String, Integer> sequencePatterns = new ConcurrentHashMap<>();
        
        // Both passes below work on this one copy, so counts and sequences agree even if events
        // are added meanwhile.
        List<BehaviorEvent> eventList = new ArrayList<>(events);
        
        // Count action frequencies
        for (BehaviorEvent event : eventList) {
            actionCounts.merge(event.action.getActionType(), 1, Integer::sum);
        }
        
        // Find sequence patterns (pairs of consecutive actions)
        for (int i = 0; i <= eventList.size() - 2; i++) {
            // Consecutive pairs only: the sequence A, B, A yields "A->B" and "B->A" once each.
            String sequence = eventList.get(i).action.getActionType() + "->" +
                            eventList.get(i + 1).action.getActionType();
            sequencePatterns.merge(sequence, 1, Integer::sum);
        }
        
        // On ties the winner depends on the map's iteration order, which is not fixed.
        ActionType mostCommonAction = actionCounts.entrySet().stream()
            .max(Map.Entry.comparingByValue())
            .map(Map.Entry::getKey)
            .orElse(ActionType.NONE);
        
        String mostCommonSequence = sequencePatterns.entrySet().stream()
            .max(Map.Entry.comparingByValue())
            .map(Map.Entry::getKey)
            .orElse("none");
        
        return new BehaviorPatterns(actionCounts, sequencePatterns, mostCommonAction, mostCommonSequence);
    }

    /**
     * Analyze decision timing patterns
     */
    private DecisionTiming analyzeTiming(Queue<BehaviorEvent> events) {
        List<Long> intervals = new ArrayList<>();
        BehaviorEvent lastEvent = null;
        
        // Iterates the live queue, so events added during the loop may or may not be included.
        for (BehaviorEvent event : events) {
            if (lastEvent != null) {
                intervals.add(event.timestamp - lastEvent.timestamp);
            }
            lastEvent = event;
        }
        
        // Reached only with fewer than two events, returning all zeros.
        if (intervals.isEmpty()) {
            return new DecisionTiming(0, 0, 0, 0);
        }
        
        double avgInterval = intervals.stream().mapToLong(Long::longValue).average().orElse(0);
        long minInterval = intervals.stream().mapToLong(Long::longValue).min().orElse(0);
        long maxInterval = intervals.stream().mapToLong(Long::longValue).max().orElse(0);
        
        // Calculate consistency (lower variance = higher consistency)
        double variance = intervals.stream()
            .mapToDouble(i -> Math.pow(i - avgInterval, 2))
            .average().orElse(0);
        // Gaps of 1000 and 3000 give mean 2000 and variance 1000000, so consistency is 1 - 1000000
        // / 4000000 = 0.75.
        double consistency = Math.max(0, 1.0 - (variance / (avgInterval * avgInterval)));
        
        return new DecisionTiming(avgInterval, minInterval, maxInterval, consistency);
    }

    /**
     * Analyze strategic style from player profile
     */
    private StrategicStyle analyzeStrategicStyle(PlayerProfile profile) {
        // Reads the profile's current values, which reflect every recorded action, not just the
        // queued ones.
        return new StrategicStyle(
            profile.economicPreference.get(),
            profile.militaryPreference.get(),
            profile.expansionPreference.get(),
            profile.aggressionLevel.get(),
            profile.riskTolerance.get()
        );
    }

    /**
     * Analyze adaptability metrics
     */
    private AdaptabilityMetrics analyzeAdaptability(Queue<BehaviorEvent> events) {
        List<BehaviorEvent> eventList = new ArrayList<>(events);
        
        // Ten is the least data for which the split halves are used.
        if (eventList.size() < 10) {
            return new AdaptabilityMetrics(0.5, 0.5, 0.5);
        }
        
        // Split events into early and late periods
        int splitPoint = eventList.size() / 2;
        // Views over the copy; with 21 events the early half holds 10 and the late half 11.
        List<BehaviorEvent> earlyEvents = eventList.subList(0, splitPoint);
        List<BehaviorEvent> lateEvents = eventList.subList(splitPoint, eventList.size());
        
        // Calculate strategy change rate
        double strategyChange = calculateStrategyChange(earlyEvents, lateEvents);
        
        // Calculate learning rate from outcome improvements
        double learningRate = calculateLearningRate(eventList);
        
        // Calculate flexibility from action diversity
        double flexibility = calculateFlexibility(eventList);
        
        return new AdaptabilityMetrics(strategyChange, learningRate, flexibility);
    }

    /**
     * Calculate how much strategy changed between periods
     */
    private double calculateStrategyChange(List<BehaviorEvent> early, List<BehaviorEvent> late) {
        // Each half becomes a share per type, so halves of different sizes can still be compared.
        Map<ActionType, Double> earlyFreq = calculateActionFrequencies(early);
        Map<ActionType, Double> lateFreq = calculateActionFrequencies(late);
        
        double totalChange = 0.0;
        for (ActionType action : ActionType.values()) {
            double earlyRate = earlyFreq.getOrDefault(action, 0.0);
            double lateRate = lateFreq.getOrDefault(action, 0.0);
            totalChange += Math.abs(earlyRate - lateRate);
        }
        
        // The summed differences between two distributions are at most 2, so the result is at most
        // 2 divided by the number of ActionType constants; the cap only binds when there are fewer
        // than two.
        return Math.min(1.0, totalChange / ActionType.values().length);
    }

    /**
     * Calculate action frequency distribution
     */
    private Map<ActionType, Double> calculateActionFrequencies(List<BehaviorEvent> events) {
        Map<ActionType, Integer> counts = new ConcurrentHashMap<>();
        for (BehaviorEvent event : events) {
            counts.merge(event.action.getActionType(), 1, Integer::sum);
        }
        
        Map<ActionType, Double> frequencies = new ConcurrentHashMap<>();
        // An empty list produces no counts, so this total is never used as a divisor when zero.
        int total = events.size();
        for (Map.Entry<ActionType, Integer> entry : counts.entrySet()) {
            // Three of twelve events gives 0.25.
            frequencies.put(entry.getKey(), (double) entry.getValue() / total);
        }
        
        return frequencies;
    }

    /**
     * Calculate learning rate from outcome improvements
     */
    private double calculateLearningRate(List<BehaviorEvent> events) {
        // Mirrors the guard in analyzeAdaptability, so callers outside it also get the neutral
        // value.
        if (events.size() < 10) return 0.5;
        
        // Compare early outcomes to late outcomes
        double earlyOutcome = events.stream()
            .limit(events.size() / 2)
            .filter(e -> e.outcome != null)
            .mapToDouble(e -> e.outcome.successRate)
            .average().orElse(0.5);
        
        // Skips exactly what the early stream limited to, so every event falls in one half; halves
        // without any outcomes average to 0.5.
        double lateOutcome = events.stream()
            .skip(events.size() / 2)
            .filter(e -> e.outcome != null)
            .mapToDouble(e -> e.outcome.successRate)
            .average().orElse(0.5);
        
        // Centred on 0.5: early 0.4 and late 0.7 give 0.8, and no change gives 0.5.
        return Math.max(0.0, Math.min(1.0, lateOutcome - earlyOutcome + 0.5));
    }

    /**
     * Calculate flexibility from action diversity
     */
    private double calculateFlexibility(List<BehaviorEvent> events) {
        // Counts distinct action types among the events, regardless of how often each appears.
        long uniqueActions = events.stream()
            .map(e -> e.action.getActionType())
            .distinct()
            .count();
        
        // Divides by every ActionType constant, NONE included; 4 distinct types out of 10
        // constants give 0.4.
        return (double) uniqueActions / ActionType.values().length;
    }

    /**
     * Get player profile
     */
    public PlayerProfile getPlayerProfile(String playerName) {
        // Returns the live profile object, so reads see later updates; null for an unknown player.
        return playerProfiles.get(playerName);
    }

    /**
     * Get all player behavior analyses
     */
    public Map<String, BehaviorAnalysis> getAllBehaviorAnalyses() {
        Map<String, BehaviorAnalysis> analyses = new ConcurrentHashMap<>();
        
        // Players whose queues hold fewer than 20 events are left out of the result.
        for (String playerName : playerProfiles.keySet()) {
            BehaviorAnalysis analysis = analyzeBehavior(playerName);
            if (analysis != null) {
                analyses.put(playerName, analysis);
            }
        }
        
        return analyses;
    }

    /**
     * Clean up old event data
     */
    public void cleanupOldData() {
        // Uses the current wall clock, so the cutoff only works when event timestamps come from
        // the same clock.
        long cutoffTime = System.currentTimeMillis() - BEHAVIOR_WINDOW_MS;
        
        for (Queue<BehaviorEvent> events : recentEvents.values()) {
            // Removes by age anywhere in the queue; profiles and their lifetime values are kept,
            // and emptied queues stay in the map.
            events.removeIf(event -> event.timestamp < cutoffTime);
        }
        
        ReignOfNether.LOGGER.debug("Cleaned up old behavior analysis data");
    }
}
