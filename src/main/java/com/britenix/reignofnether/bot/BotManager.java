package com.britenix.reignofnether.bot;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.ml.GameMetrics;
import com.britenix.reignofnether.bot.ml.MLFramework;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.player.RTSPlayer;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.util.Faction;
import com.britenix.reignofnether.util.MiscUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

/**
 * Manages all bot AI players in the ReignOfNether game
 * Responsible for creating, managing, and removing bot players
 */
public class BotManager {
    
    // All active bot players in the current game
    private static final Map<Integer, AIBotPlayer> activeBots = new ConcurrentHashMap<>();
    
    // Bot creation parameters
    private static final Random random = new Random();
    
    // ML Training tracking
    private static String currentGameSessionId = null;
    private static boolean mlFrameworkInitialized = false;
    
    // Bot naming
    private static final String[] BOT_NAME_PREFIXES = {
        "Commander", "General", "Admiral", "Captain", "Major", "Colonel",
        "Chief", "Master", "Elite", "Prime", "Alpha", "Omega"
    };
    
    private static final String[] BOT_NAME_SUFFIXES = {
        "Striker", "Hunter", "Guardian", "Defender", "Crusher", "Destroyer",
        "Builder", "Tactician", "Strategist", "Warrior", "Sentinel", "Vanguard"
    };
    
    private static int botCounter = 0;
    
    /**
     * Find a suitable spawn location for the bot near human players
     * Finds locations with suitable terrain and distance
     */
    private static Vec3 findBotSpawnLocation() {
        if (PlayerServerEvents.players.isEmpty()) {
            return null; // No players to spawn near
        }
        
        // Use the first player as reference point for spawning
        ServerPlayer firstPlayer = PlayerServerEvents.players.get(0);
        Vec3 playerPos = firstPlayer.position();
        ServerLevel level = firstPlayer.serverLevel();
        
        // Try to find a suitable spawn spot near player (100-300 blocks away)
        for (int attempt = 0; attempt < 10; attempt++) {
            // Pick a random point on a circle around the player
            double angle = Math.random() * 2 * Math.PI;
            double distance = 100 + Math.random() * 200; // 100-300 blocks away
            
            double x = playerPos.x + Math.cos(angle) * distance;
            double z = playerPos.z + Math.sin(angle) * distance;
            
            // The candidate position is probed at a fixed y of 64. isGoodBotSpawnLocation then
            // finds the real surface itself through getHighestNonAirBlock.
            BlockPos testPos = new BlockPos((int)x, 64, (int)z);
            if (isGoodBotSpawnLocation(level, testPos)) {
                Vec3 spawnPos = new Vec3(x, 64, z);
                ReignOfNether.LOGGER.info("DEBUG: Found suitable bot spawn position: {} (Player at: {}, Distance: {:.1f}, Angle: {:.1f}°, Attempt: {})", 
                    spawnPos, playerPos, distance, Math.toDegrees(angle), attempt + 1);
                return spawnPos;
            }
        }
        
        // Fallback: Use a moderately distant location
        double angle = Math.random() * 2 * Math.PI;
        double distance = 150 + Math.random() * 100; // 150-250 blocks away as fallback
        double x = playerPos.x + Math.cos(angle) * distance;
        double z = playerPos.z + Math.sin(angle) * distance;
        
        // The fallback is never terrain-checked and keeps y = 64 whatever the surface height is
        // there.
        Vec3 fallbackPos = new Vec3(x, 64, z);
        ReignOfNether.LOGGER.warn("DEBUG: Using fallback bot spawn position (no ideal location found): {} (Player at: {})", fallbackPos, playerPos);
        return fallbackPos;
    }
    
