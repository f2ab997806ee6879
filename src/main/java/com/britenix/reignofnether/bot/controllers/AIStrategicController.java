/*
 * Runs one bot's high-level strategy on the server. Each tick() re-derives a game phase from
 * wall-clock time since the bot's game start, may re-roll a strategic priority under a 600-tick
 * cooldown, and then ticks the four managers. makeStrategicDecision is a separate entry point. It
 * builds a GameState and asks the MLFramework singleton for a decision, then either maps a trusted
 * decision onto one or two manager calls or falls back to the rule-based call for the current
 * priority. Both paths share the phase, the priority, the two tick counters and the last ten ML
 * decisions, so ML decisions can move the priority the tick loop uses. ML recording only happens
 * between startGameSession and endGameSession, and reset() closes an open session as a loss.
 */
package com.britenix.reignofnether.bot.controllers;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.AIBotPlayer;
import com.britenix.reignofnether.bot.controllers.managers.BaseManager;
import com.britenix.reignofnether.bot.controllers.managers.EconomicManager;
import com.britenix.reignofnether.bot.controllers.managers.MilitaryManager;
import com.britenix.reignofnether.bot.controllers.managers.TechnologyManager;
import com.britenix.reignofnether.bot.ml.ActionType;
import com.britenix.reignofnether.bot.ml.GameMetrics;
import com.britenix.reignofnether.bot.ml.GameState;
import com.britenix.reignofnether.bot.ml.GameStateExtractor;
import com.britenix.reignofnether.bot.ml.MLDecision;
import com.britenix.reignofnether.bot.ml.MLFramework;
import com.britenix.reignofnether.bot.ml.PlayerAction;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;

/**
 * Strategic AI controller that manages high-level game decisions.
 * Coordinates between Economic, Military, Base, and Technology managers.
 * Handles game phases and strategic priorities.
 */
public class AIStrategicController {
    
    /**
     * The bot whose name keys every ML framework call, log line and resources lookup, and whose
     * start time and difficulty drive the phase and priority choices.
     */
    private final AIBotPlayer botPlayer;
    private final EconomicManager economicManager;
    private final MilitaryManager militaryManager;
    private final BaseManager baseManager;
    private final TechnologyManager technologyManager;
    
    // ML Integration fields
    private String currentGameSessionId;
    /**
     * Set only when the ML path ran, and cleared when the rule-based path ran or the session ends,
     * so recordDecisionOutcome reports only on a decision the ML path actually executed.
     */
    private MLDecision lastMLDecision;
    private long lastDecisionTime = 0;
    /**
     * Counts completed strategic decisions, ML or rule-based; it is zeroed at session start and
     * end and reported in the end-of-session log.
     */
    private int decisionsThisSession = 0;
    /**
     * Rolling history of at most ten executed ML decisions, oldest first, fed back to the model as
     * recent actions; rule-based decisions are never added, and neither session end nor reset()
     * clears it.
     */
    private final ArrayList<MLDecision> recentDecisions = new ArrayList<>();
    
    // Game phases
    public enum GamePhase {
        EARLY_GAME,    // First 5 minutes - focus on economy
        MID_GAME,      // 5-15 minutes - balanced development
        LATE_GAME      // 15+ minutes - military and technology focus
    }
    
    // Strategic priorities
    public enum StrategicPriority {
        ECONOMY,       // Focus on resource gathering and economic growth
        MILITARY,      // Focus on military buildup and combat
        EXPANSION,     // Focus on territorial expansion
        TECHNOLOGY,    // Focus on research and upgrades
        DEFENSE        // Focus on defending current assets
    }
    
    /**
     * Phase and priority start at the values reset() restores; the phase is re-derived every tick,
     * while the priority only moves once a cooldown has run out.
     */
    private GamePhase currentPhase = GamePhase.EARLY_GAME;
    private StrategicPriority primaryPriority = StrategicPriority.ECONOMY;
    /**
     * Zeroed when the phase changes or on reset(); the early-game priority rule compares it with
     * 400.
     */
    private int ticksSincePhaseChange = 0;
    /**
     * Both updateStrategicPriority and setPriorityWithCooldown compare this with the 600-tick
     * cooldown and zero it on a real change, so one shared cooldown covers rule-based and
     * ML-driven switches.
     */
    private int ticksSincePriorityChange = 0;
    
