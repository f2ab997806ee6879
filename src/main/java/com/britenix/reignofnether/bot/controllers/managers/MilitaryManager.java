/*
 * Runs a bot's army logic. Each tick it recounts the bot's military units, sets a target army size
 * from the game phase and difficulty, looks for foreign units near the bot's buildings, and
 * executes at most one queued action. makeMilitaryDecision, makeDefensiveDecision and
 * requestWorkerProduction are separate entry points. They read the state that tick keeps, may
 * change the stance, and add MilitaryAction entries to a queue; nothing acts until a later tick
 * polls that queue. A polled action runs only if a random roll falls below its priority times the
 * difficulty's skill multiplier. It then works through the bot's command interface for moves,
 * attacks and garrisons, or through ProductionBuilding to train one unit in the first idle
 * matching building.
 */
package com.britenix.reignofnether.bot.controllers.managers;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.BotDifficulty;
import com.britenix.reignofnether.bot.command.BotCommandInterface;
import com.britenix.reignofnether.bot.controllers.AIStrategicController;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.ProductionItem;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Handles military decision-making and army management for bots
 */
public class MilitaryManager {
    
    /**
     * Source of everything this manager reads about its bot: the bot player (name, faction,
     * difficulty, command interface) and the current game phase.
     */
    private final AIStrategicController strategicController;
    
    // Military state
    private ArmyComposition targetComposition = ArmyComposition.BALANCED;
    /**
     * Set to EMERGENCY_DEFENSE by handleEmergencyDefense, to OFFENSIVE by planOffensiveOperation,
     * and to DEFENSIVE by makeDefensiveDecision or reset. shouldPlanOffensive refuses to plan
     * while it is EMERGENCY_DEFENSE.
     */
    private MilitaryStance currentStance = MilitaryStance.DEFENSIVE;
    /**
     * Holds only until the first tick. After that, updateMilitaryState overwrites it on every call
     * from the phase base value and the difficulty skill multiplier.
     */
    private int targetArmySize = 10;
    /**
     * Refreshed every tick from the size of the owned military unit list. It becomes 5 if counting
     * throws.
     */
    private int currentArmySize = 0;
    /**
     * Raised by processCombatSituation when a foreign unit is seen near one of the bot's
     * buildings. Cleared by updateMilitaryState once ticksSinceLastAttack exceeds 600. While it is
     * true, makeMilitaryDecision does nothing but emergency defense.
     */
    private boolean isUnderAttack = false;
    /**
     * Grows by one per tick call and is set back to zero by reset and simulateAttack, so the 600
     * threshold is counted in tick calls.
     */
    private int ticksSinceLastAttack = 0;
    private long lastAttackTime = 0;
    
    // Threat assessment
    private double combatReadinessLevel = 0.2;
    
    // Military actions queue
    private final Queue<MilitaryAction> actionQueue = new LinkedList<>();
    
    /**
     * Only stores the controller; no game state is read until the first tick or decision call.
     */
    public MilitaryManager(AIStrategicController strategicController) {
        this.strategicController = strategicController;
    }
    
    /**
     * Main tick update for military operations
     */
    public void tick(ServerLevel level) {
        // Order matters for the attack flag: the timeout here may clear isUnderAttack, and
        // processCombatSituation can raise it again in the same call if foreign units are still in
        // range.
        updateMilitaryState(level);
        processCombatSituation(level);
        // Only the head of the queue is polled per tick, so actions queued together by one
        // decision are tried on consecutive ticks, in the order they were queued.
        processActionQueue(level);
    }
    
    /**
     * Makes military decisions for the bot
     */
    public void makeMilitaryDecision(ServerLevel level) {
        try {
            Resources resources = getPlayerResources();
            // A null result means no Resources entry carries this bot's name, and then nothing is
            // planned this call.
            if (resources == null) return;
            
            // Handle immediate threats first
            if (isUnderAttack) {
                // While under attack, every planning step below is skipped. Each call made while
                // the flag stays set queues three more emergency actions, since nothing checks
                // whether they are already queued.
                handleEmergencyDefense(level);
                return;
            }
            
            // Strategic military planning
            if (shouldBuildMilitaryBuildings(resources)) {
                planMilitaryBuildings();
            }
            
            if (shouldProduceUnits(resources)) {
                // The three checks are independent, so one call can queue a production action and
                // a full offensive sequence together.
                planUnitProduction(resources);
            }
            
            if (shouldPlanOffensive()) {
                planOffensiveOperation();
            }
            
            ReignOfNether.LOGGER.debug("Bot '{}' made military decision: {} units, stance: {}, composition: {}",
                getBotName(), currentArmySize, currentStance, targetComposition);
                
        } catch (Exception e) {
            // Any exception ends this call after logging only its message; actions already queued
            // stay in the queue.
            ReignOfNether.LOGGER.error("Error in military decision making for bot '{}': {}",
                getBotName(), e.getMessage());
        }
    }
    
