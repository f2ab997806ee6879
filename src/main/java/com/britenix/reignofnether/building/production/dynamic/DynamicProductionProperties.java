/*
 * Bundles the tuning values of a production entry into an immutable object that only its nested
 * Builder can create. The values cover time, queue and batch sizes, refunds, worker, upgrade and
 * faction factors, priority and visibility flags. The private constructor copies every builder
 * field once, so a built instance does not change when the same builder is adjusted and built
 * again. defaultProperties is a builder with no setters called. DynamicProductionItem falls back
 * to it when it is given null.
 */
package com.britenix.reignofnether.building.production.dynamic;

/**
 * Properties for dynamic production items
 */
public class DynamicProductionProperties {
    
    /**
     * Time in ticks, as the builder's setter names its parameter;
     * DynamicProductionItem.getProductionTime and the registry's time sorting and averaging read
     * it.
     */
    private final int productionTime;
    private final int queueLimit;
    private final boolean batchProduction;
    private final int batchSize;
    /**
     * Float multipliers and fractions are stored exactly as set; nothing in this class combines or
     * clamps them.
     */
    private final float resourceEfficiency;
    private final boolean requiresContinuousResources;
    private final boolean refundsOnCancel;
    private final float refundPercentage;
    private final boolean requiresWorkers;
    private final int workerCount;
    private final float workerEfficiencyBonus;
    private final boolean requiresSpecificBuilding;
    private final boolean canBeUpgraded;
    private final float upgradeEfficiencyBonus;
    private final float factionEfficiencyBonus;
    private final boolean requiresFactionTech;
    private final boolean shareableBetweenFactions;
    /**
     * Read by DynamicProductionRegistry.getProductionsByPriority, which puts higher values first.
     */
    private final int priority;
    private final boolean pausableProduction;
    private final boolean visibleToEnemies;
    private final boolean countsTowardPopulation;
    
    /**
     * Private, so instances come only from Builder.build; each field takes the builder's value at
     * that moment, and later builder changes do not reach this instance.
     */
    private DynamicProductionProperties(Builder builder) {
        this.productionTime = builder.productionTime;
        this.queueLimit = builder.queueLimit;
        this.batchProduction = builder.batchProduction;
        this.batchSize = builder.batchSize;
        this.resourceEfficiency = builder.resourceEfficiency;
        this.requiresContinuousResources = builder.requiresContinuousResources;
        this.refundsOnCancel = builder.refundsOnCancel;
        this.refundPercentage = builder.refundPercentage;
        this.requiresWorkers = builder.requiresWorkers;
        this.workerCount = builder.workerCount;
        this.workerEfficiencyBonus = builder.workerEfficiencyBonus;
        this.requiresSpecificBuilding = builder.requiresSpecificBuilding;
        this.canBeUpgraded = builder.canBeUpgraded;
        this.upgradeEfficiencyBonus = builder.upgradeEfficiencyBonus;
        this.factionEfficiencyBonus = builder.factionEfficiencyBonus;
        this.requiresFactionTech = builder.requiresFactionTech;
        this.shareableBetweenFactions = builder.shareableBetweenFactions;
        this.priority = builder.priority;
        this.pausableProduction = builder.pausableProduction;
        this.visibleToEnemies = builder.visibleToEnemies;
        this.countsTowardPopulation = builder.countsTowardPopulation;
    }
    
    /**
     * Create default properties
     */
    public static DynamicProductionProperties defaultProperties() {
        // Each call builds a new instance with the builder defaults, for example a 600-tick time,
        // queue limit 5, refund percentage 0.8 and priority 50.
        return new Builder().build();
    }
    
    /**
     * Create a builder for properties
     */
    public static Builder builder() {
        // Returns a fresh builder preset to the defaults, so any option not set keeps its default
        // value.
        return new Builder();
    }
    
    // Getters
    public int getProductionTime() { return productionTime; }
    public int getQueueLimit() { return queueLimit; }
    public boolean isBatchProduction() { return batchProduction; }
    public int getBatchSize() { return batchSize; }
    public float getResourceEfficiency() { return resourceEfficiency; }
    public boolean requiresContinuousResources() { return requiresContinuousResources; }
    public boolean refundsOnCancel() { return refundsOnCancel; }
    public float getRefundPercentage() { return refundPercentage; }
    public boolean requiresWorkers() { return requiresWorkers; }
    public int getWorkerCount() { return workerCount; }
    public float getWorkerEfficiencyBonus() { return workerEfficiencyBonus; }
    public boolean requiresSpecificBuilding() { return requiresSpecificBuilding; }
    public boolean canBeUpgraded() { return canBeUpgraded; }
    public float getUpgradeEfficiencyBonus() { return upgradeEfficiencyBonus; }
    public float getFactionEfficiencyBonus() { return factionEfficiencyBonus; }
    public boolean requiresFactionTech() { return requiresFactionTech; }
    public boolean isShareableBetweenFactions() { return shareableBetweenFactions; }
    public int getPriority() { return priority; }
    public boolean isPausableProduction() { return pausableProduction; }
    public boolean isVisibleToEnemies() { return visibleToEnemies; }
    public boolean countsTowardPopulation() { return countsTowardPopulation; }
    