    // Cooldowns to prevent dither
    private final int PRIORITY_CHANGE_COOLDOWN = 600; // 30 seconds at 20 TPS

    public AIStrategicController(AIBotPlayer botPlayer) {
        ReignOfNether.LOGGER.info("DEBUG: AIStrategicController constructor starting for bot '{}'", botPlayer.getName());
        
        this.botPlayer = botPlayer;
        
        ReignOfNether.LOGGER.info("DEBUG: Creating EconomicManager...");
        // The managers are built in this order with the controller passed in; while one is being
        // constructed, the getters for managers created after it still return null.
        this.economicManager = new EconomicManager(this);
        
        ReignOfNether.LOGGER.info("DEBUG: Creating MilitaryManager...");
        this.militaryManager = new MilitaryManager(this);
        
        ReignOfNether.LOGGER.info("DEBUG: Creating BaseManager...");
        this.baseManager = new BaseManager(this);
        
        ReignOfNether.LOGGER.info("DEBUG: Creating TechnologyManager...");
        this.technologyManager = new TechnologyManager(this);
        
        ReignOfNether.LOGGER.info("DEBUG: AIStrategicController constructor completed for bot '{}'", botPlayer.getName());
        ReignOfNether.LOGGER.debug("Initialized AI strategic controller for bot '{}'", botPlayer.getName());
    }
    
    /**
     * Main strategic tick
     */
    public void tick(ServerLevel level) {
        // Phase is updated before priority so the priority rules see this tick's phase, and both
        // run before the managers tick so the managers act on the current priority.
        updateGamePhase(level);
        updateStrategicPriority(level);
        
        // Execute manager ticks
        economicManager.tick(level);
        militaryManager.tick(level);
        baseManager.tick(level);
        technologyManager.tick(level);

        // Update internal timers
        ticksSincePhaseChange++;
        // Counters increment after the managers run, so a counter zeroed earlier in this tick
        // reads 1 by the next tick.
        ticksSincePriorityChange++;
    }

