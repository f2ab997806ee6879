/*
 * Reads a structure's JSON resource from the classpath once per name and turns it into a list of
 * blocks whose positions are relative to the building's origin. getBuildingBlocks loads a name on
 * its first request while holding a lock on the shared cache, and gives each caller its own
 * ArrayList copy, so a caller's changes to the list never reach the cache. A missing or malformed
 * file logs a warning and yields an empty or partial list, which is cached like any other result.
 * The level argument is not read.
 */
package com.britenix.reignofnether.building;

import com.britenix.reignofnether.ReignOfNether;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;

/**
 * Loads building structures from data/reignofnether/structures/NAME.json: a palette of one
 * character per block id and the layers bottom up, each a list of rows along z whose characters
 * run along x (a space or '.' is no block). Positions are relative to the building's origin.
 */
public class BuildingBlockData {

    /**
     * Also keeps empty or partial results from failed loads, so later calls for that name do not
     * read the file again.
     */
    private static final Map<String, List<BuildingBlock>> cache = new HashMap<>();

    public static ArrayList<BuildingBlock> getBuildingBlocks(String structureName, LevelAccessor level) {
        List<BuildingBlock> blocks;
        synchronized (cache) {
            // load runs inside the lock, so two threads asking for the same name parse the file
            // only once, while requests for other names wait.
            blocks = cache.computeIfAbsent(structureName, BuildingBlockData::load);
        }
        return new ArrayList<>(blocks);
    }

    private static List<BuildingBlock> load(String structureName) {
        List<BuildingBlock> blocks = new ArrayList<>();
        // The leading slash makes getResourceAsStream resolve from the classpath root rather than
        // from this class's package.
        String path = "/data/reignofnether/structures/" + structureName + ".json";
        try (InputStream in = BuildingBlockData.class.getResourceAsStream(path)) {
            if (in == null) {
                ReignOfNether.LOGGER.warn("No structure file {}", path);
                return blocks;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<Character, Block> palette = new HashMap<>();
            for (var e : json.getAsJsonObject("palette").entrySet()) {
                // A malformed id string makes parse throw, which ends the whole load in the catch
                // below.
                Identifier blockId = Identifier.parse(e.getValue().getAsString());
                Block block = BuiltInRegistries.BLOCK.getValue(blockId);
                // An unknown id is left out of the palette, so its character places nothing, just
                // like a space.
                if (block == null || !BuiltInRegistries.BLOCK.containsKey(blockId))
                    ReignOfNether.LOGGER.warn("Structure {}: unknown block {}", structureName, e.getValue().getAsString());
                else
                    palette.put(e.getKey().charAt(0), block);
            }
            JsonArray layers = json.getAsJsonArray("layers");
            // The layer index is y, the row index is z and the character index is x: with a→stone,
            // layers [["a.a"]] gives stone at (0,0,0) and (2,0,0).
            for (int y = 0; y < layers.size(); y++) {
                JsonArray rows = layers.get(y).getAsJsonArray();
                for (int z = 0; z < rows.size(); z++) {
                    String row = rows.get(z).getAsString();
                    for (int x = 0; x < row.length(); x++) {
                        Block block = palette.get(row.charAt(x));
                        if (block != null)
                            blocks.add(new BuildingBlock(new BlockPos(x, y, z), block.defaultBlockState()));
                    }
                }
            }
        } catch (Exception e) {
            // Reached on bad JSON or a missing "palette" or "layers"; any blocks gathered before
            // the failure are still returned.
            ReignOfNether.LOGGER.warn("Bad structure file {}: {}", path, e.toString());
        }
        return blocks;
    }
}
