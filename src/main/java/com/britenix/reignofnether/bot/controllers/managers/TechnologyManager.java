/*
 * Models a bot's research progress without any research buildings. tick derives the tech tier from
 * how many research types are marked complete, then tries to start the head of a first-in,
 * first-out research queue, then re-picks the tech priority. makeTechnologyDecision, when the
 * bot's stock passes its gates, queues one new research type drawn from those the current tier and
 * prerequisites allow, favouring ones that match the priority. A queued plan runs once a random
 * roll scaled by difficulty passes and the tier cost is covered, and it is recorded as complete.
 * Each completion can raise the tier and unlock more types.
 */
package com.britenix.reignofnether.bot.controllers.managers;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.bot.BotDifficulty;
import com.britenix.reignofnether.bot.controllers.AIStrategicController;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

/**
 * Technology Manager - handles research, upgrades, and technological advancement
 */
public class TechnologyManager {
    
    private final AIStrategicController strategicController;
    
    // Technology state
    private TechPriority currentPriority = TechPriority.ECONOMIC;
    /**
     * Its size alone sets the tier; getCompletedResearch hands out a copy so callers cannot change
     * it.
     */
    private final Set<ResearchType> completedResearch = EnumSet.noneOf(ResearchType.class);
    /**
     * Only the head is ever examined, so an unaffordable head holds back every plan behind it. The
     * same type can be queued twice, because planning excludes completed types but not queued
     * ones.
     */
    private final Queue<ResearchPlan> researchQueue = new LinkedList<>();
    
    // Current projects
    private TechTier currentTechTier = TechTier.TIER_1;
    /**
     * Rises by one on each tick and returns to 0 on reset; only its getter reads it.
     */
    private int researchPoints = 0;
    
    public TechnologyManager(AIStrategicController strategicController) {
        this.strategicController = strategicController;
    }
    
    /**
     * Update technology state
     */
    public void tick(ServerLevel level) {
        // The tier is recomputed before the queue runs, so research completed in this tick raises
        // the tier only on the next one. The priority is set last, ready for the next
        // makeTechnologyDecision.
        updateTechnologyState(level);
        processResearchQueue(level);
        assessTechPriorities(level);
    }
    