    /**
     * Builder for DynamicProductionProperties
     */
    public static class Builder {
        /**
         * 600 ticks is 30 seconds at Minecraft's 20 ticks per second, the same rate the start
         * button uses to show seconds.
         */
        private int productionTime = 600;
        private int queueLimit = 5;
        private boolean batchProduction = false;
        /**
         * Batch size defaults to 1 while batch production is off; the two are stored separately
         * and neither setter changes the other.
         */
        private int batchSize = 1;
        private float resourceEfficiency = 1.0f;
        private boolean requiresContinuousResources = false;
        private boolean refundsOnCancel = true;
        /**
         * Refunds are on by default with a stored value of 0.8.
         */
        private float refundPercentage = 0.8f;
        private boolean requiresWorkers = false;
        /**
         * Worker count defaults to 1 even though workers are not required by default;
         * requiresWorkers is the flag the registry filters on.
         */
        private int workerCount = 1;
        private float workerEfficiencyBonus = 1.2f;
        /**
         * Three flags default to true here (specific building, upgradeable), and two more further
         * down (pausable, visible to enemies); the rest start false.
         */
        private boolean requiresSpecificBuilding = true;
        private boolean canBeUpgraded = true;
        private float upgradeEfficiencyBonus = 1.5f;
        private float factionEfficiencyBonus = 1.0f;
        private boolean requiresFactionTech = false;
        private boolean shareableBetweenFactions = false;
        /**
         * Middle default; items left at 50 sort between those set higher and lower.
         */
        private int priority = 50;
        private boolean pausableProduction = true;
        private boolean visibleToEnemies = true;
        private boolean countsTowardPopulation = false;
        
        /**
         * Each setter stores its argument unchanged with no range check and returns this, so calls
         * chain, for example builder().productionTime(300).priority(80).build().
         */
        public Builder productionTime(int ticks) {
            this.productionTime = ticks;
            return this;
        }
        
        public Builder queueLimit(int limit) {
            this.queueLimit = limit;
            return this;
        }
        
        /**
         * Turning batch production on leaves batchSize at whatever it was, 1 unless set.
         */
        public Builder batchProduction(boolean enabled) {
            this.batchProduction = enabled;
            return this;
        }
        
        public Builder batchSize(int size) {
            this.batchSize = size;
            return this;
        }
        
        public Builder resourceEfficiency(float efficiency) {
            this.resourceEfficiency = efficiency;
            return this;
        }
        
        public Builder requiresContinuousResources(boolean requires) {
            this.requiresContinuousResources = requires;
            return this;
        }
        
        public Builder refundsOnCancel(boolean refunds) {
            this.refundsOnCancel = refunds;
            return this;
        }
        
        /**
         * Stored exactly as given, with no scaling or clamping.
         */
        public Builder refundPercentage(float percentage) {
            this.refundPercentage = percentage;
            return this;
        }
        
        public Builder requiresWorkers(boolean requires) {
            this.requiresWorkers = requires;
            return this;
        }
        
        /**
         * Independent of requiresWorkers; a count set here is kept even when workers are not
         * required.
         */
        public Builder workerCount(int count) {
            this.workerCount = count;
            return this;
        }
        
        public Builder workerEfficiencyBonus(float bonus) {
            this.workerEfficiencyBonus = bonus;
            return this;
        }
        
        public Builder requiresSpecificBuilding(boolean requires) {
            this.requiresSpecificBuilding = requires;
            return this;
        }
        
        public Builder canBeUpgraded(boolean upgradeable) {
            this.canBeUpgraded = upgradeable;
            return this;
        }
        
        public Builder upgradeEfficiencyBonus(float bonus) {
            this.upgradeEfficiencyBonus = bonus;
            return this;
        }
        
        public Builder factionEfficiencyBonus(float bonus) {
            this.factionEfficiencyBonus = bonus;
            return this;
        }
        
        public Builder requiresFactionTech(boolean requires) {
            this.requiresFactionTech = requires;
            return this;
        }
        
        public Builder shareableBetweenFactions(boolean shareable) {
            this.shareableBetweenFactions = shareable;
            return this;
        }
        
        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }
        
        public Builder pausableProduction(boolean pausable) {
            this.pausableProduction = pausable;
            return this;
        }
        
        public Builder visibleToEnemies(boolean visible) {
            this.visibleToEnemies = visible;
            // Read by DynamicProductionRegistry.getVisibleProductions, which keeps items where
            // this is true.
            return this;
        }
        
        public Builder countsTowardPopulation(boolean counts) {
            this.countsTowardPopulation = counts;
            return this;
        }

        /**
         * Accepted for builder compatibility; the value is not stored.
         */
        public Builder renewable(boolean renewable) {
            return this;
        }

        /**
         * Can be called more than once; each call makes a separate instance from the builder's
         * current values.
         */
        public DynamicProductionProperties build() {
            return new DynamicProductionProperties(this);
        }
    }
}
