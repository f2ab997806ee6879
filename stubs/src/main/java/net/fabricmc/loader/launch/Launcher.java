// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.loader.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The host's start: reads fabric.mod.json from the classpath, runs the main then client entrypoints, starts a
 * server with an overworld in the world folder, connects one named player, then runs console lines as that
 * player's commands while the server ticks 20 times a second on its own thread. "stop" or end of input stops it.
 *
 * In-process API for tests (no background ticking): start(worldDir, playerName), runCommand(line), tick(n), stop().
 *
 * The mods' mixins (fabric.mod.json "mixins") are applied by MixinLoader to each class loaded after installMixins(),
 * which start() and main() call first. This class touches no game class (Game does), so that none is loaded before;
 * the in-process API is inherited from LauncherApi because looking up main() loads the types named by this class's
 * own public methods.
 */
public final class Launcher extends LauncherApi {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        installMixins();
        Game.run(args);
    }

    // ---- mod loading ----

    static final List<String> mainEntrypoints = new ArrayList<>(), clientEntrypoints = new ArrayList<>();
    /** Every mod id read from a fabric.mod.json, in order: the game loads each one's lang files. */
    static final List<String> modIds = new ArrayList<>();
    private static boolean modsRead;

    /**
     * Reads every fabric.mod.json on the classpath and installs the mixins its "mixins" configs name (once per JVM).
     * A mixin only applies to a class loaded after this, so a test JVM may call it before its test classes touch
     * the game's classes. Both sides run here: common and client mixins apply.
     */
    public static synchronized void installMixins() {
        if (modsRead) return;
        modsRead = true;
        Map<String, String> mixins = new LinkedHashMap<>();
        try {
            Enumeration<URL> urls = Launcher.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                    String id = mod.has("id") ? mod.get("id").getAsString() : url.toString();
                    FabricLoader.getInstance().addMod(id);
                    modIds.add(id);
                    System.out.println("[Loader] mod " + id + " from " + url);
                    JsonObject eps = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
                    addEntrypoints(eps, "main", mainEntrypoints);
                    addEntrypoints(eps, "client", clientEntrypoints);
                    if (mod.has("mixins"))
                        for (JsonElement el : mod.getAsJsonArray("mixins"))
                            mixins.put(el.isJsonObject() ? el.getAsJsonObject().get("config").getAsString() : el.getAsString(), id);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
        if (mainEntrypoints.isEmpty() && clientEntrypoints.isEmpty())
            System.out.println("[Loader] no fabric.mod.json entrypoints on the classpath");
        if (mixins.isEmpty()) return;
        try {
            MixinLoader.boot(mixins);
        } catch (Throwable t) {
            // e.g. no attach support in this JVM: the mod still starts, without its mixins
            System.out.println("[Loader] MIXINS NOT APPLIED: " + t);
            t.printStackTrace(System.out);
        }
    }

    private static void addEntrypoints(JsonObject eps, String key, List<String> out) {
        if (!eps.has(key)) return;
        JsonElement e = eps.get(key);
        JsonArray arr = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (!e.isJsonArray()) arr.add(e);
        for (JsonElement el : arr)
            out.add(el.isJsonObject() ? el.getAsJsonObject().get("value").getAsString() : el.getAsString());
    }
}
