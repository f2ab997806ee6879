/*
 * Holds one resource's fixed settings for market, production, storage, faction and special
 * behaviour, and is created only through the nested Builder. The Builder's field initializers are
 * the defaults. Each setter overwrites one field and returns the same Builder so calls can be
 * chained, and build() copies every field into the private constructor. Because the fields are
 * final and are copied one by one, changing a builder after build() leaves earlier instances as
 * they were. No value is range-checked, so negative or zero numbers are stored exactly as given.
 */
package com.britenix.reignofnether.resources.dynamic;

/**
 * Properties for dynamic resources
 */
public class DynamicResourceProperties {
    // Basic properties
    private final int baseValue;
    private final float marketVolatility;
    private final boolean tradeable;
    private final int maxStackSize;
    
    // Production properties
    private final float productionRate;
    private final boolean renewable;
    private final int depletionTime;
    private final boolean requiresWorkers;
    private final boolean requiresSpecialStorage;
    
    // Storage properties
    private final int decayRate;
    private final boolean stackable;
    
    // Faction properties
    private final boolean shareableBetweenFactions;
    private final float factionProductionBonus;
    private final boolean requiresFactionTechnology;
    
    // Special properties
    private final boolean consumedOnUse;
    private final int transportCost;
    private final boolean visibleToEnemies;
    
    /**
     * Only Builder.build() reaches this constructor, and it copies each builder field one-to-one.
     * A builder that is changed later therefore never affects this instance.
     */
    private DynamicResourceProperties(Builder builder) {
        this.baseValue = builder.baseValue;
        this.marketVolatility = builder.marketVolatility;
        this.tradeable = builder.tradeable;
        this.maxStackSize = builder.maxStackSize;
        
        this.productionRate = builder.productionRate;
        this.renewable = builder.renewable;
        this.depletionTime = builder.depletionTime;
        this.requiresWorkers = builder.requiresWorkers;
        this.requiresSpecialStorage = builder.requiresSpecialStorage;
        
        this.decayRate = builder.decayRate;
        this.stackable = builder.stackable;
        
        this.shareableBetweenFactions = builder.shareableBetweenFactions;
        this.factionProductionBonus = builder.factionProductionBonus;
        this.requiresFactionTechnology = builder.requiresFactionTechnology;
        
        this.consumedOnUse = builder.consumedOnUse;
        this.transportCost = builder.transportCost;
        this.visibleToEnemies = builder.visibleToEnemies;
    }
    
    /**
     * Get default resource properties
     */
    public static DynamicResourceProperties defaultProperties() {
        // Each call builds a new instance with the Builder's initial values: base value 10,
        // volatility 0.1, tradeable, stack size 64, production rate 1.0, renewable, depletion time
        // -1, needs workers, no special storage, decay 0, stackable, not shareable, faction bonus
        // 1.0, no technology requirement, consumed on use, transport cost 1, visible to enemies.
        return new Builder().build();
    }
    
    /**
     * Create a new builder
     */
    public static Builder builder() {
        // Returns a fresh Builder on each call, so two callers never share setter state.
        return new Builder();
    }
    
    // Getters
    public int getBaseValue() { return baseValue; }
    public float getMarketVolatility() { return marketVolatility; }
    public boolean isTradeable() { return tradeable; }
    public int getMaxStackSize() { return maxStackSize; }
    
    public float getProductionRate() { return productionRate; }
    public boolean isRenewable() { return renewable; }
    public int getDepletionTime() { return depletionTime; }
    public boolean requiresWorkers() { return requiresWorkers; }
    public boolean requiresSpecialStorage() { return requiresSpecialStorage; }
    
    public int getDecayRate() { return decayRate; }
    public boolean isStackable() { return stackable; }
    
    public boolean isShareableBetweenFactions() { return shareableBetweenFactions; }
    public float getFactionProductionBonus() { return factionProductionBonus; }
    public boolean requiresFactionTechnology() { return requiresFactionTechnology; }
    
    public boolean isConsumedOnUse() { return consumedOnUse; }
    public int getTransportCost() { return transportCost; }
    public boolean isVisibleToEnemies() { return visibleToEnemies; }
    
