package com.britenix.reignofnether.building.production.dynamic;

/**
 * Enumeration of different production types in the dynamic system
 */
public enum ProductionType {
    
    /**
     * Units that can be produced
     */
    UNIT("Unit"),
    
    /**
     * Buildings that can be constructed
     */
    BUILDING("Building"),
    
    /**
     * Research and technology upgrades
     */
    RESEARCH("Research"),
    
    /**
     * Resource processing items
     */
    RESOURCE_PROCESSING("Resource Processing"),
    
    /**
     * Equipment and weapons
     */
    EQUIPMENT("Equipment"),
    
    /**
     * Consumable items
     */
    CONSUMABLE("Consumable"),
    
    /**
     * Magical items and spells
     */
    MAGICAL("Magical"),
    
    /**
     * Faction-specific special items
     */
    FACTION_UNIQUE("Faction Unique"),
    
    /**
     * Defensive structures and fortifications
     */
    DEFENSIVE("Defensive"),
    
    /**
     * Economic and civilian buildings
     */
    ECONOMIC("Economic");
    
    private final String displayName;
    
    ProductionType(String displayName) {
        this.displayName = displayName;
    }
    
    /**
     * Get the display name for UI purposes
     */
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * Get the translation key for this production type
     */
    public String getLangKey() {
        // The key is built from the constant name, so renaming a constant changes its translation
        // key, e.g. RESOURCE_PROCESSING gives production.type.resource_processing.
        return "production.type." + name().toLowerCase();
    }
}
