/*
 * Drives the bot system from server lifecycle and tick events. A start event sets an initialized
 * flag, and a stop event logs bot statistics through BotManager, removes all bots, and clears the
 * flag and the tick counter. While the flag is set, each end-of-tick event advances the counter.
 * Every fifth tick it ticks bots in the overworld if the mode is classic, and every 600th tick it
 * runs status logging. Static accessors read the flag and the counter or reset the counter.
 */
package com.britenix.reignofnether.bot;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.gamemode.GameMode;
import com.britenix.reignofnether.gamemode.GameModeServerEvents;

import net.minecraft.server.level.ServerLevel;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.server.ServerStartedEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppedEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.forge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "reignofnether", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BotServerEvents {
    
    /**
     * Guards against repeated initialization and makes the stop and tick handlers do nothing
     * before a start.
     */
    private static boolean botsInitialized = false;
    /**
     * Counts only END-phase ticks since start and drives both the bot schedule and the maintenance
     * schedule.
     */
    private static int tickCounter = 0;
    static final int BOT_TICK_INTERVAL = 5; // Tick bots every 5 game ticks (4 times per second)
    
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        if (!botsInitialized) {
            ReignOfNether.LOGGER.info("Initializing AI bot system...");
            
            botsInitialized = true;
            ReignOfNether.LOGGER.info("AI bot system initialized successfully");
        }
    }
    
    @SubscribeEvent  
    public static void onServerStopped(ServerStoppedEvent event) {
        if (botsInitialized) {
            ReignOfNether.LOGGER.info("Shutting down AI bot system...");
            
            // Log final statistics
            BotManager.logAllBotStatistics();
            
            // Remove all bots
            BotManager.removeAllBots();
            
            // Clearing both lets a later start begin with counter 0, so the first bot tick falls
            // on tick 5 again.
            botsInitialized = false;
            tickCounter = 0;
            ReignOfNether.LOGGER.info("AI bot system shut down successfully");
        }
    }
    
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Skipping the START phase makes each server tick count once.
        if (event.phase != TickEvent.Phase.END || !botsInitialized) {
            return;
        }
        
        tickCounter++;
        
        // Only tick bots every few ticks
        if (tickCounter % BOT_TICK_INTERVAL == 0) {
            // Counter values 5, 10, 15 reach here. A null level is tolerated because tickBots
            // returns early on it.
            ServerLevel level = event.getServer().getLevel(ServerLevel.OVERWORLD);
            tickBots(level);
        }
        
        // Perform periodic maintenance
        if (tickCounter % 600 == 0) { // Every 30 seconds
            // At 20 ticks per second, 600 ticks is the 30 seconds noted above.
            performPeriodicMaintenance();
        }
    }
    
    /**
     * Main bot tick loop
     */
    private static void tickBots(ServerLevel level) {
        // With no level or no active bots, the mode lookup is skipped.
        if (level == null || !BotManager.hasActiveBots()) {
            return;
        }
        
        try {
            // Only tick bots in classic game mode
            GameMode currentMode = GameModeServerEvents.getGameMode();
            if (currentMode == GameMode.CLASSIC) {
                BotManager.tickAllBots(level);
            }
        } catch (Exception e) {
            // Only the message is logged, so a failing bot tick never propagates into the server
            // tick event.
            ReignOfNether.LOGGER.error("Error ticking AI bots: {}", e.getMessage());
        }
    }
    
    /**
     * Perform periodic maintenance tasks
     */
    private static void performPeriodicMaintenance() {
        try {
            int activeBots = BotManager.getActiveBotCount();
            
            if (activeBots > 0) {
                ReignOfNether.LOGGER.debug("AI Bot Status: {} active bots", activeBots);
                
                // Log statistics every 5 minutes
                if (tickCounter % 6000 == 0) {
                    // Because 600 divides 6000, this runs at ticks 6000, 12000 and so on, but only
                    // when bots are active.
                    BotManager.logAllBotStatistics();
                }
            }
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error in bot maintenance: {}", e.getMessage());
        }
    }
    
    /**
     * Check if bot system is initialized
     */
    public static boolean isInitialized() {
        return botsInitialized;
    }
    
    /**
     * Get current tick count
     */
    public static int getTickCounter() {
        return tickCounter;
    }
    
    /**
     * Reset tick counter
     */
    public static void resetTickCounter() {
        // Resetting mid-run shifts when both the 5-tick and 600-tick schedules fire next.
        tickCounter = 0;
    }
}
