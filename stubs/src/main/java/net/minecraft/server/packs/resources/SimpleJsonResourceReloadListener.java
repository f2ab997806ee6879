// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reads every <directory>/**.json of the data packs into JsonElements keyed by namespace:name, then apply(). */
public abstract class SimpleJsonResourceReloadListener implements ResourceManagerReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected Map<Identifier, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, JsonElement> out = new HashMap<>();
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            String p = file.getPath();
            Identifier id = Identifier.fromNamespaceAndPath(file.getNamespace(), p.substring(directory.length() + 1, p.length() - 5));
            try (Reader r = res.openAsReader()) {
                JsonElement json = gson.fromJson(r, JsonElement.class);
                if (json != null) out.put(id, json);
            } catch (Exception e) {
                System.out.println("[Server] couldn't parse data file " + id + " from " + file + ": " + e);
            }
        });
        return out;
    }

    protected abstract void apply(Map<Identifier, JsonElement> data, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        // Vanilla prepares on a background executor and applies on the main thread. Here both run
        // at once on the calling thread, with a null profiler.
        apply(prepare(manager, null), manager, null);
    }
}