    /**
     * Check if a location is suitable for bot spawning
     */
    private static boolean isGoodBotSpawnLocation(ServerLevel level, BlockPos centerPos) {
        try {
            // Check a 15x15 area around the spawn point
            int radius = 7;
            int waterBlocks = 0;
            int lavaBlocks = 0;
            int treeBlocks = 0;
            int validGroundBlocks = 0;
            int totalBlocks = 0;
            
            // First get the base ground height at the center position
            BlockPos groundCenter = MiscUtil.getHighestNonAirBlock(level, centerPos);
            int baseHeight = groundCenter.getY();
            
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos checkPos = centerPos.offset(x, 0, z);
                    
                    // Check ground height at this position
                    BlockPos groundPos = MiscUtil.getHighestNonAirBlock(level, checkPos);
                    
                    totalBlocks++;
                    
                    // Height check: ground should be within 4 blocks of the base height
                    int heightDiff = Math.abs(groundPos.getY() - baseHeight);
                    // Columns whose top differs from the centre column by more than 4 still count
                    // in totalBlocks but in no category, which lowers the valid-ground share.
                    if (heightDiff <= 4) {  // Reasonable height variation for operation
                        // Terrain suitability checks
                        BlockState groundState = level.getBlockState(groundPos);
                        BlockState aboveState = level.getBlockState(groundPos.above());
                        
                        // Check for water, lava, trees, and valid ground using simplified logic
                        Block groundBlock = groundState.getBlock();
                        
                        if (groundBlock instanceof LiquidBlock) {
                            // The inner instanceof tests repeat the outer one. A liquid that is
                            // neither water nor lava adds to no counter, so it counts against the
                            // valid-ground share only through totalBlocks.
                            if (groundBlock instanceof LiquidBlock && groundState.getFluidState().getType() == Fluids.WATER) {
                                waterBlocks++;
                            } else if (groundBlock instanceof LiquidBlock && groundState.getFluidState().getType() == Fluids.LAVA) {
                                lavaBlocks++;
                            }
                        } else if (groundBlock == Blocks.WATER || groundState.getFluidState().getType() == Fluids.WATER) {
                            waterBlocks++;
                        } else if (groundBlock == Blocks.LAVA || groundState.getFluidState().getType() == Fluids.LAVA) {
                            lavaBlocks++;
                        } else {
                            // Check if there are tree blocks above the ground
                            Block aboveBlock = aboveState.getBlock();
                            Block above2Block = level.getBlockState(groundPos.above(2)).getBlock();
                            Block above3Block = level.getBlockState(groundPos.above(3)).getBlock();
                            
                            // Count tree blocks
                            if (isWoodBlock(aboveBlock) || isWoodBlock(above2Block) || isWoodBlock(above3Block)) {
                                treeBlocks++;
                            }
                            // Valid ground: solid ground with air above
                            else if (groundState.isSolidRender(level, groundPos) && 
                                   groundState.getFluidState().isEmpty() &&
                                   aboveState.isAir()) {
                                validGroundBlocks++;
                            }
                        }
                    }
                }
            }
            
            // Calculate percentages
            double validGroundPercentage = (double) validGroundBlocks / totalBlocks;
            double waterPercentage = (double) waterBlocks / totalBlocks;
            double lavaPercentage = (double) lavaBlocks / totalBlocks;
            double treePercentage = (double) treeBlocks / totalBlocks;
            
            // Bot spawn criteria
            boolean isGoodLocation = validGroundPercentage >= 0.6 && // 60% valid ground
                                   waterPercentage <= 0.2 &&        // Max 20% water
                                   lavaPercentage <= 0.05 &&        // Max 5% lava
                                   treePercentage <= 0.3;           // Max 30% trees
            
            if (isGoodLocation) {
                ReignOfNether.LOGGER.debug("DEBUG: Spawn location {} SUITABLE - Ground: {:.1f}%, Water: {:.1f}%, Lava: {:.1f}%, Trees: {:.1f}%",
                    centerPos, validGroundPercentage * 100, waterPercentage * 100, lavaPercentage * 100, treePercentage * 100);
            } else {
                ReignOfNether.LOGGER.debug("DEBUG: Spawn location {} NOT SUITABLE - Ground: {:.1f}%, Water: {:.1f}%, Lava: {:.1f}%, Trees: {:.1f}%",
                    centerPos, validGroundPercentage * 100, waterPercentage * 100, lavaPercentage * 100, treePercentage * 100);
            }
            
