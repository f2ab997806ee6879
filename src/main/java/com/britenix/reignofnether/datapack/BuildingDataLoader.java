/*
 * Runs as a data reload listener. It reads each building JSON file's display name, optional
 * faction, optional cost and optional properties, filling gaps with defaults. It then registers
 * the result as a BuildingType whose factory throws when asked for an instance. Each file is
 * parsed inside its own try block, so a missing faction or a wrong-typed field fails only that
 * file. A summary is logged at the end of each pass.
 */
package com.britenix.reignofnether.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingProperties;
import com.britenix.reignofnether.building.BuildingRegistry;
import com.britenix.reignofnether.building.BuildingType;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.faction.FactionType;
import com.britenix.reignofnether.resources.ResourceCost;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reads every JSON file under reignofnether/buildings into a BuildingType in BuildingRegistry,
 * keyed by the file's id; a reload replaces the type under the same id. A bad file is logged and
 * counted as failed without stopping the others.
 */
public class BuildingDataLoader extends SimpleJsonResourceReloadListener {
    /**
     * Lenient parsing accepts looser JSON syntax, such as unquoted names.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    public BuildingDataLoader() {
        super(GSON, "reignofnether/buildings");
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> elements, ResourceManager resourceManager, ProfilerFiller profiler) {
        int count = 0;
        int failed = 0;
        for (Map.Entry<Identifier, JsonElement> entry : elements.entrySet()) {
            Identifier id = entry.getKey();
            try {
                JsonObject root = GsonHelper.convertToJsonObject(entry.getValue(), "building " + id);
                // Without "display_name", the id's path is used. For example, reignofnether:stable
                // is shown as "stable".
                String displayName = GsonHelper.getAsString(root, "display_name", id.getPath());

                // Like units, a named faction must already be loaded; no faction is allowed.
                FactionType faction = null;
                String factionStr = GsonHelper.getAsString(root, "faction", "");
                if (!factionStr.isEmpty()) {
                    // An unknown faction throws, so the whole file is counted as failed, not
                    // loaded without a faction.
                    faction = FactionRegistry.getFaction(Identifier.parse(factionStr));
                    if (faction == null)
                        throw new IllegalArgumentException("unknown faction " + factionStr);
                }

                ResourceCost cost = null;
                // With no "cost" object the cost stays null. Inside the object, any missing key
                // counts as 0.
                if (GsonHelper.isObjectNode(root, "cost")) {
                    JsonObject c = root.getAsJsonObject("cost");
                    cost = ResourceCost.Building(GsonHelper.getAsInt(c, "food", 0), GsonHelper.getAsInt(c, "wood", 0),
                        GsonHelper.getAsInt(c, "ore", 0), GsonHelper.getAsInt(c, "population", 0));
                }

                BuildingProperties.Builder props = BuildingProperties.builder();
                // Without a "properties" object, the builder is built untouched. When the object
                // is present, each missing key gets the default written here: for example,
                // max_health 100, vision_range 16 and production rate 1.0.
                if (GsonHelper.isObjectNode(root, "properties")) {
                    JsonObject p = root.getAsJsonObject("properties");
                    props.productionBuilding(GsonHelper.getAsBoolean(p, "production_building", false))
                        .resourceBuilding(GsonHelper.getAsBoolean(p, "resource_building", false))
                        .requiresFlat(GsonHelper.getAsBoolean(p, "requires_flat", false))
                        .maxHealth(GsonHelper.getAsInt(p, "max_health", 100))
                        .buildTime(GsonHelper.getAsInt(p, "build_time", 0))
                        .populationProvided(GsonHelper.getAsInt(p, "population_provided", 0))
                        .populationRequired(GsonHelper.getAsInt(p, "population_required", 0))
                        .visionRange(GsonHelper.getAsInt(p, "vision_range", 16))
                        .resourceProductionRate(GsonHelper.getAsFloat(p, "resource_production_rate", 1.0f));
                }

                // A datapack building has no class of its own to place: it describes one.
                BuildingType<Building> type = new BuildingType<>(id, displayName,
                    () -> { throw new UnsupportedOperationException("datapack building " + id + " has no class to place"); },
                    faction, cost, props.build(), Building.class,
                    GsonHelper.getAsInt(root, "ui_order", Integer.MAX_VALUE), GsonHelper.getAsString(root, "ui_hotkey", null));
                // A second file, or a reload, with the same id updates the entry instead of adding
                // another.
                BuildingRegistry.registerOrUpdate(type);
                count++;
            } catch (Exception e) {
                failed++;
                // Only the exception message is logged, not the stack trace.
                ReignOfNether.LOGGER.error("Failed to load building {} from datapack: {}", id, e.getMessage());
            }
        }
        ReignOfNether.LOGGER.info("Buildings from datapacks: loaded {}, failed {}", count, failed);
    }
}
