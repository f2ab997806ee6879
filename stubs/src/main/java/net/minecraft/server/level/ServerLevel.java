// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The server's level: ticks (game/day time, scheduled and random block ticks, entities, removal of
 * discarded entities), fires the Fabric entity/chunk/tracking events, keeps saved data under
 * <world>/data (overworld) or <world>/<dimension path>/data.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkCache = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final PriorityQueue<ScheduledTick> scheduled = new PriorityQueue<>(Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order));
    private final Set<BlockPos> randomTicking = new HashSet<>();
    private DimensionDataStorage dataStorage;
    private long tickOrder;

    private record ScheduledTick(BlockPos pos, Block block, long due, long order) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public ServerChunkCache getChunkSource() { return chunkCache; }
    public GameRules getGameRules() { return gameRules; }
    /**
     * Vanilla returns the world's seed, but this stub always gives 0.
     */
    public long getSeed() { return 0L; }
    ChunkGenerator generator() { return generator; }
    Collection<LevelChunk> chunkList() { return super.getChunkSource().loadedChunks(); }

    public synchronized DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            Path root = server != null ? server.getWorldPath(LevelResource.ROOT) : Path.of("world");
            Path dir = dimension() == OVERWORLD ? root : root.resolve(dimension().location().getPath());
            dataStorage = new DimensionDataStorage(dir.resolve("data"));
        }
        return dataStorage;
    }
    /** Writes the level's dirty saved data. */
    public void save(Object progress, boolean flush, boolean skip) { if (!skip) getDataStorage().saveAndJoin(); }
    public void save() { getDataStorage().saveAndJoin(); }

    public List<ServerPlayer> players() { synchronized (players) { return new ArrayList<>(players); } }
    public ServerPlayer getRandomPlayer() { List<ServerPlayer> p = players(); return p.isEmpty() ? null : p.get(random.nextInt(p.size())); }

    // ---- ticking
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        runBlockTicks();
        for (Entity e : entitySnapshot()) {
            if (e.isRemoved()) continue;
            // Here an entity that throws is logged and skipped. Vanilla instead stops the server
            // with a crash report.
            try {
                e.tick();
            } catch (RuntimeException ex) {
                System.err.println("[ServerLevel] entity " + e + " failed to tick: " + ex);
                ex.printStackTrace();
            }
        }
        sweepRemoved();
        if (gameTime % 6000 == 0) save();
    }

    private void runBlockTicks() {
        while (!scheduled.isEmpty() && scheduled.peek().due() <= gameTime) {
            ScheduledTick t = scheduled.poll();
            BlockState s = getBlockState(t.pos());
            if (s.getBlock() == t.block()) t.block().runTick(s, this, t.pos(), random);
        }
        if (randomTicking.isEmpty()) return;
        for (BlockPos p : new ArrayList<>(randomTicking)) {
            // Vanilla picks random positions in each chunk section at a rate set by the
            // randomTickSpeed game rule. This stub ignores that rule and rolls a 1-in-1365 chance
            // for each registered position.
            if (random.nextInt(1365) != 0) continue;   // about 3 random ticks per 4096 blocks per tick
            BlockState s = getBlockState(p);
            if (s.isRandomlyTicking()) s.getBlock().randomTickAt(s, this, p, random);
        }
    }

    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduled.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(1, delay), tickOrder++));
    }

    @Override protected void onBlockChanged(BlockPos pos, BlockState old, BlockState now) {
        if (now.isRandomlyTicking()) randomTicking.add(pos);
        else randomTicking.remove(pos);
    }

    @Override protected void onChunkCreated(LevelChunk chunk) {
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk, true);
    }

    /** Takes discarded entities out of the level: ENTITY_UNLOAD, and STOP_TRACKING for every player. */
    private void sweepRemoved() {
        for (Entity e : entitySnapshot()) {
            if (!e.isRemoved()) continue;
            removeEntityFromLookup(e);
            if (e instanceof ServerPlayer p) synchronized (players) { players.remove(p); }
            for (ServerPlayer p : players()) if (p != e) EntityTrackingEvents.STOP_TRACKING.invoker().onStopTracking(e, p);
            ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(e, this);
        }
    }

    // ---- entities
    /** ALLOW_LOAD may veto; then ENTITY_LOAD and START_TRACKING for every player. */
    @Override public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved()) return false;
        if (!ServerEntityEvents.ALLOW_LOAD.invoker().allowLoad(entity, this, null, false)) return false;
        if (!addEntity(entity)) return false;
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        for (ServerPlayer p : players()) if (p != entity) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, p);
        return true;
    }
    public boolean addFreshEntity(Entity entity, EntitySpawnReason reason) { return addFreshEntity(entity); }
    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) addFreshEntityWithPassengers(passenger);
    }
    public boolean tryAddFreshEntityWithPassengers(Entity entity) { addFreshEntityWithPassengers(entity); return !entity.isRemoved(); }

    /** A joining player: added to the level; it starts tracking every entity and every other player tracks it. */
    public void addNewPlayer(ServerPlayer player) {
        if (!addEntity(player)) return;
        synchronized (players) { players.add(player); }
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(player, this);
        for (Entity e : getAllEntities()) {
            if (e == player) continue;
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(e, player);
            if (e instanceof ServerPlayer other) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(player, other);
        }
    }
    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer p) addNewPlayer(p);
        else addFreshEntity(entity);
    }
    /** Takes a player out at once (disconnect, dimension change). */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        removeEntityFromLookup(player);
        synchronized (players) { players.remove(player); }
        for (Entity e : getAllEntities()) {
            EntityTrackingEvents.STOP_TRACKING.invoker().onStopTracking(e, player);
            if (e instanceof ServerPlayer other && other != player) EntityTrackingEvents.STOP_TRACKING.invoker().onStopTracking(player, other);
        }
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(player, this);
    }

    // ---- particles: nothing is drawn; the count sent is reported
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }
    /**
     * Vanilla sends a particle packet to each player in range and returns how many players got it.
     * This stub sends nothing and returns the requested count.
     */
    public int sendParticles(ParticleOptions particle, boolean force, boolean always, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }
    /**
     * Vanilla returns false when the player is too far away to receive the particles, but this
     * stub always returns true.
     */
    public boolean sendParticles(ServerPlayer player, ParticleOptions particle, boolean force, boolean always, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return true; }
}
