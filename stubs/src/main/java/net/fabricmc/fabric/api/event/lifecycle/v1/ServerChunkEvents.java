// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    private ServerChunkEvents() {}

    public static final Event<Load> CHUNK_LOAD = Event.create(ls -> (w, c, g) -> { for (Load l : ls) l.onChunkLoad(w, c, g); });
    public static final Event<Unload> CHUNK_UNLOAD = Event.create(ls -> (w, c) -> { for (Unload l : ls) l.onChunkUnload(w, c); });

    @FunctionalInterface public interface Load { void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generated); }
    @FunctionalInterface public interface Unload { void onChunkUnload(ServerLevel level, LevelChunk chunk); }
}
