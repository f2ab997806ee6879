package com.britenix.reignofnether.config;

import com.britenix.reignofnether.resources.ResourceName;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Holds block-to-resource mappings in two static maps: fixed defaults and a runtime map that
 * lookups read. Neither map is synchronized, so callers must not mutate from several threads at
 * once.
 */
public class ResourceBlockConfig {
    
    /**
     * Immutable per-block settings; the block id is kept as a string and resolved against the
     * Forge registry on each call.
     */
    public static class ResourceBlockEntry {
        public final String blockId;
        public final ResourceName resourceType;
        public final int resourceValue;
        public final int gatherTicks;
        public final boolean enabled;
        
        public ResourceBlockEntry(String blockId, ResourceName resourceType, int resourceValue, int gatherTicks, boolean enabled) {
            this.blockId = blockId;
            this.resourceType = resourceType;
            this.resourceValue = resourceValue;
            this.gatherTicks = gatherTicks;
            this.enabled = enabled;
        }
        
        /**
         * Builds an Identifier from blockId each time, so an id with characters
         * Identifier rejects throws here rather than at construction.
         */
        public Block getBlock() {
            Identifier resourceLocation = Identifier.parse(blockId);
            return BuiltInRegistries.BLOCK.getValue(resourceLocation);
        }
        
        /**
         * Used to drop loaded entries whose block is not registered; a malformed id throws from
         * the Identifier constructor instead of returning false.
         */
        public boolean isValidBlock() {
            Identifier resourceLocation = Identifier.parse(blockId);
            return BuiltInRegistries.BLOCK.containsKey(resourceLocation);
        }
    }
    
    // Default resource block configurations
    private static final Map<String, ResourceBlockEntry> DEFAULT_CONFIGS = new HashMap<>();
    
    // Runtime configuration map, starts from the defaults and can be replaced by loaded configs
    private static final Map<String, ResourceBlockEntry> RUNTIME_CONFIGS = new HashMap<>();
    
    static {
        // Runs once at class load, so the runtime map is populated before any getter is first
        // used.
        initializeDefaultConfigs();
    }
    
