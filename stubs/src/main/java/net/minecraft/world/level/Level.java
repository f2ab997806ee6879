// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A world: block states per chunk (a flat chunk is made on first access), entities by id and UUID,
 * game and day time. Sounds and particles do nothing.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    private static final ResourceKey<net.minecraft.core.Registry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final RandomSource random = RandomSource.create();
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    protected final FlatLevelSource generator = new FlatLevelSource();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime, dayTime;
    private final ChunkSource levelChunks = new ChunkSource() {
        // Creates a missing chunk, whereas Minecraft's getChunkNow gives null for a chunk that is
        // not loaded.
        @Override public LevelChunk getChunkNow(int x, int z) { return Level.this.getChunk(x, z); }
        @Override public Collection<LevelChunk> loadedChunks() { return chunks.values(); }
    };

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return clientSide; }
    @Override public RandomSource getRandom() { return random; }
    /**
     * Always null here, so registryAccess falls back to the empty registry; in Minecraft a server
     * level returns its server.
     */
    @Override public MinecraftServer getServer() { return null; }
    @Override public WorldBorder getWorldBorder() { return worldBorder; }
    public DamageSources damageSources() { return damageSources; }
    public ChunkSource getChunkSource() { return levelChunks; }
    public int getSeaLevel() { return generator.getSeaLevel(); }
    public net.minecraft.core.RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server != null ? server.registryAccess() : net.minecraft.core.RegistryAccess.EMPTY;
    }
    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Fixed to normal difficulty, no chunk inhabited time and full moon brightness, rather
        // than this level's real difficulty.
        return new net.minecraft.world.DifficultyInstance(net.minecraft.world.Difficulty.NORMAL, gameTime, 0L, 1.0f);
    }

    // ---- time
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public long getOverworldClockTime() { return dayTime; }
    public boolean isDay() { long t = dayTime % 24000; return t < 12542 || t > 23460; }
    public boolean isNight() { return !isDay(); }
    /** 0 at noon up to 11 at midnight. */
    public int getSkyDarken() {
        // Rain and thunder play no part here; in Minecraft they raise the sky darkening.
        double angle = ((dayTime % 24000) / 24000.0 - 0.25) * Math.PI * 2;
        double h = 1 - (Math.cos(angle) * 2 + 0.5);
        return (int) (Math.max(0, Math.min(1, h)) * 11);
    }

    // ---- chunks and blocks
    protected void onChunkCreated(LevelChunk chunk) {}

    public LevelChunk getChunk(int cx, int cz) {
        long key = ChunkPos.pack(cx, cz);
        LevelChunk c = chunks.get(key);
        if (c == null) {
            boolean made = false;
            synchronized (chunks) {
                c = chunks.get(key);
                if (c == null) {
                    c = new LevelChunk(this, new ChunkPos(cx, cz));
                    generator.fill(c);
                    chunks.put(key, c);
                    made = true;
                }
            }
            if (made) onChunkCreated(c);
        }
        return c;
    }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    /**
     * Always true here, unlike Minecraft, which answers only for loaded chunks.
     */
    public boolean hasChunk(int cx, int cz) { return true; }
    public boolean hasChunkAt(BlockPos pos) { return true; }
    /**
     * Only the world bounds are checked here; Minecraft also requires the chunk to be loaded.
     */
    public boolean isLoaded(BlockPos pos) { return isInWorldBounds(pos); }
    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -30000000 && pos.getZ() >= -30000000 && pos.getX() < 30000000 && pos.getZ() < 30000000;
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** Sets the state (flags are accepted and ignored: there are no neighbour updates); false if nothing changed. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getChunkAt(pos).setBlockState(pos, state, flags);
        if (old == null) return false;
        if (old.getBlock() != state.getBlock()) blockEntities.remove(pos.immutable());
        onBlockChanged(pos.immutable(), old, state);
        return true;
    }
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) { return setBlock(pos, state, flags); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    protected void onBlockChanged(BlockPos pos, BlockState old, BlockState now) {}

    @Override public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) { return destroyBlock(pos, dropBlock, breaker, 512); }
    /** Breaks the block (leaving its fluid); drops are not spawned in the stand-in. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity be) { be.setLevel(this); blockEntities.put(be.getBlockPos(), be); }
    public void removeBlockEntity(BlockPos pos) { BlockEntity be = blockEntities.remove(pos); if (be != null) be.setRemoved(); }

    @Override public int getHeight(Heightmap.Types type, int x, int z) { return getChunk(x >> 4, z >> 4).getHeight(type, x, z); }
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }

    /**
     * Does nothing here, so Block.tick is never run by a schedule; Minecraft ticks the block after
     * the delay.
     */
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {}

    // ---- entities
    /** Adds the entity to this level's lookup; false if it is removed or already here. */
    public boolean addFreshEntity(Entity entity) { return addEntity(entity); }

    protected boolean addEntity(Entity entity) {
        if (entity == null || entity.isRemoved()) return false;
        synchronized (entitiesById) {
            // Only the id is checked, so an entity with an existing UUID replaces the old one in
            // the UUID lookup; Minecraft refuses it.
            if (entitiesById.containsKey(entity.getId())) return false;
            entitiesById.put(entity.getId(), entity);
            entitiesByUuid.put(entity.getUUID(), entity);
        }
        return true;
    }
    protected void removeEntityFromLookup(Entity entity) {
        synchronized (entitiesById) {
            entitiesById.remove(entity.getId());
            entitiesByUuid.remove(entity.getUUID(), entity);
        }
    }
    /** A snapshot of every entity in the level, removed ones included until the next sweep. */
    protected List<Entity> entitySnapshot() {
        synchronized (entitiesById) { return new ArrayList<>(entitiesById.values()); }
    }

    public Entity getEntity(int id) {
        Entity e;
        synchronized (entitiesById) { e = entitiesById.get(id); }
        return e == null || e.isRemoved() ? null : e;
    }
    public Entity getEntity(UUID uuid) {
        Entity e;
        synchronized (entitiesById) { e = entitiesByUuid.get(uuid); }
        return e == null || e.isRemoved() ? null : e;
    }
    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitySnapshot()) if (!e.isRemoved()) out.add(e);
        return out;
    }

    /**
     * Spectators are included here, while Minecraft's two-argument form leaves them out.
     */
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitySnapshot())
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    /**
     * Spectators are included here, while Minecraft's overload without a filter leaves them out.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitySnapshot()) {
            if (e.isRemoved() || !type.isInstance(e) || !e.getBoundingBox().intersects(box)) continue;
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    // ---- effects: nothing is drawn or heard
    public void broadcastEntityEvent(Entity entity, byte event) {}
    public void levelEvent(int type, BlockPos pos, int data) {}
    public void levelEvent(Entity source, int type, BlockPos pos, int data) {}
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {}
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {}
    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {}
    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Entity except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    // ---- explosions
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    /** Breaks the breakable blocks (explosion resistance under 10) within the radius unless NONE; returns the explosion. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion ex = new Explosion(this, source, new Vec3(x, y, z), radius);
        // Entities are neither hurt nor pushed, and blocks go without drops or resistance-weakened
        // rays, unlike Minecraft's explosions.
        if (clientSide || interaction == ExplosionInteraction.NONE) return ex;
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(x, y, z);
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
            if (p.getCenter().distanceToSqr(x, y, z) > radius * radius) continue;
            BlockState s = getBlockState(p);
            if (s.isAir() || s.getDestroySpeed(this, p) < 0 || s.getExplosionResistance() >= 10 || s.liquid()) continue;
            setBlock(p.immutable(), Blocks.AIR.defaultBlockState(), 3);
        }
        return ex;
    }
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // The fire flag is ignored here, so no fire is placed.
        return explode(source, x, y, z, radius, interaction);
    }

    @Override public void close() {}
}
