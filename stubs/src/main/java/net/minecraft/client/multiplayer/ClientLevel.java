// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

/**
 * The client's view of a level. Client and server share the process, so blocks, block entities,
 * entities and time are read straight from the server's level.
 */
public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ServerLevel serverLevel;

    public ClientLevel(Minecraft minecraft, ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.minecraft = minecraft;
        this.serverLevel = serverLevel;
    }

    /** The server's level this view reads. */
    public ServerLevel serverLevel() { return serverLevel; }

    @Override public LevelChunk getChunk(int cx, int cz) { return serverLevel.getChunk(cx, cz); }
    @Override public ChunkSource getChunkSource() { return serverLevel.getChunkSource(); }
    @Override public boolean hasChunk(int cx, int cz) { return serverLevel.hasChunk(cx, cz); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return serverLevel.getBlockEntity(pos); }
    @Override public WorldBorder getWorldBorder() { return serverLevel.getWorldBorder(); }
    @Override public long getGameTime() { return serverLevel.getGameTime(); }
    @Override public long getDayTime() { return serverLevel.getDayTime(); }
    @Override public int getSkyDarken() { return serverLevel.getSkyDarken(); }

    @Override public Entity getEntity(int id) { return serverLevel.getEntity(id); }
    @Override public Entity getEntity(UUID uuid) { return serverLevel.getEntity(uuid); }
    @Override public Iterable<Entity> getAllEntities() { return serverLevel.getAllEntities(); }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return serverLevel.getEntities(except, box, filter);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return serverLevel.getEntitiesOfClass(type, box, filter);
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    /** The players this client knows as client players: the local player. */
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        // Minecraft lists every player entity the client tracks; here other players never appear.
        if (minecraft.player != null && minecraft.level == this) out.add(minecraft.player);
        return out;
    }
}
