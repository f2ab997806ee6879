/*
 * Called on each server data reload with every JSON file found under reignofnether/unit_scripts,
 * already parsed. apply only checks each file's root: it counts the objects, logs a warning naming
 * each file whose root is not an object, and logs the final count.
 */
package com.britenix.reignofnether.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.britenix.reignofnether.ReignOfNether;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reads the unit scripts under reignofnether/unit_scripts, one JSON object per unit id; nothing uses them yet, so they are only counted. */
public class UnitScriptReloadListener extends SimpleJsonResourceReloadListener {
    /**
     * Lenient Gson also parses some input that strict JSON would reject, such as unquoted names or
     * single-quoted strings.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    public UnitScriptReloadListener() {
        // This directory is searched in every data pack; each file's path under it, without .json,
        // becomes its key in the map handed to apply.
        super(GSON, "reignofnether/unit_scripts");
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> elements, ResourceManager resourceManager, ProfilerFiller profiler) {
        int loaded = 0;
        for (Map.Entry<Identifier, JsonElement> e : elements.entrySet()) {
            // An array or a bare value at the root is skipped and not counted; for example, three
            // files where one holds only an array log a count of 2.
            if (e.getValue().isJsonObject())
                loaded++;
            else
                ReignOfNether.LOGGER.warn("Skipping unit script {}: root is not an object", e.getKey());
        }
        // Logged once per reload, even when the count is zero.
        ReignOfNether.LOGGER.info("Unit scripts from datapacks: {}", loaded);
    }
}
