/*
 * Turns each JSON file found under the reignofnether/resources data folder into a
 * DynamicResourceType and hands it to DynamicResourceRegistry on every data reload. For each file,
 * apply reads the display name, item, optional faction and category. It resolves the item against
 * the game's item registry and the faction against FactionRegistry, then builds the properties
 * through parseResourceProperties. A file that fails a check or throws is logged, counted as
 * failed and skipped, so one bad file does not stop the rest. A faction reference resolves only if
 * FactionRegistry already holds that faction when this listener runs.
 */
package com.britenix.reignofnether.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceProperties;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceRegistry;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceType;
import com.britenix.reignofnether.resources.dynamic.ResourceCategory;

import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;

/**
 * Reloadable data loader for datapack resources.
 * Loads resources from JSON files in data/<namespace>/reignofnether/resources/
 */
public class ResourceDataLoader extends SimpleJsonResourceReloadListener {
    /**
     * Lenient mode lets the base listener accept files with small departures from strict JSON
     * syntax, such as comments, instead of rejecting them before apply sees them.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    public ResourceDataLoader() {
        // The base listener scans this folder inside every data namespace and gives apply one
        // entry per JSON file, keyed by the namespace and the file path relative to this folder
        // without the .json extension.
        super(GSON, "reignofnether/resources");
    }

    /**
     * Called with the whole set of parsed files on each reload; each file's identifier becomes the
     * id of the resource type registered through registerOrUpdate.
     */
    @Override
    protected void apply(@Nonnull Map<Identifier, JsonElement> elements,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {
        ReignOfNether.LOGGER.info("=== RESOURCE DATAPACK LOADING START ===");
        ReignOfNether.LOGGER.info("Found {} resource file(s) to process", elements.size());

        // count tallies registered files and failed tallies every skip or exception; both only
        // feed the closing summary log.
        int count = 0;
        int failed = 0;

        for (Map.Entry<Identifier, JsonElement> entry : elements.entrySet()) {
            Identifier id = entry.getKey();
            ReignOfNether.LOGGER.info("Processing resource file: {}", id);

            try {
                // A file whose top level is an array or a primitive cannot hold named fields, so
                // it is counted as failed rather than parsed.
                if (!entry.getValue().isJsonObject()) {
                    ReignOfNether.LOGGER.warn("Skipping resource {}: root is not an object", id);
                    failed++;
                    continue;
                }

                JsonObject root = entry.getValue().getAsJsonObject();
                // display_name falls back to the identifier path, so a file at
                // data/example/reignofnether/resources/gold.json is named gold when the key is
                // absent.
                ReignOfNether.LOGGER.debug("  - JSON parsed successfully");

                // Parse basic fields
                String displayName = GsonHelper.getAsString(root, "display_name", id.getPath());
                ReignOfNether.LOGGER.debug("  - Display name: '{}'", displayName);

                // item has no default, so GsonHelper throws when the key is missing or not a
                // string, and the outer catch then counts the file as failed.
                String itemStr = GsonHelper.getAsString(root, "item");
                ReignOfNether.LOGGER.debug("  - Item string: '{}'", itemStr);

                // An absent faction becomes the empty string, which later leaves the faction null
                // and makes the resource global; a present but non-string faction throws and is
                // caught below.
                String factionStr = root.has("faction") ? GsonHelper.getAsString(root, "faction") : "";
                if (!factionStr.isEmpty()) {
                    ReignOfNether.LOGGER.debug("  - Faction string: '{}'", factionStr);
                } else {
                    ReignOfNether.LOGGER.debug("  - No faction specified");
                }

                // category defaults to the name of BASIC, and any unrecognised name later falls
                // back to BASIC as well instead of failing the file.
                String categoryStr = GsonHelper.getAsString(root, "category", ResourceCategory.BASIC.name());
                ReignOfNether.LOGGER.debug("  - Category string: '{}'", categoryStr);

                // Resolve item reference
                Identifier itemKey = Identifier.tryParse(itemStr);
                // tryParse returns null rather than throwing for text that is not a valid
                // identifier, such as text with spaces; a string without a colon is read in the
                // minecraft namespace.
                if (itemKey == null) {
                    ReignOfNether.LOGGER.error("  - Failed to parse item as Identifier: '{}'", itemStr);
                    failed++;
                    continue;
                }
                ReignOfNether.LOGGER.debug("  - Item Identifier: {}", itemKey);

                Item item = BuiltInRegistries.ITEM.getValue(itemKey);
                // The item registry hands back its default entry instead of null for an unknown
                // key, so containsKey is the check that actually rejects a mistyped item id.
                if (item == null || !BuiltInRegistries.ITEM.containsKey(itemKey)) {
                    ReignOfNether.LOGGER.error("  - Unknown item: {} - Item is not registered in the game", itemKey);
                    ReignOfNether.LOGGER.error("  - Make sure the item exists (from vanilla or another mod)");
                    failed++;
                    continue;
                }
                ReignOfNether.LOGGER.debug("  - Item found: {}", item.getDescriptionId());

                // Resolve faction reference (null for global resources)
                FactionType faction = null;
                // The faction lookup runs only when a faction was given; the empty string skips it
                // and the resource keeps a null faction.
                if (!factionStr.isEmpty()) {
                    Identifier factionId = Identifier.tryParse(factionStr);
                    if (factionId == null) {
                        ReignOfNether.LOGGER.error("  - Invalid faction Identifier: '{}'", factionStr);
                        failed++;
                        continue;
                    }

                    faction = FactionRegistry.getFaction(factionId);
                    // A well-formed identifier that FactionRegistry does not know fails the file,
                    // and the error lists every registered faction id to help spot a typo or a
                    // load-order problem.
                    if (faction == null) {
                        ReignOfNether.LOGGER.error("  - Unknown faction: {} - Faction must be loaded before resources", factionId);
                        ReignOfNether.LOGGER.error("  - Available factions: {}",
                            FactionRegistry.getAllFactions().stream()
                                .map(f -> f.getId().toString())
                                .toList());
                        failed++;
                        continue;
                    }
                    ReignOfNether.LOGGER.debug("  - Faction resolved: {}", faction.getDisplayName());
                }

                // Parse category
                ResourceCategory category;
                try {
                    // Upper-casing makes the match case-insensitive, so basic, Basic and BASIC all
                    // give BASIC; valueOf throws IllegalArgumentException for any other unknown
                    // text, and only the category falls back when that happens.
                    category = ResourceCategory.valueOf(categoryStr.toUpperCase());
                    ReignOfNether.LOGGER.debug("  - Category resolved: {}", category);
                } catch (IllegalArgumentException e) {
                    ReignOfNether.LOGGER.warn("  - Unknown category '{}', defaulting to BASIC", categoryStr);
                    category = ResourceCategory.BASIC;
                }

                // Parse properties
                ReignOfNether.LOGGER.debug("  - Parsing properties section");
                // A missing properties key passes null and yields default properties; a properties
                // value that is not an object throws from getAsJsonObject, and the outer catch
                // fails the whole file.
                DynamicResourceProperties properties = parseResourceProperties(
                    root.has("properties") ? root.getAsJsonObject("properties") : null,
                    id
                );

                // Create and register resource type
                DynamicResourceType type = new DynamicResourceType(id, displayName, item, faction, category, properties);
                // Registration comes only after every lookup and parse has succeeded, so a failing
                // file never leaves a partly built type in DynamicResourceRegistry.
                DynamicResourceRegistry.registerOrUpdate(type);
                count++;

            } catch (Exception e) {
                // Any exception, including GsonHelper errors for missing or wrongly typed keys, is
                // confined to its own file so the loop moves on to the next entry.
                failed++;
                ReignOfNether.LOGGER.error("Failed to load resource {} from datapack: {}", id, e.getMessage());
                ReignOfNether.LOGGER.error("Stack trace:", e);
            }
        }

        ReignOfNether.LOGGER.info("=== RESOURCE DATAPACK LOADING COMPLETE ===");
        ReignOfNether.LOGGER.info("Successfully loaded: {}, Failed: {}", count, failed);
    }

    /**
     * Parse DynamicResourceProperties from a JSON object.
     * @param json Properties JSON object (or null for defaults)
     * @param id Resource ID for logging
     * @return DynamicResourceProperties instance
     */
    private static DynamicResourceProperties parseResourceProperties(JsonObject json, Identifier id) {
        // Without a properties object, the shared defaults from defaultProperties are returned and
        // no builder is created.
        if (json == null) {
            ReignOfNether.LOGGER.debug("  - No properties section found for {}, using defaults", id);
            return DynamicResourceProperties.defaultProperties();
        }

        ReignOfNether.LOGGER.debug("  - Found {} properties to parse", json.size());
        // Every key below is optional: a setter is called only when its key is present, so absent
        // keys keep whatever the builder starts with. A present key of the wrong type, for example
        // "base_value": "ten", makes GsonHelper throw, which fails the whole file in apply.
        DynamicResourceProperties.Builder builder = DynamicResourceProperties.builder();

        // Parse economic properties
        if (json.has("base_value"))
            builder.baseValue(GsonHelper.getAsInt(json, "base_value"));
        if (json.has("market_volatility"))
            builder.marketVolatility(GsonHelper.getAsFloat(json, "market_volatility"));
        if (json.has("tradeable"))
            builder.tradeable(GsonHelper.getAsBoolean(json, "tradeable"));

        // Parse storage properties
        if (json.has("max_stack_size"))
            builder.maxStackSize(GsonHelper.getAsInt(json, "max_stack_size"));
        // max_stack_size and stack_size are read independently; both may be set, and neither is
        // checked against the other here.
        if (json.has("stack_size"))
            builder.stackSize(GsonHelper.getAsInt(json, "stack_size"));

        // Parse production properties
        if (json.has("production_rate"))
            builder.productionRate(GsonHelper.getAsFloat(json, "production_rate"));
        if (json.has("renewable"))
            builder.renewable(GsonHelper.getAsBoolean(json, "renewable"));
        if (json.has("depletion_time"))
            builder.depletionTime(GsonHelper.getAsInt(json, "depletion_time"));

        // Parse acquisition properties
        if (json.has("requires_workers"))
            builder.requiresWorkers(GsonHelper.getAsBoolean(json, "requires_workers"));
        if (json.has("requires_special_storage"))
            builder.requiresSpecialStorage(GsonHelper.getAsBoolean(json, "requires_special_storage"));
        // decay_rate is read as an int, while production_rate and the other rates in this method
        // are read as floats.
        if (json.has("decay_rate"))
            builder.decayRate(GsonHelper.getAsInt(json, "decay_rate"));

        // Parse faction-specific properties
        if (json.has("stackable"))
            builder.stackable(GsonHelper.getAsBoolean(json, "stackable"));
        if (json.has("shareable_between_factions"))
            builder.shareableBetweenFactions(GsonHelper.getAsBoolean(json, "shareable_between_factions"));
        if (json.has("faction_production_bonus"))
            builder.factionProductionBonus(GsonHelper.getAsFloat(json, "faction_production_bonus"));
        if (json.has("requires_faction_technology"))
            builder.requiresFactionTechnology(GsonHelper.getAsBoolean(json, "requires_faction_technology"));

        // Parse special mechanics
        if (json.has("consumed_on_use"))
            builder.consumedOnUse(GsonHelper.getAsBoolean(json, "consumed_on_use"));
        if (json.has("transport_cost"))
            builder.transportCost(GsonHelper.getAsInt(json, "transport_cost"));
        if (json.has("visible_to_enemies"))
            builder.visibleToEnemies(GsonHelper.getAsBoolean(json, "visible_to_enemies"));

        // No range checks, such as requiring non-negative values, are applied before the builder
        // produces the properties.
        return builder.build();
    }
}