    /**
     * Every default is enabled. Stripped logs give one less wood for five fewer ticks than bark
     * logs, e.g. oak_log 4 per 40 ticks versus stripped_oak_log 3 per 35.
     */
    private static void initializeDefaultConfigs() {
        // Wood blocks - generate wood resources
        addDefault("minecraft:oak_log", ResourceName.WOOD, 4, 40, true);
        addDefault("minecraft:spruce_log", ResourceName.WOOD, 4, 40, true);
        addDefault("minecraft:birch_log", ResourceName.WOOD, 4, 40, true);
        addDefault("minecraft:jungle_log", ResourceName.WOOD, 4, 40, true);
        addDefault("minecraft:acacia_log", ResourceName.WOOD, 4, 40, true);
        addDefault("minecraft:dark_oak_log", ResourceName.WOOD, 4, 40, true);
        addDefault("minecraft:cherry_log", ResourceName.WOOD, 4, 40, true);
        addDefault("minecraft:mangrove_log", ResourceName.WOOD, 4, 40, true);

        addDefault("minecraft:stripped_oak_log", ResourceName.WOOD, 3, 35, true);
        addDefault("minecraft:stripped_spruce_log", ResourceName.WOOD, 3, 35, true);
        addDefault("minecraft:stripped_birch_log", ResourceName.WOOD, 3, 35, true);
        addDefault("minecraft:stripped_jungle_log", ResourceName.WOOD, 3, 35, true);
        addDefault("minecraft:stripped_acacia_log", ResourceName.WOOD, 3, 35, true);
        addDefault("minecraft:stripped_dark_oak_log", ResourceName.WOOD, 3, 35, true);
        addDefault("minecraft:stripped_cherry_log", ResourceName.WOOD, 3, 35, true);
        addDefault("minecraft:stripped_mangrove_log", ResourceName.WOOD, 3, 35, true);

        // Nether wood
        addDefault("minecraft:crimson_stem", ResourceName.WOOD, 4, 45, true);
        addDefault("minecraft:warped_stem", ResourceName.WOOD, 4, 45, true);
        addDefault("minecraft:stripped_crimson_stem", ResourceName.WOOD, 3, 40, true);
        addDefault("minecraft:stripped_warped_stem", ResourceName.WOOD, 3, 40, true);

        // Food blocks - generate food resources
        addDefault("minecraft:wheat", ResourceName.FOOD, 2, 20, true);
        addDefault("minecraft:carrots", ResourceName.FOOD, 3, 20, true);
        addDefault("minecraft:potatoes", ResourceName.FOOD, 3, 20, true);
        addDefault("minecraft:beetroots", ResourceName.FOOD, 2, 20, true);
        addDefault("minecraft:pumpkin", ResourceName.FOOD, 4, 30, true);
        addDefault("minecraft:melon", ResourceName.FOOD, 3, 25, true);
        addDefault("minecraft:carved_pumpkin", ResourceName.FOOD, 3, 25, true);
        addDefault("minecraft:nether_wart", ResourceName.FOOD, 3, 25, true);
        addDefault("minecraft:sweet_berry_bush", ResourceName.FOOD, 2, 15, true);

        // Mushrooms
        addDefault("minecraft:red_mushroom", ResourceName.FOOD, 1, 10, true);
        addDefault("minecraft:brown_mushroom", ResourceName.FOOD, 1, 10, true);

        // Ore blocks - generate ore resources
        addDefault("minecraft:stone", ResourceName.ORE, 2, 60, true);
        addDefault("minecraft:cobblestone", ResourceName.ORE, 1, 50, true);
        addDefault("minecraft:granite", ResourceName.ORE, 2, 55, true);
        addDefault("minecraft:andesite", ResourceName.ORE, 2, 55, true);
        addDefault("minecraft:diorite", ResourceName.ORE, 2, 55, true);
        addDefault("minecraft:deepslate", ResourceName.ORE, 3, 70, true);
        addDefault("minecraft:cobbled_deepslate", ResourceName.ORE, 2, 60, true);
        
        // Actual ore blocks
        addDefault("minecraft:coal_ore", ResourceName.ORE, 5, 80, true);
        addDefault("minecraft:iron_ore", ResourceName.ORE, 8, 100, true);
        addDefault("minecraft:copper_ore", ResourceName.ORE, 6, 90, true);
        addDefault("minecraft:gold_ore", ResourceName.ORE, 12, 120, true);
        addDefault("minecraft:diamond_ore", ResourceName.ORE, 20, 150, true);
        addDefault("minecraft:emerald_ore", ResourceName.ORE, 25, 160, true);
        
        // Deepslate ores
        addDefault("minecraft:deepslate_coal_ore", ResourceName.ORE, 6, 90, true);
        addDefault("minecraft:deepslate_iron_ore", ResourceName.ORE, 10, 110, true);
        addDefault("minecraft:deepslate_copper_ore", ResourceName.ORE, 8, 100, true);
        addDefault("minecraft:deepslate_gold_ore", ResourceName.ORE, 15, 130, true);
        addDefault("minecraft:deepslate_diamond_ore", ResourceName.ORE, 25, 160, true);
        addDefault("minecraft:deepslate_emerald_ore", ResourceName.ORE, 30, 170, true);
        
        // Nether ores
        addDefault("minecraft:nether_quartz_ore", ResourceName.ORE, 8, 90, true);
        addDefault("minecraft:nether_gold_ore", ResourceName.ORE, 10, 100, true);
        addDefault("minecraft:ancient_debris", ResourceName.ORE, 50, 200, true);
        
        // Other useful blocks
        addDefault("minecraft:blackstone", ResourceName.ORE, 3, 65, true);
        addDefault("minecraft:gilded_blackstone", ResourceName.ORE, 8, 85, true);
        
        // Initialize runtime configs with defaults
        RUNTIME_CONFIGS.putAll(DEFAULT_CONFIGS);
    }
    
    /**
     * A repeated id overwrites the earlier default, since the map is keyed by block id.
     */
    private static void addDefault(String blockId, ResourceName resourceType, int resourceValue, int gatherTicks, boolean enabled) {
        DEFAULT_CONFIGS.put(blockId, new ResourceBlockEntry(blockId, resourceType, resourceValue, gatherTicks, enabled));
    }
    
    /**
     * Get resource block configuration for a block
     * @param blockId The block's resource location as a string (e.g., "minecraft:oak_log")
     * @return ResourceBlockEntry if found, null otherwise
     */
    public static ResourceBlockEntry getConfig(String blockId) {
        // Returns disabled entries too; use hasConfig to also require enabled.
        return RUNTIME_CONFIGS.get(blockId);
    }
    
    /**
     * Get resource block configuration for a block
     * @param block The Block instance
     * @return ResourceBlockEntry if found, null otherwise
     */
    public static ResourceBlockEntry getConfig(Block block) {
        // An unregistered block has no key, so it yields null rather than a lookup on "null".
        Identifier resourceLocation = BuiltInRegistries.BLOCK.getKey(block);
        if (resourceLocation != null) {
            return getConfig(resourceLocation.toString());
        }
        return null;
    }
    
    /**
     * Check if a block has resource configuration and is enabled
     * @param blockId The block's resource location as a string
     * @return true if the block has enabled configuration
     */
    public static boolean hasConfig(String blockId) {
        // False both when the id is absent and when its entry is disabled.
        return RUNTIME_CONFIGS.containsKey(blockId) && RUNTIME_CONFIGS.get(blockId).enabled;
    }
    
