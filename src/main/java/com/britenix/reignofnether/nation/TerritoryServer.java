package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.buildings.shared.AbstractBridge;
import com.britenix.reignofnether.building.walls.WallSegment;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** Server side territory: computes what nation's influence reaches what land, from the buildings
 * and the flags players plant, and pushes the result to clients. Flags are stored in NationSaveData. */
public class TerritoryServer {

    /** The flags one nation can plant. */
    private static final int MAX_FLAGS_PER_NATION = 12;

    /** Minimum distance in blocks between a new flag and any existing flag. */
    private static final int MIN_FLAG_SPACING = 48;

    /** All planted territory flags. */
    private static final List<TerritoryFlag> flags = new ArrayList<>();
    private static int nextId = 1;

    private static final int RECOMPUTE_SECONDS = 2;
    private static int secondsUntilRecompute = 0;
    private static Map<Long, String> territory = new HashMap<>();

    /** Loads the flags from the save data and makes the count ready for new ones. */
    public static void load(NationSaveData data) {
        flags.clear();
        flags.addAll(data.territoryFlags);
        // New ids continue after the highest id loaded, so they don't clash with saved flags. With
        // no flags, this starts at 1.
        nextId = flags.stream().mapToInt(f -> f.id).max().orElse(0) + 1;
        secondsUntilRecompute = 0;
    }

    /** Stores the flags in the save data. */
    public static void save(NationSaveData data) {
        data.territoryFlags.clear();
        for (TerritoryFlag flag : flags) data.territoryFlags.add(flag);
    }

    /** Sends the full state of flags and territory to one player. */
    public static void syncAllTo(ServerPlayer player) {
        for (TerritoryFlag flag : flags)
            NationClientboundPacket.syncTerritoryFlag(flag, player);
        NationClientboundPacket.syncTerritory(territory, player);
    }

    /** Clears all flags and territory and syncs the empty territory to all clients. */
    public static void reset() {
        flags.clear();
        nextId = 1;
        territory = new HashMap<>();
        NationClientboundPacket.syncTerritory(territory, null);
    }

    /** Removes all flags of a player. */
    public static void removeFor(String ownerName) {
        // Each removed flag is announced to clients as it is dropped, and then territory is
        // recomputed on the next tick.
        flags.removeIf(f -> {
            if (!f.ownerName.equals(ownerName)) return false;
            NationClientboundPacket.removeTerritoryFlag(f.id);
            return true;
        });
        secondsUntilRecompute = 0;
    }

