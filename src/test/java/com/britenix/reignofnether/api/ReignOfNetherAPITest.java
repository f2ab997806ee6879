package com.britenix.reignofnether.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.britenix.reignofnether.api.examples.ExampleModIntegration;
import com.britenix.reignofnether.faction.FactionRegistry;
import com.britenix.reignofnether.forge.common.MinecraftForge;

import java.nio.file.Files;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class ReignOfNetherAPITest {

    // another mod's listener on the bus before start adds its faction, resources and production
    // through the registration events posted at start, beside the default resources and productions
    @Test
    void exampleIntegrationRegistersItsContentAtStart() throws Exception {
        // Registered before start: the registration events are posted during start, so a listener
        // added later would miss them.
        MinecraftForge.EVENT_BUS.register(new ExampleModIntegration());
        try {
            Launcher.start(Files.createTempDirectory("ron-api").resolve("world"), "A");
            Identifier faction = Identifier.fromNamespaceAndPath("examplemod", "custom_faction");
            assertEquals("Custom Faction", ReignOfNetherAPI.getFaction(faction).getDisplayName());
            assertNotNull(ReignOfNetherAPI.getResource(Identifier.fromNamespaceAndPath("examplemod", "magic_crystal")));
            assertNotNull(FactionRegistry.getVillagers());
            // The example faction brings exactly two buildings.
            assertEquals(2, ReignOfNetherAPI.getBuildingsForFaction(ReignOfNetherAPI.getFaction(faction)).size());
            // a villager resource needs the factions first, a villager production the resources it costs
            assertNotNull(ReignOfNetherAPI.getResource(Identifier.fromNamespaceAndPath("reignofnether", "knowledge")));
            assertNotNull(ReignOfNetherAPI.getProduction(Identifier.fromNamespaceAndPath("reignofnether", "villager_worker")));
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the game running for the next
            // test.
            Launcher.stop();
        }
    }
}
