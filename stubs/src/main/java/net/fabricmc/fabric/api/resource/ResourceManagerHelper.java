// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.api.resource;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Reload listeners per pack type; the server runs the SERVER_DATA ones at start and on /reload. */
public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);
    private final List<IdentifiableResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        listeners.add(listener);
    }

    /** Runs every registered listener that can reload synchronously. */
    public void reload(ResourceManager manager) {
        for (IdentifiableResourceReloadListener l : listeners) {
            // Skips listeners that are not synchronous; Fabric runs every registered listener.
            if (!(l instanceof ResourceManagerReloadListener r)) continue;
            try {
                r.onResourceManagerReload(manager);
            } catch (RuntimeException e) {
                System.out.println("[Server] reload listener " + l.getFabricId() + " failed: " + e);
                e.printStackTrace(System.out);
            }
        }
    }
}
