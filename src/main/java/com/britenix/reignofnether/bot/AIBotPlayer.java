/*
 * Runs one computer-controlled player. It holds the game-side RTSPlayer record, a difficulty that
 * sets how long it waits between decisions, and a strategic controller and a command interface,
 * both built with this bot. Each bot tick advances the RTSPlayer, counts game ticks toward a
 * randomly drawn delay, and runs one strategic decision when that delay is reached. It then ticks
 * the controller on every call. Decision counts and wall-clock thinking time build up for the
 * statistics snapshot, and defeat is judged by owner name against shared server-side building,
 * unit and resource lists.
 */
package com.britenix.reignofnether.bot;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.command.BotCommandInterface;
import com.britenix.reignofnether.bot.controllers.AIStrategicController;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.player.RTSPlayer;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import net.minecraft.server.level.ServerLevel;

/**
 * Wrapper class that combines RTSPlayer functionality with AI control logic
 */
public class AIBotPlayer {
    
    private final RTSPlayer rtsPlayer;
    private final BotDifficulty difficulty;
    private final AIStrategicController strategicController;
    private final BotCommandInterface commandInterface;
    
    // Timing controls
    private int ticksSinceLastDecision = 0;
    /**
     * Game ticks to wait before the next decision. A new value is drawn from the difficulty after
     * every decision and on reset, so the gap varies from one decision to the next.
     */
    private int nextDecisionDelay;
    private boolean isActive = true;
    /**
     * Wall-clock milliseconds rather than game ticks, so the reported game time keeps growing
     * while the bot is inactive.
     */
    private long gameStartTime;
    
    // Performance tracking
    private int totalDecisionsMade = 0;
    /**
     * Raised in the same step as totalDecisionsMade and feeds the success rate in getStatistics.
     */
    private int successfulActions = 0;
    private long totalThinkingTime = 0;
    
    /**
     * Creates a brand-new bot record through RTSPlayer.getNewBot, while the other constructor
     * wraps a record that already exists. In both, the command interface is built before the
     * strategic controller.
     */
    public AIBotPlayer(String name, Faction faction, BotDifficulty difficulty) {
        ReignOfNether.LOGGER.info("DEBUG: AIBotPlayer constructor starting for '{}'", name);
        
        // Create the RTS player
        ReignOfNether.LOGGER.info("DEBUG: Creating RTS Player...");
        this.rtsPlayer = RTSPlayer.getNewBot(name, faction);
        ReignOfNether.LOGGER.info("DEBUG: RTS Player created: {}", rtsPlayer != null ? "SUCCESS" : "FAILED");
        
        ReignOfNether.LOGGER.info("DEBUG: Setting difficulty...");
        this.difficulty = difficulty;
        
        ReignOfNether.LOGGER.info("DEBUG: Creating BotCommandInterface...");
        this.commandInterface = new BotCommandInterface(this);
        ReignOfNether.LOGGER.info("DEBUG: BotCommandInterface created: {}", commandInterface != null ? "SUCCESS" : "FAILED");
        
        ReignOfNether.LOGGER.info("DEBUG: Creating AIStrategicController...");
        this.strategicController = new AIStrategicController(this);
        ReignOfNether.LOGGER.info("DEBUG: AIStrategicController created: {}", strategicController != null ? "SUCCESS" : "FAILED");
        
        // Initialize timing
        ReignOfNether.LOGGER.info("DEBUG: Setting up timing variables...");
        // Drawing a delay here means the first decision comes only after a full reaction delay has
        // built up, not on the first tick.
        this.nextDecisionDelay = difficulty.getRandomReactionTime();
        this.gameStartTime = System.currentTimeMillis();
        
        ReignOfNether.LOGGER.info("DEBUG: AIBotPlayer constructor completed successfully for '{}'", name);
        ReignOfNether.LOGGER.info("Created AI bot '{}' with faction {} at difficulty {}", 
            name, faction.name(), difficulty.getDisplayName());
    }
    
