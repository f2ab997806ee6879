// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {}

    private static JsonElement need(JsonObject o, String k) {
        if (!o.has(k)) throw new JsonSyntaxException("Missing " + k);
        return o.get(k);
    }
    public static boolean isValidNode(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull(); }
    public static boolean isStringValue(JsonObject o, String k) { return isValidNode(o, k) && o.get(k).isJsonPrimitive() && o.get(k).getAsJsonPrimitive().isString(); }
    public static boolean isNumberValue(JsonObject o, String k) { return isValidNode(o, k) && o.get(k).isJsonPrimitive() && o.get(k).getAsJsonPrimitive().isNumber(); }
    public static boolean isBooleanValue(JsonObject o, String k) { return isValidNode(o, k) && o.get(k).isJsonPrimitive() && o.get(k).getAsJsonPrimitive().isBoolean(); }
    public static boolean isObjectNode(JsonObject o, String k) { return isValidNode(o, k) && o.get(k).isJsonObject(); }
    public static boolean isArrayNode(JsonObject o, String k) { return isValidNode(o, k) && o.get(k).isJsonArray(); }
    /**
     * These getters skip the game's type check. A member of the wrong type fails with Gson's own
     * exception, such as NumberFormatException, where the game throws a JsonSyntaxException that
     * names the member.
     */
    public static String getAsString(JsonObject o, String k) { return need(o, k).getAsString(); }
    public static String getAsString(JsonObject o, String k, String d) { return isValidNode(o, k) ? o.get(k).getAsString() : d; }
    public static boolean getAsBoolean(JsonObject o, String k) { return need(o, k).getAsBoolean(); }
    public static boolean getAsBoolean(JsonObject o, String k, boolean d) { return isValidNode(o, k) ? o.get(k).getAsBoolean() : d; }
    public static int getAsInt(JsonObject o, String k) { return need(o, k).getAsInt(); }
    public static int getAsInt(JsonObject o, String k, int d) { return isValidNode(o, k) ? o.get(k).getAsInt() : d; }
    public static long getAsLong(JsonObject o, String k) { return need(o, k).getAsLong(); }
    public static long getAsLong(JsonObject o, String k, long d) { return isValidNode(o, k) ? o.get(k).getAsLong() : d; }
    public static float getAsFloat(JsonObject o, String k) { return need(o, k).getAsFloat(); }
    public static float getAsFloat(JsonObject o, String k, float d) { return isValidNode(o, k) ? o.get(k).getAsFloat() : d; }
    public static double getAsDouble(JsonObject o, String k) { return need(o, k).getAsDouble(); }
    public static double getAsDouble(JsonObject o, String k, double d) { return isValidNode(o, k) ? o.get(k).getAsDouble() : d; }
    public static JsonObject getAsJsonObject(JsonObject o, String k) { return need(o, k).getAsJsonObject(); }
    public static JsonObject getAsJsonObject(JsonObject o, String k, JsonObject d) { return isObjectNode(o, k) ? o.get(k).getAsJsonObject() : d; }
    public static JsonArray getAsJsonArray(JsonObject o, String k) { return need(o, k).getAsJsonArray(); }
    public static JsonArray getAsJsonArray(JsonObject o, String k, JsonArray d) { return isArrayNode(o, k) ? o.get(k).getAsJsonArray() : d; }
    public static JsonObject convertToJsonObject(JsonElement e, String what) {
        if (e == null || !e.isJsonObject()) throw new JsonSyntaxException("Expected " + what + " to be an object");
        return e.getAsJsonObject();
    }
    public static JsonObject parse(String s) { return JsonParser.parseString(s).getAsJsonObject(); }
    public static JsonObject parse(Reader r) {
        try { return JsonParser.parseReader(r).getAsJsonObject(); }
        catch (IllegalStateException e) { throw new JsonParseException(e); }
    }
}
