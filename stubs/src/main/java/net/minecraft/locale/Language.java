// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** en_us translations: Minecraft's own that the mod uses, and every assets/<ns>/lang/en_us.json on the class path, for namespaces asked for by loadNamespace. */
public class Language {
    private static Language instance = new Language();
    private final Map<String, String> entries = new HashMap<>();

    // Minecraft's own strings that the mod's screens use (from the game's en_us.json)
    {
        // Only these vanilla keys exist here, so any other vanilla key comes back as the key
        // itself, unlike in the game.
        entries.put("gui.done", "Done");
        entries.put("gui.cancel", "Cancel");
        entries.put("menu.savingLevel", "Saving world");
    }

    public static Language getInstance() { return instance; }
    public static void inject(Language l) { instance = l; }

    public boolean has(String key) { return entries.containsKey(key); }
    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }
    public void put(String key, String value) { entries.put(key, value); }

    /** Reads assets/<namespace>/lang/en_us.json from the class path (all copies), if any. */
    public void loadNamespace(String namespace) {
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : obj.entrySet())
                        if (e.getValue().isJsonPrimitive()) entries.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (Exception ignored) { }
    }
}
