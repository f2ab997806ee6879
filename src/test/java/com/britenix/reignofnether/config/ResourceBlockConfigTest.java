/*
 * The config directory is pointed at a temporary game directory, the block config is loaded, and a
 * gravel entry is added. Memory is then reset so the entry can come back only from the saved file
 * on reload. Removing it and reloading again shows removals are saved too.
 */
package com.britenix.reignofnether.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.resources.ResourceName;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class ResourceBlockConfigTest {

    // an added block is saved to config/reignofnether/resource_blocks.json and read back on reload;
    // a removed one is gone after reload
    @Test
    void addedBlockSurvivesSaveAndReload() throws Exception {
        // The fresh temporary directory keeps the test's file apart from any existing config.
        FabricLoader.getInstance().setGameDir(Files.createTempDirectory("ron-config"));
        ResourceBlockConfigHandler.loadConfig();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("reignofnether/resource_blocks.json");
        // Loading in an empty directory leaves the file in place.
        assertTrue(Files.exists(file));

        ResourceBlockConfigHandler.addBlockConfig("minecraft:gravel", ResourceName.ORE, 7, 30, true);
        // Resetting to defaults clears the in-memory entry, so the value read after reload can
        // only come from the file.
        ResourceBlockConfig.resetToDefaults();
        assertFalse(ResourceBlockConfig.hasConfig("minecraft:gravel"));
        ResourceBlockConfigHandler.reloadConfig();
        // The 7 is the value passed as the third argument when the block was added.
        assertEquals(7, ResourceBlockConfig.getConfig("minecraft:gravel").resourceValue);

        ResourceBlockConfigHandler.removeBlockConfig("minecraft:gravel");
        ResourceBlockConfigHandler.reloadConfig();
        assertFalse(ResourceBlockConfig.hasConfig("minecraft:gravel"));
    }
}
