/*
 * Moves ownership between nations named by owner strings, in two phases: the check methods read
 * the live building and unit lists so a deal can be validated, and the give methods then apply it,
 * skipping anything no longer eligible without reporting it. giveBuilding clears production, stops
 * the old owner's workers building it, ejects its garrison, switches the owner, syncs clients and
 * requests a territory recompute, while giveUnit resets a unit's orders before switching its
 * owner. annex runs both over the loser's buildings (bridges aside) and living units, moves its
 * resources and coins, then defeats it. Units are grouped by entity type id, which also feeds the
 * name and icon paths.
 */
package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientboundPacket;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.buildings.shared.AbstractBridge;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.treasury.TreasuryServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.UnitStuckHandler;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.unit.units.heroes.HeroUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

// Moves buildings, units, resources and coins from one owner to another, as-is.
public final class AssetTransfer {
    /**
     * Only static helpers, so no instances are made.
     */
    private AssetTransfer() {}

    /**
     * The entity type's registry id as "namespace:path"; this string is the unit kind used as the
     * key in countUnits, checkUnits and giveUnits.
     */
    public static String unitKind(LivingEntity entity) {
        return EntityType.getKey(entity.getType()).toString();
    }

    // guess the translation key for a unit entity from its type id and the package of its entity class
    public static String unitNameKey(String kind) {
        // Drops the namespace and a trailing "_unit", so "abc:foo_unit" becomes "foo"; a kind
        // without a colon keeps its whole text.
        String path = kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : kind;
        if (path.endsWith("_unit"))
            path = path.substring(0, path.length() - "_unit".length());
        // The group is the last segment of the package holding the registered type's base class,
        // so a class in x.y.monsters gives "units.monsters.reignofnether.foo"; an unparsable id or
        // an unregistered type falls back to "villagers".
        String group = Optional.ofNullable(Identifier.tryParse(kind))
                .flatMap(BuiltInRegistries.ENTITY_TYPE::getOptional)
                .map(t -> {
                    String pkg = t.getBaseClass().getPackageName();
                    return pkg.substring(pkg.lastIndexOf('.') + 1);
                })
                .orElse("villagers");
        return "units." + group + ".reignofnether." + path;
    }

    /**
     * Same stripping as unitNameKey but with no registry lookup: "abc:foo_unit" gives
     * "textures/mobheads/foo.png", a relative path with no namespace.
     */
    public static String unitIconPath(String kind) {
        String path = kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : kind;
        if (path.endsWith("_unit"))
            path = path.substring(0, path.length() - "_unit".length());
        return "textures/mobheads/" + path + ".png";
    }

    // heroes are never transferred
    private static boolean isTransferable(LivingEntity entity) {
        // Dead entities and non-units are excluded too, and both HeroUnit types are tested: the
        // class from units.heroes and the interface from unit.interfaces.
        return entity.isAlive()
                && entity instanceof Unit
                && !(entity instanceof HeroUnit)
                && !(entity instanceof com.britenix.reignofnether.unit.interfaces.HeroUnit);
    }

    // counts this nation's transferable units by type id
    public static Map<String, Integer> countUnits(String owner) {
        // A TreeMap, so kinds come back sorted by type id; merge starts each kind at 1 and adds 1
        // for each further unit.
        Map<String, Integer> counts = new TreeMap<>();
        for (LivingEntity e : UnitServerEvents.getAllUnits()) {
            if (isTransferable(e) && owner.equals(((Unit) e).getOwnerName()))
                counts.merge(unitKind(e), 1, Integer::sum);
        }
        return counts;
    }

    public static boolean isTransferable(Building b, String owner) {
        // Null-safe, so a building findBuilding could not find counts as not transferable, as do
        // unfinished buildings, those of another owner and bridges.
        return b != null && b.isBuilt && owner.equals(b.ownerName) && !(b instanceof AbstractBridge);
    }

    public static @Nullable Building findBuilding(long origin) {
        // Linear scan comparing packed BlockPos longs; the first building whose origin matches
        // wins.
        for (Building b : BuildingServerEvents.getBuildings())
            if (b.originPos.asLong() == origin)
                return b;
        return null;
    }

