/*
 * Keeps a process-wide static catalogue of resource types with five indexes: by id, by item, by
 * faction id, by category, and a master list in registration order. The two writing methods are
 * synchronized on the class and update all indexes together. register keeps the first type seen
 * for an id, while registerOrUpdate first removes the old entry from the secondary indexes and
 * then adds the new one. Lookup methods take no lock and return new lists or sets, so changing a
 * result never changes the registry. ResourceRegistrationEvent passes straight through to
 * register, and clear() empties every index.
 */
package com.britenix.reignofnether.resources.dynamic;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.faction.FactionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import com.britenix.reignofnether.forge.eventbus.api.Event;

/**
 * Registry for managing dynamic resource types
 * Handles registration, lookup, and organization of faction-specific resources
 */
public class DynamicResourceRegistry {
    
    /**
     * This is the primary index, and its keys decide whether an id counts as a duplicate in
     * register and as an existing entry in registerOrUpdate.
     */
    private static final Map<Identifier, DynamicResourceType> RESOURCES = new ConcurrentHashMap<>();
    /**
     * Each item maps to one type. If two ids resolve to the same item, the later put replaces this
     * mapping, but both types stay in the other indexes.
     */
    private static final Map<Item, DynamicResourceType> RESOURCES_BY_ITEM = new ConcurrentHashMap<>();
    /**
     * This map is keyed by the faction's id rather than the FactionType object. Types with a null
     * faction are never entered here.
     */
    private static final Map<Identifier, List<DynamicResourceType>> RESOURCES_BY_FACTION = new ConcurrentHashMap<>();
    /**
     * Category keys are never removed except by clear(). A list emptied by registerOrUpdate keeps
     * its key, so getActiveCategories can report a category that has no resources.
     */
    private static final Map<ResourceCategory, List<DynamicResourceType>> RESOURCES_BY_CATEGORY = new ConcurrentHashMap<>();
    /**
     * This plain ArrayList keeps registration order. Writes in register and registerOrUpdate are
     * also wrapped in a lock on the list itself.
     */
    private static final List<DynamicResourceType> RESOURCE_LIST = new ArrayList<>();
    
    // Forge event for resource registration
    public static class ResourceRegistrationEvent extends Event {
        /**
         * Registration through the event follows register's rules, including returning the
         * existing instance when the id is a duplicate.
         */
        public DynamicResourceType registerResource(DynamicResourceType resourceType) {
            return register(resourceType);
        }
    }
    
    /**
     * Register a new dynamic resource type
     */
    public static synchronized DynamicResourceType register(DynamicResourceType resourceType) {
        // A null argument is rejected before any index is touched, so it leaves the registry
        // unchanged.
        if (resourceType == null) {
            throw new IllegalArgumentException("DynamicResourceType cannot be null");
        }
        
        Identifier id = resourceType.getId();
        // For a duplicate id, this logs a warning and returns the instance already registered, not
        // the argument. The argument's item, faction and category are never indexed, so callers
        // should keep the returned value.
        if (RESOURCES.containsKey(id)) {
            ReignOfNether.LOGGER.warn("Resource {} is already registered, skipping duplicate registration", id);
            return RESOURCES.get(id);
        }
        
        // Register in all relevant maps
        RESOURCES.put(id, resourceType);
        // getItem() calls the supplier right now, so the supplier must already produce the item at
        // registration time. A null category makes ConcurrentHashMap.computeIfAbsent below throw
        // NullPointerException after the id and item maps have already been written.
        RESOURCES_BY_ITEM.put(resourceType.getItem(), resourceType);
        
        // Register by faction
        if (resourceType.getFaction() != null) {
            // A type with a null faction skips this step and can be found only by id, item,
            // category, or in the master list.
            RESOURCES_BY_FACTION.computeIfAbsent(resourceType.getFaction().getId(), k -> new ArrayList<>())
                                .add(resourceType);
        }
        
        // Register by category
        RESOURCES_BY_CATEGORY.computeIfAbsent(resourceType.getCategory(), k -> new ArrayList<>())
                             .add(resourceType);
        
        // Add to master list
        synchronized (RESOURCE_LIST) {
            RESOURCE_LIST.add(resourceType);
        }
        
        ReignOfNether.LOGGER.info("Registered resource: {} ({}) for faction {} in category {}", 
            resourceType.getDisplayName(), id, 
            resourceType.getFaction() != null ? resourceType.getFaction().getDisplayName() : "None",
            resourceType.getCategory().getDisplayName());
        
        return resourceType;
    }
    
