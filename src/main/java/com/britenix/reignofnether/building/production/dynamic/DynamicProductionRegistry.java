/*
 * Keeps every registered production entry in four static structures: a map by id, lists grouped by
 * faction id and by production type, and a list in registration order. register adds an item to
 * all of them and ignores a repeated id. registerOrUpdate removes the old entry from each
 * structure before adding the new one, and clear empties them all; these three are synchronized on
 * the class. Queries read these structures and return new collections, so callers can sort or
 * change results without touching the registry. ProductionRegistrationEvent lets event listeners
 * register through the same path as register.
 */
package com.britenix.reignofnether.building.production.dynamic;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.faction.FactionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import com.britenix.reignofnether.forge.eventbus.api.Event;

/**
 * Registry for managing dynamic production items.
 */
public class DynamicProductionRegistry {
    
    /**
     * Backs id lookups and isRegistered; an item appears in the other structures only after it is
     * put here.
     */
    private static final Map<Identifier, DynamicProductionItem> PRODUCTIONS = new ConcurrentHashMap<>();
    /**
     * Keyed by faction id rather than FactionType, so both query overloads reach the same lists;
     * items with a null faction appear in no list here.
     */
    private static final Map<Identifier, List<DynamicProductionItem>> PRODUCTIONS_BY_FACTION = new ConcurrentHashMap<>();
    private static final Map<ProductionType, List<DynamicProductionItem>> PRODUCTIONS_BY_TYPE = new ConcurrentHashMap<>();
    /**
     * Keeps registration order for getAllProductions and the filtered scans; a replaced item moves
     * to the end.
     */
    private static final List<DynamicProductionItem> PRODUCTION_LIST = new ArrayList<>();
    
    /**
     * Register a production item
     */
    public static synchronized DynamicProductionItem register(DynamicProductionItem productionItem) {
        // Null is rejected before any structure is touched.
        if (productionItem == null) {
            throw new IllegalArgumentException("DynamicProductionItem cannot be null");
        }
        
        // The id and the production type must be non-null, because ConcurrentHashMap rejects null
        // keys.
        Identifier id = productionItem.getId();
        // The first registration wins: a repeated id is logged and the stored item returned, and
        // the new item is dropped even if its other fields differ.
        if (PRODUCTIONS.containsKey(id)) {
            ReignOfNether.LOGGER.warn("Production item {} is already registered, skipping duplicate registration", id);
            return PRODUCTIONS.get(id);
        }
        
        // Register in main map
        PRODUCTIONS.put(id, productionItem);
        
        // Register by faction
        if (productionItem.getFaction() != null) {
            // computeIfAbsent creates a faction's list the first time its id is seen.
            PRODUCTIONS_BY_FACTION.computeIfAbsent(productionItem.getFaction().getId(), k -> new ArrayList<>())
                    .add(productionItem);
        }
        
        // Register by type
        PRODUCTIONS_BY_TYPE.computeIfAbsent(productionItem.getProductionType(), k -> new ArrayList<>())
                .add(productionItem);
        
        // PRODUCTION_LIST is a plain ArrayList, so it takes its own lock as well as the method's
        // class lock.
        synchronized (PRODUCTION_LIST) {
            PRODUCTION_LIST.add(productionItem);
        }
        
        ReignOfNether.LOGGER.info("Registered production item: {} ({}) for faction {} of type {}", 
                productionItem.getDisplayName(), id, 
                productionItem.getFaction() != null ? productionItem.getFaction().getDisplayName() : "None",
                productionItem.getProductionType().getDisplayName());
        
        return productionItem;
    }
    