    /**
     * Make technology decisions
     */
    public void makeTechnologyDecision(ServerLevel level) {
        // Any exception is logged and ends this decision only, skipping its remaining steps.
        try {
            Resources resources = getPlayerResources();
            if (resources == null) return;
            
            // Building decisions for technology
            if (shouldBuildResearchBuildings(resources)) {
                planResearchBuildings();
            }
            
            // Research decisions
            if (shouldStartResearch(resources)) {
                // The gate needs at least 75 ore, fewer than 3 queued plans and some type still
                // incomplete.
                planResearchProjects(resources);
            }
            
            // Technology upgrade decisions
            if (shouldUpgradeTechnology(resources)) {
                planTechnologyUpgrades();
            }
            
            ReignOfNether.LOGGER.debug("Bot '{}' made technology decision: tier {}, priority: {}, {} research completed", 
                getBotName(), currentTechTier, currentPriority, completedResearch.size());
                
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error in technology decision making for bot '{}': {}", 
                getBotName(), e.getMessage());
        }
    }
    
    private void updateTechnologyState(ServerLevel level) {
        // Update tech tier based on completed research
        if (completedResearch.size() >= 8) {
            currentTechTier = TechTier.TIER_3;
        } else if (completedResearch.size() >= 4) {
            currentTechTier = TechTier.TIER_2;
        } else {
            currentTechTier = TechTier.TIER_1;
        }
        
        // Add research points over time
        researchPoints++;
    }
    
    private void processResearchQueue(ServerLevel level) {
        if (researchQueue.isEmpty()) return;
        
        // The plan is polled only after it executes, so a failed roll or a shortfall leaves it at
        // the head to be retried on the next tick.
        ResearchPlan research = researchQueue.peek();
        // A plan with a base chance of 0.8 and a skill multiplier of 1.0 starts on 80% of ticks; a
        // multiplier of 1.25 or more makes it certain.
        if (research.shouldStart(strategicController.getBotPlayer().getDifficulty())) {
            Resources resources = getPlayerResources();
            if (resources != null && research.canAfford(resources)) {
                executeResearch(research, level);
                researchQueue.poll();
            }
        }
    }
    
    private void assessTechPriorities(ServerLevel level) {
        // Adjust tech priorities based on current situation
        TechPriority newPriority = currentPriority;
        
        // The controller's primary priority maps directly onto ECONOMIC or MILITARY, and a
        // technology focus picks the faction's own line.
        switch (strategicController.getPrimaryPriority()) {
            case ECONOMY -> newPriority = TechPriority.ECONOMIC;
            case MILITARY -> newPriority = TechPriority.MILITARY;
            case TECHNOLOGY -> {
                // Faction-specific tech focus
                newPriority = switch (strategicController.getBotPlayer().getFaction()) {
                    case VILLAGERS -> TechPriority.DEFENSIVE;
                    case MONSTERS -> TechPriority.DARK_MAGIC;
                    case PIGLINS -> TechPriority.FIRE_MAGIC;
                    default -> TechPriority.BALANCED;
                };
            }
            default -> newPriority = TechPriority.BALANCED;
        }
        
        // Add some randomness based on difficulty
        if (!strategicController.getBotPlayer().getDifficulty().shouldMakeOptimalDecision()) {
            TechPriority[] priorities = TechPriority.values();
            newPriority = priorities[(int) (Math.random() * priorities.length)];
        }
        
        // Logging only on change keeps an unchanged priority out of the log.
        if (newPriority != currentPriority) {
            currentPriority = newPriority;
            ReignOfNether.LOGGER.debug("Bot '{}' changed tech priority to {}", getBotName(), newPriority);
        }
    }
    
    /**
     * The gate passes only while still at TIER_1, with at least 200 wood and 100 ore.
     */
    private boolean shouldBuildResearchBuildings(Resources resources) {
        // Build research buildings if we have enough resources and need tech advancement
        return resources.wood >= 200 && resources.ore >= 100 && 
               currentTechTier == TechTier.TIER_1;
    }
    
    /**
     * containsAll over every value stops new planning once all 14 types are complete; plans
     * already queued do not count toward this.
     */
    private boolean shouldStartResearch(Resources resources) {
        // Start research if we have resources and aren't overloaded with projects
        return resources.ore >= 75 && 
               researchQueue.size() < 3 && 
               !completedResearch.containsAll(Arrays.asList(ResearchType.values()));
    }
    
    /**
     * An ordinal of at least 1 means TIER_2 or TIER_3, and the 30% roll applies on top of the ore
     * check.
     */
    private boolean shouldUpgradeTechnology(Resources resources) {
        // Upgrade technology when ready
        return resources.ore >= 150 && 
               currentTechTier.ordinal() >= 1 && 
               Math.random() < 0.3; // 30% chance each decision
    }
    
    private void planResearchBuildings() {
        ReignOfNether.LOGGER.debug("Bot '{}' planning research buildings", getBotName());
        // TODO: Find workers and command them to build research buildings
    }
    
    private void planResearchProjects(Resources resources) {
        ReignOfNether.LOGGER.debug("Bot '{}' planning research projects: {}", getBotName(), currentPriority);
        
        // Choose research based on current priority and available options
        List<ResearchType> availableResearch = getAvailableResearch();
        // Under BALANCED every type matches, so the filter keeps the whole available list.
        List<ResearchType> priorityResearch = availableResearch.stream()
            .filter(research -> research.matchesPriority(currentPriority))
            .toList();
        
        if (!priorityResearch.isEmpty()) {
            // A matching type is queued with a base chance of 0.8. Otherwise any available type
            // gets 0.5: DARK_MAGIC at TIER_1 has no type of its own, so it always falls back. When
            // nothing is available, nothing is queued.
            ResearchType chosen = priorityResearch.get((int) (Math.random() * priorityResearch.size()));
            queueResearch(new ResearchPlan(chosen, 0.8)); // 80% base start chance
        } else if (!availableResearch.isEmpty()) {
            // Fall back to any available research
            ResearchType chosen = availableResearch.get((int) (Math.random() * availableResearch.size()));
            queueResearch(new ResearchPlan(chosen, 0.5));
        }
    }
    
    private void planTechnologyUpgrades() {
        ReignOfNether.LOGGER.debug("Bot '{}' planning technology upgrades", getBotName());
        // TODO: Find workers and command them to upgrade buildings/technology
    }
    
    /**
     * A type qualifies when it is not complete, its tier is reached and its prerequisites are
     * complete; queued plans are not excluded.
     */
    private List<ResearchType> getAvailableResearch() {
        List<ResearchType> available = new ArrayList<>();
        
        for (ResearchType research : ResearchType.values()) {
            if (!completedResearch.contains(research) && 
                research.isAvailableAt(currentTechTier) &&
                research.prerequisitesMet(completedResearch)) {
                available.add(research);
            }
        }
        
        return available;
    }
    
    private void queueResearch(ResearchPlan plan) {
        researchQueue.offer(plan);
    }
    
    private void executeResearch(ResearchPlan plan, ServerLevel level) {
        ReignOfNether.LOGGER.debug("Bot '{}' starting research: {}", getBotName(), plan.getResearchType());
        
        // TODO: Actually start research project in research building
        // For now, just mark as completed
        completedResearch.add(plan.getResearchType());
    }
    
    /**
     * Get player resources safely
     */
    private Resources getPlayerResources() {
        // A linear scan returns the first stock whose owner name matches exactly, or null, which
        // both callers check.
        String botName = getBotName();
        for (Resources resources : ResourcesServerEvents.resourcesList) {
            if (resources.ownerName.equals(botName)) {
                return resources;
            }
        }
        return null;
    }
    
    private String getBotName() {
        return strategicController.getBotPlayer().getName();
    }
    
    /**
     * Reset technology state
     */
    public void reset() {
        // Every field returns to its initial value, so the next tick recomputes the tier from an
        // empty set.
        currentPriority = TechPriority.ECONOMIC;
        currentTechTier = TechTier.TIER_1;
        researchPoints = 0;
        completedResearch.clear();
        researchQueue.clear();
    }
    
    // Getters
    public TechPriority getCurrentPriority() { return currentPriority; }
    public TechTier getCurrentTechTier() { return currentTechTier; }
    public Set<ResearchType> getCompletedResearch() { return EnumSet.copyOf(completedResearch); }
    public int getResearchPoints() { return researchPoints; }
    public int getResearchQueueSize() { return researchQueue.size(); }
    
    // Enums and helper classes
    public enum TechPriority {
        ECONOMIC, MILITARY, DEFENSIVE, DARK_MAGIC, FIRE_MAGIC, BALANCED
    }
    
    public enum TechTier {
        TIER_1, TIER_2, TIER_3
    }
    
    /**
     * Each type carries the tier that unlocks it and the priority it serves; its tier also selects
     * its cost.
     */
    public enum ResearchType {
        IMPROVED_FARMING(TechTier.TIER_1, TechPriority.ECONOMIC),
        RESOURCE_EFFICIENCY(TechTier.TIER_2, TechPriority.ECONOMIC),
        ADVANCED_STORAGE(TechTier.TIER_2, TechPriority.ECONOMIC),
        
        WEAPON_UPGRADES(TechTier.TIER_1, TechPriority.MILITARY),
        ARMOR_UPGRADES(TechTier.TIER_1, TechPriority.MILITARY),
        ADVANCED_TACTICS(TechTier.TIER_2, TechPriority.MILITARY),
        ELITE_TRAINING(TechTier.TIER_3, TechPriority.MILITARY),
        
        FORTIFICATIONS(TechTier.TIER_1, TechPriority.DEFENSIVE),
        ADVANCED_WALLS(TechTier.TIER_2, TechPriority.DEFENSIVE),
        SIEGE_DEFENSE(TechTier.TIER_3, TechPriority.DEFENSIVE),
        
        DARK_RITUALS(TechTier.TIER_2, TechPriority.DARK_MAGIC),
        NECROMANCY(TechTier.TIER_3, TechPriority.DARK_MAGIC),
        
        FIRE_MASTERY(TechTier.TIER_2, TechPriority.FIRE_MAGIC),
        INFERNAL_POWER(TechTier.TIER_3, TechPriority.FIRE_MAGIC);
        
        private final TechTier requiredTier;
        private final TechPriority priority;
        
        ResearchType(TechTier requiredTier, TechPriority priority) {
            this.requiredTier = requiredTier;
            this.priority = priority;
        }
        
        public TechTier getTier() { return requiredTier; }
        
        public boolean isAvailableAt(TechTier currentTier) {
            // This relies on TechTier's declaration order, so a TIER_2 bot can still pick TIER_1
            // types.
            return currentTier.ordinal() >= requiredTier.ordinal();
        }
        
        public boolean matchesPriority(TechPriority currentPriority) {
            // BALANCED acts as a wildcard that matches every type.
            return priority == currentPriority || currentPriority == TechPriority.BALANCED;
        }
        
        /**
         * Only the five listed types have prerequisites. ADVANCED_TACTICS needs both
         * WEAPON_UPGRADES and ARMOR_UPGRADES, and all others are open once their tier is reached.
         */
        public boolean prerequisitesMet(Set<ResearchType> completed) {
            // Simple prerequisite check
            switch (this) {
                case RESOURCE_EFFICIENCY -> { return completed.contains(IMPROVED_FARMING); }
                case ADVANCED_TACTICS -> { return completed.contains(WEAPON_UPGRADES) && completed.contains(ARMOR_UPGRADES); }
                case ELITE_TRAINING -> { return completed.contains(ADVANCED_TACTICS); }
                case NECROMANCY -> { return completed.contains(DARK_RITUALS); }
                case INFERNAL_POWER -> { return completed.contains(FIRE_MASTERY); }
                default -> { return true; }
            }
        }
    }
    
    /**
     * Here priority is a start probability, not a position; the queue itself stays first in, first
     * out.
     */
    public static class ResearchPlan {
        private final ResearchType researchType;
        private final double priority;
        private final long createdTime;
        
        public ResearchPlan(ResearchType researchType, double priority) {
            this.researchType = researchType;
            this.priority = priority;
            this.createdTime = System.currentTimeMillis();
        }
        
        public boolean shouldStart(BotDifficulty difficulty) {
            // The chance is recomputed on each attempt, so a plan that fails the roll simply tries
            // again on a later tick.
            return Math.random() < priority * difficulty.getSkillMultiplier();
        }
        
        public boolean canAfford(Resources resources) {
            // The cost depends only on the type's tier, looked up through the outer class's static
            // table.
            ResourceCost cost = getResearchCostByType(researchType);
            return resources.food >= cost.food && resources.wood >= cost.wood && resources.ore >= cost.ore;
        }
        
        public ResearchType getResearchType() { return researchType; }
        public double getPriority() { return priority; }
    }
    
    /**
     * Get research cost by tier
     */
    private static ResourceCost getResearchCostByType(ResearchType researchType) {
        // All types of one tier share a single cost, so unlocking TIER_2 raises the price of every
        // new plan from that tier.
        return switch (researchType.getTier()) {
            case TIER_1 -> ResourceCost.Research(0, 50, 100, 30);   // Basic research
            case TIER_2 -> ResourceCost.Research(20, 80, 160, 45);  // Advanced research  
            case TIER_3 -> ResourceCost.Research(50, 120, 240, 60); // Expert research
            default -> ResourceCost.Research(0, 60, 120, 30);       // Default research
        };
    }
}
