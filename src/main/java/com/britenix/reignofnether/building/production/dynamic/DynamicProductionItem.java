/*
 * Holds one production entry: its id, faction, type, resulting stack, per-resource costs,
 * properties and required ids, all fixed at construction. Getters hand out copies of the stack,
 * cost map and requirement list. The query methods read costs and properties without changing
 * anything. Identity is the id alone, and the registry relies on that when it removes an old item
 * with List.remove.
 */
package com.britenix.reignofnether.building.production.dynamic;

import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceType;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Represents a dynamic production item that can produce units, buildings, or other items.
 */
public class DynamicProductionItem {
    
    private final Identifier id;
    private final String displayName;
    private final FactionType faction;
    private final ProductionType productionType;
    private final ItemStack result;
    /**
     * Amounts per resource type; a missing key means a cost of 0 for that resource.
     */
    private final Map<DynamicResourceType, Integer> resourceCosts;
    private final DynamicProductionProperties properties;
    private final List<Identifier> requirements;
    
    public DynamicProductionItem(Identifier id, String displayName, FactionType faction,
                                ProductionType productionType, ItemStack result,
                                Map<DynamicResourceType, Integer> resourceCosts,
                                DynamicProductionProperties properties,
                                List<Identifier> requirements) {
        this.id = id;
        this.displayName = displayName;
        this.faction = faction;
        this.productionType = productionType;
        this.result = result;
        this.resourceCosts = resourceCosts;
        // A null properties argument gets a fresh default set (600-tick time, priority 50), and
        // null requirements become an empty list, so later calls never see null in either field.
        this.properties = properties != null ? properties : DynamicProductionProperties.defaultProperties();
        this.requirements = requirements != null ? requirements : List.of();
    }
    
    // Getters
    public Identifier getId() { return id; }
    public String getDisplayName() { return displayName; }
    public FactionType getFaction() { return faction; }
    public ProductionType getProductionType() { return productionType; }
    /**
     * copy() gives each caller its own stack, so changing the returned count or components leaves
     * the stored result as it was.
     */
    public ItemStack getResult() { return result.copy(); }
    /**
     * Map.copyOf returns an unmodifiable snapshot and throws if the map holds a null key or value.
     */
    public Map<DynamicResourceType, Integer> getResourceCosts() { return Map.copyOf(resourceCosts); }
    public DynamicProductionProperties getProperties() { return properties; }
    /**
     * List.copyOf likewise gives an unmodifiable snapshot and rejects null elements.
     */
    public List<Identifier> getRequirements() { return List.copyOf(requirements); }
    
    /**
     * Get cost for a specific resource type
     */
    public int getResourceCost(DynamicResourceType resourceType) {
        // A resource absent from the map costs 0.
        return resourceCosts.getOrDefault(resourceType, 0);
    }
    
    /**
     * Check if this production requires a specific resource
     */
    public boolean requiresResource(DynamicResourceType resourceType) {
        // True only for a positive cost; an entry of 0 or below counts as not required.
        return resourceCosts.containsKey(resourceType) && resourceCosts.get(resourceType) > 0;
    }
    
    /**
     * Get production time
     */
    public int getProductionTime() {
        // Comes from the properties, so an item built without properties reports the default 600
        // ticks.
        return properties.getProductionTime();
    }
    
    /**
     * Check if this production has requirements
     */
    public boolean hasRequirements() {
        return !requirements.isEmpty();
    }
    
    /**
     * Calculate total resource value, weighting each cost by its resource's base value
     */
    public int getTotalResourceValue() {
        // Empty costs give 0. For example, 50 of a resource with base value 2 plus 100 of one with
        // base value 1 gives 200. The sum is int arithmetic and wraps if it overflows.
        return resourceCosts.entrySet().stream()
            .mapToInt(entry -> entry.getKey().getProperties().getBaseValue() * entry.getValue())
            .sum();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DynamicProductionItem that = (DynamicProductionItem) obj;
        // Only the id is compared, so two items with the same id but different costs, factions or
        // results are equal.
        return Objects.equals(id, that.id);
    }
    
    @Override
    public int hashCode() {
        // Hashes only the id, matching equals, so same-id items collide as hash keys.
        return Objects.hash(id);
    }
    
    @Override
    public String toString() {
        // A null faction prints as "null"; costs, properties and requirements are left out.
        return "DynamicProductionItem{" +
                "id=" + id +
                ", displayName='" + displayName + '\'' +
                ", faction=" + (faction != null ? faction.getDisplayName() : "null") +
                ", productionType=" + productionType +
                ", result=" + result +
                '}';
    }
}