    /**
     * Register or update a production item
     */
    public static synchronized DynamicProductionItem registerOrUpdate(DynamicProductionItem productionItem) {
        if (productionItem == null) {
            throw new IllegalArgumentException("DynamicProductionItem cannot be null");
        }

        Identifier id = productionItem.getId();
        // The old entry is taken out of its own faction and type lists, which can differ from the
        // new item's, so changing the faction or type leaves no copy under the old key.
        DynamicProductionItem existing = PRODUCTIONS.get(id);

        if (existing != null) {
            // Remove old entry
            if (existing.getFaction() != null) {
                List<DynamicProductionItem> factionProductions = PRODUCTIONS_BY_FACTION.get(existing.getFaction().getId());
                if (factionProductions != null) {
                    // List.remove uses equals, which compares ids, so this removes the first entry
                    // with this id. An emptied list stays in the map, so its key is still reported
                    // afterwards.
                    factionProductions.remove(existing);
                }
            }

            List<DynamicProductionItem> typeProductions = PRODUCTIONS_BY_TYPE.get(existing.getProductionType());
            if (typeProductions != null) {
                typeProductions.remove(existing);
            }

            synchronized (PRODUCTION_LIST) {
                PRODUCTION_LIST.remove(existing);
            }

            ReignOfNether.LOGGER.info("Updating existing production item: {} ({})", productionItem.getDisplayName(), id);
        } else {
            ReignOfNether.LOGGER.info("Registering new production item: {} ({})", productionItem.getDisplayName(), id);
        }

        // Add new entry
        PRODUCTIONS.put(id, productionItem);

        // Register by faction
        if (productionItem.getFaction() != null) {
            // The new item goes to the end of its faction and type lists; replacing the first of
            // three items makes it the third.
            PRODUCTIONS_BY_FACTION.computeIfAbsent(productionItem.getFaction().getId(), k -> new ArrayList<>())
                    .add(productionItem);
        }

        // Register by type
        PRODUCTIONS_BY_TYPE.computeIfAbsent(productionItem.getProductionType(), k -> new ArrayList<>())
                .add(productionItem);

        synchronized (PRODUCTION_LIST) {
            PRODUCTION_LIST.add(productionItem);
        }

        // Unlike register on a duplicate, this always returns the argument.
        return productionItem;
    }
    
    /**
     * Get a production item by ID
     */
    public static DynamicProductionItem getProductionItem(Identifier id) {
        // Returns null for an unknown id.
        return PRODUCTIONS.get(id);
    }
    
