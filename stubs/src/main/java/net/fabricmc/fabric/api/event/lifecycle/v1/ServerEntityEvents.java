// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;

public final class ServerEntityEvents {
    private ServerEntityEvents() {}

    /** Fired by ServerLevel before an entity is added; false = the entity is not added. reason may be null. */
    public static final Event<AllowLoad> ALLOW_LOAD = Event.create(ls -> (e, w, r, d) -> {
        for (AllowLoad l : ls) if (!l.allowLoad(e, w, r, d)) return false;
        return true;
    });
    public static final Event<Load> ENTITY_LOAD = Event.create(ls -> (e, w) -> { for (Load l : ls) l.onLoad(e, w); });
    public static final Event<Unload> ENTITY_UNLOAD = Event.create(ls -> (e, w) -> { for (Unload l : ls) l.onUnload(e, w); });

    @FunctionalInterface public interface AllowLoad { boolean allowLoad(Entity entity, ServerLevel level, EntitySpawnReason reason, boolean loadedFromDisk); }
    @FunctionalInterface public interface Load { void onLoad(Entity entity, ServerLevel level); }
    @FunctionalInterface public interface Unload { void onUnload(Entity entity, ServerLevel level); }
}