    /**
     * Makes defensive military decisions
     */
    public void makeDefensiveDecision(ServerLevel level) {
        try {
            if (isUnderAttack || shouldEnterDefensiveStance()) {
                // Every qualifying call queues two more actions without deduplication, so repeated
                // defensive decisions keep growing the queue by two per call.
                currentStance = MilitaryStance.DEFENSIVE;
                // From now on planUnitProduction queues PRODUCE_DEFENSIVE_UNITS, until reset
                // restores BALANCED.
                targetComposition = ArmyComposition.DEFENSIVE;
                
                // Queue defensive actions
                queueAction(new MilitaryAction(MilitaryAction.Type.PRODUCE_DEFENSIVE_UNITS, 0.8));
                queueAction(new MilitaryAction(MilitaryAction.Type.GARRISON_UNITS, 0.6));
                
                ReignOfNether.LOGGER.debug("Bot '{}' entering defensive stance", getBotName());
            }
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error in defensive decision making for bot '{}': {}",
                getBotName(), e.getMessage());
        }
    }
    
    /**
     * Updates military state and readings
     */
    private void updateMilitaryState(ServerLevel level) {
        ticksSinceLastAttack++;
        
        // Update attack status
        if (ticksSinceLastAttack > 600) { // 30 seconds without attack
            isUnderAttack = false;
        }
        
        // Count military units
        try {
            BotCommandInterface commandInterface = strategicController.getBotPlayer().getCommandInterface();
            List<LivingEntity> militaryUnits = commandInterface.getOwnedMilitaryUnits(level);
            // Only the count is kept; each action that needs the units fetches the list again when
            // it executes.
            currentArmySize = militaryUnits.size();
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error counting military units for bot '{}': {}", 
                strategicController.getBotPlayer().getName(), e.getMessage());
            // Fallback estimate
            currentArmySize = 5; // Assume some basic units exist
        }
        
        // Update target army size based on game phase
        AIStrategicController.GamePhase phase = strategicController.getCurrentPhase();
        // For these three phases the base value is rebuilt on every call, so the difficulty
        // scaling below does not compound from tick to tick.
        switch (phase) {
            case EARLY_GAME -> targetArmySize = 5;
            case MID_GAME -> targetArmySize = 12;
            case LATE_GAME -> targetArmySize = 20;
        }
        
        // Adjust based on bot difficulty
        float difficultyMod = strategicController.getBotPlayer().getDifficulty().getSkillMultiplier();
        
        // Maps the skill multiplier m to a factor of 0.5 + 0.5m and truncates. MID_GAME at m = 1.0
        // keeps 12; at m = 0.5 it gives 12 × 0.75 = 9. EARLY_GAME at m = 0.5 gives 3.75, which
        // truncates to 3.
        targetArmySize = (int)(targetArmySize * (0.5f + difficultyMod * 0.5f));
    }
    
    /**
     * Processes current combat situation
     */
    private void processCombatSituation(ServerLevel level) {
        try {
            // Assess threat level
            boolean enemiesDetected = detectNearbyEnemies(level);
            // Both scans run every tick over the bot's buildings. Each catches its own failures,
            // logs them and reports false.
            boolean basesUnderThreat = assessBaseSecurity(level);
            
            if (enemiesDetected || basesUnderThreat) {
                // Only a detected enemy sets isUnderAttack; a thin garrison reported by
                // assessBaseSecurity raises readiness without it. The timestamp is recorded only
                // when the flag changes from false to true.
                if (enemiesDetected && !isUnderAttack) {
                    isUnderAttack = true;
                    lastAttackTime = System.currentTimeMillis();
                    ReignOfNether.LOGGER.info("Bot '{}' detected enemy threat - entering combat mode",
                        strategicController.getBotPlayer().getName());
                }
                // combatReadinessLevel stays between 0.2 and 0.8: 0.8 with enemies in range, 0.6
                // for an under-defended base. shouldEnterDefensiveStance uses it both to scale our
                // strength and in its above-0.7 test.
                combatReadinessLevel = enemiesDetected ? 0.8 : 0.6;
            } else {
                // With no threat, readiness decays by 0.1 per tick down to a floor of 0.2, so a
                // level of 0.8 takes about six quiet ticks to reach the floor.
                combatReadinessLevel = Math.max(0.2, combatReadinessLevel - 0.1);
            }
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error processing combat situation for bot '{}': {}",
                strategicController.getBotPlayer().getName(), e.getMessage());
        }
    }
    
    /**
     * Processes the military action queue
     */
    private void processActionQueue(ServerLevel level) {
        if (actionQueue.isEmpty()) return;
        
        // The queue is first-in first-out. poll removes the head whether or not it then runs, so
        // an action that loses its roll is dropped, not retried.
        MilitaryAction action = actionQueue.poll();
        // The chance to run is priority × skill multiplier: priority 0.8 at multiplier 0.5 runs
        // 40% of the time. At multiplier 1.0, a priority-1.0 action always runs, because
        // Math.random() is always below 1.
        if (action.shouldExecute(strategicController.getBotPlayer().getDifficulty())) {
            executeAction(action, level);
        }
    }
    
    /**
     * Handles emergency defense when under attack
     */
    private void handleEmergencyDefense(ServerLevel level) {
        // EMERGENCY_DEFENSE keeps shouldPlanOffensive false until makeDefensiveDecision or reset
        // replaces the stance.
        currentStance = MilitaryStance.EMERGENCY_DEFENSE;
        
        // Recall all workers to safe positions
        queueAction(new MilitaryAction(MilitaryAction.Type.RECALL_WORKERS, 1.0));
        
        // Produce emergency units
        queueAction(new MilitaryAction(MilitaryAction.Type.PRODUCE_EMERGENCY_UNITS, 0.9));
        
        // Activate defensive buildings
        queueAction(new MilitaryAction(MilitaryAction.Type.ACTIVATE_DEFENSES, 1.0));
        
        ReignOfNether.LOGGER.warn("Bot '{}' under attack! Initiating emergency defense", getBotName());
    }
    
    /**
     * Checks if military buildings should be built
     */
    private boolean shouldBuildMilitaryBuildings(Resources resources) {
        // Example: with targetArmySize 12, the army test needs fewer than 3.6 units, i.e. at most
        // 3, together with at least 150 wood and 100 ore.
        return resources.wood >= 150 && 
               resources.ore >= 100 && 
               currentArmySize < targetArmySize * 0.3;
    }
    
    /**
     * Checks if units should be produced
     */
    private boolean shouldProduceUnits(Resources resources) {
        // Production stops once the army reaches its target, so a target of zero blocks it
        // entirely.
        if (currentArmySize >= targetArmySize) return false;

        // The enum name is lowercased to match the string cases in getAverageUnitCostByFaction;
        // any other faction gets that method's fallback cost.
        String factionName = strategicController.getBotPlayer().getFaction().name().toLowerCase();
        ResourceCost unitCost = getAverageUnitCostByFaction(factionName);

        int costFood = unitCost.food;
        int costWood = unitCost.wood;
        int costOre = unitCost.ore;

        // Only the food, wood and ore fields of one average unit are compared with the stockpile;
        // no other field of the ResourceCost is read here.
        return resources.food >= costFood &&
               resources.wood >= costWood &&
               resources.ore >= costOre;
    }
    
    /**
     * Checks if offensive should be planned
     */
    private boolean shouldPlanOffensive() {
        // Needs 80% of the target, e.g. 16 of 20 in LATE_GAME at multiplier 1.0. Offensives are
        // never planned in EARLY_GAME or while under attack.
        return !isUnderAttack && 
               currentArmySize >= targetArmySize * 0.8 && 
               currentStance != MilitaryStance.EMERGENCY_DEFENSE &&
               strategicController.getCurrentPhase() != AIStrategicController.GamePhase.EARLY_GAME;
    }
    
    /**
     * Checks if should enter defensive stance
     */
    private boolean shouldEnterDefensiveStance() {
        try {
            // Compare our military power to estimated enemy strength
            double enemyStrength = estimateEnemyStrength();
            // Example: 10 units at readiness 0.2 give 2.0. One foreign military building is
            // estimated at 4.0, which is above 2.0 × 1.5 = 3.0, so the bot turns defensive.
            double ourStrength = currentArmySize * this.combatReadinessLevel;
            
            // Readiness above 0.7 is reached through the 0.8 set on enemy detection, so a recent
            // detection also triggers the stance even when the strength comparison does not.
            return isUnderAttack || enemyStrength > ourStrength * 1.5 || this.combatReadinessLevel > 0.7;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error checking defensive stance for bot '{}': {}", 
                strategicController.getBotPlayer().getName(), e.getMessage());
            // If the estimate fails, only the attack flag decides.
            return isUnderAttack;
        }
    }
    
    /**
     * Plans military buildings
     */
    private void planMilitaryBuildings() {
        ReignOfNether.LOGGER.debug("Bot '{}' planning military buildings", getBotName());
    }
    
    /**
     * Plans unit production
     */
    private void planUnitProduction(Resources resources) {
        ReignOfNether.LOGGER.debug("Bot '{}' planning unit production: {}", getBotName(), targetComposition);
        
        // Each call queues exactly one production action chosen by targetComposition. The
        // priorities differ by composition, so the chance that production survives its execution
        // roll differs too.
        switch (this.targetComposition) {
            case OFFENSIVE -> queueAction(new MilitaryAction(MilitaryAction.Type.PRODUCE_OFFENSIVE_UNITS, 0.7));
            case DEFENSIVE -> queueAction(new MilitaryAction(MilitaryAction.Type.PRODUCE_DEFENSIVE_UNITS, 0.8));
            case BALANCED -> queueAction(new MilitaryAction(MilitaryAction.Type.PRODUCE_BALANCED_UNITS, 0.6));
            case SPECIALIZED -> queueAction(new MilitaryAction(MilitaryAction.Type.PRODUCE_SPECIALIZED_UNITS, 0.5));
        }
    }
    
    /**
     * Plans an offensive operation
     */
    private void planOffensiveOperation() {
        // Setting OFFENSIVE does not by itself stop shouldPlanOffensive from passing again, so
        // each qualifying decision queues another three-step sequence.
        this.currentStance = MilitaryStance.OFFENSIVE;
        ReignOfNether.LOGGER.debug("Bot '{}' planning offensive operation", getBotName());

        // At best the three steps run on three successive ticks: scout, gather at the rally point,
        // then attack. Each rolls its own chance, so a later step can run even if an earlier one
        // was dropped.
        queueAction(new MilitaryAction(MilitaryAction.Type.SCOUT_ENEMY, 0.8));
        queueAction(new MilitaryAction(MilitaryAction.Type.GROUP_UNITS, 0.7));
        queueAction(new MilitaryAction(MilitaryAction.Type.ATTACK_ENEMY_BASE, 0.6));
    }
    
    /**
     * Queues a military action
     */
    private void queueAction(MilitaryAction action) {
        // offer on a LinkedList always succeeds; the queue has no size limit.
        actionQueue.offer(action);
    }
    
    /**
     * Executes a military action
     */
    private void executeAction(MilitaryAction action, ServerLevel level) {
        ReignOfNether.LOGGER.debug("Bot '{}' executing military action: {}", getBotName(), action.getType());
        
        // Every case fetches fresh unit lists through this interface when the action executes, not
        // when it was queued.
        BotCommandInterface commandInterface = strategicController.getBotPlayer().getCommandInterface();
        
        switch (action.getType()) {
            case PRODUCE_WORKERS -> produceWorkers(commandInterface, level);
            // These three types share produceUnits, which picks the unit name from the type and
            // the bot's faction.
            case PRODUCE_OFFENSIVE_UNITS,
                 PRODUCE_DEFENSIVE_UNITS,
                 PRODUCE_BALANCED_UNITS -> produceUnits(action.getType(), commandInterface, level);
            case SCOUT_ENEMY -> {
                List<LivingEntity> scouts = commandInterface.getOwnedMilitaryUnits(level);
                if (!scouts.isEmpty()) {
                    // Only the first owned military unit scouts, and its own position is the
                    // centre of the random target.
                    BlockPos scoutTarget = findScoutTarget(scouts.get(0).blockPosition());
                    if (scoutTarget != null) {
                        commandInterface.commandUnitsToMove(scouts.subList(0, 1), scoutTarget);
                    }
                }
            }
            case GROUP_UNITS -> {
                List<LivingEntity> militaryUnits = commandInterface.getOwnedMilitaryUnits(level);
                // Grouping needs at least two units. The rally point is found from the first
                // unit's position, and every military unit is sent there.
                if (militaryUnits.size() > 1) {
                    BlockPos rallyPoint = findRallyPoint(militaryUnits.get(0).blockPosition());
                    if (rallyPoint != null) {
                        commandInterface.commandUnitsToMove(militaryUnits, rallyPoint);
                    }
                }
            }
            case ATTACK_ENEMY_BASE -> {
                List<LivingEntity> attackUnits = commandInterface.getOwnedMilitaryUnits(level);
                if (!attackUnits.isEmpty()) {
                    // The whole army is ordered to attack one target, which is searched for around
                    // the first unit's position.
                    BlockPos enemyBase = findEnemyBase(attackUnits.get(0).blockPosition());
                    if (enemyBase != null) {
                        commandInterface.commandUnitsToAttack(attackUnits, enemyBase);
                        ReignOfNether.LOGGER.info("Bot '{}' launching attack on enemy base at {}",
                            getBotName(), enemyBase);
                    }
                }
            }
            case GARRISON_UNITS -> {
                List<LivingEntity> units = commandInterface.getOwnedMilitaryUnits(level);
                // When the list is empty the search origin falls back to BlockPos.ZERO. A null
                // type is passed, and the garrison order is given only when units exist and a
                // building was found.
                BlockPos nearestBuilding = commandInterface.findNearestBuilding(
                    units.isEmpty() ? BlockPos.ZERO : units.get(0).blockPosition(), null);
                if (!units.isEmpty() && nearestBuilding != null) {
                    commandInterface.commandUnitsToGarrison(units, nearestBuilding);
                }
            }
            case RECALL_WORKERS -> {
                List<LivingEntity> workers = commandInterface.getOwnedWorkers(level);
                // Workers head for the nearest building found with the type "capitol" from the
                // first worker's position; if there is no worker or no such building, nothing is
                // ordered.
                BlockPos safeLocation = commandInterface.findNearestBuilding(
                    workers.isEmpty() ? BlockPos.ZERO : workers.get(0).blockPosition(), "capitol");
                if (!workers.isEmpty() && safeLocation != null) {
                    commandInterface.commandUnitsToMove(workers, safeLocation);
                }
            }
            // Any action type without its own case above is only logged.
            default -> {
                ReignOfNether.LOGGER.debug("Bot '{}' unhandled military action: {}", getBotName(), action.getType());
            }
        }
    }
    
    /**
     * Military stance enumeration
     */
    public enum MilitaryStance {
        DEFENSIVE,
        OFFENSIVE,
        EMERGENCY_DEFENSE,
        SCOUTING,
        REGROUPING
    }
    
    /**
     * Army composition enumeration
     */
    public enum ArmyComposition {
        OFFENSIVE,
        DEFENSIVE,
        BALANCED,
        SPECIALIZED
    }
    
    /**
     * Military action class
     */
    public static class MilitaryAction {
        private final Type type;
        /**
         * The values queued in this class range from 0.5 to 1.0; multiplied by the difficulty
         * skill multiplier, the priority becomes the execution probability in shouldExecute.
         */
        private final double priority;
        private final long createdTime;
        
        public enum Type {
            PRODUCE_OFFENSIVE_UNITS, PRODUCE_DEFENSIVE_UNITS, PRODUCE_BALANCED_UNITS,
            PRODUCE_SPECIALIZED_UNITS, PRODUCE_EMERGENCY_UNITS, PRODUCE_WORKERS, SCOUT_ENEMY, GROUP_UNITS,
            ATTACK_ENEMY_BASE, GARRISON_UNITS, RECALL_WORKERS, ACTIVATE_DEFENSES
        }
        
        public MilitaryAction(Type type, double priority) {
            this.type = type;
            this.priority = priority;
            this.createdTime = System.currentTimeMillis();
        }
        
        public boolean shouldExecute(BotDifficulty difficulty) {
            // Each call makes a fresh roll: a product at or above 1 always passes, and one at or
            // below 0 never does.
            return Math.random() < (priority * difficulty.getSkillMultiplier());
        }
        
        public Type getType() { return type; }
        public double getPriority() { return priority; }
    }
    
    /**
     * Gets player resources
     */
    private Resources getPlayerResources() {
        String botName = getBotName();
        
        // Linear scan of the shared resources list: the first entry whose ownerName equals the
        // bot's name is returned, and null means no entry matched.
        for (Resources resources : ResourcesServerEvents.resourcesList) {
            if (resources.ownerName.equals(botName)) {
                return resources;
            }
        }
        
        return null;
    }
    
    /**
     * Gets bot name
     */
    private String getBotName() {
        return strategicController.getBotPlayer().getName();
    }
    
    /**
     * Marks the bot as under attack
     */
    private void simulateAttack() {
        this.isUnderAttack = true;
        this.ticksSinceLastAttack = 0;
        ReignOfNether.LOGGER.debug("Bot '{}' simulating attack detection", getBotName());
    }
    
    /**
     * Public method to request worker production from other managers
     */
    public void requestWorkerProduction() {
        ReignOfNether.LOGGER.debug("Bot '{}' received worker production request", getBotName());
        // Priority 0.9 gives the request a 0.9 × skill multiplier chance once it reaches the head
        // of the queue; an executed request starts at most one worker.
        queueAction(new MilitaryAction(MilitaryAction.Type.PRODUCE_WORKERS, 0.9));
    }
    
    /**
     * Resets military manager state
     */
    public void reset() {
        // targetArmySize is rebuilt from the game phase on the next tick.
        this.targetComposition = ArmyComposition.BALANCED;
        this.currentStance = MilitaryStance.DEFENSIVE;
        this.currentArmySize = 0;
        this.isUnderAttack = false;
        this.ticksSinceLastAttack = 0;
        // Clearing the queue discards every action not yet executed.
        actionQueue.clear();
    }
    
    // === PUBLIC GETTERS ===
    
    public ArmyComposition getTargetComposition() { return targetComposition; }
    public MilitaryStance getCurrentStance() { return currentStance; }
    public int getCurrentArmySize() { return currentArmySize; }
    public int getTargetArmySize() { return targetArmySize; }
    public boolean isUnderAttack() { return isUnderAttack; }

    private ResourceCost getAverageUnitCostByFaction(String faction) {
        // The argument must be the lowercased Faction name, as built in shouldProduceUnits; any
        // other string takes the fallback cost.
        return switch (faction) {
            case "villagers" -> ResourceCost.Unit(60, 0, 20, 20, 1);
            case "piglins" -> ResourceCost.Unit(50, 30, 10, 20, 1);
            case "monsters" -> ResourceCost.Unit(70, 0, 30, 20, 1);
            default -> ResourceCost.Unit(60, 15, 20, 20, 1);     // fallback
        };
    }
    
    /**
     * Estimate enemy military strength based on detected buildings
     */
    private double estimateEnemyStrength() {
        try {
            String botName = strategicController.getBotPlayer().getName();
            // Buildings with an empty ownerName are skipped, as are the bot's own; any other owner
            // counts, whatever its relation to the bot.
            List<Building> allBuildings = BuildingServerEvents.getBuildings();
            
            // Count enemy military buildings as a proxy for strength
            long enemyMilitaryBuildings = allBuildings.stream()
                .filter(building -> !building.ownerName.equals(botName) && !building.ownerName.isEmpty())
                .filter(building -> {
                    try {
                        // Lowercase substring test: any name containing barracks, archery,
                        // fortress or castle counts, and an exception while reading a name drops
                        // that building. Example: three such buildings estimate 12.0.
                        String buildingName = building.name.toLowerCase();
                        return buildingName.contains("barracks") || buildingName.contains("archery") ||
                               buildingName.contains("fortress") || buildingName.contains("castle");
                    } catch (Exception e) {
                        return false;
                    }
                })
                .count();
            
            // Estimate strength based on military buildings (rough calculation)
            return enemyMilitaryBuildings * 4.0; // Each military building represents ~4 units worth
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error estimating enemy strength for bot '{}': {}", 
                strategicController.getBotPlayer().getName(), e.getMessage());
            // The fallback of 5.0 beats ourStrength × 1.5 whenever army size × readiness is below
            // 5 / 1.5 ≈ 3.33, e.g. 10 units at 0.2, so a failed estimate usually pushes the bot
            // toward defense.
            return 5.0; // Conservative estimate
        }
    }
    
    /**
     * Detect enemies near bot buildings
     */
    private boolean detectNearbyEnemies(ServerLevel level) {
        try {
            BotCommandInterface commandInterface = strategicController.getBotPlayer().getCommandInterface();
            List<Building> ownBuildings = commandInterface.getOwnedBuildings();
            // With no buildings there is nothing to guard, so no threat is reported.
            if (ownBuildings.isEmpty()) return false;
            String botName = strategicController.getBotPlayer().getName();
            // Check around each own building for units owned by someone else
            for (Building building : ownBuildings) {
                BlockPos buildingPos = building.originPos;
                // new AABB(buildingPos) is the one-block box at the building's origin;
                // inflate(32.0) grows it by 32 on every side, giving a 65-block cube centred on
                // that block.
                List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(LivingEntity.class, 
                    new AABB(buildingPos).inflate(32.0));
                for (LivingEntity entity : nearbyEntities) {
                    // Only entities implementing Unit have an owner to compare; other living
                    // entities are ignored. The scan returns at the first unit with a non-null,
                    // non-empty owner other than the bot.
                    if (entity instanceof Unit unit) {
                        String unitOwner = unit.getOwnerName();
                        if (unitOwner != null && !unitOwner.equals(botName) && !unitOwner.isEmpty()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error detecting nearby enemies for bot '{}': {}", 
                strategicController.getBotPlayer().getName(), e.getMessage());
            return false;
        }
    }
    
    /**
     * Assess base security threat level
     */
    private boolean assessBaseSecurity(ServerLevel level) {
        try {
            BotCommandInterface commandInterface = strategicController.getBotPlayer().getCommandInterface();
            List<Building> ownBuildings = commandInterface.getOwnedBuildings();
            List<LivingEntity> militaryUnits = commandInterface.getOwnedMilitaryUnits(level);
            
            // Count critical buildings that need defense
            long importantBuildings = ownBuildings.stream()
                .filter(building -> {
                    try {
                        // Buildings count as important when their lowercased name contains town,
                        // castle or fortress.
                        String buildingName = building.name.toLowerCase();
                        return buildingName.contains("town") || buildingName.contains("castle") || 
                               buildingName.contains("fortress");
                    } catch (Exception e) {
                        return false;
                    }
                })
                .count();
            
            // The early return also keeps the ratio below from dividing by zero.
            if (importantBuildings == 0) return false;
            
            // If we have less than 2 military units per important building, we're at risk
            double defenseRatio = (double) militaryUnits.size() / importantBuildings;
            // A thin army counts as a threat by itself. For example, one town with one unit gives
            // a ratio of 1.0, which is below 2.0, so processCombatSituation raises readiness
            // even with no enemy nearby, without entering combat mode.
            return defenseRatio < 2.0;
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error assessing base security for bot '{}': {}", 
                strategicController.getBotPlayer().getName(), e.getMessage());
            return false;
        }
    }
    
    /**
     * Produce workers at the first idle worker production building
     */
    private void produceWorkers(BotCommandInterface commandInterface, ServerLevel level) {
        ReignOfNether.LOGGER.debug("Bot '{}' producing workers", getBotName());
        
        try {
            // Find worker production buildings
            List<Building> allBuildings = commandInterface.getOwnedBuildings();
            ReignOfNether.LOGGER.debug("Bot '{}' owns {} buildings total", getBotName(), allBuildings.size());
            
            // This loop only logs each owned building; the list is fetched again for the filter
            // below.
            for (Building building : allBuildings) {
                ReignOfNether.LOGGER.debug("Bot '{}' owns building: '{}' (structure: '{}')", 
                    getBotName(), building.name, building.name);
            }
            
            List<Building> workerBuildings = commandInterface.getOwnedBuildings().stream()
                .filter(this::isWorkerProductionBuilding)
                .toList();
            
            if (workerBuildings.isEmpty()) {
                ReignOfNether.LOGGER.debug("Bot '{}' has no worker production buildings", getBotName());
                return;
            }
            
            ReignOfNether.LOGGER.debug("Bot '{}' found {} worker production buildings", getBotName(), workerBuildings.size());
            
            // Try to start worker production
            for (Building building : workerBuildings) {
                ReignOfNether.LOGGER.debug("Bot '{}' checking worker building '{}' - Built: {}, Owner: '{}'", 
                    getBotName(), building.name, building.isBuilt, building.ownerName);
                    
                // Unbuilt buildings are skipped before the production type check.
                if (!building.isBuilt) {
                    ReignOfNether.LOGGER.debug("Bot '{}' skipping unbuilt building '{}'", getBotName(), building.name);
                    continue;
                }
                
                if (building instanceof ProductionBuilding prodBuilding) {
                    // Only a building whose production queue is empty is used, so this action
                    // never adds to a queue already in use.
                    if (prodBuilding.productionQueue.isEmpty()) {
                        // Try to produce basic worker units
                        String workerType = getWorkerTypeForFaction(strategicController.getBotPlayer().getFaction());
                        ProductionItem workerProduction = findProductionItemByName(prodBuilding, workerType);
                        if (workerProduction != null) {
                            // startProductionItem reports failure through its boolean; on failure
                            // the loop moves on to the next worker building instead of returning.
                            boolean success = ProductionBuilding.startProductionItem(prodBuilding, workerProduction.getItemName(), building.originPos);
                            if (success) {
                                ReignOfNether.LOGGER.info("Bot '{}' started producing {} worker at {}", 
                                    getBotName(), workerType, building.originPos);
                                // Returning after the first success means one executed action
                                // starts at most one worker.
                                return;
                            } else {
                                ReignOfNether.LOGGER.debug("Bot '{}' failed to start producing {} worker (insufficient resources?)", 
                                    getBotName(), workerType);
                            }
                        } else {
                            ReignOfNether.LOGGER.debug("Bot '{}' could not find production item for {} worker", 
                                getBotName(), workerType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error producing workers for bot '{}': {}", 
                getBotName(), e.getMessage());
        }
    }
    
    /**
     * Check if a building can produce workers
     */
    private boolean isWorkerProductionBuilding(Building building) {
        // A building qualifies when its lowercased name contains any of these words, so longer
        // names that include one of them qualify as well.
        String buildingName = building.name.toLowerCase();
        return buildingName.contains("town") || buildingName.contains("mausoleum") || 
               buildingName.contains("central portal") || buildingName.contains("capitol");
    }
    
    /**
     * Get the correct worker type name for a faction
     */
    private String getWorkerTypeForFaction(Faction faction) {
        // These strings go unchanged to findProductionItemByName; if a building has no item by
        // that name, the loop moves on to the next building.
        return switch (faction) {
            case VILLAGERS -> "Villager";
            case MONSTERS -> "Zombie Villager"; 
            case PIGLINS -> "Grunt"; // Piglins use Grunt as their worker
            default -> "Villager";
        };
    }
    
    /**
     * Produce military units at the first idle military production building
     */
    private void produceUnits(MilitaryAction.Type actionType, BotCommandInterface commandInterface, ServerLevel level) {
        ReignOfNether.LOGGER.debug("Bot '{}' producing military units: {}", getBotName(), actionType);
        
        try {
            // Find military production buildings
            List<Building> productionBuildings = commandInterface.getOwnedBuildings().stream()
                .filter(this::isMilitaryProductionBuilding)
                .toList();
            
            if (productionBuildings.isEmpty()) {
                ReignOfNether.LOGGER.debug("Bot '{}' has no military production buildings", getBotName());
                return;
            }
            
            // Try to start unit production based on action type and faction
            for (Building building : productionBuildings) {
                if (building instanceof ProductionBuilding prodBuilding) {
                    // As with workers, only buildings with an empty queue are used, and the first
                    // successful start ends the action.
                    if (prodBuilding.productionQueue.isEmpty()) {
                        // The unit name is chosen again for each building, so a balanced action
                        // can try a different unit at each idle building.
                        String unitTypeToProduce = selectUnitTypeToProduce(actionType, strategicController.getBotPlayer().getFaction());
                        ProductionItem unitProduction = findProductionItemByName(prodBuilding, unitTypeToProduce);
                        if (unitProduction != null) {
                            boolean success = ProductionBuilding.startProductionItem(prodBuilding, unitProduction.getItemName(), building.originPos);
                            if (success) {
                                ReignOfNether.LOGGER.info("Bot '{}' started producing {} at {}", 
                                    getBotName(), unitTypeToProduce, building.originPos);
                                return;
                            } else {
                                ReignOfNether.LOGGER.debug("Bot '{}' failed to start producing {} (insufficient resources?)", 
                                    getBotName(), unitTypeToProduce);
                            }
                        } else {
                            ReignOfNether.LOGGER.debug("Bot '{}' could not find production item for {}", 
                                getBotName(), unitTypeToProduce);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error producing units for bot '{}': {}", 
                getBotName(), e.getMessage());
        }
    }
    
    /**
     * Check if a building can produce military units
     */
    private boolean isMilitaryProductionBuilding(Building building) {
        // A name containing fortress also counts as important in assessBaseSecurity, and, for
        // other owners, toward estimateEnemyStrength.
        String buildingName = building.name.toLowerCase();
        return buildingName.contains("barracks") || buildingName.contains("stable") || 
               buildingName.contains("archery") || buildingName.contains("fortress") ||
               buildingName.contains("bastion");
    }
    
    /**
     * Select appropriate unit type based on action and faction
     */
    private String selectUnitTypeToProduce(MilitaryAction.Type actionType, Faction faction) {
        return switch (faction) {
            case VILLAGERS -> switch (actionType) {
                case PRODUCE_OFFENSIVE_UNITS -> "Vindicator";
                case PRODUCE_DEFENSIVE_UNITS -> "Iron Golem";
                // BALANCED is a coin flip on each call: Math.random() below 0.5 picks the first
                // name.
                case PRODUCE_BALANCED_UNITS -> Math.random() < 0.5 ? "Vindicator" : "Pillager";
                // Action types other than the three listed production types fall back to this
                // unit.
                default -> "Vindicator";
            };
            case MONSTERS -> switch (actionType) {
                case PRODUCE_OFFENSIVE_UNITS -> "Zombie";
                case PRODUCE_DEFENSIVE_UNITS -> "Skeleton";
                case PRODUCE_BALANCED_UNITS -> Math.random() < 0.5 ? "Zombie" : "Skeleton";
                default -> "Zombie";
            };
            case PIGLINS -> switch (actionType) {
                case PRODUCE_OFFENSIVE_UNITS -> "Brute";
                case PRODUCE_DEFENSIVE_UNITS -> "Grunt";
                case PRODUCE_BALANCED_UNITS -> Math.random() < 0.5 ? "Brute" : "Grunt";
                default -> "Grunt";
            };
            // A faction outside the three cases yields "Villager" for every action type.
            default -> "Villager";
        };
    }
    
    /**
     * Find Production item by name in a production building
     */
    private ProductionItem findProductionItemByName(ProductionBuilding building, String unitName) {
        try {
            // a production building's items are made by their exact name; null if it has none such
            return ProductionBuilding.makeItem(building, unitName);
        } catch (Exception e) {
            // Exceptions are logged and turned into null, so callers handle them like a missing
            // item.
            ReignOfNether.LOGGER.error("Error finding production item '{}': {}", unitName, e.getMessage());
        }
        return null;
    }

    /**
     * Find a target for scouting
     */
    private BlockPos findScoutTarget(BlockPos fromPos) {
        // Random offset of up to 100 blocks along each horizontal axis
        int x = fromPos.getX() + (int)(Math.random() * 200.0 - 100.0);
        // Math.random() * 200 - 100 lies in [-100, 100), and the int cast truncates toward zero,
        // so each offset runs from -99 to 99; for example, a roll of 0.25 gives -50.
        int z = fromPos.getZ() + (int)(Math.random() * 200.0 - 100.0);
        // The height is copied from the unit and not adjusted to the terrain.
        return new BlockPos(x, fromPos.getY(), z);
    }
    
    /**
     * Find a good rallying point for group units (safe location near base)
     */
    private BlockPos findRallyPoint(BlockPos fromPos) {
        // Look for a safe location close to main base - use nearest capitol
         BlockPos mainBase = strategicController.getBotPlayer().getCommandInterface()
             .findNearestBuilding(fromPos, "capitol");
        
        // Example: a capitol found at (100, 64, 200) gives a rally point at (105, 64, 205).
        // Without one, the unit's own position is returned, so this never yields null.
        if (mainBase != null) {
            // Rally near the main base, slightly offset
            return mainBase.offset(5, 0, 5);
        } else {
            // Fallback: rally at current position
            return fromPos;
        }
    }
    
    /**
     * Find an enemy base to attack by scanning for enemy buildings
     */
    private BlockPos findEnemyBase(BlockPos fromPos) {
        try {
            // Get the bot's own name to identify enemies
            String botName = strategicController.getBotPlayer().getName();
            
            // Strategy 1: Look for enemy buildings in expanding radius
            for (int radius = 50; radius <= 200; radius += 50) {
                // Rings of radius 50, 100, 150 and 200, each with eight probes at 45° steps, give
                // 32 probe points; the nearest ring is checked first.
                for (int angle = 0; angle < 360; angle += 45) {
                    double radians = Math.toRadians(angle);
                    // Example: at 0° the probe lies 50 blocks along +x with z unchanged; the int
                    // cast truncates each sum toward zero.
                    int x = (int)(fromPos.getX() + radius * Math.cos(radians));
                    int z = (int)(fromPos.getZ() + radius * Math.sin(radians));
                    BlockPos searchPos = new BlockPos(x, fromPos.getY(), z);
                    
                    // Check if there are enemy buildings near this position
                    List<Building> allBuildings = BuildingServerEvents.getBuildings();
                    for (Building building : allBuildings) {
                        // Any building with a non-empty owner other than the bot counts as a
                        // target.
                        if (!building.ownerName.equals(botName) && !building.ownerName.isEmpty()) {
                            // Found an enemy building - return its position as attack target
                            double distanceToSearch = building.originPos.distSqr(searchPos);
                            // distSqr returns the squared distance, so 1600 means closer than 40
                            // blocks. The first match in probe order is returned, not necessarily
                            // the nearest building.
                            if (distanceToSearch < 1600) { // Within ~40 blocks of search position
                                return building.originPos;
                            }
                        }
                    }
                }
            }
            
            // Strategy 2: Default to a fixed offset from the starting position
            return fromPos.offset(120, 0, 80);
            
        } catch (Exception e) {
            // With no match the target is a fixed offset of (120, 0, 80) from the unit; after an
            // exception it is (100, 0, 100). Either way the method does not return null.
            ReignOfNether.LOGGER.error("Error finding enemy base for bot '{}': {}", 
                strategicController.getBotPlayer().getName(), e.getMessage());
            
            // Fallback: attack in a general direction
            return fromPos.offset(100, 0, 100);
        }
    }
}
