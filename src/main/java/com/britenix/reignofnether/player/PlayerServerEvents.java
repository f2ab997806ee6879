package com.britenix.reignofnether.player;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.alliance.AlliancesServerEvents;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;
import com.britenix.reignofnether.forge.event.server.ServerStartedEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppedEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.research.ResearchServerEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Server side: the connected players, the players and bots in the RTS match, starting a match
 * for one of them (start resources and workers), defeat, and messages to players.
 */
public class PlayerServerEvents {

    /**
     * Every new RTS player or bot gets these resources in start, whatever its faction.
     */
    public static final int START_FOOD = 100;
    public static final int START_WOOD = 300;
    public static final int START_ORE = 150;
    public static final int START_WORKERS = 3;
    // a player with no units and no buildings is defeated, but not in the first minute of a match
    public static final int DEFEAT_GRACE_TICKS = 1200;

    // the connected players, kept in step with the server's player list every tick
    public static final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    // every RTS player and bot; lock on the list while iterating
    public static final List<RTSPlayer> rtsPlayers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set when the server starts and refreshed every tick. While it is null, markDirty and defeat
     * checks do nothing.
     */
    public static @Nullable ServerLevel serverLevel = null;

    // the game mode each human had when their RTS session began
    private static final Map<String, GameType> savedGameModes = new HashMap<>();

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent evt) {
        serverLevel = evt.getServer().overworld();
        // The saved match replaces whatever RTS players, resources and research are in memory.
        RTSSaveData.load(evt.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent evt) {
        // a later server in the same process starts from its own save
        players.clear();
        rtsPlayers.clear();
        savedGameModes.clear();
        ResourcesServerEvents.resourcesList.clear();
        // Research is reset by loading an empty tag.
        ResearchServerEvents.load(new CompoundTag());
        serverLevel = null;
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent evt) {
        // The contains check stops a player whom the tick scan already picked up from being joined
        // twice.
        if (evt.getEntity() instanceof ServerPlayer player && !players.contains(player))
            onJoin(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent evt) {
        players.remove(evt.getEntity());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        // Each tick's work runs once, in the end phase.
        if (evt.phase != TickEvent.Phase.END)
            return;
        MinecraftServer server = evt.getServer();
        serverLevel = server.overworld();
        // the player list is the truth: pick up joins the login event missed, drop the departed
        List<ServerPlayer> online = new ArrayList<>();
        for (ServerPlayer sp : server.getPlayerList().getPlayers())
            online.add(sp);
        // Leavers are dropped before joins are checked, and onJoin adds each newcomer to players
        // itself.
        players.removeIf(p -> !online.contains(p));
        for (ServerPlayer sp : online)
            if (!players.contains(sp))
                onJoin(sp);

        // Every 20 ticks, about once a second. Players tick from a copy because defeat removes
        // entries from rtsPlayers while the loop is running.
        if (server.getTickCount() % 20 == 0) {
            List<RTSPlayer> copy;
            synchronized (rtsPlayers) {
                copy = new ArrayList<>(rtsPlayers);
            }
            for (RTSPlayer p : copy)
                p.tick();
        }
    }

    /** Brings a newly connected player's client up to date with the match. */
    private static void onJoin(ServerPlayer player) {
        // Added first, so the next tick's scan does not join this player again.
        players.add(player);
        String name = player.getName().getString();
        // a returning human keeps their place in the match, under their new entity id
        synchronized (rtsPlayers) {
            for (RTSPlayer p : rtsPlayers)
                if (!p.isBot() && p.name.equals(name))
                    p.id = player.getId();
        }
        // Each view of the match is sent only to this player, because the others are already up to
        // date.
        ResourcesServerEvents.syncAll(player);
        AlliancesServerEvents.syncAll(player);
        ResearchServerEvents.syncAll(player);
        PlayerClientboundPacket.syncRTSPlayers(player);
    }

    public static boolean isRTSPlayer(String name) {
        return getRTSPlayer(name) != null;
    }

    public static @Nullable RTSPlayer getRTSPlayer(String name) {
        synchronized (rtsPlayers) {
            for (RTSPlayer p : rtsPlayers)
                if (p.name.equals(name))
                    return p;
        }
        return null;
    }

    /** Starts the match for a connected player (by entity id) at pos. */
    public static void startRTS(int playerId, Vec3 pos, Faction faction) {
        ServerPlayer player = null;
        // Only a connected player can start. An id that matches no one online is logged and
        // ignored.
        for (ServerPlayer sp : players)
            if (sp.getId() == playerId)
                player = sp;
        if (player == null) {
            ReignOfNether.LOGGER.warn("No connected player with id {} to start an RTS match for", playerId);
            return;
        }
        String name = player.getName().getString();
        // A name already in the match, human or bot, cannot start a second time.
        if (isRTSPlayer(name)) {
            player.sendSystemMessage(Component.translatable("server.reignofnether.already_started"));
            return;
        }
        // Kept so getSavedGameMode can return the mode the player had before the session.
        // closeTopdownContainer drops it.
        synchronized (savedGameModes) {
            savedGameModes.put(name, player.gameMode());
        }
        start(RTSPlayer.getNewPlayer(player, faction), pos, player.serverLevel());
    }

    /** Starts the match for a bot at pos; its RTSPlayer is in rtsPlayers when this returns. */
    public static void startRTSBot(String name, Vec3 pos, Faction faction) {
        if (isRTSPlayer(name)) {
            ReignOfNether.LOGGER.warn("An RTS player named {} already exists", name);
            return;
        }
        // A bot has no entity of its own, so the level is the server's, else the first connected
        // player's, else none. With no level the bot starts without workers.
        ServerLevel level = serverLevel != null ? serverLevel : players.isEmpty() ? null : players.get(0).serverLevel();
        start(RTSPlayer.getNewBot(name, faction), pos, level);
    }

    private static void start(RTSPlayer rtsPlayer, Vec3 pos, @Nullable ServerLevel level) {
        // With no level the start tick stays 0, so the grace period counts from game time 0.
        if (level != null)
            rtsPlayer.startTick = level.getGameTime();
        // Added before the sync below, so the packet already includes this player.
        rtsPlayers.add(rtsPlayer);
        ResourcesServerEvents.setResources(new Resources(rtsPlayer.name, START_FOOD, START_WOOD, START_ORE));
        if (level != null)
            spawnStartUnits(rtsPlayer, pos, level);
        NationServerEvents.onRtsPlayerStarted(rtsPlayer);
        PlayerClientboundPacket.syncRTSPlayers(null);
        RTSSaveData.markDirty();
        sendMessageToAllPlayers("server.reignofnether.started", true, rtsPlayer.name,
                Component.translatable("factions.reignofnether." + rtsPlayer.faction.name().toLowerCase()));
        ReignOfNether.LOGGER.info("RTS match started for {} at {}", rtsPlayer, pos);
    }

    private static @Nullable EntityType<? extends Mob> workerType(Faction faction) {
        return switch (faction) {
            case VILLAGERS -> EntityRegistrar.VILLAGER_UNIT.get();
            case MONSTERS -> EntityRegistrar.ZOMBIE_VILLAGER_UNIT.get();
            case PIGLINS -> EntityRegistrar.GRUNT_UNIT.get();
            default -> null;
        };
    }

    /** The faction's workers, in a row on the ground around pos. */
    private static void spawnStartUnits(RTSPlayer rtsPlayer, Vec3 pos, ServerLevel level) {
        // A faction outside the three listed, such as NONE, starts with resources only.
        EntityType<? extends Mob> type = workerType(rtsPlayer.faction);
        if (type == null)
            return;
        for (int i = 0; i < START_WORKERS; i++) {
            // Workers stand 2 blocks apart, centred on pos. With 3 workers, 3 / 2 is 1, so offsets
            // are -2, 0 and +2; pos.x 10.7 gives x = 8, 10, 12.
            int x = (int) Math.floor(pos.x) + (i - START_WORKERS / 2) * 2;
            int z = (int) Math.floor(pos.z);
            // The heightmap gives the first free block above the ground at each column, ignoring
            // leaves, so workers stand on the surface.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            UnitServerEvents.spawnMob(type, level, new BlockPos(x, y, z), rtsPlayer.name);
        }
    }

    /** Called about once a second per RTS player: one who owns no living unit and no building has lost. */
    static void checkDefeat(RTSPlayer rtsPlayer, long now) {
        // The name check skips a player who has already been removed, for example one still in the
        // tick loop's copy.
        if (now - rtsPlayer.startTick < DEFEAT_GRACE_TICKS || !isRTSPlayer(rtsPlayer.name))
            return;
        // One living owned unit or one owned building is enough to stay in the match.
        for (LivingEntity le : UnitServerEvents.getAllUnits())
            if (le.isAlive() && le instanceof Unit unit && unit.getOwnerName().equals(rtsPlayer.name))
                return;
        for (Building b : BuildingServerEvents.getBuildings())
            if (b.ownerName.equals(rtsPlayer.name))
                return;
        defeat(rtsPlayer.name, "server.reignofnether.defeat_no_assets");
    }

    /** Takes a player or bot out of the match, with the reason shown to everyone. */
    public static void defeat(String playerName, String reasonKey) {
        boolean removed;
        synchronized (rtsPlayers) {
            // Removing under the lock means only one caller sees true for a name, so the rest runs
            // once per defeat.
            removed = rtsPlayers.removeIf(p -> p.name.equals(playerName));
        }
        if (!removed)
            return;
        sendMessageToAllPlayers("server.reignofnether.defeated", true, playerName, Component.translatable(reasonKey));
        for (String ally : AlliancesServerEvents.getAllAllies(playerName))
            AlliancesServerEvents.removeAlliance(playerName, ally);
        ResourcesServerEvents.removeResources(playerName);
        ResearchServerEvents.removeAllFor(playerName);
        NationServerEvents.onPlayerDefeated(playerName);
        // Sent after removal, so clients get the list without the defeated name.
        PlayerClientboundPacket.syncRTSPlayers(null);
        RTSSaveData.markDirty();
        ReignOfNether.LOGGER.info("{} was defeated ({})", playerName, reasonKey);
    }

    /** The game mode the player had when their RTS session began, or null if none was saved. */
    public static @Nullable GameType getSavedGameMode(String playerName) {
        synchronized (savedGameModes) {
            return savedGameModes.get(playerName);
        }
    }

    /** Ends the player's topdown session; its saved game mode has been used up. */
    public static void closeTopdownContainer(ServerPlayer player) {
        synchronized (savedGameModes) {
            savedGameModes.remove(player.getName().getString());
        }
    }

    private static Component message(String key, boolean bold, Object... args) {
        MutableComponent msg = Component.translatable(key, args);
        return bold ? msg.withStyle(Style.EMPTY.withBold(true)) : msg;
    }

    /** A message set apart by a blank line above and below. */
    public static void sendMessageToAllPlayers(String key, boolean bold, Object... args) {
        Component msg = Component.literal("\n").append(message(key, bold, args)).append(Component.literal("\n"));
        for (ServerPlayer player : players)
            player.sendSystemMessage(msg);
    }

    public static void sendMessageToAllPlayersNoNewlines(String key, boolean bold, Object... args) {
        Component msg = message(key, bold, args);
        for (ServerPlayer player : players)
            player.sendSystemMessage(msg);
    }

    public static void sendMessageToPlayerNoNewLines(String playerName, String key, boolean bold, Object... args) {
        Component msg = message(key, bold, args);
        // A player who is not online gets nothing, and the message is not kept for later.
        for (ServerPlayer player : players)
            if (player.getName().getString().equals(playerName))
                player.sendSystemMessage(msg);
    }
}
