/*
 * Turns each JSON file under the reignofnether/units data folder into a UnitType and hands it to
 * UnitRegistry on every data reload. apply checks that the root is an object, resolves entity_type
 * against the game's entity registry and the optional faction against FactionRegistry. It then
 * builds the cost with parseCost and the behaviour settings with parseUnitProperties. Each file
 * stands alone: a failed check or any exception is logged, counted and skipped, and the loop
 * continues. Factions referenced by units must already be in FactionRegistry when this listener
 * runs.
 */
package com.britenix.reignofnether.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.UnitProperties;
import com.britenix.reignofnether.unit.UnitRegistry;
import com.britenix.reignofnether.unit.UnitType;

import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class UnitDataLoader extends SimpleJsonResourceReloadListener {
    /**
     * Lenient mode lets the base listener parse unit files with minor syntax departures such as
     * comments.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    public UnitDataLoader() {
        // Files under this folder in any namespace reach apply keyed by namespace and path without
        // the .json extension, so data/example/reignofnether/units/knight.json arrives as
        // example:knight.
        super(GSON, "reignofnether/units");
    }

    /**
     * The file identifier becomes the UnitType id, and display_name falls back to its path, which
     * is knight in that example.
     */
    @Override
    protected void apply(@Nonnull Map<Identifier, JsonElement> elements,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {
        ReignOfNether.LOGGER.info("=== UNIT DATAPACK LOADING START ===");
        ReignOfNether.LOGGER.info("Found {} unit file(s) to process", elements.size());

        int count = 0;
        int failed = 0;

        for (Map.Entry<Identifier, JsonElement> entry : elements.entrySet()) {
            Identifier id = entry.getKey();

            ReignOfNether.LOGGER.info("Processing unit file: {}", id);

            try {
                // A root that is an array or a primitive is counted as failed before any field is
                // read.
                if (!entry.getValue().isJsonObject()) {
                    ReignOfNether.LOGGER.warn("Skipping unit {}: root is not an object", id);
                    failed++;
                    continue;
                }

                JsonObject root = entry.getValue().getAsJsonObject();
                ReignOfNether.LOGGER.debug("  - JSON parsed successfully");

                // Parse basic fields
                String displayName = GsonHelper.getAsString(root, "display_name", id.getPath());
                ReignOfNether.LOGGER.debug("  - Display name: '{}'", displayName);

                // entity_type is required: GsonHelper throws when it is absent or not a string,
                // and the outer catch fails the file.
                String entityTypeStr = GsonHelper.getAsString(root, "entity_type");
                ReignOfNether.LOGGER.debug("  - Entity type string: '{}'", entityTypeStr);

                // An absent faction reads as the empty string and leaves the unit with a null
                // faction; a non-string value throws.
                String factionStr = root.has("faction") ? GsonHelper.getAsString(root, "faction") : "";
                if (!factionStr.isEmpty()) {
                    ReignOfNether.LOGGER.debug("  - Faction string: '{}'", factionStr);
                } else {
                    ReignOfNether.LOGGER.debug("  - No faction specified");
                }

                // Resolve entity type reference
                Identifier etKey = Identifier.tryParse(entityTypeStr);
                // tryParse returns null instead of throwing on malformed text; a bare name without
                // a namespace resolves in the minecraft namespace, so zombie means
                // minecraft:zombie.
                if (etKey == null) {
                    ReignOfNether.LOGGER.error("  - Failed to parse entity_type as Identifier: '{}'", entityTypeStr);
                    failed++;
                    continue;
                }
                ReignOfNether.LOGGER.debug("  - Entity type Identifier: {}", etKey);

                EntityType<?> rawEntityType = BuiltInRegistries.ENTITY_TYPE.getValue(etKey);
                // Only containsKey decides here, because the entity registry returns its default
                // entry rather than null for unknown keys; the value fetched above is used only
                // after this check passes.
                if (!BuiltInRegistries.ENTITY_TYPE.containsKey(etKey)) {
                    ReignOfNether.LOGGER.error("  - Unknown entity_type: {} - Entity is not registered in the game", etKey);
                    ReignOfNether.LOGGER.error("  - Make sure the entity type exists (from vanilla or another mod)");
                    failed++;
                    continue;
                }
                ReignOfNether.LOGGER.debug("  - Entity type found: {}", rawEntityType.getDescriptionId());

                // Resolve faction reference (null when no faction is given)
                FactionType faction = null;
                if (!factionStr.isEmpty()) {
                    Identifier factionId = Identifier.tryParse(factionStr);
                    if (factionId == null) {
                        ReignOfNether.LOGGER.error("  - Invalid faction Identifier: '{}'", factionStr);
                        failed++;
                        continue;
                    }

                    // An unknown faction fails the file, and the error lists all registered
                    // faction ids.
                    faction = FactionRegistry.getFaction(factionId);
                    if (faction == null) {
                        ReignOfNether.LOGGER.error("  - Unknown faction: {} - Faction must be loaded before units", factionId);
                        ReignOfNether.LOGGER.error("  - Available factions: {}",
                            FactionRegistry.getAllFactions().stream()
                                .map(f -> f.getId().toString())
                                .toList());
                        failed++;
                        continue;
                    }
                    ReignOfNether.LOGGER.debug("  - Faction resolved: {}", faction.getDisplayName());
                }

                // Parse cost
                ReignOfNether.LOGGER.debug("  - Parsing cost section");
                // parseCost returns null when there is no cost object; that null is passed on to
                // UnitType unchanged, and only the debug line is skipped.
                ResourceCost cost = parseCost(root, id);
                if (cost != null) {
                    ReignOfNether.LOGGER.debug("  - Cost: food={}, wood={}, ore={}, ticks={}, population={}",
                        cost.food, cost.wood, cost.ore, cost.ticks, cost.population);
                }

                // Parse properties
                ReignOfNether.LOGGER.debug("  - Parsing properties section");
                // A missing properties key gives defaults; a properties value that is not an
                // object throws from getAsJsonObject and fails the file.
                UnitProperties properties = parseUnitProperties(
                    root.has("properties") ? root.getAsJsonObject("properties") : null,
                    id
                );

                // Create and register unit type
                // Cast to the appropriate EntityType to avoid generic type mismatch
                @SuppressWarnings("unchecked")
                Supplier<EntityType<?>> supplier =
                    () -> (EntityType<?>) rawEntityType;

                // The raw Supplier cast lets the wildcard-typed supplier be accepted where
                // UnitType<LivingEntity> expects its own supplier type; the supplier returns the
                // entity type captured during this reload.
                UnitType<LivingEntity> unitType = new UnitType<>(
                    id, displayName, (Supplier) supplier,
                    faction, cost, properties, LivingEntity.class
                );

                // Registration comes only after every lookup and parse succeeded, so a failing
                // file never puts a half-built UnitType into UnitRegistry.
                UnitRegistry.registerOrUpdate(unitType);
                count++;
                ReignOfNether.LOGGER.info("  - Properties: worker={}, attacker={}, ranged={}",
                    properties != null && properties.isWorker(),
                    properties != null && properties.isAttacker(),
                    properties != null && properties.isRanged());

            } catch (Exception e) {
                // Any exception, such as a GsonHelper type error, is confined to its own file, and
                // the counters then feed the closing summary.
                failed++;
                ReignOfNether.LOGGER.error("Failed to load unit {} from datapack: {}", id, e.getMessage());
                ReignOfNether.LOGGER.error("Stack trace:", e);
            }
        }

        ReignOfNether.LOGGER.info("=== UNIT DATAPACK LOADING COMPLETE ===");
        ReignOfNether.LOGGER.info("Successfully loaded: {}, Failed: {}", count, failed);
    }

    private static ResourceCost parseCost(JsonObject root, Identifier id) {
        // A cost key holding something other than an object is treated like no cost at all rather
        // than as an error, unlike a malformed properties value.
        if (!root.has("cost") || !root.get("cost").isJsonObject()) {
            ReignOfNether.LOGGER.debug("  - No cost section found for {}", id);
            return null;
        }
        JsonObject costJson = root.getAsJsonObject("cost");
        // Each amount is optional and defaults to 0, so a cost of {"food": 50} gives 50 food, 0
        // wood, 0 ore, 0 time and 0 population.
        int food = GsonHelper.getAsInt(costJson, "food", 0);
        int wood = GsonHelper.getAsInt(costJson, "wood", 0);
        int ore = GsonHelper.getAsInt(costJson, "ore", 0);
        int ticks = GsonHelper.getAsInt(costJson, "ticks", 0);
        int population = GsonHelper.getAsInt(costJson, "population", 0);
        // Convert ticks to seconds for ResourceCost.Unit factory
        int seconds = Math.max(0, ticks / 20);
        // Ticks become whole seconds by integer division at 20 ticks per second, and the remainder
        // is dropped. For example, 30 ticks gives 1 second and 19 ticks gives 0. A negative value
        // is clamped to 0 before ResourceCost.Unit receives it.
        return ResourceCost.Unit(food, wood, ore, seconds, population);
    }

    /**
     * Parse UnitProperties from a JSON object.
     * @param json Properties JSON object (or null for defaults)
     * @param id Resource location for logging
     * @return UnitProperties instance
     */
    private static UnitProperties parseUnitProperties(JsonObject json, Identifier id) {
        // A missing properties object returns defaultProperties directly, and no builder is
        // created.
        if (json == null) {
            ReignOfNether.LOGGER.debug("  - No properties section found for {}, using defaults", id);
            return UnitProperties.defaultProperties();
        }

        ReignOfNether.LOGGER.debug("  - Found {} properties to parse", json.size());
        // Each key below is set only if present, so absent keys keep the builder's starting
        // values; a present key with the wrong type makes GsonHelper throw and fails the whole
        // file in apply.
        UnitProperties.Builder builder = UnitProperties.builder();

        // Parse boolean flags
        if (json.has("worker"))
            builder.worker(GsonHelper.getAsBoolean(json, "worker"));
        if (json.has("attacker"))
            builder.attacker(GsonHelper.getAsBoolean(json, "attacker"));
        if (json.has("ranged"))
            builder.ranged(GsonHelper.getAsBoolean(json, "ranged"));
        if (json.has("flying"))
            builder.flying(GsonHelper.getAsBoolean(json, "flying"));
        if (json.has("hero"))
            builder.hero(GsonHelper.getAsBoolean(json, "hero"));

        // Parse movement abilities
        if (json.has("move_speed_multiplier"))
            builder.moveSpeedMultiplier(GsonHelper.getAsFloat(json, "move_speed_multiplier"));
        if (json.has("can_climb_ladders"))
            builder.canClimbLadders(GsonHelper.getAsBoolean(json, "can_climb_ladders"));
        if (json.has("can_destroy_terrain"))
            builder.canDestroyTerrain(GsonHelper.getAsBoolean(json, "can_destroy_terrain"));
        if (json.has("can_swim"))
            builder.canSwim(GsonHelper.getAsBoolean(json, "can_swim"));

        // Parse economic properties
        if (json.has("build_time"))
            builder.buildTime(GsonHelper.getAsInt(json, "build_time"));
        // population_cost is a separate field from the cost section's population, and this loader
        // neither compares nor merges the two.
        if (json.has("population_cost"))
            builder.populationCost(GsonHelper.getAsInt(json, "population_cost"));
        if (json.has("population_provided"))
            builder.populationProvided(GsonHelper.getAsInt(json, "population_provided"));

        // Parse special abilities
        if (json.has("has_special_abilities"))
            builder.hasSpecialAbilities(GsonHelper.getAsBoolean(json, "has_special_abilities"));
        if (json.has("can_garrison"))
            builder.canGarrison(GsonHelper.getAsBoolean(json, "can_garrison"));
        if (json.has("can_mount"))
            builder.canMount(GsonHelper.getAsBoolean(json, "can_mount"));
        if (json.has("can_be_revived"))
            builder.canBeRevived(GsonHelper.getAsBoolean(json, "can_be_revived"));

        // Parse AI behavior
        if (json.has("aggression_level"))
            builder.aggressionLevel(GsonHelper.getAsFloat(json, "aggression_level"));
        if (json.has("defense_level"))
            builder.defenseLevel(GsonHelper.getAsFloat(json, "defense_level"));
        // vision_range and attack_range are read as ints, while aggression_level and defense_level
        // above are read as floats.
        if (json.has("vision_range"))
            builder.visionRange(GsonHelper.getAsInt(json, "vision_range"));
        if (json.has("attack_range"))
            builder.attackRange(GsonHelper.getAsInt(json, "attack_range"));

        // No range or consistency checks run before build, so an attack_range larger than
        // vision_range is accepted as written.
        return builder.build();
    }
}