    /**
     * Constructor for creating bot from existing RTSPlayer
     */
    public AIBotPlayer(RTSPlayer rtsPlayer, BotDifficulty difficulty) {
        // Reads rtsPlayer.name before anything else, so a null rtsPlayer fails at once with a
        // NullPointerException.
        ReignOfNether.LOGGER.info("DEBUG: AIBotPlayer wrapper constructor starting for '{}'", rtsPlayer.name);
        ReignOfNether.LOGGER.info("DEBUG: Using existing RTS Player with ID: {}", rtsPlayer.id);
        
        this.rtsPlayer = rtsPlayer;
        
        ReignOfNether.LOGGER.info("DEBUG: Setting difficulty...");
        this.difficulty = difficulty;
        
        ReignOfNether.LOGGER.info("DEBUG: Creating BotCommandInterface...");
        this.commandInterface = new BotCommandInterface(this);
        ReignOfNether.LOGGER.info("DEBUG: BotCommandInterface created: {}", commandInterface != null ? "SUCCESS" : "FAILED");
        
        ReignOfNether.LOGGER.info("DEBUG: Creating AIStrategicController...");
        this.strategicController = new AIStrategicController(this);
        ReignOfNether.LOGGER.info("DEBUG: AIStrategicController created: {}", strategicController != null ? "SUCCESS" : "FAILED");
        
        // Initialize timing
        ReignOfNether.LOGGER.info("DEBUG: Setting up timing variables...");
        this.nextDecisionDelay = difficulty.getRandomReactionTime();
        this.gameStartTime = System.currentTimeMillis();
        
        ReignOfNether.LOGGER.info("DEBUG: AIBotPlayer wrapper constructor completed successfully for '{}'", rtsPlayer.name);
        ReignOfNether.LOGGER.info("Created AI bot '{}' with faction {} at difficulty {}", 
            rtsPlayer.name, rtsPlayer.faction.name(), difficulty.getDisplayName());
    }
    
    /**
     * Main tick method, called every BotServerEvents.BOT_TICK_INTERVAL game ticks
     */
    public void tick(ServerLevel level) {
        // An inactive bot skips everything below, including the RTSPlayer and controller ticks.
        // Its state stays frozen until setActive(true) or resetForNewGame.
        if (!isActive) return;
        
        // Update RTS player
        rtsPlayer.tick();
        
        // AI decision timing
        // reaction times are in game ticks, and this runs once per bot tick
        ticksSinceLastDecision += BotServerEvents.BOT_TICK_INTERVAL;
        // The counter grows by the bot tick interval on each call. For example, if the interval
        // were 20 and the delay 150, this check would first pass on the eighth call (160 >= 150).
        if (ticksSinceLastDecision >= nextDecisionDelay) {
            makeDecision(level);
            // Any overshoot past the delay (10 ticks in that example) is dropped, not carried into
            // the next wait.
            ticksSinceLastDecision = 0;
            nextDecisionDelay = difficulty.getRandomReactionTime();
        }
        
        // Always update strategic controller
        strategicController.tick(level);
    }
    
    /**
     * Main AI decision making logic
     */
    private void makeDecision(ServerLevel level) {
        // The finally block adds the elapsed wall-clock time even when the decision throws.
        long startTime = System.currentTimeMillis();
        
        try {
            // Get strategic decision
            strategicController.makeStrategicDecision(level);
            
            // Reached only if makeStrategicDecision returns normally. A failed decision adds its
            // time but no count, which raises the reported average per decision.
            totalDecisionsMade++;
            successfulActions++; // Assume success for now
            
        } catch (Exception e) {
            // The exception is logged and swallowed, so one bad decision does not break tick. The
            // next attempt comes after the newly drawn delay.
            ReignOfNether.LOGGER.error("Error in AI decision making for bot '{}': {}", getName(), e.getMessage());
        } finally {
            long endTime = System.currentTimeMillis();
            totalThinkingTime += (endTime - startTime);
        }
    }
    
    /**
     * Get the underlying RTS player
     */
    public RTSPlayer getRTSPlayer() {
        return rtsPlayer;
    }
    
    /**
     * Get bot name
     */
    public String getName() {
        return rtsPlayer.name;
    }
    
    /**
     * Get bot ID
     */
    public int getId() {
        return rtsPlayer.id;
    }
    
    /**
     * Get bot faction
     */
    public Faction getFaction() {
        return rtsPlayer.faction;
    }
    
    /**
     * Get bot difficulty
     */
    public BotDifficulty getDifficulty() {
        return difficulty;
    }
    
    /**
     * Get strategic controller
     */
    public AIStrategicController getStrategicController() {
        return strategicController;
    }
    
    /**
     * Get command interface
     */
    public BotCommandInterface getCommandInterface() {
        return commandInterface;
    }
    
    /**
     * Check if bot is active
     */
    public boolean isActive() {
        return isActive;
    }
    
    /**
     * Set bot active state
     */
    public void setActive(boolean active) {
        // Only flips the flag that tick checks. Nothing is cleared, so setting it back to true
        // resumes with the same counters and timing.
        this.isActive = active;
        if (!active) {
            ReignOfNether.LOGGER.info("AI bot '{}' has been deactivated", getName());
        }
    }
    