    /**
     * Builder class for DynamicResourceProperties
     */
    public static class Builder {
        /**
         * These initializers are the values used for any setter that is never called before
         * build().
         */
        private int baseValue = 10;
        private float marketVolatility = 0.1f;
        private boolean tradeable = true;
        private int maxStackSize = 64;
        
        private float productionRate = 1.0f;
        private boolean renewable = true;
        /**
         * The default of -1 is stored as it is, and this class gives it no special meaning. Any
         * value passed to depletionTime() replaces it without checks.
         */
        private int depletionTime = -1;
        private boolean requiresWorkers = true;
        private boolean requiresSpecialStorage = false;
        
        /**
         * A decay rate of 0 is the default, and negative values are accepted without complaint.
         */
        private int decayRate = 0;
        private boolean stackable = true;
        
        private boolean shareableBetweenFactions = false;
        private float factionProductionBonus = 1.0f;
        private boolean requiresFactionTechnology = false;
        
        private boolean consumedOnUse = true;
        private int transportCost = 1;
        private boolean visibleToEnemies = true;
        
        /**
         * Every setter follows this pattern: it overwrites one field and returns this. Calling the
         * same setter twice keeps only the last value.
         */
        public Builder baseValue(int baseValue) {
            this.baseValue = baseValue;
            return this;
        }
        
        public Builder marketVolatility(float marketVolatility) {
            this.marketVolatility = marketVolatility;
            return this;
        }
        
        public Builder tradeable(boolean tradeable) {
            this.tradeable = tradeable;
            return this;
        }
        
        public Builder maxStackSize(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
        
        /**
         * This writes the same maxStackSize field as maxStackSize(), so whichever is called last
         * wins. For example, maxStackSize(16).stackSize(32) builds with 32.
         */
        public Builder stackSize(int stackSize) {
            this.maxStackSize = stackSize;
            return this;
        }
        
        public Builder productionRate(float productionRate) {
            this.productionRate = productionRate;
            return this;
        }
        
        public Builder renewable(boolean renewable) {
            this.renewable = renewable;
            return this;
        }
        
        public Builder depletionTime(int depletionTime) {
            this.depletionTime = depletionTime;
            return this;
        }
        
        public Builder requiresWorkers(boolean requiresWorkers) {
            this.requiresWorkers = requiresWorkers;
            return this;
        }
        
        public Builder requiresSpecialStorage(boolean requiresSpecialStorage) {
            this.requiresSpecialStorage = requiresSpecialStorage;
            return this;
        }
        
        public Builder decayRate(int decayRate) {
            this.decayRate = decayRate;
            return this;
        }
        
        /**
         * The builder does not link this flag to maxStackSize. After stackable(false),
         * maxStackSize still keeps its own value, 64 by default.
         */
        public Builder stackable(boolean stackable) {
            this.stackable = stackable;
            return this;
        }
        
        public Builder shareableBetweenFactions(boolean shareableBetweenFactions) {
            this.shareableBetweenFactions = shareableBetweenFactions;
            return this;
        }
        
        /**
         * The value is stored unchecked with a default of 1.0f. This class never combines it with
         * productionRate.
         */
        public Builder factionProductionBonus(float factionProductionBonus) {
            this.factionProductionBonus = factionProductionBonus;
            return this;
        }
        
        public Builder requiresFactionTechnology(boolean requiresFactionTechnology) {
            this.requiresFactionTechnology = requiresFactionTechnology;
            return this;
        }
        
        public Builder consumedOnUse(boolean consumedOnUse) {
            this.consumedOnUse = consumedOnUse;
            return this;
        }
        
        public Builder transportCost(int transportCost) {
            this.transportCost = transportCost;
            return this;
        }
        
        public Builder visibleToEnemies(boolean visibleToEnemies) {
            this.visibleToEnemies = visibleToEnemies;
            return this;
        }
        
        /**
         * This takes a snapshot of the builder's current values. The same builder can be reused,
         * and setters called afterwards only affect later build() results.
         */
        public DynamicResourceProperties build() {
            return new DynamicResourceProperties(this);
        }
    }
}
