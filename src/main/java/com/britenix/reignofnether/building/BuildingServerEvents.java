/*
 * Holds the server's live buildings and, per worker, a queue of further sites to build. Placing
 * goes makeBuilding, then the placement check, then charge, then add, which lays the starting
 * blocks, lists the building, broadcasts it and sends the workers. At the end of each server tick
 * every building ticks; those flagged or due for destruction are removed and clients are told, and
 * then idle workers take up their queued sites. A joining player gets a PLACE for each building
 * plus any non-empty production queue, and stopping the server clears both collections.
 */
package com.britenix.reignofnether.building;

import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppedEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

import org.jspecify.annotations.Nullable;

/**
 * Every building placed on the server: placement (cost charged, builders sent), cancelling,
 * ticking, destruction, and keeping the clients' copies in step.
 */
public class BuildingServerEvents {
    /**
     * A CopyOnWriteArrayList, so onServerTick can remove buildings while looping over them. The
     * loop walks the snapshot taken when it started.
     */
    private static final List<Building> buildings = new CopyOnWriteArrayList<>();
    // shift-queued sites per worker id, taken up when its current site is done
    private static final Map<Integer, Deque<Building>> queuedSites = new HashMap<>();

    public static List<Building> getBuildings() {
        return buildings;
    }

    /**
     * Origins are matched first. Failing that, any server building whose structure contains the
     * position is returned, so a position inside a building also resolves.
     */
    public static @Nullable Building getBuildingAt(BlockPos originPos) {
        for (Building b : buildings)
            if (b.originPos.equals(originPos))
                return b;
        return BuildingUtils.findBuilding(false, originPos);
    }

    /**
     * Places the named building for its owner if the site is free and the owner can pay (else
     * the owner is told what is short); the builders are sent to it. Returns it, or null.
     */
    public static @Nullable Building placeBuilding(String buildingName, Level level, BlockPos originPos,
                                                   Rotation rotation, String ownerName, int[] builderIds,
                                                   boolean queue) {
        if (!(level instanceof ServerLevel serverLevel))
            return null;
        Building building = BuildingUtils.makeBuilding(buildingName, serverLevel, originPos, rotation, ownerName, "");
        // The site is checked against the current list before any charge, so a rejected placement
        // costs nothing.
        if (building == null || !BuildingUtils.isPlacementValid(serverLevel, buildings, building.getBlocks()))
            return null;
        // Charging comes before add, so an owner who cannot pay leaves no blocks behind.
        if (!charge(building))
            return null;
        add(building, serverLevel, builderIds, queue);
        return building;
    }

    /** A wall already laid out from a checked plan: charged, added and built like any building. */
    public static void placeWall(Building wall, String ownerName, int[] builderIds, boolean queue) {
        if (!(wall.getLevel() instanceof ServerLevel serverLevel) || !charge(wall))
            return;
        add(wall, serverLevel, builderIds, queue);
    }

    private static boolean charge(Building b) {
        // All three resources are checked before anything is taken, so the warning can name every
        // short one. Nothing is subtracted unless all three pass.
        boolean food = ResourcesServerEvents.canAfford(b.ownerName, ResourceName.FOOD, b.foodCost);
        boolean wood = ResourcesServerEvents.canAfford(b.ownerName, ResourceName.WOOD, b.woodCost);
        boolean ore = ResourcesServerEvents.canAfford(b.ownerName, ResourceName.ORE, b.oreCost);
        if (!food || !wood || !ore) {
            ResourcesClientboundPacket.warnInsufficientResources(b.ownerName, food, wood, ore);
            return false;
        }
        // The negated costs subtract; for example, a cost of 50 wood is sent as -50.
        ResourcesServerEvents.addSubtractResources(new Resources(b.ownerName, -b.foodCost, -b.woodCost, -b.oreCost));
        return true;
    }

    private static void add(Building building, ServerLevel level, int[] builderIds, boolean queue) {
        // Starting blocks and the list entry come before the broadcast and the builders, so
        // clients hear of the building before any worker targets it.
        building.placeStartingBlocks(level);
        buildings.add(building);
        BuildingClientboundPacket.placeBuilding(building, null);
        assignBuilders(builderIds, queue, building);
    }