    /**
     * Check if bot has been defeated (no units, buildings or significant resources)
     */
    public boolean isDefeated() {
        // Check if bot has any buildings, units, or resources
        try {
            // A bot counts as defeated only when all three checks fail: no building and no Unit
            // whose owner name equals this bot's name, and no resources entry worth more than 100.
            // Entries from getAllUnits that are not Unit instances are ignored.
            String botPlayerName = getName();
            
            // Check if bot has buildings
            boolean hasBuildings = BuildingServerEvents.getBuildings().stream()
                .anyMatch(building -> botPlayerName.equals(building.ownerName));
            
            // Check if bot has units
            boolean hasUnits = UnitServerEvents.getAllUnits().stream()
                .filter(unit -> unit instanceof Unit)
                .anyMatch(unit -> botPlayerName.equals(((Unit) unit).getOwnerName()));
            
            // Check if bot has significant resources
            Resources resources = null;
            // Takes the first resources entry with a matching owner. A bot with no entry counts as
            // holding nothing.
            for(Resources r : ResourcesServerEvents.resourcesList) {
                if(r.ownerName.equals(botPlayerName)) {
                    resources = r;
                    break;
                }
            }
            // The test is strictly greater than 100, so a bot with no buildings or units and a
            // total value of exactly 100 is already defeated.
            boolean hasResources = resources != null && resources.getTotalValue() > 100; // Significant resources threshold
            
            return !hasBuildings && !hasUnits && !hasResources;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error checking if bot '{}' is defeated: {}", getName(), e.getMessage());
            // Any failure while reading the shared lists reports "not defeated", so an error never
            // ends a bot's game.
            return false; // Assume not defeated if we can't check
        }
    }
    
    /**
     * Get performance statistics
     */
    public BotStatistics getStatistics() {
        long gameTime = System.currentTimeMillis() - gameStartTime;
        // Both ratios fall back to 0 before any decision has completed, which avoids dividing by
        // zero. For example, 300 ms over 4 decisions gives a 75.0 ms average.
        double avgDecisionTime = totalDecisionsMade > 0 ? (double) totalThinkingTime / totalDecisionsMade : 0;
        double successRate = totalDecisionsMade > 0 ? (double) successfulActions / totalDecisionsMade : 0;
        
        return new BotStatistics(
            getName(),
            difficulty,
            gameTime,
            totalDecisionsMade,
            avgDecisionTime,
            successRate
        );
    }
    
    /**
     * Get game start time
     */
    public long getGameStartTime() {
        return gameStartTime;
    }
    
    /**
     * Reset bot for new game
     */
    public void resetForNewGame() {
        // Clears timing and counters and reactivates the bot, but keeps the same RTSPlayer, name,
        // faction and difficulty.
        this.ticksSinceLastDecision = 0;
        this.nextDecisionDelay = difficulty.getRandomReactionTime();
        this.totalDecisionsMade = 0;
        this.successfulActions = 0;
        this.totalThinkingTime = 0;
        this.gameStartTime = System.currentTimeMillis();
        this.isActive = true;
        
        // The strategic controller is reset in the same call, so callers need only this one method
        // to prepare the bot.
        strategicController.reset();
        
        ReignOfNether.LOGGER.info("Reset AI bot '{}' for new game", getName());
    }
    
    /**
     * Bot performance statistics
     */
    public static class BotStatistics {
        /**
         * Immutable snapshot built by getStatistics. It does not change as the bot keeps running.
         */
        public final String botName;
        public final BotDifficulty difficulty;
        public final long gameTimeMs;
        public final int totalDecisions;
        public final double avgDecisionTimeMs;
        public final double successRate;
        
        public BotStatistics(String botName, BotDifficulty difficulty, long gameTimeMs, 
                           int totalDecisions, double avgDecisionTimeMs, double successRate) {
            this.botName = botName;
            this.difficulty = difficulty;
            this.gameTimeMs = gameTimeMs;
            this.totalDecisions = totalDecisions;
            this.avgDecisionTimeMs = avgDecisionTimeMs;
            this.successRate = successRate;
        }
        
        @Override
        public String toString() {
            // For example, 12 decisions over 90500 ms at 2.5 ms average with a rate of 1.0 prints
            // "Bot 'Alpha' [Hard]: 12 decisions in 90.5s (2.5ms avg), 100.0% success".
            return String.format("Bot '%s' [%s]: %d decisions in %.1fs (%.1fms avg), %.1f%% success",
                botName, difficulty.getDisplayName(), totalDecisions, gameTimeMs / 1000.0, 
                avgDecisionTimeMs, successRate * 100);
        }
    }
}
