package com.britenix.reignofnether.unit.pathfinding;

import com.britenix.reignofnether.config.ReignOfNetherCommonConfigs;
import com.britenix.reignofnether.unit.interfaces.Unit;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Explosion;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber
public class PathfindingServerEvents {

    @SubscribeEvent
    public static void onConfigLoad(final ModConfigEvent.Loading e) {
        // Applies the config value as soon as it loads, before units can join the level.
        updatePathfindingSettings();
    }
    
    @SubscribeEvent
    public static void onConfigReload(final ModConfigEvent.Reloading e) {
        updatePathfindingSettings();
    }

    private static void updatePathfindingSettings() {
        boolean improvedEnabled = ReignOfNetherCommonConfigs.IMPROVED_PATHFINDING.get();
        PathfindingManager.setImprovedPathfindingEnabled(improvedEnabled);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Goals and the cache live on the server only, so client-side levels are ignored.
        if (event.getLevel().m_5776_()) {
            return;
        }

        if (event.getEntity() instanceof Mob mob && mob instanceof Unit) {
            // The upgrade is queued on the server executor instead of running inside the join
            // event, so the goal swap happens outside event dispatch.
            event.getLevel().m_7654_().execute(() -> {
                PathfindingManager.upgradeMovementGoals(mob);
            });
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        // Only x and z are used, because invalidation is keyed by column.
        int x = event.getPos().m_123341_();
        int z = event.getPos().m_123343_();

        // Invalidate cache for 16 block radius
        PathfindingManager.notifyTerrainChange(x, z, 16);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        int x = event.getPos().m_123341_();
        int z = event.getPos().m_123343_();

        // Invalidate cache for 16 block radius
        PathfindingManager.notifyTerrainChange(x, z, 16);
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        Explosion exp = event.getExplosion();
        // The explosion position is fractional. The (int) cast truncates toward zero, so -3.7
        // becomes -3, not -4.
        var pos = exp.getPosition();

        // Larger radius for explosions
        PathfindingManager.notifyTerrainChange((int) pos.f_82479_, (int) pos.f_82481_, 24);
    }

    /**
     * Lets building code invalidate cached paths with its own radius.
     */
    public static void onBuildingChange(int centerX, int centerZ, int radius) {
        PathfindingManager.notifyTerrainChange(centerX, centerZ, radius);
    }
}
