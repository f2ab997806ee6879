/*
 * Reads and writes the JSON file that stores the resource block table held in
 * ResourceBlockConfig's static runtime map. loadConfig parses each entry under "resource_blocks"
 * with parseBlockConfig and keeps only entries whose block is registered. It then hands them to
 * ResourceBlockConfig.loadConfigs, which replaces the whole runtime map; when the file is missing,
 * it writes the current map out instead. saveConfig writes the runtime map back to the same file,
 * and addBlockConfig and removeBlockConfig call it right after each change so the file follows
 * memory. Failures are logged and swallowed, never thrown to the caller.
 */
package com.britenix.reignofnether.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.resources.ResourceName;

import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.britenix.reignofnether.forge.fml.loading.FMLPaths;

public class ResourceBlockConfigHandler {
    
    private static final String CONFIG_FILENAME = "resource_blocks.json";
    /**
     * Pretty printing keeps the written JSON readable for hand editing; the one instance is shared
     * by saveConfig and exportTemplate.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    /**
     * Resolves to a reignofnether subfolder of the loader's config directory. That subfolder may
     * not exist yet, which saveConfig handles by creating it.
     */
    private static Path getConfigPath() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        return configDir.resolve("reignofnether").resolve(CONFIG_FILENAME);
    }
    
    /**
     * Load resource block configurations from file
     */
    public static void loadConfig() {
        Path configPath = getConfigPath();
        
        // With no file, the current runtime map (the defaults at startup) is written out and
        // nothing is read back, so the runtime map stays as it is.
        if (!Files.exists(configPath)) {
            ReignOfNether.LOGGER.info("Resource block config file not found, creating default config at: " + configPath);
            saveConfig(); // This will create the default config file
            return;
        }
        
        // Any failure in reading or in the top-level structure, such as a root that is not a JSON
        // object, lands in the outer catch, which leaves the runtime map as it was before the
        // call.
        try (FileReader reader = new FileReader(configPath.toFile())) {
            JsonObject rootObject = JsonParser.parseReader(reader).getAsJsonObject();
            
            // Warn if the config was written by a newer version
            if (rootObject.has("config_version")) {
                // Only a newer version is reported, and loading continues anyway; an equal or
                // older version, or a missing key, passes silently. A non-numeric value makes
                // getAsInt throw and ends the load through the outer catch.
                int version = rootObject.get("config_version").getAsInt();
                if (version > getCurrentConfigVersion()) {
                    ReignOfNether.LOGGER.warn("Resource block config version {} is newer than supported version {}. Some features may not work correctly.", 
                        version, getCurrentConfigVersion());
                }
            }
            
            // Without this section nothing is replaced, so the runtime map keeps whatever entries
            // it already held.
            if (rootObject.has("resource_blocks")) {
                JsonObject blocksObject = rootObject.getAsJsonObject("resource_blocks");
                Map<String, ResourceBlockConfig.ResourceBlockEntry> loadedConfigs = new HashMap<>();
                
                for (Map.Entry<String, JsonElement> entry : blocksObject.entrySet()) {
                    String blockId = entry.getKey();
                    // A value that is not a JSON object throws here, outside the per-entry try, so
                    // the outer catch ends the whole load and loadConfigs is never reached.
                    JsonObject blockConfig = entry.getValue().getAsJsonObject();
                    
                    try {
                        ResourceBlockConfig.ResourceBlockEntry configEntry = parseBlockConfig(blockId, blockConfig);
                        // parseBlockConfig has already logged and returned null for bad fields, so
                        // null is skipped quietly here, while a parsed entry for an unregistered
                        // id is skipped with a warning. isValidBlock can throw on a malformed id,
                        // which the inner catch turns into a per-entry error.
                        if (configEntry != null && configEntry.isValidBlock()) {
                            loadedConfigs.put(blockId, configEntry);
                        } else if (configEntry != null) {
                            ReignOfNether.LOGGER.warn("Block '{}' not found in registry, skipping config entry", blockId);
                        }
                    } catch (Exception e) {
                        ReignOfNether.LOGGER.error("Failed to parse config for block '{}': {}", blockId, e.getMessage());
                    }
                }
                
                // Load configurations into the main config class
                ResourceBlockConfig.loadConfigs(loadedConfigs);
                
                // The count is taken after the registry check, and loadConfigs replaces the whole
                // map, so any default block the file does not list is no longer configured.
                ReignOfNether.LOGGER.info("Loaded {} resource block configurations", loadedConfigs.size());
                
                // The statistics read the map just loaded: wood, food and ore count enabled
                // entries only, while total and modded count every entry.
                Map<String, Integer> stats = ResourceBlockConfig.getStatistics();
                ReignOfNether.LOGGER.info("Resource block stats - Total: {}, Enabled: {}, Wood: {}, Food: {}, Ore: {}, Modded: {}", 
                    stats.get("total"), stats.get("enabled"), stats.get("wood"), stats.get("food"), stats.get("ore"), stats.get("modded"));
            }
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Failed to load resource block config: {}", e.getMessage());
            ReignOfNether.LOGGER.info("Using default resource block configurations");
        }
    }
    
    /**
     * Save current resource block configurations to file
     */
    public static void saveConfig() {
        Path configPath = getConfigPath();
        
        // createDirectories makes the reignofnether folder on first run and does nothing when it
        // already exists.
        try {
            // Ensure config directory exists
            Files.createDirectories(configPath.getParent());
            
            // The root carries config_version, which loadConfig compares, plus description and
            // info text that loadConfig ignores.
            JsonObject rootObject = new JsonObject();
            
            // Add config version
            rootObject.addProperty("config_version", getCurrentConfigVersion());
            
            // Add helpful information
            rootObject.addProperty("description", "Resource block configuration for Reign of Nether. Modify values to customize resource generation from blocks.");
            
            // Add info section with resource type explanations
            JsonObject infoObject = new JsonObject();
            infoObject.addProperty("resource_types", "WOOD, FOOD, ORE");
            infoObject.addProperty("resource_value", "Amount of resources generated when harvested");
            infoObject.addProperty("gather_ticks", "Time in ticks (20 ticks = 1 second) to harvest the block");
            infoObject.addProperty("enabled", "Whether this block can generate resources");
            infoObject.addProperty("modded_blocks", "You can add modded blocks using their full resource location (e.g., 'modname:blockname')");
            rootObject.add("info", infoObject);
            
            // Create resource blocks section
            JsonObject blocksObject = new JsonObject();
            // getAllConfigs returns a copy, so this loop never iterates the live runtime map.
            // Disabled entries are written too, with their enabled flag false.
            Map<String, ResourceBlockConfig.ResourceBlockEntry> allConfigs = ResourceBlockConfig.getAllConfigs();
            
            for (Map.Entry<String, ResourceBlockConfig.ResourceBlockEntry> entry : allConfigs.entrySet()) {
                String blockId = entry.getKey();
                ResourceBlockConfig.ResourceBlockEntry config = entry.getValue();
                
                JsonObject blockConfig = new JsonObject();
                // parseBlockConfig reads this back with toUpperCase and valueOf, so the text must
                // match a ResourceName constant name, ignoring case, for the entry to load again.
                blockConfig.addProperty("resource_type", config.resourceType.toString());
                blockConfig.addProperty("resource_value", config.resourceValue);
                blockConfig.addProperty("gather_ticks", config.gatherTicks);
                blockConfig.addProperty("enabled", config.enabled);
                
                blocksObject.add(blockId, blockConfig);
            }
            
            rootObject.add("resource_blocks", blocksObject);
            
            // Write to file with pretty printing
            try (FileWriter writer = new FileWriter(configPath.toFile())) {
                // FileWriter truncates any existing file, so afterwards the file lists exactly the
                // entries of the runtime map.
                GSON.toJson(rootObject, writer);
            }
            
            ReignOfNether.LOGGER.info("Saved resource block configuration to: " + configPath);
            
        } catch (Exception e) {
            // Errors are only logged: the runtime map is unchanged, and a caller such as
            // addBlockConfig cannot tell that the file was not written.
            ReignOfNether.LOGGER.error("Failed to save resource block config: {}", e.getMessage());
        }
    }
    
    /**
     * Parse a block configuration from JSON
     */
    private static ResourceBlockConfig.ResourceBlockEntry parseBlockConfig(String blockId, JsonObject config) {
        // A missing key makes config.get return null and the next call throw, and an unknown type
        // name makes valueOf throw. Each lands in the catch below, which logs and returns null so
        // one bad entry does not stop the others.
        try {
            // Parse resource type
            String resourceTypeStr = config.get("resource_type").getAsString().toUpperCase();
            ResourceName resourceType = ResourceName.valueOf(resourceTypeStr);
            
            // Parse resource value
            int resourceValue = config.get("resource_value").getAsInt();

            // Parse gather ticks
            int gatherTicks = config.get("gather_ticks").getAsInt();
            
            // Parse enabled flag
            boolean enabled = config.get("enabled").getAsBoolean();
            
            // Validate values
            if (resourceValue < 0) {
                // Zero is accepted as a value; only negatives are raised, for example -5 becomes
                // 1.
                ReignOfNether.LOGGER.warn("Invalid resource_value {} for block {}, setting to 1", resourceValue, blockId);
                resourceValue = 1;
            }

            if (gatherTicks < 1) {
                // Gather time must be at least one tick; 0 or -10 both become 20, one second at 20
                // ticks per second.
                ReignOfNether.LOGGER.warn("Invalid gather_ticks {} for block {}, setting to 20", gatherTicks, blockId);
                gatherTicks = 20;
            }
            
            // The entry is not yet checked against the block registry; loadConfig does that after
            // this returns.
            return new ResourceBlockConfig.ResourceBlockEntry(blockId, resourceType, resourceValue, gatherTicks, enabled);
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Failed to parse block config for '{}': {}", blockId, e.getMessage());
            return null;
        }
    }
    
    /**
     * Get current config version for compatibility checking
     */
    private static int getCurrentConfigVersion() {
        // The single version number written by saveConfig and exportTemplate; files carrying a
        // higher number trigger the warning in loadConfig but still load.
        return 1;
    }
    
    /**
     * Add or update a single block configuration at runtime
     */
    public static void addBlockConfig(String blockId, ResourceName resourceType, int resourceValue, int gatherTicks, boolean enabled) {
        // No registry check is made here, so an unregistered id stays in memory and in the file
        // until the next load drops it.
        ResourceBlockConfig.setConfig(blockId, resourceType, resourceValue, gatherTicks, enabled);
        // The whole runtime map is rewritten to the file, not only this entry.
        saveConfig(); // Save immediately when modified
        ReignOfNether.LOGGER.info("Added configuration for block '{}': {} resources, {} ticks, enabled: {}", 
            blockId, resourceValue, gatherTicks, enabled);
    }
    
    /**
     * Remove a block configuration at runtime
     */
    public static void removeBlockConfig(String blockId) {
        // Because loadConfigs replaces the whole map, a removed default block stays absent on
        // later loads, since the saved file no longer lists it.
        ResourceBlockConfig.removeConfig(blockId);
        saveConfig(); // Save immediately when modified
        ReignOfNether.LOGGER.info("Removed configuration for block '{}'", blockId);
    }
    
    /**
     * Reload configurations from file (useful for runtime updates)
     */
    public static void reloadConfig() {
        ReignOfNether.LOGGER.info("Reloading resource block configuration...");
        // Resetting first means that if the file is missing, unreadable or lacks resource_blocks,
        // the map ends up holding the defaults rather than earlier runtime edits. A missing file
        // is then recreated from those defaults.
        ResourceBlockConfig.resetToDefaults(); // Reset to known state
        loadConfig(); // Load from file
    }
    
    /**
     * Export current configuration as a template file
     */
    public static void exportTemplate(Path outputPath) {
        try {
            // Keys start with an underscore and blocks sit in three typed sections with no
            // resource_blocks key, so loadConfig would not read this file directly; entries must
            // be copied across.
            JsonObject templateObject = new JsonObject();
            templateObject.addProperty("_template_info", "This is a template for resource block configurations. Copy entries to your resource_blocks.json file.");
            templateObject.addProperty("_mod_id", "reignofnether");
            templateObject.addProperty("_version", getCurrentConfigVersion());
            
            JsonObject woodBlocks = new JsonObject();
            JsonObject foodBlocks = new JsonObject();
            JsonObject oreBlocks = new JsonObject();
            
            // Group current configs by type
            Map<String, ResourceBlockConfig.ResourceBlockEntry> allConfigs = ResourceBlockConfig.getAllConfigs();
            // Disabled entries are included, but an entry whose type matches none of the three
            // cases below goes into no section.
            for (Map.Entry<String, ResourceBlockConfig.ResourceBlockEntry> entry : allConfigs.entrySet()) {
                String blockId = entry.getKey();
                ResourceBlockConfig.ResourceBlockEntry config = entry.getValue();
                
                JsonObject blockConfig = new JsonObject();
                blockConfig.addProperty("resource_type", config.resourceType.toString());
                blockConfig.addProperty("resource_value", config.resourceValue);
                blockConfig.addProperty("gather_ticks", config.gatherTicks);
                blockConfig.addProperty("enabled", config.enabled);
                
                // Add to appropriate section
                switch (config.resourceType) {
                    case WOOD: woodBlocks.add(blockId, blockConfig); break;
                    case FOOD: foodBlocks.add(blockId, blockConfig); break;
                    case ORE: oreBlocks.add(blockId, blockConfig); break;
                }
            }
            
            templateObject.add("wood_blocks", woodBlocks);
            templateObject.add("food_blocks", foodBlocks);
            templateObject.add("ore_blocks", oreBlocks);
            
            // Unlike saveConfig, no parent directories are created, so a path into a missing
            // folder fails and is only logged.
            try (FileWriter writer = new FileWriter(outputPath.toFile())) {
                GSON.toJson(templateObject, writer);
            }
            
            ReignOfNether.LOGGER.info("Exported resource block template to: " + outputPath);
            
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Failed to export template: {}", e.getMessage());
        }
    }
}
