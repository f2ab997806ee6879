/*
 * Links Fabric's server-data reload to an event. On each reload a new event is posted, listeners
 * register reload listeners on it, and those run at once, in the order added, over that reload's
 * resource manager.
 */
package com.britenix.reignofnether.forge.event;

import java.util.ArrayList;
import java.util.List;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Posted on each server data load (start and /reload); the listeners added run over that load's data, in order. */
public class AddReloadListenerEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void addListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }

    public List<ResourceManagerReloadListener> getListeners() {
        // Returns the live list rather than a copy, so adding through it has the same effect as
        // addListener.
        return listeners;
    }

    /** Joins the event to the host's server data reloads; call once. */
    public static void hook() {
        ResourceManagerHelper.get(PackType.SERVER_DATA).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public Identifier getFabricId() {
                // The id Fabric files this reload listener under; it must be unique among
                // server-data reload listeners.
                return Identifier.fromNamespaceAndPath("reignofnether", "forge_reload_listeners");
            }

            @Override
            public void onResourceManagerReload(ResourceManager manager) {
                // A new event for each reload, so listeners added during one reload do not run
                // again on the next unless they are added again.
                AddReloadListenerEvent event = new AddReloadListenerEvent();
                FabricEvents.post(event);
                // Run synchronously inside Fabric's listener, one after another, in the order they
                // were added.
                for (ResourceManagerReloadListener listener : event.getListeners())
                    listener.onResourceManagerReload(manager);
            }
        });
    }
}
