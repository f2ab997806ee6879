/*
 * Turns each faction JSON file into a FactionType and hands it to FactionRegistry. apply walks the
 * files one at a time, skipping any whose root is not an object. For the rest it reads a display
 * name, two hex colours, an optional properties block, an optional icon and two optional start
 * ids, using defaults where values are missing, and combines them into one FactionType. parseColor
 * and parseTextureResource convert the raw strings. Any exception inside one file is caught and
 * counted, so a bad file does not stop the others, and totals are logged at the end.
 */
package com.britenix.reignofnether.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.faction.FactionProperties;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;

import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reads every JSON file under reignofnether/factions in loaded datapacks and registers one
 * FactionType per file, keyed by the file's Identifier.
 */
public class FactionDataLoader extends SimpleJsonResourceReloadListener {
    
    /**
     * Lenient parsing lets the superclass accept JSON that strict Gson would reject, such as
     * comments or unquoted names.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    
    public FactionDataLoader() {
        // The superclass collects files from data/<namespace>/reignofnether/factions and keys each
        // by namespace plus the path below that folder without .json, so
        // data/foo/reignofnether/factions/undead.json arrives as foo:undead.
        super(GSON, "reignofnether/factions");
    }
    
    @Override
    protected void apply(@Nonnull Map<Identifier, JsonElement> elements, 
                        @Nonnull ResourceManager resourceManager, 
                        @Nonnull ProfilerFiller profiler) {
        
        ReignOfNether.LOGGER.info("=== FACTION DATAPACK LOADING START ===");
        ReignOfNether.LOGGER.info("Found {} faction file(s) to process", elements.size());
        
        int count = 0;
        int failed = 0;
        
        for (Map.Entry<Identifier, JsonElement> entry : elements.entrySet()) {
            Identifier id = entry.getKey();
            ReignOfNether.LOGGER.info("Processing faction file: {}", id);
            
            try {
                // A root that is an array or a primitive is counted as a failure without throwing.
                if (!entry.getValue().isJsonObject()) {
                    ReignOfNether.LOGGER.warn("Skipping faction {}: root is not an object", id);
                    failed++;
                    continue;
                }
                
                JsonObject root = entry.getValue().getAsJsonObject();
                ReignOfNether.LOGGER.debug("  - JSON parsed successfully");
                
                // Parse basic properties
                String displayName = GsonHelper.getAsString(root, "display_name", id.getPath());
                // display_name falls back to the id's path, so foo:undead with no display_name is
                // shown as undead.
                ReignOfNether.LOGGER.debug("  - Display name: '{}'", displayName);
                
                // Missing colours default to white and a light grey, and both strings still go
                // through parseColor below.
                String primaryColorStr = GsonHelper.getAsString(root, "primary_color", "#FFFFFF");
                String secondaryColorStr = GsonHelper.getAsString(root, "secondary_color", "#AAAAAA");
                ReignOfNether.LOGGER.debug("  - Colors: primary={}, secondary={}", primaryColorStr, secondaryColorStr);
                
                // A colour that is not hex makes parseColor throw, which lands in the catch below
                // and fails the whole file.
                int primaryColor = parseColor(primaryColorStr);
                int secondaryColor = parseColor(secondaryColorStr);
                
                // Parse faction properties
                FactionProperties.Builder propsBuilder = FactionProperties.builder();
                
                // The block is optional, and when it is absent or not an object the builder keeps
                // its own starting values. Inside it, each absent key takes the default written
                // beside it, e.g. every multiplier 1.0, healing_ticks 100 and healing_amount 1.0.
                if (root.has("properties") && root.get("properties").isJsonObject()) {
                    JsonObject p = root.getAsJsonObject("properties");
                    ReignOfNether.LOGGER.debug("  - Loading {} faction properties", p.size());
                    
                    propsBuilder
                        .nightHealing(GsonHelper.getAsBoolean(p, "night_healing", false))
                        .nightSourceHealing(GsonHelper.getAsBoolean(p, "night_source_healing", false))
                        .netherHealing(GsonHelper.getAsBoolean(p, "nether_healing", false))
                        .healingTicks(GsonHelper.getAsInt(p, "healing_ticks", 100))
                        .healingAmount(GsonHelper.getAsFloat(p, "healing_amount", 1.0f))
                        .fireImmune(GsonHelper.getAsBoolean(p, "fire_immune", false))
                        .drownImmune(GsonHelper.getAsBoolean(p, "drown_immune", false))
                        .freezeImmune(GsonHelper.getAsBoolean(p, "freeze_immune", false))
                        .poisonImmune(GsonHelper.getAsBoolean(p, "poison_immune", false))
                        .damageMultiplier(GsonHelper.getAsFloat(p, "damage_multiplier", 1.0f))
                        .armorMultiplier(GsonHelper.getAsFloat(p, "armor_multiplier", 1.0f))
                        .speedMultiplier(GsonHelper.getAsFloat(p, "speed_multiplier", 1.0f))
                        .resourceProductionMultiplier(GsonHelper.getAsFloat(p, "resource_production_multiplier", 1.0f))
                        .buildTimeMultiplier(GsonHelper.getAsFloat(p, "build_time_multiplier", 1.0f))
                        .recruitmentCostMultiplier(GsonHelper.getAsFloat(p, "recruitment_cost_multiplier", 1.0f))
                        .aggressive(GsonHelper.getAsBoolean(p, "aggressive", false))
                        .defensive(GsonHelper.getAsBoolean(p, "defensive", false))
                        .expansionist(GsonHelper.getAsBoolean(p, "expansionist", false))
                        .aiDifficultyMultiplier(GsonHelper.getAsFloat(p, "ai_difficulty_multiplier", 1.0f));
                } else {
                    ReignOfNether.LOGGER.debug("  - No properties section found, using defaults");
                }
                
                // Parse icon
                Identifier icon = null;
                // An icon that cannot be parsed only logs a warning, and the faction is still
                // registered with a null icon.
                if (root.has("icon")) {
                    // getAsString throws when icon is present but not a string, which fails the
                    // file through the catch below.
                    String iconStr = GsonHelper.getAsString(root, "icon");
                    ReignOfNether.LOGGER.debug("  - Parsing icon: '{}'", iconStr);
                    Identifier rl = parseTextureResource(iconStr);
                    if (rl != null) {
                        icon = rl;
                        ReignOfNether.LOGGER.debug("  - Icon resolved to: {}", rl);
                    } else {
                        ReignOfNether.LOGGER.warn("  - Failed to parse icon resource: '{}'", iconStr);
                    }
                } else {
                    ReignOfNether.LOGGER.debug("  - No icon specified");
                }

                // Parse optional start-units config
                Identifier startWorkerUnitId = null;
                // An invalid id is logged and left null rather than failing the file, and no check
                // is made here that the unit exists.
                if (root.has("start_worker_unit")) {
                    String sw = GsonHelper.getAsString(root, "start_worker_unit");
                    ReignOfNether.LOGGER.debug("  - Parsing start_worker_unit: '{}'", sw);
                    Identifier rl = Identifier.tryParse(sw);
                    if (rl != null) {
                        startWorkerUnitId = rl;
                        ReignOfNether.LOGGER.debug("  - Start worker unit resolved to: {}", rl);
                    } else {
                        ReignOfNether.LOGGER.warn("  - Invalid start_worker_unit Identifier: '{}'", sw);
                    }
                } else {
                    ReignOfNether.LOGGER.debug("  - No start_worker_unit specified");
                }

                Identifier startCapitolBuildingId = null;
                // Parsed exactly like start_worker_unit, and null means no capitol building is
                // set.
                if (root.has("start_capitol_building")) {
                    String sb = GsonHelper.getAsString(root, "start_capitol_building");
                    ReignOfNether.LOGGER.debug("  - Parsing start_capitol_building: '{}'", sb);
                    Identifier rl = Identifier.tryParse(sb);
                    if (rl != null) {
                        startCapitolBuildingId = rl;
                        ReignOfNether.LOGGER.debug("  - Start capitol building resolved to: {}", rl);
                    } else {
                        ReignOfNether.LOGGER.warn("  - Invalid start_capitol_building Identifier: '{}'", sb);
                    }
                } else {
                    ReignOfNether.LOGGER.debug("  - No start_capitol_building specified");
                }

                FactionType type = new FactionType(
                    id, displayName, primaryColor, secondaryColor, propsBuilder.build(),
                    icon, startWorkerUnitId, startCapitolBuildingId
                );
                
                // count rises only after registration returns, so a registry exception is counted
                // as a failure instead.
                FactionRegistry.registerOrUpdate(type);
                count++;
                
            } catch (Exception ex) {
                failed++;
                ReignOfNether.LOGGER.error("Failed to load faction {} from datapack: {}", id, ex.getMessage());
                ReignOfNether.LOGGER.error("Stack trace:", ex);
            }
        }
        
        ReignOfNether.LOGGER.info("=== FACTION DATAPACK LOADING COMPLETE ===");
        ReignOfNether.LOGGER.info("Successfully loaded: {}, Failed: {}", count, failed);
    }
    
    /**
     * Drops an optional leading #, parses as hex and adds full alpha to values of up to six
     * digits. #FF0000 gives 0xFF0000 with length 6, so 0xFFFF0000 is returned. 80FF0000 has eight
     * digits and keeps its own alpha. Parsing through Long lets eight-digit values above
     * 0x7FFFFFFF pass before the cast to int, while longer strings keep only their low 32 bits.
     * Three digits are not expanded, so FFF becomes 0xFF000FFF. Empty or non-hex input throws
     * NumberFormatException.
     */
    private static int parseColor(String s) {
        String hex = s.startsWith("#") ? s.substring(1) : s;
        int value = (int)Long.parseLong(hex, 16);
        if (hex.length() <= 6) {
            return 0xFF000000 | value;
        }
        return value;
    }
    
    /**
     * Accepts either a file-style path or a plain id. assets/foo/textures/gui/icon.png becomes
     * foo:textures/gui/icon.png, taking the first folder as namespace and keeping the rest,
     * extension included. Text with no folder after assets/, or with an empty namespace, falls
     * through to Identifier.tryParse, which returns null for text it cannot parse. Null or empty
     * input returns null at once.
     */
    private static Identifier parseTextureResource(String s) {
        if (s == null || s.isEmpty()) return null;
        
        if (s.startsWith("assets/")) {
            String rest = s.substring("assets/".length());
            int slash = rest.indexOf('/');
            if (slash > 0) {
                String ns = rest.substring(0, slash);
                String path = rest.substring(slash + 1);
                return Identifier.fromNamespaceAndPath(ns, path);
            }
        }
        
        return Identifier.tryParse(s);
    }
}
