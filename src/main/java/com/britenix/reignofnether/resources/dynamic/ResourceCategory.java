/*
 * Lists the fixed resource categories, each with a readable name and a translation key taken from
 * the constant name.
 */
package com.britenix.reignofnether.resources.dynamic;

/**
 * Categories for organizing dynamic resources
 */
public enum ResourceCategory {
    BASIC("Basic"),
    ADVANCED("Advanced"),
    ENERGY("Energy"),
    RARE("Rare"),
    CURRENCY("Currency"),
    MILITARY("Military"),
    FACTION_UNIQUE("Faction Unique"),
    SPECIAL("Special"),
    CONSUMABLE("Consumable");
    
    private final String displayName;
    
    ResourceCategory(String displayName) {
        this.displayName = displayName;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public String getLangKey() {
        // The key is built from the lowercased constant name, so FACTION_UNIQUE gives
        // "resource.category.faction_unique".
        return "resource.category." + name().toLowerCase();
    }
}
