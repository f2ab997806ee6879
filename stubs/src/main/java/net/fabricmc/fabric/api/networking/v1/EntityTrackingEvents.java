// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTrackingEvents {
    private EntityTrackingEvents() {}

    public static final Event<StartTracking> START_TRACKING = Event.create(ls -> (e, p) -> { for (StartTracking l : ls) l.onStartTracking(e, p); });
    public static final Event<StopTracking> STOP_TRACKING = Event.create(ls -> (e, p) -> { for (StopTracking l : ls) l.onStopTracking(e, p); });

    @FunctionalInterface public interface StartTracking { void onStartTracking(Entity trackedEntity, ServerPlayer player); }
    @FunctionalInterface public interface StopTracking { void onStopTracking(Entity trackedEntity, ServerPlayer player); }
}
