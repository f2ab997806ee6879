/*
 * Describes one registrable resource: its id, display name, optional faction, category, a supplier
 * that yields its item, and its properties. The item is not stored but fetched from the supplier
 * on every use. Equality and hashing use only the id, which lets the registry's list removals and
 * sets treat two objects with the same id as one resource.
 */
package com.britenix.reignofnether.resources.dynamic;

import com.britenix.reignofnether.faction.FactionType;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Represents a dynamic resource type that can be added to the registry
 * Supports faction-specific resources with properties and behaviors
 */
public class DynamicResourceType {
    private final Identifier id;
    private final String displayName;
    private final FactionType faction;
    private final ResourceCategory category;
    /**
     * This supplier is called on every getItem, createItemStack and matches call, and its result
     * is never cached.
     */
    private final Supplier<Item> itemSupplier;
    private final DynamicResourceProperties properties;
    
    public DynamicResourceType(Identifier id, String displayName, FactionType faction, 
                             ResourceCategory category, Supplier<Item> itemSupplier, 
                             DynamicResourceProperties properties) {
        this.id = id;
        this.displayName = displayName;
        this.faction = faction;
        this.category = category;
        this.itemSupplier = itemSupplier;
        // Null properties are replaced with defaults, so getProperties() never returns null.
        this.properties = properties != null ? properties : DynamicResourceProperties.defaultProperties();
    }
    
    /**
     * Constructor with direct item reference
     */
    public DynamicResourceType(Identifier id, String displayName, Item item, FactionType faction, 
                             ResourceCategory category, DynamicResourceProperties properties) {
        // The item argument comes before faction here, unlike the primary constructor. The item is
        // wrapped in a supplier that always returns it.
        this(id, displayName, faction, category, () -> item, properties);
    }
    
    // Getters
    public Identifier getId() { return id; }
    public String getDisplayName() { return displayName; }
    public FactionType getFaction() { return faction; }
    public ResourceCategory getCategory() { return category; }
    public Item getItem() { return itemSupplier.get(); }
    public DynamicResourceProperties getProperties() { return properties; }
    
    /**
     * Create an ItemStack of this resource
     */
    public ItemStack createItemStack(int count) {
        return new ItemStack(getItem(), count);
    }
    
    /**
     * Check if this resource matches the given item
     */
    public boolean matches(Item item) {
        // This compares Item objects by reference, after resolving the supplier again.
        return getItem() == item;
    }
    
    /**
     * Check if this resource matches the given ItemStack
     */
    public boolean matches(ItemStack itemStack) {
        // An empty stack never matches, even if its item is the same as this resource's.
        return !itemStack.isEmpty() && matches(itemStack.getItem());
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DynamicResourceType that = (DynamicResourceType) obj;
        // Two types with the same id but different items, factions or categories count as equal.
        return Objects.equals(id, that.id);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
    
    @Override
    public String toString() {
        return "DynamicResourceType{" +
                "id=" + id +
                ", displayName='" + displayName + '\'' +
                ", faction=" + (faction != null ? faction.getDisplayName() : "null") +
                ", category=" + category +
                '}';
    }
}