    // null if every building can still be transferred by this owner, otherwise an error key
    public static @Nullable String checkBuildings(long[] origins, String owner) {
        // Stops at the first failure; every cause (gone, unbuilt, other owner, bridge) yields the
        // same key, and an empty array passes.
        for (long o : origins) {
            Building b = findBuilding(o);
            if (!isTransferable(b, owner))
                return "diplomacy.reignofnether.deal.building_gone";
        }
        return null;
    }

    // null if the side still has enough of each requested unit type
    public static @Nullable String checkUnits(Map<String, Integer> wanted, String owner) {
        // Skips the full unit scan when no units are asked for.
        if (wanted.isEmpty())
            return null;
        Map<String, Integer> have = countUnits(owner);
        // A kind the owner lacks counts as 0, so wanting {kind: 3} with 2 on hand fails; heroes
        // and dead units are not counted, so they never satisfy a request.
        for (var w : wanted.entrySet())
            if (have.getOrDefault(w.getKey(), 0) < w.getValue())
                return "diplomacy.reignofnether.deal.not_enough_units";
        return null;
    }

    // true if any of the buildings is a capitol
    public static boolean includesCapitol(long[] origins) {
        // Ignores owner and build state; only buildings that can no longer be found are skipped.
        for (long o : origins) {
            Building b = findBuilding(o);
            if (b != null && b.isCapitol)
                return true;
        }
        return false;
    }

    // move these from one nation to another. garrisoned units of the old owner are moved to the exit,
    // the old owner's workers stop building them, and production is cleared
    public static void giveBuildings(long[] origins, String from, String to) {
        for (long o : origins) {
            Building b = findBuilding(o);
            // Eligibility is checked again at transfer time and failures are skipped silently, so
            // callers run checkBuildings beforehand to get an error key.
            if (isTransferable(b, from))
                giveBuilding(b, from, to);
        }
    }

