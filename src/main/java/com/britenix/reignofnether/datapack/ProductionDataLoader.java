/*
 * Turns each production JSON file into a DynamicProductionItem and hands it to
 * DynamicProductionRegistry. For one file, apply resolves an optional faction through
 * FactionRegistry, the production type, and a required result item from the game's item registry.
 * It also reads optional costs through DynamicResourceRegistry, optional properties via
 * parseProductionProperties, and optional requirement ids. Faction and resource lookups read those
 * registries as they stand while this runs. Some problems fail the file and some only drop one
 * entry, and exceptions are caught per file with totals logged at the end.
 */
package com.britenix.reignofnether.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionItem;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionProperties;
import com.britenix.reignofnether.building.production.dynamic.DynamicProductionRegistry;
import com.britenix.reignofnether.building.production.dynamic.ProductionType;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceRegistry;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Reload listener for production files. Only apply is overridden, and its sole field is the shared
 * Gson, so nothing carries between reloads except what it writes into DynamicProductionRegistry.
 */
public class ProductionDataLoader extends SimpleJsonResourceReloadListener {
    
    /**
     * Lenient parsing, as in the faction loader, so files with comments or unquoted names still
     * load.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    
    public ProductionDataLoader() {
        // Files under data/<namespace>/reignofnether/productions are keyed by namespace plus
        // relative path without .json, and that key becomes the item's id.
        super(GSON, "reignofnether/productions");
    }
    
    @Override
    protected void apply(@Nonnull Map<Identifier, JsonElement> elements,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {
        
        ReignOfNether.LOGGER.info("=== PRODUCTION DATAPACK LOADING START ===");
        ReignOfNether.LOGGER.info("Found {} production file(s) to process", elements.size());
        
        int count = 0;
        int failed = 0;
        
        for (Map.Entry<Identifier, JsonElement> entry : elements.entrySet()) {
            Identifier id = entry.getKey();
            ReignOfNether.LOGGER.info("Processing production file: {}", id);
            
            try {
                // Non-object roots are counted as failures without throwing.
                if (!entry.getValue().isJsonObject()) {
                    ReignOfNether.LOGGER.warn("Skipping production {}: root is not an object", id);
                    failed++;
                    continue;
                }
                
                JsonObject root = entry.getValue().getAsJsonObject();
                ReignOfNether.LOGGER.debug("  - JSON parsed successfully");
                
                // Basic fields with defaults
                String displayName = GsonHelper.getAsString(root, "display_name", id.getPath());
                // display_name falls back to the id's path, as in the faction loader.
                ReignOfNether.LOGGER.debug("  - Display name: '{}'", displayName);
                
                // An absent faction key gives an empty string, which leaves faction null and skips
                // the lookup below, so the production is tied to no faction.
                String factionStr = root.has("faction") ? GsonHelper.getAsString(root, "faction") : "";
                if (!factionStr.isEmpty()) {
                    ReignOfNether.LOGGER.debug("  - Faction string: '{}'", factionStr);
                } else {
                    ReignOfNether.LOGGER.debug("  - No faction specified");
                }
                
                // type defaults to the name of UNIT when absent.
                String typeStr = GsonHelper.getAsString(root, "type", ProductionType.UNIT.name());
                ReignOfNether.LOGGER.debug("  - Production type string: '{}'", typeStr);
                
                FactionType faction = null;
                if (!factionStr.isEmpty()) {
                    // Parse as Identifier directly
                    Identifier factionId = Identifier.tryParse(factionStr);
                    // tryParse returns null for text that is not a valid id, and that fails the
                    // whole file rather than dropping only the faction.
                    if (factionId == null) {
                        ReignOfNether.LOGGER.error("  - Invalid faction Identifier: '{}'", factionStr);
                        failed++;
                        continue;
                    }
                    
                    // The faction file must already have been applied, since the registry is read
                    // as it stands now. Otherwise the file fails, and the known ids are logged to
                    // help spot a typo.
                    faction = FactionRegistry.getFaction(factionId);
                    if (faction == null) {
                        ReignOfNether.LOGGER.error("  - Unknown faction: {} - Faction must be loaded before productions", factionId);
                        ReignOfNether.LOGGER.error("  - Available factions: {}", FactionRegistry.getAllFactions().stream().map(f -> f.getId().toString()).toList());
                        failed++;
                        continue;
                    } else {
                        ReignOfNether.LOGGER.debug("  - Faction resolved: {}", faction.getDisplayName());
                    }
                }
                
                ProductionType type;
                try {
                    // Upper-casing makes the match case-insensitive, e.g. unit resolves to UNIT,
                    // and an unknown name only warns and falls back to UNIT instead of failing.
                    type = ProductionType.valueOf(typeStr.toUpperCase());
                    ReignOfNether.LOGGER.debug("  - Production type resolved: {}", type);
                } catch (IllegalArgumentException ex) {
                    ReignOfNether.LOGGER.warn("  - Unknown production type '{}', defaulting to UNIT", typeStr);
                    type = ProductionType.UNIT;
                }
                
                // Result required
                if (!root.has("result") || !root.get("result").isJsonObject()) {
                    // A missing result, or one that is not an object, fails the file, since it is
                    // the one required section.
                    ReignOfNether.LOGGER.error("  - Missing or invalid 'result' section");
                    failed++;
                    continue;
                }
                
                JsonObject resultObj = root.getAsJsonObject("result");
                // item has no default, so a missing or non-string value throws and the catch below
                // fails the file.
                String resultItemStr = GsonHelper.getAsString(resultObj, "item");
                ReignOfNether.LOGGER.debug("  - Result item string: '{}'", resultItemStr);
                
                int resultCount = GsonHelper.getAsInt(resultObj, "count", 1);
                ReignOfNether.LOGGER.debug("  - Result count: {}", resultCount);
                
                // Parse result item as Identifier directly
                Identifier resultItemId = Identifier.tryParse(resultItemStr);
                if (resultItemId == null) {
                    ReignOfNether.LOGGER.error("  - Failed to parse result item as Identifier: '{}'", resultItemStr);
                    failed++;
                    continue;
                }
                
                // An id missing from the item registry is treated as an unregistered item and fails
                // the file rather than producing nothing.
                Item resultItem = BuiltInRegistries.ITEM.getValue(resultItemId);
                // Both checks are kept because the item registry can hand back its default entry
                // for an id it does not hold, and containsKey confirms the id is really
                // registered.
                if (resultItem == null || !BuiltInRegistries.ITEM.containsKey(resultItemId)) {
                    ReignOfNether.LOGGER.error("  - Unknown result item: {} - Item is not registered in the game", resultItemId);
                    failed++;
                    continue;
                }
                ReignOfNether.LOGGER.debug("  - Result item found: {}", resultItem.getDescriptionId());
                
                // Math.max keeps the stack at least 1, so a count of 0 or -3 gives 1, while a
                // large count such as 100 passes through unchanged.
                ItemStack resultStack = new ItemStack(resultItem, Math.max(1, resultCount));
                
                // Costs optional
                Map<DynamicResourceType, Integer> costs = new HashMap<>();
                if (root.has("costs") && root.get("costs").isJsonObject()) {
                    JsonObject costsObj = root.getAsJsonObject("costs");
                    ReignOfNether.LOGGER.debug("  - Processing {} cost entries", costsObj.size());
                    
                    // Each key is a resource id and each value an amount, e.g. "foo:wood": 50. An
                    // invalid or unregistered id drops just that entry, and the file still loads.
                    for (String key : costsObj.keySet()) {
                        // Parse resource as Identifier directly
                        Identifier resId = Identifier.tryParse(key);
                        if (resId == null) {
                            ReignOfNether.LOGGER.warn("  - Invalid resource Identifier in costs: '{}'", key);
                            continue;
                        }
                        
                        DynamicResourceType dynRes = DynamicResourceRegistry.getResourceType(resId);
                        if (dynRes == null) {
                            ReignOfNether.LOGGER.warn("  - Unknown resource {} in costs \u2014 skipping cost entry", key);
                            continue;
                        }
                        
                        // getAsInt throws on a non-numeric amount, which fails the whole file,
                        // unlike a bad key. Amounts are not range-checked, so 0 or negatives are
                        // stored as given.
                        int amount = GsonHelper.getAsInt(costsObj, key);
                        costs.put(dynRes, amount);
                        ReignOfNether.LOGGER.debug("  - Added cost: {} x{}", dynRes.getDisplayName(), amount);
                    }
                } else {
                    ReignOfNether.LOGGER.debug("  - No costs section found");
                }
                
                // Properties
                ReignOfNether.LOGGER.debug("  - Parsing properties section");
                // getAsJsonObject casts without checking, so a properties value that is not an
                // object, JSON null included, throws and fails the file. An absent key passes null
                // and gets defaults.
                DynamicProductionProperties properties = parseProductionProperties(
                    root.has("properties") ? root.getAsJsonObject("properties") : null, id
                );
                
                // Requirements
                List<Identifier> requirements = new ArrayList<>();
                // Each entry is read as an id string, and an invalid id is skipped with a warning.
                // An entry that is not a primitive makes getAsString throw and fails the file, and
                // a non-array value is ignored like an absent one.
                if (root.has("requirements") && root.get("requirements").isJsonArray()) {
                    ReignOfNether.LOGGER.debug("  - Processing requirements");
                    for (JsonElement el : root.getAsJsonArray("requirements")) {
                        Identifier req = Identifier.tryParse(el.getAsString());
                        if (req != null) {
                            requirements.add(req);
                            ReignOfNether.LOGGER.debug("  - Added requirement: {}", req);
                        } else {
                            ReignOfNether.LOGGER.warn("  - Invalid requirement Identifier: '{}'", el.getAsString());
                        }
                    }
                } else {
                    ReignOfNether.LOGGER.debug("  - No requirements section found");
                }
                
                // faction may be null here for a production tied to no faction, and costs and
                // requirements may be empty.
                DynamicProductionItem item = new DynamicProductionItem(
                    id, displayName, faction, type, resultStack, costs, properties, requirements
                );
                
                // count rises only once the registry call returns, so a registry exception is
                // counted as a failure.
                DynamicProductionRegistry.registerOrUpdate(item);
                count++;
                
            } catch (Exception ex) {
                failed++;
                ReignOfNether.LOGGER.error("Failed to load production {} from datapack: {}", id, ex.getMessage());
                ReignOfNether.LOGGER.error("Stack trace:", ex);
            }
        }
        
        ReignOfNether.LOGGER.info("=== PRODUCTION DATAPACK LOADING COMPLETE ===");
        ReignOfNether.LOGGER.info("Successfully loaded: {}, Failed: {}", count, failed);
    }
    
    /**
     * Returns defaultProperties() when the section is absent. Otherwise it starts from a fresh
     * builder and sets only the keys that are present, so {"production_time": 200} changes
     * production time and leaves every other value at the builder's starting value. A present key
     * with the wrong type makes its GsonHelper getter throw, which the caller's catch turns into a
     * failed file. Values are passed on without range checks.
     */
    private static DynamicProductionProperties parseProductionProperties(JsonObject p, Identifier id) {
        if (p == null) {
            ReignOfNether.LOGGER.debug("  - No properties section found for {}, using defaults", id);
            return DynamicProductionProperties.defaultProperties();
        }
        
        ReignOfNether.LOGGER.debug("  - Found {} properties to parse", p.size());
        DynamicProductionProperties.Builder b = DynamicProductionProperties.builder();
        
        if (p.has("production_time")) b.productionTime(GsonHelper.getAsInt(p, "production_time"));
        if (p.has("queue_limit")) b.queueLimit(GsonHelper.getAsInt(p, "queue_limit"));
        if (p.has("batch_production")) b.batchProduction(GsonHelper.getAsBoolean(p, "batch_production"));
        if (p.has("batch_size")) b.batchSize(GsonHelper.getAsInt(p, "batch_size"));
        if (p.has("resource_efficiency")) b.resourceEfficiency(GsonHelper.getAsFloat(p, "resource_efficiency"));
        if (p.has("requires_continuous_resources")) b.requiresContinuousResources(GsonHelper.getAsBoolean(p, "requires_continuous_resources"));
        if (p.has("refunds_on_cancel")) b.refundsOnCancel(GsonHelper.getAsBoolean(p, "refunds_on_cancel"));
        if (p.has("refund_percentage")) b.refundPercentage(GsonHelper.getAsFloat(p, "refund_percentage"));
        if (p.has("requires_workers")) b.requiresWorkers(GsonHelper.getAsBoolean(p, "requires_workers"));
        if (p.has("worker_count")) b.workerCount(GsonHelper.getAsInt(p, "worker_count"));
        if (p.has("worker_efficiency_bonus")) b.workerEfficiencyBonus(GsonHelper.getAsFloat(p, "worker_efficiency_bonus"));
        if (p.has("requires_specific_building")) b.requiresSpecificBuilding(GsonHelper.getAsBoolean(p, "requires_specific_building"));
        if (p.has("can_be_upgraded")) b.canBeUpgraded(GsonHelper.getAsBoolean(p, "can_be_upgraded"));
        if (p.has("upgrade_efficiency_bonus")) b.upgradeEfficiencyBonus(GsonHelper.getAsFloat(p, "upgrade_efficiency_bonus"));
        if (p.has("faction_efficiency_bonus")) b.factionEfficiencyBonus(GsonHelper.getAsFloat(p, "faction_efficiency_bonus"));
        if (p.has("requires_faction_tech")) b.requiresFactionTech(GsonHelper.getAsBoolean(p, "requires_faction_tech"));
        if (p.has("shareable_between_factions")) b.shareableBetweenFactions(GsonHelper.getAsBoolean(p, "shareable_between_factions"));
        if (p.has("priority")) b.priority(GsonHelper.getAsInt(p, "priority"));
        if (p.has("pausable_production")) b.pausableProduction(GsonHelper.getAsBoolean(p, "pausable_production"));
        if (p.has("visible_to_enemies")) b.visibleToEnemies(GsonHelper.getAsBoolean(p, "visible_to_enemies"));
        if (p.has("counts_toward_population")) b.countsTowardPopulation(GsonHelper.getAsBoolean(p, "counts_toward_population"));
        
        return b.build();
    }
}
