/*
 * Tracks per-player team statistics on the server, keyed by player name. Every counter change
 * creates the player's entry if needed and then sends the player's full record to all clients as a
 * TeamStatsClientboundPacket. The map is saved to and loaded from team_stats.json in the world's
 * reignofnether folder. Errors during save or load are swallowed silently.
 */
package com.britenix.reignofnether.team;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import com.britenix.reignofnether.forge.network.PacketDistributor;

public final class TeamStatsServer {

    private TeamStatsServer() {}

    /**
     * Mutable counters that are changed in place through the object returned by get.
     */
    public static class Stats {
        public int kills;
        public int losses;
        public int couriersDelivered;
        public int couriersIntercepted;
        public int foodContrib;
        public int woodContrib;
        public int oreContrib;
    }

    private static final Map<String, Stats> playerStats = new ConcurrentHashMap<>();

    // Persistence
    private static Path getStatsPath(ServerLevel level) {
        // Resolves to <world root>/reignofnether/team_stats.json.
        return level.getServer().getWorldPath(LevelResource.ROOT).resolve("reignofnether").resolve("team_stats.json");
    }

    public static void saveToJson(ServerLevel level) {
        try {
            Path path = getStatsPath(level);
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            // Writes one JSON object per player name, with the seven counters stored as named
            // properties.
            for (Map.Entry<String, Stats> e : playerStats.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("kills", e.getValue().kills);
                o.addProperty("losses", e.getValue().losses);
                o.addProperty("couriersDelivered", e.getValue().couriersDelivered);
                o.addProperty("couriersIntercepted", e.getValue().couriersIntercepted);
                o.addProperty("foodContrib", e.getValue().foodContrib);
                o.addProperty("woodContrib", e.getValue().woodContrib);
                o.addProperty("oreContrib", e.getValue().oreContrib);
                root.add(e.getKey(), o);
            }
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception ignored) {
        }
    }

    public static void loadFromJson(ServerLevel level) {
        try {
            Path path = getStatsPath(level);
            if (!Files.exists(path)) return;
            String json = Files.readString(path);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // The map is cleared before the loop runs. If an entry lacks a field, get returns
            // null, the exception ends the loop, and only the players read before that entry
            // remain.
            playerStats.clear();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                Stats s = new Stats();
                JsonObject o = entry.getValue().getAsJsonObject();
                s.kills = o.get("kills").getAsInt();
                s.losses = o.get("losses").getAsInt();
                s.couriersDelivered = o.get("couriersDelivered").getAsInt();
                s.couriersIntercepted = o.get("couriersIntercepted").getAsInt();
                s.foodContrib = o.get("foodContrib").getAsInt();
                s.woodContrib = o.get("woodContrib").getAsInt();
                s.oreContrib = o.get("oreContrib").getAsInt();
                playerStats.put(entry.getKey(), s);
                // Sync each after load
                sync(entry.getKey());
            }
        } catch (Exception ignored) {
        }
    }

    public static Stats get(String player) {
        // Creates a zeroed entry on first use, so even calling sync for an unknown player adds
        // that player to the saved file.
        return playerStats.computeIfAbsent(player, k -> new Stats());
    }

    public static void incrementKill(String killer) {
        Stats s = get(killer);
        s.kills++;
        sync(killer);
    }

    public static void incrementLoss(String owner) {
        Stats s = get(owner);
        s.losses++;
        sync(owner);
    }

    public static void incrementCourierDelivered(String receiver) {
        Stats s = get(receiver);
        s.couriersDelivered++;
        sync(receiver);
    }

    public static void incrementCourierIntercepted(String sender) {
        Stats s = get(sender);
        s.couriersIntercepted++;
        sync(sender);
    }

    public static void addContribution(String sender, int food, int wood, int ore) {
        Stats s = get(sender);
        // The values are added as given, so negative amounts reduce the totals.
        s.foodContrib += food;
        s.woodContrib += wood;
        s.oreContrib += ore;
        sync(sender);
    }

    /**
     * Sends the player's whole record, not just the counter that changed, so clients can simply
     * overwrite their copy.
     */
    public static void sync(String player) {
        Stats s = get(player);
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
            new TeamStatsClientboundPacket(player, s.kills, s.losses, s.couriersDelivered, s.couriersIntercepted, s.foodContrib, s.woodContrib, s.oreContrib));
    }
}
