// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
    private ServerPlayerEvents() {}

    public static final Event<CopyFrom> COPY_FROM = Event.create(ls -> (o, n, a) -> { for (CopyFrom l : ls) l.copyFromPlayer(o, n, a); });
    public static final Event<AfterRespawn> AFTER_RESPAWN = Event.create(ls -> (o, n, a) -> { for (AfterRespawn l : ls) l.afterRespawn(o, n, a); });

    @FunctionalInterface public interface CopyFrom { void copyFromPlayer(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive); }
    @FunctionalInterface public interface AfterRespawn { void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive); }
}