    /**
     * Register or update an existing resource type
     */
    public static synchronized DynamicResourceType registerOrUpdate(DynamicResourceType resourceType) {
        if (resourceType == null) {
            throw new IllegalArgumentException("DynamicResourceType cannot be null");
        }
        
        Identifier id = resourceType.getId();
        // DynamicResourceType.equals compares ids only. Because of that, the remove calls below
        // drop the first element with this id, whichever object was stored.
        DynamicResourceType existing = RESOURCES.get(id);
        
        if (existing != null) {
            // Remove from relevant maps
            RESOURCES_BY_ITEM.remove(existing.getItem());
            if (existing.getFaction() != null) {
                List<DynamicResourceType> factionResources = RESOURCES_BY_FACTION.get(existing.getFaction().getId());
                if (factionResources != null) {
                    factionResources.remove(existing);
                }
            }
            List<DynamicResourceType> categoryResources = RESOURCES_BY_CATEGORY.get(existing.getCategory());
            if (categoryResources != null) {
                categoryResources.remove(existing);
            }
            synchronized (RESOURCE_LIST) {
                RESOURCE_LIST.remove(existing);
            }
            
            ReignOfNether.LOGGER.info("Updating existing resource: {} ({})", resourceType.getDisplayName(), id);
        } else {
            ReignOfNether.LOGGER.info("Registering new resource: {} ({})", resourceType.getDisplayName(), id);
        }
        
        // Register the new/updated resource
        RESOURCES.put(id, resourceType);
        RESOURCES_BY_ITEM.put(resourceType.getItem(), resourceType);
        
        if (resourceType.getFaction() != null) {
            RESOURCES_BY_FACTION.computeIfAbsent(resourceType.getFaction().getId(), k -> new ArrayList<>())
                                .add(resourceType);
        }
        
        RESOURCES_BY_CATEGORY.computeIfAbsent(resourceType.getCategory(), k -> new ArrayList<>())
                             .add(resourceType);
        
        synchronized (RESOURCE_LIST) {
            // The updated type goes to the end of the master list, so an update changes its
            // position in getAllResources().
            RESOURCE_LIST.add(resourceType);
        }
        
        return resourceType;
    }
    
    /**
     * Get resource type by ID
     */
    public static DynamicResourceType getResourceType(Identifier id) {
        return RESOURCES.get(id);
    }
    
    /**
     * Get resource type by item
     */
    public static DynamicResourceType getResourceType(Item item) {
        return RESOURCES_BY_ITEM.get(item);
    }
    
    /**
     * Get resource type by item stack
     */
    public static DynamicResourceType getResourceType(ItemStack itemStack) {
        // An empty stack returns null without consulting the item map.
        if (itemStack.isEmpty()) {
            return null;
        }
        return getResourceType(itemStack.getItem());
    }
    
    /**
     * Get all resources for a faction
     */
    public static List<DynamicResourceType> getResourcesForFaction(FactionType faction) {
        // A null faction gives a new empty list instead of throwing.
        if (faction == null) {
            return new ArrayList<>();
        }
        // An unknown faction id gives an empty copy. The copy protects the stored list from
        // changes made by the caller.
        return new ArrayList<>(RESOURCES_BY_FACTION.getOrDefault(faction.getId(), Collections.emptyList()));
    }
    
    /**
     * Get resources for faction by ID
     */
    public static List<DynamicResourceType> getResourcesForFaction(Identifier factionId) {
        // ConcurrentHashMap does not allow null keys, so a null factionId throws
        // NullPointerException here.
        return new ArrayList<>(RESOURCES_BY_FACTION.getOrDefault(factionId, Collections.emptyList()));
    }
    
    /**
     * Get resources by category
     */
    public static List<DynamicResourceType> getResourcesByCategory(ResourceCategory category) {
        // As with the faction lookup, a null category throws NullPointerException because of
        // ConcurrentHashMap's null-key rule.
        return new ArrayList<>(RESOURCES_BY_CATEGORY.getOrDefault(category, Collections.emptyList()));
    }
    