    /**
     * Get all production items for a faction
     */
    public static List<DynamicProductionItem> getProductionsForFaction(FactionType faction) {
        // A null faction, or one with nothing registered, gives an empty list rather than null.
        if (faction == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(PRODUCTIONS_BY_FACTION.getOrDefault(faction.getId(), Collections.emptyList()));
    }
    
    /**
     * Get all production items for a faction by ID
     */
    public static List<DynamicProductionItem> getProductionsForFaction(Identifier factionId) {
        // factionId must not be null, because ConcurrentHashMap rejects null lookups; an unknown
        // id gives an empty list.
        return new ArrayList<>(PRODUCTIONS_BY_FACTION.getOrDefault(factionId, Collections.emptyList()));
    }
    
    /**
     * Get all production items of a specific type
     */
    public static List<DynamicProductionItem> getProductionsByType(ProductionType type) {
        // The same rule applies here: a null type throws, and an unused type gives an empty list.
        return new ArrayList<>(PRODUCTIONS_BY_TYPE.getOrDefault(type, Collections.emptyList()));
    }
    
    /**
     * Get all registered production items
     */
    public static List<DynamicProductionItem> getAllProductions() {
        return new ArrayList<>(PRODUCTION_LIST);
    }
    
    /**
     * Get the IDs of all registered production items
     */
    public static Set<Identifier> getAllProductionIds() {
        return new HashSet<>(PRODUCTIONS.keySet());
    }
    
    /**
     * Get production items by faction and type
     */
    public static List<DynamicProductionItem> getProductionsByFactionAndType(FactionType faction, ProductionType type) {
        // Filters the faction's copied list with ==, which is enough for enum constants.
        List<DynamicProductionItem> factionProductions = getProductionsForFaction(faction);
        return factionProductions.stream()
                .filter(production -> production.getProductionType() == type)
                .collect(Collectors.toList());
    }
    
    /**
     * Get production items that can produce a specific item
     */
    public static List<DynamicProductionItem> getProductionsForResult(ItemStack result) {
        // getResult returns a copy for each item. ItemStack.isSameItem compares only the item, so
        // counts and components do not affect the match.
        return PRODUCTION_LIST.stream()
                .filter(production -> ItemStack.isSameItem(production.getResult(), result))
                .collect(Collectors.toList());
    }
    
    /**
     * Get production items by production time (fastest first if ascending, slowest first if descending)
     */
    public static List<DynamicProductionItem> getProductionsByTime(FactionType faction, boolean ascending) {
        List<DynamicProductionItem> productions = getProductionsForFaction(faction);
        // Sorts the copied list. Negating the comparison flips the order, so times 600, 300, 900
        // become 300, 600, 900 ascending or 900, 600, 300 descending. List.sort is stable, so
        // equal times keep registration order.
        productions.sort((a, b) -> {
            int comparison = Integer.compare(a.getProductionTime(), b.getProductionTime());
            return ascending ? comparison : -comparison;
        });
        return productions;
    }
    
    /**
     * Get production items by priority, highest first
     */
    public static List<DynamicProductionItem> getProductionsByPriority(FactionType faction) {
        List<DynamicProductionItem> productions = getProductionsForFaction(faction);
        // Comparing b before a puts the highest first, so priorities 50, 80, 20 become 80, 50, 20.
        productions.sort((a, b) -> Integer.compare(b.getProperties().getPriority(), a.getProperties().getPriority()));
        return productions;
    }
    
    /**
     * Get worker-based production items
     */
    public static List<DynamicProductionItem> getWorkerBasedProductions() {
        // The default for requiresWorkers is false, so only items that set it explicitly pass this
        // filter.
        return PRODUCTION_LIST.stream()
                .filter(production -> production.getProperties().requiresWorkers())
                .collect(Collectors.toList());
    }
    
    /**
     * Get batch production items
     */
    public static List<DynamicProductionItem> getBatchProductions() {
        return PRODUCTION_LIST.stream()
                .filter(production -> production.getProperties().isBatchProduction())
                .collect(Collectors.toList());
    }
    
    /**
     * Get visible-to-enemies production items
     */
    public static List<DynamicProductionItem> getVisibleProductions() {
        return PRODUCTION_LIST.stream()
                .filter(production -> production.getProperties().isVisibleToEnemies())
                .collect(Collectors.toList());
    }
    
    /**
     * Check if a production item is registered
     */
    public static boolean isRegistered(Identifier id) {
        return PRODUCTIONS.containsKey(id);
    }
    
    /**
     * Get all production types in use
     */
    public static Set<ProductionType> getActiveProductionTypes() {
        // Keys stay after their lists are emptied by an update, so a type can be listed here with
        // no items left.
        return new HashSet<>(PRODUCTIONS_BY_TYPE.keySet());
    }
    
    /**
     * Get all factions with production items
     */
    public static Set<Identifier> getFactionsWithProductions() {
        return new HashSet<>(PRODUCTIONS_BY_FACTION.keySet());
    }
    
    /**
     * Get production item count for a faction
     */
    public static int getProductionCount(FactionType faction) {
        // A null faction counts as 0.
        return getProductionsForFaction(faction).size();
    }
    
    /**
     * Get production item count by type
     */
    public static int getProductionCountByType(FactionType faction, ProductionType type) {
        return getProductionsByFactionAndType(faction, type).size();
    }
    
    /**
     * Get average production time for a faction
     */
    public static double getAverageProductionTime(FactionType faction) {
        // A null or unknown faction returns 0.0; times of 600 and 300 ticks average to 450.0.
        List<DynamicProductionItem> productions = getProductionsForFaction(faction);
        if (productions.isEmpty()) {
            return 0.0;
        }
        return productions.stream()
                .mapToInt(DynamicProductionItem::getProductionTime)
                .average()
                .orElse(0.0);
    }
    
    /**
     * Clear all registered production items
     */
    public static synchronized void clear() {
        // Resets all four structures under the class lock; items already handed out still work but
        // are no longer found through the registry.
        PRODUCTIONS.clear();
        PRODUCTIONS_BY_FACTION.clear();
        PRODUCTIONS_BY_TYPE.clear();
        PRODUCTION_LIST.clear();
    }
    
    /**
     * Event for production item registration
     */
    public static class ProductionRegistrationEvent extends Event {
        
        public DynamicProductionItem registerProduction(DynamicProductionItem productionItem) {
            // Goes through register, so a listener that repeats an id gets back the stored item
            // and the stored item is not replaced.
            return DynamicProductionRegistry.register(productionItem);
        }
    }
}
