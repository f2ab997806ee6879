/*
 * Hooks the Forge reload-listener event to add six datapack loaders, so each data reload re-reads
 * every kind of content from data packs, then logs once that the loaders were added.
 */
package com.britenix.reignofnether.datapack;

import com.britenix.reignofnether.ReignOfNether;

import com.britenix.reignofnether.forge.event.AddReloadListenerEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.forge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "reignofnether", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DatapackIntegration {
    
    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // Loaders are added in this sequence; the production loader reads registries that the
        // faction and resource loaders fill.
        event.addListener(new FactionDataLoader());
        event.addListener(new UnitDataLoader());
        event.addListener(new BuildingDataLoader());
        event.addListener(new ResourceDataLoader());
        event.addListener(new ProductionDataLoader());
        event.addListener(new UnitScriptReloadListener());
        
        ReignOfNether.LOGGER.info("Registered datapack loaders for factions, units, buildings, resources, and productions");
    }
}