    public static void giveBuilding(Building b, String from, String to) {
        // Queued production is dropped rather than handed over.
        if (b instanceof ProductionBuilding pb)
            pb.productionQueue.clear();
        for (LivingEntity e : UnitServerEvents.getAllUnits()) {
            // Only the old owner's units are touched; other owners' units standing in the garrison
            // stay put.
            if (!(e instanceof Unit unit) || !from.equals(unit.getOwnerName()))
                continue;
            // The target is compared by identity, so only workers aimed at this exact Building
            // object stop.
            if (e instanceof WorkerUnit worker && worker.getBuildRepairGoal() != null
                    && worker.getBuildRepairGoal().getBuildingTarget() == b)
                worker.getBuildRepairGoal().stopBuilding();
            // A unit counts as garrisoned when the block under it is a garrison position; the exit
            // is relative to the origin, and the +0.5 offsets put the unit at the block's centre.
            if (b instanceof GarrisonableBuilding garr && garr.isGarrisonPos(e.getOnPos())) {
                BlockPos exit = b.originPos.offset(garr.getExitPosition());
                e.teleportTo(exit.getX() + 0.5, exit.getY() + 0.5, exit.getZ() + 0.5);
            }
        }
        // The owner is set before the sync so clients receive the new owner together with the
        // placed blocks.
        b.ownerName = to;
        BuildingClientboundPacket.syncBuilding(b.originPos, b.getBlocksPlaced(), to);
        if (b.getLevel() instanceof ServerLevel level) {
            BlockPos c = b.centrePos;
            // 30 particles one block above the top, spread a third of the corner-to-corner
            // distance on x and z: corners 9 apart give a spread of 3.0.
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, c.getX() + 0.5, b.maxCorner.getY() + 1, c.getZ() + 0.5,
                    30, (b.maxCorner.getX() - b.minCorner.getX()) / 3.0, 1, (b.maxCorner.getZ() - b.minCorner.getZ()) / 3.0, 0.05);
            level.playSound(null, c, SoundEvents.VILLAGER_CELEBRATE, SoundSource.BLOCKS, 1.2f, 1);
        }
        // Ownership changed, so territory is asked to be recomputed.
        TerritoryServer.recomputeSoon();
    }

    // move up to the requested number of each unit kind from one nation's owner to another
    public static void giveUnits(Map<String, Integer> wanted, String from, String to) {
        if (wanted.isEmpty())
            return;
        // A copy, so the caller's map is left unchanged; each kind's count goes down as its units
        // are given.
        Map<String, Integer> left = new HashMap<>(wanted);
        // Loops over a snapshot, so changes to the live list during the loop do not affect it.
        for (LivingEntity e : new ArrayList<>(UnitServerEvents.getAllUnits())) {
            if (!isTransferable(e) || !from.equals(((Unit) e).getOwnerName()))
                continue;
            String kind = unitKind(e);
            int n = left.getOrDefault(kind, 0);
            // Kinds not asked for, or already filled, are skipped; units go in list order, so with
            // {kind: 2} and three such units the first two listed move, and with fewer on hand all
            // of them move without error.
            if (n <= 0)
                continue;
            giveUnit(e, to);
            left.put(kind, n - 1);
        }
    }

    public static void giveUnit(LivingEntity e, String to) {
        // The cast assumes a Unit; each caller in this class checks that first.
        Unit unit = (Unit) e;
        // The instance reset and the static resets for Unit, AttackerUnit and WorkerUnit all run
        // before the owner changes.
        unit.resetBehaviours();
        Unit.resetBehaviours(unit);
        if (unit instanceof AttackerUnit)
            AttackerUnit.resetBehaviours((AttackerUnit) unit);
        if (unit instanceof WorkerUnit)
            WorkerUnit.resetBehaviours((WorkerUnit) unit);
        unit.setOwnerName(to);
        // Mobs also go through UnitStuckHandler.onOrder, as after a new order.
        if (e instanceof Mob mob)
            UnitStuckHandler.onOrder(mob);
        // Five particles just above the unit's head, on the server level only.
        if (e.level() instanceof ServerLevel level)
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, e.getX(), e.getY() + e.getBbHeight() + 0.3, e.getZ(),
                    5, 0.3, 0.2, 0.3, 0);
    }

    // annex a nation into the taker: its buildings (bridges excepted), living units, resources and coins
    // go to the taker, then the loser is defeated
    public static void annex(String loser, String taker) {
        // Iterates snapshots of both lists; unlike giveBuildings, isBuilt is not required here, so
        // unfinished buildings change hands too.
        for (Building b : new ArrayList<>(BuildingServerEvents.getBuildings()))
            if (loser.equals(b.ownerName) && !(b instanceof AbstractBridge))
                giveBuilding(b, loser, taker);
        // Every living unit of the loser moves, with no per-kind limit.
        for (LivingEntity e : new ArrayList<>(UnitServerEvents.getAllUnits()))
            if (e.isAlive() && e instanceof Unit unit && loser.equals(unit.getOwnerName()))
                giveUnit(e, taker);
        // The first resource entry for the loser; its food, wood and ore are added to the taker's
        // stock.
        Resources res = ResourcesServerEvents.resourcesList.stream()
                .filter(r -> r.ownerName.equals(loser)).findFirst().orElse(null);
        if (res != null)
            ResourcesServerEvents.addSubtractResources(new Resources(taker, res.food, res.wood, res.ore));
        int coins = TreasuryServerEvents.getCoins(loser);
        // Coins move only when positive: first subtracted from the loser, then added to the taker.
        if (coins > 0) {
            TreasuryServerEvents.addCoins(loser, -coins);
            TreasuryServerEvents.addCoins(taker, coins);
        }
        // The announcement and the defeat come after all assets have moved.
        PlayerServerEvents.sendMessageToAllPlayers("diplomacy.reignofnether.annexed", true,
                NationServerEvents.getDisplayName(loser), NationServerEvents.getDisplayName(taker));
        PlayerServerEvents.defeat(loser, "diplomacy.reignofnether.annexed_reason");
        ServerPlayer takerPlayer = NationServerEvents.getPlayer(taker);
        // The fanfare plays only when a player is found for the taker.
        if (takerPlayer != null)
            takerPlayer.level().playSound(null, takerPlayer.blockPosition(),
                    SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.MASTER, 1f, 1f);
    }
}
