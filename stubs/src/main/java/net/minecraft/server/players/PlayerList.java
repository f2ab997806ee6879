// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;

/** The connected players. Joining puts the player into the overworld and fires JOIN; leaving fires DISCONNECT. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<String> ops = new CopyOnWriteArraySet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public int getPlayerCount() { return players.size(); }
    /**
     * Fixed at 8 in this stub; the game returns the player limit set in the server's
     * configuration.
     */
    public int getMaxPlayers() { return 8; }
    public String[] getPlayerNamesArray() { return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /**
     * Ops are kept here only in memory and by name; the game keeps them in an op list keyed by the
     * profile's id and saves them to ops.json.
     */
    public void op(GameProfile profile) { ops.add(profile.getName()); }
    public void deop(GameProfile profile) { ops.remove(profile.getName()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.getName()); }

    /** A player for the name (offline uuid) standing on the overworld surface at 0,0; not yet placed. */
    public ServerPlayer createPlayer(String name, boolean op) {
        GameProfile profile = new GameProfile(GameProfile.offlineId(name), name);
        if (op) op(profile);
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.snapTo(0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0, 0);
        return player;
    }

    /** createPlayer, then placeNewPlayer (JOIN). */
    public ServerPlayer connect(String name, boolean op) {
        ServerPlayer player = createPlayer(name, op);
        placeNewPlayer(null, player, new CommonListenerCookie(player.getGameProfile()));
        return player;
    }

    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        ServerLevel level = player.serverLevel();
        ServerGamePacketListenerImpl handler = new ServerGamePacketListenerImpl(server, connection, player, cookie);
        player.connection = handler;
        players.add(player);
        level.addNewPlayer(player);
        MinecraftServer.log(player.getGameProfile().getName() + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, p -> ServerPlayNetworking.send(player, p), server);
    }

    /** Fires DISCONNECT, then takes the player out of its level and the list. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        MinecraftServer.log(player.getGameProfile().getName() + " left the game");
    }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) remove(p);
    }

    /** A fresh player object for the same profile at spawn (after death); COPY_FROM then AFTER_RESPAWN. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAll, Entity.RemovalReason reason) {
        // This stub always respawns the player into the overworld; the game picks the level and
        // the spot from the player's respawn point.
        ServerLevel level = server.overworld();
        players.remove(old);
        old.serverLevel().removePlayerImmediately(old, reason);
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.connection = old.connection;
        if (fresh.connection != null) fresh.connection.player = fresh;
        fresh.restoreFrom(old, keepAll);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, fresh, keepAll);
        players.add(fresh);
        level.addNewPlayer(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, keepAll);
        return fresh;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        MinecraftServer.log(message.getString());
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }

    public void tick() {}

    /**
     * This does nothing in the stub; the game writes each player's data to disk.
     */
    public void saveAll() {}
}