    /** An unfinished building of this owner is taken down and its cost refunded. */
    public static void cancelBuilding(Building building, String ownerName) {
        // Only the owner may cancel, only while unfinished, and only while still listed. A second
        // cancel of the same building is therefore ignored and cannot refund twice.
        if (!building.ownerName.equals(ownerName) || building.isBuilt || !buildings.contains(building))
            return;
        if (building.getLevel() instanceof ServerLevel level)
            building.removeBlocks(level);
        // The flag lets the tick loop and queued-site pruning drop the building as well.
        building.isDestroyedServerside = true;
        buildings.remove(building);
        // The full cost is refunded as positive amounts, reversing charge.
        ResourcesServerEvents.addSubtractResources(new Resources(ownerName,
                building.foodCost, building.woodCost, building.oreCost));
        BuildingClientboundPacket.destroyBuilding(building.originPos);
    }

    /** The owner's workers among the ids go build (or repair) the building; queued ones finish their site first. */
    public static void assignBuilders(int[] builderIds, boolean queue, Building building) {
        if (!(building.getLevel() instanceof ServerLevel level))
            return;
        for (int id : builderIds) {
            Entity e = level.getEntity(id);
            // Ids not found in the level, entities that are not both WorkerUnit and Unit, workers
            // without a build goal, and units of another owner are all skipped.
            if (!(e instanceof WorkerUnit worker) || !(e instanceof Unit unit) || worker.getBuildRepairGoal() == null
                    || !building.ownerName.equals(unit.getOwnerName()))
                continue;
            Building current = worker.getBuildRepairGoal().getBuildingTarget();
            // For example, a worker busy on site A gets a shift-queued site B: B is appended to
            // its queue and it keeps building A. An idle worker, one already on this building, or
            // one whose site is destroyed is assigned at once instead.
            if (queue && current != null && current != building && !current.isDestroyedServerside) {
                queuedSites.computeIfAbsent(id, k -> new ArrayDeque<>()).add(building);
                continue;
            }
            // A plain order drops whatever the worker had queued.
            if (!queue)
                queuedSites.remove(id);
            // Current behaviours are reset before the new target is set.
            Unit.fullResetBehaviours(unit);
            worker.getBuildRepairGoal().setBuildingTarget(building);
        }
    }

    // a worker whose site is done goes on to its next queued one
    private static void takeUpQueuedSites() {
        if (queuedSites.isEmpty())
            return;
        // Returning true removes the worker's whole entry.
        queuedSites.entrySet().removeIf(entry -> {
            Deque<Building> sites = entry.getValue();
            // Sites destroyed or no longer listed are pruned first.
            sites.removeIf(b -> b.isDestroyedServerside || !buildings.contains(b));
            if (sites.isEmpty())
                return true;
            Building first = sites.peek();
            // The worker is looked up through the first site's level. A missing or dead mob, or
            // one with no build goal, loses its queue.
            if (!(first.getLevel().getEntity(entry.getKey()) instanceof Mob mob) || !mob.isAlive()
                    || !(mob instanceof WorkerUnit worker) || worker.getBuildRepairGoal() == null)
                return true;
            // The head is handed over only once the worker has no target. The entry is dropped
            // after its last site is handed out.
            if (worker.getBuildRepairGoal().getBuildingTarget() == null) {
                worker.getBuildRepairGoal().setBuildingTarget(sites.poll());
            }
            return sites.isEmpty();
        });
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        // Work happens once per tick, in the END phase.
        if (evt.phase != TickEvent.Phase.END)
            return;
        for (Building b : buildings) {
            b.tick(b.getLevel());
            // A building already flagged, for example by cancelBuilding, skips destroy, because
            // its blocks were handled there. Only buildings newly due are destroyed in the level.
            if (b.isDestroyedServerside || b.shouldBeDestroyed()) {
                if (!b.isDestroyedServerside && b.getLevel() instanceof ServerLevel level)
                    b.destroy(level);
                b.isDestroyedServerside = true;
                buildings.remove(b);
                BuildingClientboundPacket.destroyBuilding(b.originPos);
            }
        }
        // Runs after the tick loop, so sites removed during this tick are pruned before any worker
        // takes them.
        takeUpQueuedSites();
    }

    /** A joining player gets every building, its upgrade state and its production queue. */
    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent evt) {
        // Only server players are sent anything.
        if (!(evt.getEntity() instanceof ServerPlayer player))
            return;
        for (Building b : buildings) {
            BuildingClientboundPacket.placeBuilding(b, player);
            // Empty queues are skipped, leaving the client on its empty default.
            if (b instanceof ProductionBuilding pb && !pb.productionQueue.isEmpty())
                BuildingClientboundPacket.syncProductionQueue(pb, player);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent evt) {
        // Both collections are static, so without clearing them they would carry over into the
        // next server run in the same process.
        buildings.clear();
        queuedSites.clear();
    }
}