    /** The nation to whom the land at a position belongs, null when it belongs to no one. */
    @Nullable
    public static String getOwnerAt(BlockPos pos) {
        return territory.get(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
    }

    /** True when the position is on another nation's land. False on the client and off the overworld. */
    public static boolean isOthersLand(String ownerName, Level level, BlockPos pos) {
        // Territory is only held for the overworld on the server. Elsewhere, every position counts
        // as free.
        if (level.isClientSide() || level.dimension() != Level.OVERWORLD) return false;
        String owner = getOwnerAt(pos);
        return owner != null && !owner.equals(ownerName);
    }

    /** True when any chunk the area touches belongs to a nation other than the builder. */
    public static boolean isForeignTerritory(String ownerName, BlockPos min, BlockPos max) {
        // Corners may be given in either order. Each chunk the area touches is tested, and land
        // nobody owns never blocks.
        for (int cx = Math.min(min.getX(), max.getX()) >> 4; cx <= Math.max(min.getX(), max.getX()) >> 4; cx++)
            for (int cz = Math.min(min.getZ(), max.getZ()) >> 4; cz <= Math.max(min.getZ(), max.getZ()) >> 4; cz++) {
                String owner = territory.get(ChunkPos.pack(cx, cz));
                if (owner != null && !owner.equals(ownerName)) return true;
            }
        return false;
    }

    /** A unit plants a flag where it stands, if the nation still has one left and the land here is free. */
    public static void place(ServerPlayer player, int unitId) {
        String owner = player.getName().getString();
        if (NationServerEvents.getNation(owner) == null || player.level().dimension() != Level.OVERWORLD)
            return;

        Entity entity = player.level().getEntity(unitId);
        // The unit must be alive and belong to the calling player, which stops players from
        // planting flags with other players' units.
        if (!(entity instanceof LivingEntity living) || !(entity instanceof Unit unit)
                || !living.isAlive() || !owner.equals(unit.getOwnerName()))
            return;

        // only so many flags per nation
        if (flags.stream().filter(f -> f.ownerName.equals(owner)).count() >= MAX_FLAGS_PER_NATION) {
            player.sendSystemMessage(Component.translatable("nation.reignofnether.territory.limit"));
            return;
        }
        // The flag stands in the block above the one the unit is standing on.
        BlockPos pos = living.getOnPos().above();

        // the land must not belong to another nation
        String landOwner = getOwnerAt(pos);
        // Unclaimed land and the nation's own land are both allowed.
        if (landOwner != null && !landOwner.equals(owner)) {
            player.sendSystemMessage(Component.translatable("building.reignofnether.foreign_territory"));
            return;
        }

        // no flag may be planted too close to any other flag
        for (TerritoryFlag flag : flags) {
            long dx = (long) flag.pos.getX() - pos.getX();
            long dz = (long) flag.pos.getZ() - pos.getZ();
            // The spacing check counts flags of every nation, compares squared distances, and
            // ignores height.
            if (dx * dx + dz * dz < MIN_FLAG_SPACING * MIN_FLAG_SPACING) {
                player.sendSystemMessage(Component.translatable("nation.reignofnether.territory.too_close"));
                return;
            }
        }

        // The flag is synced and saved at once, and the map is refreshed on the next tick.
        TerritoryFlag flag = new TerritoryFlag(nextId++, pos, owner);
        flags.add(flag);
        NationClientboundPacket.syncTerritoryFlag(flag, null);
        NationServerEvents.save();
        secondsUntilRecompute = 0;
        player.sendSystemMessage(Component.translatable("nation.reignofnether.territory.placed"));
    }

    /** Plants a flag for a nation at a position without a player's unit being involved. */
    public static void claimForTest(String ownerName, BlockPos pos) {
        // This skips the limit, spacing and land checks, does not sync or save, and uses an
        // immutable copy of the position.
        flags.add(new TerritoryFlag(nextId++, pos.immutable(), ownerName));
        secondsUntilRecompute = 0;
    }

    /** Recomputes the territory on the next tick. */
    public static void recomputeSoon() {
        secondsUntilRecompute = 0;
    }

    public static void tick(ServerLevel level) {
        // The counter drops once per call, so the recompute runs every RECOMPUTE_SECONDS calls.
        // Setting it to 0 makes the next call recompute.
        if (--secondsUntilRecompute > 0) return;
        secondsUntilRecompute = RECOMPUTE_SECONDS;
        recompute(level);
    }

    private static void recompute(ServerLevel level) {
        // built, owned buildings of this level count, except bridges and walls; all flags count
        List<TerritoryMap.Source> sources = new ArrayList<>();
        for (Building building : BuildingServerEvents.getBuildings()) {
            // Unbuilt and unowned buildings are ignored, as are bridges, walls and buildings on
            // other levels. Flags are always included.
            if (!building.isBuilt || building.ownerName.isEmpty()
                    || building instanceof AbstractBridge
                    || building instanceof WallSegment
                    || building.getLevel() != level)
                continue;
            sources.add(new TerritoryMap.Source(
                    building.ownerName,
                    building.centrePos.getX(), building.centrePos.getZ(),
                    building.isCapitol ? TerritoryMap.CAPITOL_RADIUS : TerritoryMap.BUILDING_RADIUS));
        }
        for (TerritoryFlag flag : flags)
            sources.add(new TerritoryMap.Source(
                    flag.ownerName, flag.pos.getX(), flag.pos.getZ(), TerritoryMap.FLAG_RADIUS));

        Map<Long, String> updated = TerritoryMap.compute(sources);
        // Clients are sent an update only when ownership actually changes, which keeps unchanged
        // recomputes silent.
        if (!updated.equals(territory)) {
            territory = updated;
            NationClientboundPacket.syncTerritory(territory, null);
        }
    }
}
