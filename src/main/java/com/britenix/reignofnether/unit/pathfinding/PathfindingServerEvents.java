/*
 * Connects mod events to the pathfinding code and ignores client-side events. Config load and
 * config reload both push the improved-pathfinding switch into PathfindingManager. Units joining a
 * level get their movement goals upgraded. Block placement, block breaking and explosions
 * invalidate cached paths around the affected x/z column. onBuildingChange offers the same
 * invalidation as a plain static call for other code.
 */
package com.britenix.reignofnether.unit.pathfinding;

import com.britenix.reignofnether.config.ReignOfNetherCommonConfigs;
import com.britenix.reignofnether.unit.interfaces.Unit;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Explosion;
import com.britenix.reignofnether.forge.event.entity.EntityJoinLevelEvent;
import com.britenix.reignofnether.forge.event.level.BlockEvent;
import com.britenix.reignofnether.forge.event.level.ExplosionEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.forge.fml.common.Mod;
import com.britenix.reignofnether.forge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber
public class PathfindingServerEvents {

    @SubscribeEvent
    public static void onConfigLoad(final ModConfigEvent.Loading e) {
        updatePathfindingSettings();
    }
    
    @SubscribeEvent
    public static void onConfigReload(final ModConfigEvent.Reloading e) {
        updatePathfindingSettings();
    }

    /**
     * Load and reload read the same value, so a reload that turns the feature off also clears the
     * path cache.
     */
    private static void updatePathfindingSettings() {
        boolean improvedEnabled = ReignOfNetherCommonConfigs.IMPROVED_PATHFINDING.get();
        PathfindingManager.setImprovedPathfindingEnabled(improvedEnabled);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only server-side events are acted on; the client-side copy of each event returns here.
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (event.getEntity() instanceof Mob mob && mob instanceof Unit) {
            // The upgrade is handed to the server's executor rather than run directly inside the
            // event handler.
            event.getLevel().getServer().execute(() -> {
                PathfindingManager.upgradeMovementGoals(mob);
            });
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        // Only x and z are read, so a change at any height clears the same 16-block area around
        // the column.
        int x = event.getPos().getX();
        int z = event.getPos().getZ();

        // Invalidate cache for 16 block radius
        PathfindingManager.notifyTerrainChange(x, z, 16);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        int x = event.getPos().getX();
        int z = event.getPos().getZ();

        // Invalidate cache for 16 block radius
        PathfindingManager.notifyTerrainChange(x, z, 16);
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        Explosion exp = event.getExplosion();
        // The explosion centre is a double position. The int casts truncate toward zero, so x =
        // -3.7 becomes -3 and 5.9 becomes 5.
        var pos = exp.getPosition();

        // Larger radius for explosions
        PathfindingManager.notifyTerrainChange((int) pos.x, (int) pos.z, 24);
    }

    public static void onBuildingChange(int centerX, int centerZ, int radius) {
        PathfindingManager.notifyTerrainChange(centerX, centerZ, radius);
    }
}