    /**
     * Get all registered resources
     */
    public static List<DynamicResourceType> getAllResources() {
        return new ArrayList<>(RESOURCE_LIST);
    }
    
    /**
     * Get all resource IDs
     */
    public static Set<Identifier> getAllResourceIds() {
        return new HashSet<>(RESOURCES.keySet());
    }
    
    /**
     * Get resources that match a category for a specific faction
     */
    public static List<DynamicResourceType> getResourcesByFactionAndCategory(FactionType faction, ResourceCategory category) {
        // Filtering works on a copy of the faction's list, keeps registration order, and compares
        // categories by identity, which is sufficient for enum constants.
        List<DynamicResourceType> factionResources = getResourcesForFaction(faction);
        return factionResources.stream()
                              .filter(resource -> resource.getCategory() == category)
                              .collect(java.util.stream.Collectors.toList());
    }
    
    /**
     * Get tradeable resources
     */
    public static List<DynamicResourceType> getTradeableResources() {
        // These filters read the master list directly and return a new list in registration order
        // on each call.
        return RESOURCE_LIST.stream()
                           .filter(resource -> resource.getProperties().isTradeable())
                           .collect(java.util.stream.Collectors.toList());
    }
    
    /**
     * Get renewable resources
     */
    public static List<DynamicResourceType> getRenewableResources() {
        return RESOURCE_LIST.stream()
                           .filter(resource -> resource.getProperties().isRenewable())
                           .collect(java.util.stream.Collectors.toList());
    }
    
    /**
     * Get resources that require workers
     */
    public static List<DynamicResourceType> getWorkerBasedResources() {
        return RESOURCE_LIST.stream()
                           .filter(resource -> resource.getProperties().requiresWorkers())
                           .collect(java.util.stream.Collectors.toList());
    }
    
    /**
     * Get visible resources (not hidden from enemies)
     */
    public static List<DynamicResourceType> getVisibleResources() {
        return RESOURCE_LIST.stream()
                           .filter(resource -> resource.getProperties().isVisibleToEnemies())
                           .collect(java.util.stream.Collectors.toList());
    }
    
    /**
     * Check if a resource is registered
     */
    public static boolean isRegistered(Identifier id) {
        return RESOURCES.containsKey(id);
    }
    
    /**
     * Check if an item is a registered resource
     */
    public static boolean isResource(Item item) {
        return RESOURCES_BY_ITEM.containsKey(item);
    }
    
    /**
     * Check if an item stack is a registered resource
     */
    public static boolean isResource(ItemStack itemStack) {
        // An empty stack returns false before the item is looked up.
        return !itemStack.isEmpty() && isResource(itemStack.getItem());
    }
    
    /**
     * Get active resource categories
     */
    public static Set<ResourceCategory> getActiveCategories() {
        return new HashSet<>(RESOURCES_BY_CATEGORY.keySet());
    }
    
    /**
     * Get factions that have resources
     */
    public static Set<Identifier> getFactionsWithResources() {
        return new HashSet<>(RESOURCES_BY_FACTION.keySet());
    }
    
    /**
     * Get resource count for a faction
     */
    public static int getResourceCount(FactionType faction) {
        return getResourcesForFaction(faction).size();
    }
    
    /**
     * Get total resource value for a faction
     */
    public static int getTotalResourceValue(FactionType faction) {
        // This adds up base values as an int. For example, three resources built with default
        // properties give 3 × 10 = 30, and an unknown or null faction gives 0.
        return getResourcesForFaction(faction).stream()
                                              .mapToInt(resource -> resource.getProperties().getBaseValue())
                                              .sum();
    }
    
    /**
     * Clear all resources
     */
    public static synchronized void clear() {
        // This runs under the class lock, so it cannot interleave with register or
        // registerOrUpdate, but unlocked lookups may see the maps partly cleared.
        RESOURCES.clear();
        RESOURCES_BY_ITEM.clear();
        RESOURCES_BY_FACTION.clear();
        RESOURCES_BY_CATEGORY.clear();
        RESOURCE_LIST.clear();
    }
}
