// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {}

    public static Collection<ServerPlayer> all(MinecraftServer server) {
        return new ArrayList<>(server.getPlayerList().getPlayers());
    }

    public static Collection<ServerPlayer> world(ServerLevel level) {
        return new ArrayList<>(level.players());
    }

    /** Every player in the entity's level tracks it (no view distance here); a player does not track itself. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return List.of();
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) if (p != entity) out.add(p);
        return out;
    }
}