            return isGoodLocation;
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error checking spawn location suitability: {}", e.getMessage());
            return false; // If we can't check, assume it's not good
        }
    }
    
    /**
     * Check if a block is part of a tree
     */
    private static boolean isWoodBlock(Block block) {
        return block == Blocks.OAK_LOG ||
               block == Blocks.BIRCH_LOG ||
               block == Blocks.SPRUCE_LOG ||
               block == Blocks.JUNGLE_LOG ||
               block == Blocks.ACACIA_LOG ||
               block == Blocks.DARK_OAK_LOG ||
               block == Blocks.MANGROVE_LOG ||
               block == Blocks.CHERRY_LOG ||
               block == Blocks.STRIPPED_OAK_LOG ||
               block == Blocks.STRIPPED_BIRCH_LOG ||
               block == Blocks.STRIPPED_SPRUCE_LOG ||
               block == Blocks.STRIPPED_JUNGLE_LOG ||
               block == Blocks.STRIPPED_ACACIA_LOG ||
               block == Blocks.STRIPPED_DARK_OAK_LOG ||
               block == Blocks.STRIPPED_MANGROVE_LOG ||
               block == Blocks.STRIPPED_CHERRY_LOG ||
               block == Blocks.OAK_WOOD ||
               block == Blocks.BIRCH_WOOD ||
               block == Blocks.SPRUCE_WOOD ||
               block == Blocks.JUNGLE_WOOD ||
               block == Blocks.ACACIA_WOOD ||
               block == Blocks.DARK_OAK_WOOD ||
               block == Blocks.MANGROVE_WOOD ||
               block == Blocks.CHERRY_WOOD;
    }
    
    /**
     * Initialize the ML framework for AI bot training
     */
    private static void initializeMLFramework() {
        // The flag is set only after initialize returns without throwing, so a failed attempt is
        // retried on the next call.
        if (!mlFrameworkInitialized) {
            try {
                MLFramework.getInstance().initialize();
                mlFrameworkInitialized = true;
                ReignOfNether.LOGGER.info("ML Framework initialized for AI bot system");
            } catch (Exception e) {
                ReignOfNether.LOGGER.error("Failed to initialize ML Framework: {}", e.getMessage());
                ReignOfNether.LOGGER.info("Continuing with rule-based AI only (ML features disabled)");
                mlFrameworkInitialized = false; // Explicitly set to false
            }
        }
    }
    
    /**
     * Create a new AI bot player with custom name
     */
    public static AIBotPlayer createBot(String name, Faction faction, BotDifficulty difficulty) {
        ReignOfNether.LOGGER.info("DEBUG: Starting bot creation for '{}' with faction {} and difficulty {}", name, faction, difficulty);
        
        // Skip ML framework initialization to avoid potential hanging
        // ML training can be initialized later during game sessions
        ReignOfNether.LOGGER.info("DEBUG: Skipping ML framework initialization during bot creation to prevent hanging");
        
        // Find a spawn location for the bot near other players
        ReignOfNether.LOGGER.info("DEBUG: Finding spawn location for bot...");
        // The spawn search happens before any registration, so a null here leaves no partial bot
        // state behind.
        Vec3 spawnPos = findBotSpawnLocation();
        if (spawnPos == null) {
            ReignOfNether.LOGGER.error("Failed to find spawn location for bot '{}' - no players in game", name);
            return null;
        }
        ReignOfNether.LOGGER.info("DEBUG: Spawning bot '{}' in world at position {}", name, spawnPos);
        
        // Create the RTSPlayer instance via PlayerServerEvents
        int rtsPlayersSizeBefore = PlayerServerEvents.rtsPlayers.size();
        // The list sizes are read before and after only for logging. The bot is located afterwards
        // by a name search, not by the size change.
        PlayerServerEvents.startRTSBot(name, spawnPos, faction);
        int rtsPlayersSizeAfter = PlayerServerEvents.rtsPlayers.size();
        ReignOfNether.LOGGER.info("DEBUG: startRTSBot completed. RTS players count: {} -> {}", rtsPlayersSizeBefore, rtsPlayersSizeAfter);
        
        // Get the created RTSPlayer by finding it in the collection
        ReignOfNether.LOGGER.info("DEBUG: Finding RTSPlayer created by startRTSBot...");
        RTSPlayer rtsPlayer = null;
        for (RTSPlayer player : PlayerServerEvents.rtsPlayers) {
            // The match is on name plus isBot, taking the first hit. If an earlier bot already
            // uses this name, that older RTSPlayer is returned instead of the one just started.
            if (player.name.equals(name) && player.isBot()) {
                rtsPlayer = player;
                break;
            }
        }
        
        if (rtsPlayer == null) {
            ReignOfNether.LOGGER.error("Failed to find RTSPlayer created by startRTSBot for bot '{}'", name);
            return null;
        }
        ReignOfNether.LOGGER.info("DEBUG: Found RTSPlayer with ID: {} for bot '{}'", rtsPlayer.id, name);
        
        // Create bot wrapper
        ReignOfNether.LOGGER.info("DEBUG: Creating AIBotPlayer wrapper...");
        AIBotPlayer bot = new AIBotPlayer(rtsPlayer, difficulty);
        ReignOfNether.LOGGER.info("DEBUG: AIBotPlayer created successfully with ID: {}", bot.getId());
        
        // Register bot
        ReignOfNether.LOGGER.info("DEBUG: Adding bot to active bots map...");
        // The map is keyed by the AIBotPlayer id. removeBot later uses that same value to drop
        // entries whose RTSPlayer.id matches it in PlayerServerEvents.rtsPlayers.
        activeBots.put(bot.getId(), bot);
        ReignOfNether.LOGGER.info("DEBUG: Bot added to active bots. Total active bots: {}", activeBots.size());
        
        ReignOfNether.LOGGER.info("Created AI bot: {}", bot.getStatistics().toString());
        
        return bot;
    }
    
    /**
     * Create a new AI bot player with auto-generated name
     */
    public static AIBotPlayer createBot(Faction faction, BotDifficulty difficulty) {
        String name = generateBotName();
        return createBot(name, faction, difficulty);
    }
    
    /**
     * Create multiple bots at once
     */
    public static List<AIBotPlayer> createBots(int count, BotDifficulty difficulty) {
        List<AIBotPlayer> bots = new ArrayList<>();
        Faction[] factions = Faction.values();
        
        for (int i = 0; i < count; i++) {
            // With n enum values the index i % (n - 1) never reaches the last constant, so the
            // last-declared faction is never picked. If NONE sits at a lower index, the check
            // below replaces it with the next slot. For example, with four values this cycles
            // indices 0, 1, 2, 0, ...
            Faction faction = factions[i % (factions.length - 1)]; // Exclude NONE faction
            if (faction == Faction.NONE) {
                faction = factions[(i + 1) % (factions.length - 1)];
            }
            
            AIBotPlayer bot = createBot(faction, difficulty);
            // The result of createBot may be null when no player is online or the RTSPlayer lookup
            // fails, so the returned list can hold null entries, and count is logged regardless.
            bots.add(bot);
        }
        
        ReignOfNether.LOGGER.info("Created {} AI bots at {} difficulty", count, difficulty.getDisplayName());
        return bots;
    }
    
    /**
     * Generate a unique bot name
     */
    private static String generateBotName() {
        String prefix = BOT_NAME_PREFIXES[random.nextInt(BOT_NAME_PREFIXES.length)];
        String suffix = BOT_NAME_SUFFIXES[random.nextInt(BOT_NAME_SUFFIXES.length)];
        botCounter++;
        
        String name = prefix + " " + suffix;
        
        // Ensure uniqueness
        if (getBotByName(name) != null) {
            // The suffix comes from botCounter % 100, so it repeats every 100 names, and the
            // suffixed name itself is never checked again against active bots.
            name = name + " " + (botCounter % 100);
        }
        
        return name;
    }
    
    /**
     * Get a bot by ID
     */
    public static AIBotPlayer getBot(int botId) {
        return activeBots.get(botId);
    }
    
    /**
     * Get a bot by name
     */
    public static AIBotPlayer getBotByName(String name) {
        return activeBots.values().stream()
            .filter(bot -> bot.getName().equals(name))
            .findFirst()
            .orElse(null);
    }
    
    /**
     * Get all active bots
     */
    public static Collection<AIBotPlayer> getAllBots() {
        // A snapshot copy is returned, so callers may iterate it while bots are added or removed.
        return new ArrayList<>(activeBots.values());
    }
    
    /**
     * Get count of active bots
     */
    public static int getActiveBotCount() {
        // Counts only bots flagged active. The map can briefly hold deactivated bots until
        // tickAllBots removes them.
        return (int) activeBots.values().stream()
            .filter(AIBotPlayer::isActive)
            .count();
    }
    
    /**
     * Get all bots by faction
     */
    public static List<AIBotPlayer> getBotsByFaction(Faction faction) {
        return activeBots.values().stream()
            .filter(bot -> bot.getFaction() == faction)
            .toList();
    }
    
    /**
     * Tick all active bots
     */
    public static void tickAllBots(ServerLevel level) {
        // Tick all active bots
        List<AIBotPlayer> botsToRemove = new ArrayList<>();
        
        // Removal is deferred to a second pass. That keeps the iteration free of this method's own
        // removals, even though ConcurrentHashMap would tolerate them.
        for (AIBotPlayer bot : activeBots.values()) {
            if (bot.isActive()) {
                try {
                    bot.tick(level);
                    
                    // Check if bot has been defeated
                    if (bot.isDefeated()) {
                        bot.setActive(false);
                        botsToRemove.add(bot);
                    }
                } catch (Exception e) {
                    ReignOfNether.LOGGER.error("Error ticking bot '{}': {}", bot.getName(), e.getMessage());
                    bot.setActive(false);
                    botsToRemove.add(bot);
                }
            }
        }
        
        // Remove defeated or failed bots
        for (AIBotPlayer bot : botsToRemove) {
            removeBot(bot.getId());
        }
    }
    
    /**
     * Remove a bot from the game
     */
    public static void removeBot(int botId) {
        AIBotPlayer bot = activeBots.remove(botId);
        if (bot != null) {
            // Remove from PlayerServerEvents as well
            PlayerServerEvents.rtsPlayers.removeIf(player -> player.id == botId);
            
            ReignOfNether.LOGGER.info("Removed AI bot '{}' from game. Final stats: {}", 
                bot.getName(), bot.getStatistics().toString());
        }
    }
    
    /**
     * Remove all bots from the game
     */
    public static void removeAllBots() {
        // The keys are copied first because removeBot mutates activeBots while the loop runs.
        List<Integer> botIds = new ArrayList<>(activeBots.keySet());
        for (int botId : botIds) {
            removeBot(botId);
        }
        
        ReignOfNether.LOGGER.info("Removed all AI bots from game");
    }
    
    /**
     * Reset all bots for a new game
     */
    public static void resetAllBots() {
        for (AIBotPlayer bot : activeBots.values()) {
            bot.resetForNewGame();
        }
        
        ReignOfNether.LOGGER.info("Reset {} AI bots for new game", activeBots.size());
    }
    
    /**
     * Get statistics for all bots
     */
    public static List<AIBotPlayer.BotStatistics> getAllBotStatistics() {
        return activeBots.values().stream()
            .map(AIBotPlayer::getStatistics)
            .toList();
    }
    
    /**
     * Log statistics for all bots
     */
    public static void logAllBotStatistics() {
        ReignOfNether.LOGGER.info("=== AI Bot Performance Statistics ===");
        for (AIBotPlayer bot : activeBots.values()) {
            ReignOfNether.LOGGER.info(bot.getStatistics().toString());
        }
        ReignOfNether.LOGGER.info("=== End Bot Statistics ===");
    }
    
    /**
     * Check if there are any registered bots
     */
    public static boolean hasAnyBots() {
        return !activeBots.isEmpty();
    }
    
    /**
     * Check if there are any active (enabled) bots
     */
    public static boolean hasActiveBots() {
        return activeBots.values().stream().anyMatch(AIBotPlayer::isActive);
    }
    
    /**
     * Start ML training session for all bots
     */
    public static void startMLGameSession(String sessionId, List<String> playerNames, String gameMode) {
        // ML initialization is deferred to the first session start, which is why createBot skips
        // it.
        initializeMLFramework();
        
        currentGameSessionId = sessionId;
        List<String> botNames = activeBots.values().stream()
            .map(AIBotPlayer::getName)
            .toList();
        
        // Bots still receive the session start even when the framework failed to initialize. Only
        // the shared framework call is skipped.
        if (mlFrameworkInitialized) {
            MLFramework.getInstance().startGameSession(
                sessionId, playerNames, botNames, gameMode, new HashMap<>()
            );
        }
        
        // Start training for each bot
        for (AIBotPlayer bot : activeBots.values()) {
            bot.getStrategicController().startGameSession(sessionId, playerNames, botNames, gameMode);
        }
        
        ReignOfNether.LOGGER.info("Started ML game session '{}' with {} bots and {} players", 
            sessionId, botNames.size(), playerNames.size());
    }
    
    /**
     * End ML training session and record outcomes
     */
    public static void endMLGameSession(Map<String, Boolean> results, String endReason) {
        // A session can end only once. The finally block clears the id even if recording throws,
        // so a second call returns here.
        if (currentGameSessionId == null) {
            return;
        }
        
        try {
            // Calculate game metrics
            GameMetrics gameMetrics = calculateGameMetrics();
            
            // End framework session (if initialized)
            if (mlFrameworkInitialized) {
                MLFramework.getInstance().endGameSession(
                    currentGameSessionId, results, gameMetrics, endReason
                );
                
                // Record individual game outcomes for datasets
                for (Map.Entry<String, Boolean> result : results.entrySet()) {
                    String playerName = result.getKey();
                    boolean playerWon = result.getValue();
                    
                    // Outcomes are only recorded from the human players' side
                    if (getBotByName(playerName) != null) {
                        continue;
                    }
                    
                    // Record the outcome against every bot that took part
                    for (AIBotPlayer bot2 : activeBots.values()) {
                        if (results.containsKey(bot2.getName())) {
                            String opponentName = bot2.getName();
                            // opponentWon is read but not passed to recordGameOutcome.
                            boolean opponentWon = results.get(bot2.getName());
                            
                            MLFramework.getInstance().recordGameOutcome(
                                playerName, opponentName, playerWon, gameMetrics
                            );
                        }
                    }
                }
            }
            
            // End training for each bot
            for (AIBotPlayer bot : activeBots.values()) {
                // A bot missing from results, or mapped to null, counts as having lost. This
                // avoids unboxing a null Boolean.
                boolean wonGame = results.get(bot.getName()) != null && results.get(bot.getName());
                bot.getStrategicController().endGameSession(wonGame, gameMetrics, endReason);
            }
            
            ReignOfNether.LOGGER.info("Ended ML game session '{}': {}", currentGameSessionId, endReason);
            
        } finally {
            currentGameSessionId = null;
        }
    }
    
    /**
     * Calculate game metrics for ML analysis
     */
    private static GameMetrics calculateGameMetrics() {
        // Calculate metrics for the completed game session
        long gameDuration = 600000; // Default 10 minutes
        
        // Calculate average metrics from all active bots
        int totalScore = 0;
        double avgSuccessRate = 0;
        double avgDecisionTime = 0;
        int botCount = activeBots.size();
        
        if (botCount > 0) {
            for (AIBotPlayer bot : activeBots.values()) {
                AIBotPlayer.BotStatistics stats = bot.getStatistics();
                // totalScore is the sum of decision counts, not a game score.
                totalScore += stats.totalDecisions;
                avgSuccessRate += stats.successRate;
                avgDecisionTime += stats.avgDecisionTimeMs;
                
                // Use the longest game time reported by any bot
                if (stats.gameTimeMs > gameDuration) {
                    gameDuration = stats.gameTimeMs;
                }
            }
            
            avgSuccessRate /= botCount;
            avgDecisionTime /= botCount;
        }
        
        // Calculate derived efficiency metrics
        double economicEfficiency = avgSuccessRate * (1.0 - Math.min(avgDecisionTime / 10000.0, 0.5));
        double militaryEfficiency = avgSuccessRate * 0.8; // Base on decision success
        
        // Estimate metrics from game state and bot statistics
        int totalUnitsProduced = 0;
        int totalBuildingsConstructed = 0;
        int totalResourcesGathered = 0;
        int totalEnemyKills = 0;
        int totalLosses = 0;
        
        // Sum metrics from all active bots
        for (AIBotPlayer bot : activeBots.values()) {
            String botName = bot.getName();
            
            // Estimate units produced from current units
            totalUnitsProduced += calculateTotalUnitsProduced(botName);
            
            // Estimate buildings constructed from current buildings
            totalBuildingsConstructed += calculateTotalBuildingsConstructed(botName);
            
            // Estimate resources gathered from current resources
            totalResourcesGathered += calculateTotalResourcesGathered(botName);
            
            // Estimate enemy kills based on military units and success rate
            totalEnemyKills += calculateTotalEnemyKills(botName, avgSuccessRate);
            
            // Estimate losses from current units
            totalLosses += calculateTotalLosses(botName);
        }

        // Create game metrics with calculated values
        return new GameMetrics(
            gameDuration,
            totalScore,
            economicEfficiency,
            militaryEfficiency,
            totalUnitsProduced,
            totalBuildingsConstructed,
            totalResourcesGathered,
            totalEnemyKills,
            totalLosses
        );
    }
    
    /**
     * Get bot difficulty distribution
     */
    public static Map<BotDifficulty, Integer> getDifficultyDistribution() {
        Map<BotDifficulty, Integer> distribution = new EnumMap<>(BotDifficulty.class);
        for (BotDifficulty difficulty : BotDifficulty.values()) {
            distribution.put(difficulty, 0);
        }
        
        for (AIBotPlayer bot : activeBots.values()) {
            BotDifficulty difficulty = bot.getDifficulty();
            // Every difficulty is pre-filled with 0 above, so get never returns null here,
            // assuming a bot's difficulty is never null.
            distribution.put(difficulty, distribution.get(difficulty) + 1);
        }
        
        return distribution;
    }
    
    /**
     * Calculate total units produced by a bot
     */
    private static int calculateTotalUnitsProduced(String botName) {
        try {
            // Count current units owned by the bot
            long currentUnits = UnitServerEvents.getAllUnits().stream()
                .filter(unit -> unit instanceof Unit)
                .filter(unit -> botName.equals(((Unit) unit).getOwnerName()))
                .count();
            
            // Estimate total produced based on current units and historical factor
            // The bot likely produced more units than it currently has (due to losses)
            double historicalMultiplier = 2.5;
            // This is an estimate, not a count: 4 live units become (int)(4 * 2.5) = 10.
            int estimatedTotal = (int) (currentUnits * historicalMultiplier);
            
            return estimatedTotal;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error calculating units produced for bot '{}': {}", botName, e.getMessage());
            // The fallback values in these estimators are fixed numbers, so one failing query
            // still adds a nonzero amount to the totals.
            return 15; // Safe fallback
        }
    }
    
    /**
     * Calculate total buildings constructed by a bot
     */
    private static int calculateTotalBuildingsConstructed(String botName) {
        try {
            // Count current buildings owned by the bot
            long currentBuildings = BuildingServerEvents.getBuildings().stream()
                .filter(building -> botName.equals(building.ownerName))
                .count();
            
            // Estimate total constructed based on current buildings
            // Bots tend to keep most buildings but lose some to enemy attacks
            double buildingSurvivalRate = 1.3;
            // 5 buildings become (int)(5 * 1.3) = 6. With under 4 buildings the truncation leaves
            // the count unchanged.
            int estimatedTotal = (int) (currentBuildings * buildingSurvivalRate);
            
            return estimatedTotal;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error calculating buildings constructed for bot '{}': {}", botName, e.getMessage());
            return 8; // Safe fallback
        }
    }
    
    /**
     * Calculate total resources gathered by a bot
     */
    private static int calculateTotalResourcesGathered(String botName) {
        try {
            // Get current resources from ResourcesServerEvents
            for (Resources botResource : ResourcesServerEvents.resourcesList) {
                // The first Resources entry whose owner matches wins. A bot without an entry adds
                // the 2000 fallback rather than 0.
                if (botResource.ownerName.equals(botName)) {
                    int currentTotal = botResource.getTotalValue();
                    // Estimate total gathered as 4x current (some spent on units/buildings)
                    int gatheredMultiplier = 4;
                    // Plain int multiplication, so 4 times a very large total would overflow
                    // without warning.
                    return currentTotal * gatheredMultiplier;
                }
            }
            
            return 2000; // Safe fallback if bot resources not found
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error calculating resources gathered for bot '{}': {}", botName, e.getMessage());
            return 2000; // Safe fallback
        }
    }
    
    /**
     * Calculate total enemy kills by a bot
     */
    private static int calculateTotalEnemyKills(String botName, double successRate) {
        try {
            // Count current military units as a proxy for kill success
            long militaryUnits = UnitServerEvents.getAllUnits().stream()
                .filter(unit -> unit instanceof Unit)
                .filter(unit -> botName.equals(((Unit) unit).getOwnerName()))
                .filter(unit -> !(unit instanceof WorkerUnit)) // Exclude worker units
                .count();
            
            // Estimate kills based on military strength and success rate
            // More successful bots with more military units get more kills
            double killRatio = 2.5; // Kills per surviving military unit
            // Only non-worker units owned by the bot count. For example, 6 units at a 0.5 rate
            // give (int)(6 * 0.5 * 2.5) = 7.
            int estimatedKills = (int) (militaryUnits * successRate * killRatio);
            
            return estimatedKills;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error calculating enemy kills for bot '{}': {}", botName, e.getMessage());
            return 5; // Safe fallback
        }
    }
    
    /**
     * Calculate total losses for a bot
     */
    private static int calculateTotalLosses(String botName) {
        try {
            // This is harder to track without specific events, so estimate based on current units
            long currentUnits = UnitServerEvents.getAllUnits().stream()
                .filter(unit -> unit instanceof Unit)
                .filter(unit -> botName.equals(((Unit) unit).getOwnerName()))
                .count();
            
            // Estimate losses as a fraction of the current unit count
            double lossRate = 0.8;
            // Losses are derived from surviving units, so a bot that has lost everything reports
            // 0. For example, 3 units give (int)(2.4) = 2.
            int estimatedLosses = (int) (currentUnits * lossRate);
            
            return estimatedLosses;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error calculating losses for bot '{}': {}", botName, e.getMessage());
            return 3; // Safe fallback
        }
    }
}
