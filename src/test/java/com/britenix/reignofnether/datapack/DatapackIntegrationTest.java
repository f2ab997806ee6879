/*
 * A datapack is written into a temporary world, the launcher is started on it, and the faction,
 * unit, resource and production registries are checked by id. Then one file is rewritten and
 * /reload is run. write creates the folders a file needs. The finally block stops the launcher
 * even when an assertion fails.
 */
package com.britenix.reignofnether.datapack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.britenix.reignofnether.building.production.dynamic.DynamicProductionRegistry;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.resources.dynamic.DynamicResourceRegistry;
import com.britenix.reignofnether.unit.UnitRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class DatapackIntegrationTest {

    /**
     * The testpack namespace matches the data/testpack folder, and each file registers under its
     * name without .json, so factions/knights.json is read as testpack:knights.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("testpack", path);
    }

    /**
     * Files.writeString replaces an existing file, which lets the reload step rewrite the faction
     * in place.
     */
    private static void write(Path data, String file, String json) throws Exception {
        Path p = data.resolve(file);
        Files.createDirectories(p.getParent());
        Files.writeString(p, json);
    }

    // a world datapack's faction, unit, resource and production are loaded at start and on /reload;
    // a broken file is reported and the others still load
    @Test
    void datapackLoadsAtStartAndOnReload() throws Exception {
        Path world = Files.createTempDirectory("ron-datapack").resolve("world");
        // The layout is datapacks/<pack>/data/<namespace>/reignofnether, with one subfolder per
        // kind of content.
        Path data = world.resolve("datapacks/test/data/testpack/reignofnether");
        write(data, "factions/knights.json", "{\"display_name\": \"Knights\", \"primary_color\": \"#112233\"}");
        write(data, "units/squire.json", "{\"display_name\": \"Squire\", \"entity_type\": \"reignofnether:zombie_unit\","
            + " \"faction\": \"testpack:knights\", \"cost\": {\"food\": 50}, \"properties\": {\"worker\": true}}");
        // This unit's entity type names a mod that is not present, so it must be missing while the
        // other files load.
        write(data, "units/broken.json", "{\"display_name\": \"Broken\", \"entity_type\": \"nomod:nothing\"}");
        write(data, "resources/silver.json", "{\"display_name\": \"Silver\", \"item\": \"minecraft:iron_ingot\","
            + " \"faction\": \"testpack:knights\", \"category\": \"basic\"}");
        // The cost key is the silver resource's id, which ties this production to the resource
        // above.
        write(data, "productions/sword.json", "{\"display_name\": \"Sword\", \"faction\": \"testpack:knights\","
            + " \"type\": \"equipment\", \"result\": {\"item\": \"minecraft:iron_sword\"}, \"costs\": {\"testpack:silver\": 2}}");
        try {
            Launcher.start(world, "A");
            assertEquals("Knights", FactionRegistry.getFaction(id("knights")).getDisplayName());
            assertNotNull(UnitRegistry.getUnitType(id("squire")));
            assertNull(UnitRegistry.getUnitType(id("broken")));
            assertNotNull(DynamicResourceRegistry.getResourceType(id("silver")));
            assertNotNull(DynamicProductionRegistry.getProductionItem(id("sword")));

            // The rewritten faction keeps only its display name, and the squire, which refers to
            // it, must still be present after reload.
            write(data, "factions/knights.json", "{\"display_name\": \"Paladins\"}");
            Launcher.runCommand("reload");
            assertEquals("Paladins", FactionRegistry.getFaction(id("knights")).getDisplayName());
            assertNotNull(UnitRegistry.getUnitType(id("squire")));
        } finally {
            Launcher.stop();
        }
    }
}