    /**
     * Check if a block has resource configuration and is enabled
     * @param block The Block instance
     * @return true if the block has enabled configuration
     */
    public static boolean hasConfig(Block block) {
        Identifier resourceLocation = BuiltInRegistries.BLOCK.getKey(block);
        return resourceLocation != null && hasConfig(resourceLocation.toString());
    }
    
    /**
     * Add or update a resource configuration at runtime
     * @param blockId The block's resource location as a string
     * @param resourceType The type of resource (WOOD, FOOD, ORE)
     * @param resourceValue The amount of resources generated
     * @param gatherTicks The time in ticks to harvest
     * @param enabled Whether this config is enabled
     */
    public static void setConfig(String blockId, ResourceName resourceType, int resourceValue, int gatherTicks, boolean enabled) {
        // Replaces any existing entry for the id; the defaults map is untouched, so
        // resetToDefaults undoes this.
        RUNTIME_CONFIGS.put(blockId, new ResourceBlockEntry(blockId, resourceType, resourceValue, gatherTicks, enabled));
    }
    
    /**
     * Remove a resource configuration at runtime
     * @param blockId The block's resource location as a string
     */
    public static void removeConfig(String blockId) {
        // Removing an id that is absent does nothing; resetToDefaults restores a removed default.
        RUNTIME_CONFIGS.remove(blockId);
    }
    
    /**
     * Get all resource configurations, enabled or not
     * @return Copy of the map of block IDs to their resource configurations
     */
    public static Map<String, ResourceBlockEntry> getAllConfigs() {
        // Returns a new map so callers cannot change the runtime map, though the entries inside
        // are shared.
        return new HashMap<>(RUNTIME_CONFIGS);
    }
    
    /**
     * Get all enabled configurations for a specific resource type
     * @param resourceType The resource type to filter by
     * @return Map of block IDs to their configurations for the specified resource type
     */
    public static Map<String, ResourceBlockEntry> getConfigsByType(ResourceName resourceType) {
        // Disabled entries are excluded here, unlike getAllConfigs.
        Map<String, ResourceBlockEntry> filtered = new HashMap<>();
        for (Map.Entry<String, ResourceBlockEntry> entry : RUNTIME_CONFIGS.entrySet()) {
            if (entry.getValue().resourceType == resourceType && entry.getValue().enabled) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        return filtered;
    }
    
    /**
     * Reset all configurations to defaults
     */
    public static void resetToDefaults() {
        // Clearing first discards entries added through setConfig that have no default.
        RUNTIME_CONFIGS.clear();
        RUNTIME_CONFIGS.putAll(DEFAULT_CONFIGS);
    }
    
    /**
     * Load configurations from external data (used by config loaders)
     * @param configs Map of block IDs to their configurations
     */
    public static void loadConfigs(Map<String, ResourceBlockEntry> configs) {
        // Replaces the whole runtime map, so defaults missing from the passed map are gone. An
        // empty map leaves no configs at all.
        RUNTIME_CONFIGS.clear();
        RUNTIME_CONFIGS.putAll(configs);
        
        // Remove configurations for blocks that aren't in the block registry
        RUNTIME_CONFIGS.entrySet().removeIf(entry -> !entry.getValue().isValidBlock());
    }

    /**
     * Get statistics about the current configuration
     * @return Map containing various statistics
     */
    public static Map<String, Integer> getStatistics() {
        // "enabled" equals wood plus food plus ore only while those are the only resource types;
        // "modded" counts disabled entries too.
        Map<String, Integer> stats = new HashMap<>();
        int totalConfigs = 0;
        int enabledConfigs = 0;
        int woodBlocks = 0;
        int foodBlocks = 0;
        int oreBlocks = 0;
        int moddedBlocks = 0;
        
        for (ResourceBlockEntry entry : RUNTIME_CONFIGS.values()) {
            totalConfigs++;
            if (entry.enabled) {
                enabledConfigs++;
                
                switch (entry.resourceType) {
                    case WOOD: woodBlocks++; break;
                    case FOOD: foodBlocks++; break;
                    case ORE: oreBlocks++; break;
                }
            }
            
            // Check if it's a modded block (not minecraft namespace)
            if (!entry.blockId.startsWith("minecraft:")) {
                moddedBlocks++;
            }
        }
        
        stats.put("total", totalConfigs);
        stats.put("enabled", enabledConfigs);
        stats.put("wood", woodBlocks);
        stats.put("food", foodBlocks);
        stats.put("ore", oreBlocks);
        stats.put("modded", moddedBlocks);
        
        return stats;
    }
}
