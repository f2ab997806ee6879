package com.britenix.reignofnether.resources;

import com.britenix.reignofnether.player.RTSSaveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Server side: each RTS player's and bot's food, wood and ore. Every change is synced to all clients. */
public class ResourcesServerEvents {

    // one entry per owner; callers lock on it while iterating
    public static final List<Resources> resourcesList = Collections.synchronizedList(new ArrayList<>());

    // a felled tree is capped so a log wall or a giant tree is not swept away whole
    private static final int MAX_FELLED_LOGS = 256;

    /**
     * Returns the live entry; code that changes its fields locks resourcesList, as
     * addSubtractResources does.
     */
    public static @Nullable Resources getResources(String ownerName) {
        synchronized (resourcesList) {
            for (Resources r : resourcesList)
                if (r.ownerName.equals(ownerName))
                    return r;
        }
        return null;
    }

    /** Gives an owner a fresh stock, replacing any old one (a new match starts from scratch). */
    public static void setResources(Resources res) {
        // A copy is stored, so the caller's object and the list entry never share state.
        Resources copy = new Resources(res.ownerName, res.food, res.wood, res.ore);
        synchronized (resourcesList) {
            // Removing first keeps one entry per owner.
            resourcesList.removeIf(r -> r.ownerName.equals(res.ownerName));
            resourcesList.add(copy);
        }
        ResourcesClientboundPacket.syncResources(copy, null);
        RTSSaveData.markDirty();
    }

    public static void removeResources(String ownerName) {
        // The packet and the save mark happen only if an entry was removed.
        if (resourcesList.removeIf(r -> r.ownerName.equals(ownerName))) {
            ResourcesClientboundPacket.removeResources(ownerName);
            RTSSaveData.markDirty();
        }
    }

    /** Adds the (possibly negative) amounts to the owner's stock; no stock goes below zero. Owners without a stock are ignored. */
    public static void addSubtractResources(Resources delta) {
        Resources res = getResources(delta.ownerName);
        if (res == null)
            return;
        synchronized (resourcesList) {
            // Clamped at zero: 30 food plus a delta of -50 gives 0, not -20.
            res.food = Math.max(0, res.food + delta.food);
            res.wood = Math.max(0, res.wood + delta.wood);
            res.ore = Math.max(0, res.ore + delta.ore);
        }
        // Clients receive the new totals, not the delta.
        ResourcesClientboundPacket.syncResources(res, null);
        RTSSaveData.markDirty();
    }

    public static boolean canAfford(String ownerName, ResourceName resourceName, int amount) {
        // Zero or negative amounts are always affordable, even for an owner with no stock.
        if (amount <= 0)
            return true;
        Resources res = getResources(ownerName);
        // An owner with no stock can afford no positive amount.
        if (res == null)
            return false;
        return switch (resourceName) {
            case FOOD -> res.food >= amount;
            case WOOD -> res.wood >= amount;
            case ORE -> res.ore >= amount;
            // NONE always passes.
            default -> true;
        };
    }

    /** Sends every stock to a player who just joined. */
    public static void syncAll(ServerPlayer target) {
        // The clear must reach the target before the stocks, or it would wipe them.
        ResourcesClientboundPacket.clear(target);
        // The lock is held while sending, so no entry is added or removed partway through.
        synchronized (resourcesList) {
            for (Resources r : resourcesList)
                ResourcesClientboundPacket.syncResources(r, target);
        }
    }

    /** Removes every log joined (also diagonally) to pos, pos itself excluded; visited collects them. */
    public static void fellAdjacentLogs(BlockPos pos, List<BlockPos> visited, Level level) {
        List<BlockPos> open = new ArrayList<>();
        open.add(pos);
        // Depth-first, since it takes the last open position; it stops at 256 logs even with
        // positions still open.
        while (!open.isEmpty() && visited.size() < MAX_FELLED_LOGS) {
            BlockPos p = open.remove(open.size() - 1);
            // Checks all 26 neighbours; p itself is skipped, being either pos or already visited.
            for (int x = -1; x <= 1; x++)
                for (int y = -1; y <= 1; y++)
                    for (int z = -1; z <= 1; z++) {
                        BlockPos n = p.offset(x, y, z);
                        // visited is a list, so contains is a linear scan, bounded by the 256 cap.
                        if (n.equals(pos) || visited.contains(n) || visited.size() >= MAX_FELLED_LOGS)
                            continue;
                        // A destroyed block is no longer a log, and visited keeps any position
                        // from being counted twice.
                        if (BlockUtils.isLogBlock(level.getBlockState(n))) {
                            visited.add(n);
                            // false: the felled logs drop no items.
                            level.destroyBlock(n, false);
                            open.add(n);
                        }
                    }
        }
    }
}
