package com.britenix.reignofnether.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.britenix.reignofnether.ReignOfNether;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reads the unit scripts under reignofnether/unit_scripts, one JSON object per unit id, and keeps
 * them until the next reload replaces them all.
 */
public class UnitScriptReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    private static volatile Map<Identifier, JsonObject> scripts = Map.of();

    public UnitScriptReloadListener() {
        super(GSON, "reignofnether/unit_scripts");
    }

    public static JsonObject getScript(Identifier unitId) {
        return scripts.get(unitId);
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> elements, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<Identifier, JsonObject> loaded = new HashMap<>();
        elements.forEach((id, json) -> {
            if (json.isJsonObject())
                loaded.put(id, json.getAsJsonObject());
            else
                ReignOfNether.LOGGER.warn("Skipping unit script {}: root is not an object", id);
        });
        scripts = loaded;
        ReignOfNether.LOGGER.info("Unit scripts from datapacks: {}", loaded.size());
    }
}