    /**
     * Make strategic decisions using ML guidance when available
     */
    public void makeStrategicDecision(ServerLevel level) {
        // The state is built once and passed on to executeMLDecision, so the recorded decision is
        // paired with the state it was made from. Any exception from either path is only logged
        // with its message, and the timestamp and counter updates are then skipped.
        try {
            // First try to get ML decision if available
            GameState currentState = analyzeGameState(level);
            MLDecision mlDecision = getMLDecision(currentState);
            
            // The model is used only when it returned a decision and isTrusted(0.6) accepts it; a
            // null from an unready or failing framework falls through to the rule-based path.
            if (mlDecision != null && mlDecision.isTrusted(0.6)) { // Trust threshold
                // Use ML decision
                executeMLDecision(mlDecision, currentState, level);
                lastMLDecision = mlDecision;
            } else {
                // Fall back to rule-based decisions
                makeRuleBasedDecision(level);
                lastMLDecision = null;
            }
            
            lastDecisionTime = System.currentTimeMillis();
            decisionsThisSession++;
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error in strategic decision making for bot '{}': {}", 
                                      getBotPlayer().getName(), e.getMessage());
        }
    }
    
    /**
     * Make rule-based decisions as fallback
     */
    private void makeRuleBasedDecision(ServerLevel level) {
        // Execute manager decisions based on current priority
        switch (primaryPriority) {
            // Runs exactly the managers tied to the current priority; DEFENSE is the only priority
            // that drives two managers, military before base.
            case ECONOMY:
                economicManager.makeEconomicDecision(level);
                break;
            case MILITARY:
                militaryManager.makeMilitaryDecision(level);
                break;
            case EXPANSION:
                baseManager.makeExpansionDecision(level);
                break;
            case TECHNOLOGY:
                technologyManager.makeTechnologyDecision(level);
                break;
            case DEFENSE:
                militaryManager.makeDefensiveDecision(level);
                baseManager.makeDefenseDecision(level);
                break;
        }
    }

    /**
     * Get strategic decision from ML framework
     */
    private MLDecision getMLDecision(GameState gameState) {
        try {
            // Returns null rather than throwing when the singleton is not ready or the call fails,
            // so the caller's fallback is the only handling needed.
            MLFramework mlFramework = MLFramework.getInstance();
            if (!mlFramework.isReady()) {
                return null;
            }
            
            return mlFramework.getStrategicDecision(gameState, botPlayer.getName());
            
        } catch (Exception e) {
            // Logged at debug level only, because a null here just means the rule-based path runs
            // instead.
            ReignOfNether.LOGGER.debug("Error getting ML decision for bot '{}': {}", 
                                      botPlayer.getName(), e.getMessage());
            return null;
        }
    }
    
    /**
     * Execute ML-generated decision
     */
    private void executeMLDecision(MLDecision decision, GameState gameState, ServerLevel level) {
        // Confidence is formatted to two decimals, so 0.734 logs as 0.73.
        ReignOfNether.LOGGER.debug("Bot '{}' executing ML decision: {} (confidence: {})", 
                                  botPlayer.getName(), decision.getDecisionType(),
                                  String.format("%.2f", decision.getConfidence()));
        
        // Record decision for learning
        if (currentGameSessionId != null) {
            // The decision is recorded with a fixed 1.0 outcome before it runs, and only while a
            // session is open; later outcomes go through recordDecisionOutcome.
            MLFramework.getInstance().recordBotDecision(currentGameSessionId, botPlayer.getName(), 
                                                       gameState, decision, 1.0, "ML decision executed");
        }
        
        // Add to recent decisions
        recentDecisions.add(decision);
        // Keeps the window at ten entries: adding an eleventh removes index 0, the oldest, and
        // shifts the rest down.
        if (recentDecisions.size() > 10) {
            recentDecisions.remove(0);
        }
        
        // Convert ML decision to specific manager actions
        switch (decision.getDecisionType()) {
            // Each case may request a priority change, but setPriorityWithCooldown ignores the
            // request while the cooldown runs; the manager call still executes either way, so the
            // action happens even when the priority does not move.
            case FOCUS_ON_ECONOMY:
                setPriorityWithCooldown(StrategicPriority.ECONOMY);
                economicManager.makeEconomicDecision(level);
                break;
                
            case FOCUS_ON_MILITARY:
                setPriorityWithCooldown(StrategicPriority.MILITARY);
                militaryManager.makeMilitaryDecision(level);
                break;
                
            // Worker and unit production call their managers without touching the priority.
            case PRODUCE_WORKERS:
                economicManager.makeEconomicDecision(level);
                break;
                
            case PRODUCE_MILITARY_UNITS:
                militaryManager.makeMilitaryDecision(level);
                break;
                
            case BUILD_ECONOMIC_BUILDINGS:
                setPriorityWithCooldown(StrategicPriority.ECONOMY);
                economicManager.makeEconomicDecision(level);
                break;
                
            case BUILD_MILITARY_BUILDINGS:
                setPriorityWithCooldown(StrategicPriority.MILITARY);
                militaryManager.makeMilitaryDecision(level);
                break;
                
            case ATTACK_ENEMY:
                setPriorityWithCooldown(StrategicPriority.MILITARY);
                militaryManager.makeMilitaryDecision(level);
                break;
                
            case DEFEND_BASE:
                setPriorityWithCooldown(StrategicPriority.DEFENSE);
                militaryManager.makeDefensiveDecision(level);
                baseManager.makeDefenseDecision(level);
                break;
                
            case EXPAND_TERRITORY:
                setPriorityWithCooldown(StrategicPriority.EXPANSION);
                baseManager.makeExpansionDecision(level);
                break;
                
            case RESEARCH_TECHNOLOGY:
                setPriorityWithCooldown(StrategicPriority.TECHNOLOGY);
                technologyManager.makeTechnologyDecision(level);
                break;
                
            // Decision types without a case here run whatever rule-based call the current priority
            // selects.
            default:
                // Fall back to rule-based for unknown decisions
                makeRuleBasedDecision(level);
                break;
        }
    }
    
    /**
     * Convert ML decision to PlayerAction
     */
    private PlayerAction convertMLDecisionToPlayerAction(MLDecision mlDecision) {
        // Maps a decision type to a coarse ActionType. Workers, economic buildings and economy
        // focus all collapse to GATHER_RESOURCES, and unit production and military focus both
        // become PRODUCE_MILITARY.
        ActionType actionType;
        
        switch (mlDecision.getDecisionType()) {
            case PRODUCE_WORKERS:
                actionType = ActionType.GATHER_RESOURCES;
                break;
            case PRODUCE_MILITARY_UNITS:
                actionType = ActionType.PRODUCE_MILITARY;
                break;
            case BUILD_ECONOMIC_BUILDINGS:
                actionType = ActionType.GATHER_RESOURCES;
                break;
            case BUILD_MILITARY_BUILDINGS:
                actionType = ActionType.BUILD_MILITARY;
                break;
            case ATTACK_ENEMY:
                actionType = ActionType.ATTACK;
                break;
            case DEFEND_BASE:
                actionType = ActionType.DEFEND;
                break;
            case RESEARCH_TECHNOLOGY:
                actionType = ActionType.RESEARCH;
                break;
            case EXPAND_TERRITORY:
                actionType = ActionType.EXPAND;
                break;
            case FOCUS_ON_ECONOMY:
                actionType = ActionType.GATHER_RESOURCES;
                break;
            case FOCUS_ON_MILITARY:
                actionType = ActionType.PRODUCE_MILITARY;
                break;
            default:
                actionType = ActionType.NONE;
                break;
        }
        
        // The PlayerAction carries the decision's parameters, a null third argument and the bot's
        // name.
        return new PlayerAction(actionType, mlDecision.getParameters(), null, botPlayer.getName());
    }
    
    /**
     * Convert ML decision type to ActionType for recording
     */
    private ActionType convertMLDecisionToActionType(MLDecision mlDecision) {
        // A finer mapping than convertMLDecisionToPlayerAction, used for recentActions: each
        // listed decision type gets its own ActionType, and any type without a case becomes
        // STRATEGIC_DECISION.
        switch (mlDecision.getDecisionType()) {
            case PRODUCE_WORKERS:
                return ActionType.PRODUCE_WORKERS;
            case PRODUCE_MILITARY_UNITS:
                return ActionType.PRODUCE_MILITARY;
            case BUILD_ECONOMIC_BUILDINGS:
                return ActionType.BUILD_ECONOMIC;
            case BUILD_MILITARY_BUILDINGS:
                return ActionType.BUILD_MILITARY;
            case ATTACK_ENEMY:
                return ActionType.ATTACK;
            case DEFEND_BASE:
                return ActionType.DEFEND;
            case RESEARCH_TECHNOLOGY:
                return ActionType.RESEARCH;
            case EXPAND_TERRITORY:
                return ActionType.EXPAND;
            case FOCUS_ON_ECONOMY:
                return ActionType.ECONOMIC_DECISION;
            case FOCUS_ON_MILITARY:
                return ActionType.MILITARY_DECISION;
            default:
                return ActionType.STRATEGIC_DECISION;
        }
    }

    /**
     * Analyze current game state for ML model input
     */
    private GameState analyzeGameState(ServerLevel level) {
        // Starts from the extractor's snapshot, then overwrites the phase, priority, combat and
        // preference fields with this controller's own view. If anything throws, a default
        // GameState is returned, so makeStrategicDecision still asks the model rather than
        // failing.
        try {
            // Use GameStateExtractor to get the real game state
            GameState gameState = GameStateExtractor.extractGameState(botPlayer.getName(), level);
            
            // Override with strategic controller specific data
            gameState.gamePhase = convertToMLGamePhase(currentPhase);
            gameState.currentPriority = convertToMLPriority(primaryPriority);
            // Combat and under-attack both come from the same manager check, and the threat level
            // below is a fixed 0.8 when attacked and 0.2 otherwise.
            gameState.isInCombat = militaryManager.isUnderAttack();
            gameState.isUnderAttack = militaryManager.isUnderAttack();
            gameState.threatLevel = gameState.isUnderAttack ? 0.8 : 0.2;
            
            // Set strategic preferences based on current priority
            gameState.economicPreference = primaryPriority == StrategicPriority.ECONOMY ? 0.8 : 0.4;
            // Together with the line above, the active priority gets 0.8 and the others 0.4;
            // DEFENSE has no preference field, so under DEFENSE all four values are 0.4.
            gameState.militaryPreference = primaryPriority == StrategicPriority.MILITARY ? 0.8 : 0.4;
            gameState.expansionPreference = primaryPriority == StrategicPriority.EXPANSION ? 0.8 : 0.4;
            gameState.technologyPreference = primaryPriority == StrategicPriority.TECHNOLOGY ? 0.8 : 0.4;
            
            // Add recent actions from ML decision history
            if (!recentDecisions.isEmpty()) {
                // recentActions is replaced only when history exists, oldest decision first; with
                // an empty history the extractor's value stays.
                gameState.recentActions = new ArrayList<>();
                for (MLDecision decision : recentDecisions) {
                    ActionType actionType = convertMLDecisionToActionType(decision);
                    gameState.recentActions.add(actionType);
                }
            }

            return gameState;
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error analyzing game state for bot '{}': {}", 
                                      botPlayer.getName(), e.getMessage());
            return new GameState(); // Return default state on error
        }
    }
    
    /**
     * Find this bot's resources entry
     */
    private Resources getBotResources() {
        // Linear scan of the shared server resources list by owner name; the first matching entry
        // wins, and null means no entry matched.
        String botName = botPlayer.getName();
        for (Resources resources : ResourcesServerEvents.resourcesList) {
            if (resources.ownerName.equals(botName)) {
                return resources;
            }
        }
        return null;
    }

    /**
     * Convert strategic controller GamePhase to ML GamePhase
     */
    private com.britenix.reignofnether.bot.ml.GamePhase convertToMLGamePhase(GamePhase phase) {
        // Both converters map enum constants one-to-one by name; the default throw is reached only
        // if a constant exists without a matching case.
        switch (phase) {
            case EARLY_GAME:
                return com.britenix.reignofnether.bot.ml.GamePhase.EARLY_GAME;
            case MID_GAME:
                return com.britenix.reignofnether.bot.ml.GamePhase.MID_GAME;
            case LATE_GAME:
                return com.britenix.reignofnether.bot.ml.GamePhase.LATE_GAME;
            default:
                throw new IncompatibleClassChangeError();
        }
    }
    
    /**
     * Convert strategic controller StrategicPriority to ML StrategicPriority
     */
    private com.britenix.reignofnether.bot.ml.StrategicPriority convertToMLPriority(StrategicPriority priority) {
        switch (priority) {
            case ECONOMY:
                return com.britenix.reignofnether.bot.ml.StrategicPriority.ECONOMY;
            case MILITARY:
                return com.britenix.reignofnether.bot.ml.StrategicPriority.MILITARY;
            case EXPANSION:
                return com.britenix.reignofnether.bot.ml.StrategicPriority.EXPANSION;
            case TECHNOLOGY:
                return com.britenix.reignofnether.bot.ml.StrategicPriority.TECHNOLOGY;
            case DEFENSE:
                return com.britenix.reignofnether.bot.ml.StrategicPriority.DEFENSE;
            default:
                throw new IncompatibleClassChangeError();
        }
    }
    
    /**
     * Determine current game phase based on elapsed time
     */
    private void updateGamePhase(ServerLevel level) {
        // Elapsed time is wall-clock milliseconds since the bot's recorded game start, not ticks.
        // For example, 600000 ms is past 300000 and under 900000, which gives MID_GAME.
        long botLifetime = System.currentTimeMillis() - botPlayer.getGameStartTime();
        GamePhase newPhase = currentPhase;
        
        if (botLifetime < 300000) { // 5 minutes
            newPhase = GamePhase.EARLY_GAME;
        } else if (botLifetime < 900000) { // 15 minutes
            newPhase = GamePhase.MID_GAME;
        } else {
            newPhase = GamePhase.LATE_GAME;
        }
        
        // Only a real change resets the phase counter and logs; recomputing the same phase every
        // tick leaves the counter running.
        if (newPhase != currentPhase) {
            currentPhase = newPhase;
            ticksSincePhaseChange = 0;
            ReignOfNether.LOGGER.debug("Bot '{}' entered {} phase", botPlayer.getName(), newPhase);
        }
    }
    
    /**
     * Update strategic priority based on game phase and difficulty
     */
    private void updateStrategicPriority(ServerLevel level) {
        // Only change priority if cooldown has expired
        if (ticksSincePriorityChange < PRIORITY_CHANGE_COOLDOWN) {
            // Until 600 ticks have passed since the last change, the priority is frozen. After
            // that, a roll that keeps the same priority does not reset the counter, so the roll
            // repeats every tick until the priority changes.
            return;
        }
        
        StrategicPriority newPriority = primaryPriority;

        // Phase-based priority logic
        switch (currentPhase) {
            case EARLY_GAME:
                // The first 400 ticks after the phase counter is zeroed force ECONOMY. Both
                // counters start at 0 and only reset() zeroes the phase counter alone, so without
                // reset() this branch meets a phase counter of at least 600 and the 80/20 roll
                // applies.
                if (ticksSincePhaseChange < 400) {
                    newPriority = StrategicPriority.ECONOMY;
                } else {
                    newPriority = (Math.random() < 0.8) ? StrategicPriority.ECONOMY : StrategicPriority.MILITARY;
                }
                break;
                
            case MID_GAME:
                // Cumulative thresholds on one draw: below 0.4 gives ECONOMY (40%), up to 0.7
                // MILITARY (30%), up to 0.85 EXPANSION (15%), and otherwise TECHNOLOGY (15%). For
                // example, 0.72 picks EXPANSION.
                double rand = Math.random();
                if (rand < 0.4) newPriority = StrategicPriority.ECONOMY;
                else if (rand < 0.7) newPriority = StrategicPriority.MILITARY;
                else if (rand < 0.85) newPriority = StrategicPriority.EXPANSION;
                else newPriority = StrategicPriority.TECHNOLOGY;
                break;
                
            case LATE_GAME:
                // Late game splits 60% MILITARY and 40% TECHNOLOGY. No phase rule picks DEFENSE;
                // it comes only from the override below or an ML DEFEND_BASE decision.
                newPriority = (Math.random() < 0.6) ? StrategicPriority.MILITARY : StrategicPriority.TECHNOLOGY;
                break;
        }
        
        // Add some randomness based on difficulty
        if (!getBotPlayer().getDifficulty().shouldMakeOptimalDecision() && Math.random() < 0.3) {
            // For bots whose difficulty does not require optimal play, the phase choice is
            // replaced 30% of the time by a uniform pick over all five priorities, about 6% each
            // overall (0.3 × 0.2). The pick can equal the current priority.
            StrategicPriority[] priorities = StrategicPriority.values();
            newPriority = priorities[(int)(Math.random() * priorities.length)];
        }
        
        if (newPriority != primaryPriority) {
            // The elapsed count is captured before the counter is zeroed, so the log shows how
            // long the old priority lasted.
            int ticksElapsed = ticksSincePriorityChange;
            primaryPriority = newPriority;
            ticksSincePriorityChange = 0;
            ReignOfNether.LOGGER.debug("Bot '{}' switched priority to {} (after {} ticks)", 
                                      getBotPlayer().getName(), newPriority, ticksElapsed);
        }
    }

    /**
     * Change priority with cooldown
     */
    private void setPriorityWithCooldown(StrategicPriority newPriority) {
        // Applies the ML request only when the shared cooldown has expired and the priority
        // differs; a request refused here is not queued or retried.
        if (ticksSincePriorityChange >= PRIORITY_CHANGE_COOLDOWN && newPriority != primaryPriority) {
            int ticksElapsed = ticksSincePriorityChange;
            primaryPriority = newPriority;
            ticksSincePriorityChange = 0;
            ReignOfNether.LOGGER.debug("Bot '{}' switched priority to {} (after {} ticks)", 
                                      getBotPlayer().getName(), newPriority, ticksElapsed);
        }
    }
    
    /**
     * Start a new ML game session
     */
    public void startGameSession(String sessionId, List<String> playerNames, List<String> botNames, String gameMode) {
        // The session id and counter are set before the framework call, so they stay set even if
        // that call throws.
        this.currentGameSessionId = sessionId;
        this.decisionsThisSession = 0;
        
        // Difficulty and faction are passed as strings; ConcurrentHashMap rejects null values, so
        // neither toString result may be null.
        Map<String, String> gameParams = new ConcurrentHashMap<>();
        gameParams.put("botDifficulty", botPlayer.getDifficulty().toString());
        gameParams.put("botFaction", botPlayer.getFaction().toString());
        
        MLFramework.getInstance().startGameSession(sessionId, playerNames, botNames, gameMode, gameParams);
        
        ReignOfNether.LOGGER.info("Bot '{}' started ML game session '{}'", botPlayer.getName(), sessionId);
    }
    
    /**
     * End the current ML game session
     */
    public void endGameSession(boolean wonGame, GameMetrics finalMetrics, String gameResult) {
        // Without an open session this is a no-op, which also makes a second call harmless.
        if (currentGameSessionId == null) {
            return;
        }
        
        try {
            // Only this bot's win flag is reported, keyed by its name.
            Map<String, Boolean> playerResults = new ConcurrentHashMap<>();
            playerResults.put(botPlayer.getName(), wonGame);
            
            MLFramework.getInstance().endGameSession(currentGameSessionId, playerResults, finalMetrics, gameResult);
            
            ReignOfNether.LOGGER.info("Bot '{}' ended ML game session '{}' - Won: {}, Decisions: {}", 
                                      botPlayer.getName(), currentGameSessionId, wonGame, decisionsThisSession);
            
        } finally {
            // The finally block clears session state even when the framework call throws, and the
            // exception still propagates to the caller; priority, phase and the recent-decision
            // window are left as they are.
            currentGameSessionId = null;
            lastMLDecision = null;
            lastDecisionTime = 0;
            decisionsThisSession = 0;
        }
    }
    
    /**
     * Record ML decision outcome for learning
     */
    public void recordDecisionOutcome(double outcome, String description) {
        // Requires both an open session and a decision from the ML path; after a rule-based
        // decision lastMLDecision is null, so outcomes reported then are dropped. The framework
        // receives a null game state.
        if (lastMLDecision != null && currentGameSessionId != null) {
            // No game state is passed with the outcome
            GameState currentState = null;
            
            MLFramework.getInstance().recordDecisionOutcome(botPlayer.getName(), 
                                                           currentState, lastMLDecision, outcome, description);
        }
    }
    
    /**
     * Reset all managers and state
     */
    public void reset() {
        // End current game session if running
        if (currentGameSessionId != null) {
            // An open session is closed as a loss, with all-zero metrics and "Game reset" as the
            // result, before the state is restored.
            endGameSession(false, new GameMetrics(0, 0, 0, 0, 0, 0, 0, 0, 0), "Game reset");
        }
        
        // Phase, priority and the phase counter return to their initial values. The priority
        // counter keeps counting, so the next tick may roll a new priority at once if 600 ticks
        // have already passed.
        currentPhase = GamePhase.EARLY_GAME;
        primaryPriority = StrategicPriority.ECONOMY;
        ticksSincePhaseChange = 0;
        
        // Each manager is reset after the controller's own state.
        economicManager.reset();
        militaryManager.reset();
        baseManager.reset();
        technologyManager.reset();
        
        ReignOfNether.LOGGER.debug("Reset strategic controller for bot '{}'", getBotPlayer().getName());
    }
    
    // Getters
    public AIBotPlayer getBotPlayer() { return botPlayer; }
    public EconomicManager getEconomicManager() { return economicManager; }
    public MilitaryManager getMilitaryManager() { return militaryManager; }
    public BaseManager getBaseManager() { return baseManager; }
    public TechnologyManager getTechnologyManager() { return technologyManager; }
    public GamePhase getCurrentPhase() { return currentPhase; }
    public StrategicPriority getPrimaryPriority() { return primaryPriority; }
    public int getTicksSincePhaseChange() { return ticksSincePhaseChange; }
}
