/*
 * Runs a scripted multiplayer test from the client tick, following a fixed timetable keyed on how
 * many ticks the client has spent in a world. At each step it logs what the client or the
 * integrated server sees, acts through the mod's client events and serverbound packets, or saves a
 * screenshot. All state sits in static fields and the mode is fixed once per process, so only one
 * timetable runs. The tick counter resets whenever the client leaves a world, which restarts the
 * timetable on the next join. FPS samples taken along the way feed the closing line each mode logs
 * before it stops the game.
 */
package com.britenix.reignofnether.selftest;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.forge.network.simple.SimpleChannel;
import com.britenix.reignofnether.nation.Ideology;
import com.britenix.reignofnether.nation.Nation;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.nation.NationFounding;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.player.PlayerClientEvents;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.player.PlayerServerboundPacket;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Multiplayer self test, chosen with the reignofnether.selftest property:
 * "mp-host" opens the world to the network and logs statistics until the friend has been gone long enough,
 * "mp-join" joins, founds a nation, moves its units, places a town centre and pans the camera,
 * "mp-rejoin" joins again and logs what is left of its own units and buildings.
 * Does nothing with no property set.
 */
public final class MultiplayerSelfTest {
    private MultiplayerSelfTest() {}

    /**
     * Read once at class load; an unset property gives the empty string, which matches none of the
     * three modes, so register adds no listener.
     */
    private static final String MODE = System.getProperty("reignofnether.selftest", "");
    private static final boolean HOST = MODE.equals("mp-host");
    private static final boolean JOIN = MODE.equals("mp-join");
    private static final boolean REJOIN = MODE.equals("mp-rejoin");

    /**
     * Shared by the host, which publishes on it, and by whatever starts the joining clients; the
     * default can be overridden by the system property.
     */
    public static final int PORT = Integer.getInteger("reignofnether.selftest.port", 25599);

    // the joining client's player name and the nation it founds
    private static final String FRIEND = "Friend";
    private static final String FRIEND_NATION = "Земли Друга";
    /**
     * The property is in seconds and is multiplied by 20 ticks per second, so the default 120
     * gives 2400 ticks of absence before the host stops.
     */
    private static final int HOST_WAIT_TICKS = 20 * Integer.getInteger("reignofnether.selftest.mp.hostWait", 120);
    /**
     * Counted in raw ticks, not seconds: the default 4000 is 200 seconds, and it also fixes when
     * the last screenshot is taken, 20 ticks earlier.
     */
    private static final int JOIN_TICKS = Integer.getInteger("reignofnether.selftest.mp.joinTicks", 4000);
    /**
     * 20 ticks × 20 seconds × 60 = 24000 ticks, a hard stop even if the friend never leaves.
     */
    private static final int HOST_MAX_TICKS = 20 * 20 * 60; // 20 minutes

    /**
     * Starts at -1 so the first tick in a world brings it to 0; reset to -1 whenever the client is
     * out of a world.
     */
    private static int ticks = -1;
    private static int hostTicksWithoutFriend = 0;
    private static boolean friendSeen = false;

    /**
     * Join-mode state carried between timetable steps: each field is set at one step and read at a
     * later one, and the null checks on moveFrom and panFrom keep later steps from running without
     * them.
     */
    private static BlockPos startSpot = null;
    private static Vec3 moveFrom = null;
    private static Vec3 panFrom = null;
    private static BlockPos moveTo = null;
    private static boolean placed = false;
    /**
     * Starts at the largest int so the first sample always replaces it; if no sample is ever
     * taken, the closing line prints this value as the minimum.
     */
    private static int minFps = Integer.MAX_VALUE;
    private static long fpsSum = 0;
    private static int fpsSamples = 0;

    public static void register() {
        if (HOST || JOIN || REJOIN)
            ClientTickEvents.END_CLIENT_TICK.register(MultiplayerSelfTest::tick);
    }

    private static void log(String s, Object... args) {
        // substring(3) drops the "mp-" prefix, giving "host", "join" or "rejoin"; it is only
        // reached when one of those modes is set, so the string is always long enough.
        ReignOfNether.LOGGER.info("[selftest-mp " + MODE.substring(3) + "] " + s, args);
    }

    private static void tick(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            // not in a world: if we had been playing, log that we left, then start counting again
            if (ticks >= 0 && (JOIN || REJOIN))
                log("not in a world any more after {} ticks (disconnected?)", ticks);
            // Resetting here means that on a rejoin the timetable starts again from tick 0 instead
            // of continuing the old count.
            ticks = -1;
            return;
        }
        ticks++;

        // Any throwable from a step is logged with the tick number and swallowed, so the tick
        // handler returns normally and later steps still run.
        try {
            if (HOST)       tickHost(mc);
            else if (JOIN)  tickJoin(mc);
            else            tickRejoin(mc);
        }
        catch (Throwable t) {
            ReignOfNether.LOGGER.error("[selftest-mp] exception at tick " + ticks, t);
        }
    }

    // -----------------------------------------------------------------------------------
    // AS THE HOST

    private static void tickHost(Minecraft mc) {
        // Null while the integrated server is still starting, so the host timetable simply waits
        // until it exists.
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null)
            return; // still loading

        if (ticks == 100) {
            // offline mode, so the test clients can join without authentication
            server.setUsesAuthentication(false);
            // Authentication is switched off before publishing so it applies to the players who
            // join through the published port.
            boolean ok = server.publishServer(MinecraftServer.MultiplayerScope.LAN, true, PORT);
            log("opened to the network on port {}: {}", PORT, ok);
        }
        if (ticks == 120 && !OrthoviewClientEvents.isEnabled())
            OrthoviewClientEvents.toggleEnable();

        // Runs at ticks 200, 300 and so on; every sixth such tick (600, 1200, …) it also compares
        // the friend's nation as the server and the host's client hold it.
        if (ticks > 100 && ticks % 100 == 0) {
            sampleFps(mc);
            if (ticks % 600 == 0)
                log("friend's nation: on the server {} | on the host's client {}",
                    describeNation(NationServerEvents.getNation(FRIEND)),
                    describeNation(NationClient.getNation(FRIEND)));
            // The player list, unit and building counts and server-side traffic figures are
            // gathered in a task run by the server, while the host client's own figures are logged
            // right after on the client thread.
            server.execute(() -> {
                java.util.List<String> names = new java.util.ArrayList<>();
                for (net.minecraft.server.level.ServerPlayer p : server.getPlayerList().getPlayers())
                    names.add(p.getName().getString() + (PlayerServerEvents.isRTSPlayer(p.getName().getString()) ? "(rts)" : ""));
                log("t={}s fps {} players {} | server tick {} ms | units {} | buildings {} | sent {}",
                    ticks / 20, mc.getFps(), names,
                    String.format("%.1f", server.getAverageTickTimeNanos() / 1_000_000.0),
                    countUnits(), countServerBuildings(), SimpleChannel.takeStats(true));
            });
            log("t={}s host client got {}", ticks / 20, SimpleChannel.takeStats(false));
        }

        // Checked every tick; absence is counted only after tick 100, when the world has been
        // published, so the loading time before that never counts against the friend.
        boolean friendOn = server.getPlayerList().getPlayerByName(FRIEND) != null;
        if (friendOn) {
            if (!friendSeen)
                log("{} joined", FRIEND);
            friendSeen = true;
            hostTicksWithoutFriend = 0;
        }
        else if (ticks > 100) {
            // The "left" line is printed once per absence: only when the counter is still 0 and
            // the friend had been seen before.
            if (hostTicksWithoutFriend == 0 && friendSeen)
                log("{} left; waiting for them to come back", FRIEND);
            hostTicksWithoutFriend++;
        }

        // stop once the friend has been away long enough (twice as long if they never came),
        // or when the time limit is reached
        if (hostTicksWithoutFriend > HOST_WAIT_TICKS + (friendSeen ? 0 : HOST_WAIT_TICKS) || ticks > HOST_MAX_TICKS) {
            // Integer division, so an average of 59.7 prints as 59; with no samples the average
            // prints as 0.
            log("done: fps avg {} min {}", fpsSamples == 0 ? 0 : fpsSum / fpsSamples, minFps);
            mc.stop();
        }
    }

    /**
     * Units on the server, counted per owner.
     */
    private static String countUnits() {
        java.util.Map<String, Integer> byOwner = new java.util.TreeMap<>();
        for (net.minecraft.world.entity.LivingEntity le : UnitServerEvents.getAllUnits())
            if (le instanceof Unit u)
                byOwner.merge(u.getOwnerName().isEmpty() ? "-" : u.getOwnerName(), 1, Integer::sum);
        // TreeMap keeps owners sorted, so the line reads like {-=3, Friend=5}, with units lacking
        // an owner counted under "-".
        return byOwner.toString();
    }

    private static String countServerBuildings() {
        java.util.Map<String, String> byOwner = new java.util.TreeMap<>();
        java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
        for (com.britenix.reignofnether.building.Building b : BuildingServerEvents.getBuildings())
            counts.merge(b.ownerName.isEmpty() ? "-" : b.ownerName, 1, Integer::sum);
        counts.forEach((k, v) -> byOwner.put(k, String.valueOf(v)));
        // plus each of the friend's buildings with its progress
        for (com.britenix.reignofnether.building.Building b : BuildingServerEvents.getBuildings())
            if (FRIEND.equals(b.ownerName))
                byOwner.put(FRIEND + " " + b.name, String.format("%.0f%%%s",
                    b.getBlocksPlacedPercent() * 100, b.isBuilt ? " built" : ""));
        // Each of the friend's buildings adds a key such as "Friend Town Centre" with a value like
        // "50%" or "100% built"; two of their buildings with the same name share one key, so the
        // later one in the list shows.
        return byOwner.toString();
    }

    // -----------------------------------------------------------------------------------
    // AS THE JOINING CLIENT

    private static void tickJoin(Minecraft mc) {
        // Each case fires on exactly one tick; the checks after the switch run on every tick,
        // including the ones that match a case.
        switch (ticks) {
            case 60 -> {
                log("joined {}: rts {} | units known {} own {} | buildings known {} | {} | fps {}",
                    mc.getCurrentServer() == null ? "?" : mc.getCurrentServer().ip,
                    PlayerClientEvents.isRTSPlayer,
                    UnitClientEvents.getAllUnits().size(), ownUnits().size(),
                    BuildingClientEvents.getBuildings().size(),
                    FogOfWarClientEvents.describe(), mc.getFps());
                shot(mc, "mp-join-1");
            }

            case 100 -> {
                // switch to the RTS view
                if (!OrthoviewClientEvents.isEnabled())
                    OrthoviewClientEvents.toggleEnable();
            }

            case 160 -> {
                log("RTS view: {} camera {} player {}",
                    OrthoviewClientEvents.isEnabled(),
                    mc.gameRenderer.mainCamera().position(), mc.player.position());
                shot(mc, "mp-join-2-rts");
            }

            // 180 comes after the RTS view is on at 100 and its camera has been logged at 160.
            case 180 -> {
                // found a nation on free ground away from the known buildings
                startSpot = findStartSpot(mc);
                log("starting a nation at {}", startSpot);
                if (startSpot != null) {
                    // queue the nation's name, colour, ideology and flag, then start as villagers
                    OrthoviewClientEvents.centreCameraOnPos(Vec3.atCenterOf(startSpot));
                    // The same colour value is given to the nation and to its default flag.
                    NationFounding.setPending(FRIEND_NATION, 0x3FA34D, Ideology.REPUBLIC,
                        Nation.makeDefaultFlag(0x3FA34D));
                    // The spawn height is one above the ground block found, so the start point is
                    // the first block above solid, dry ground.
                    PlayerServerboundPacket.startRTS(Faction.VILLAGERS,
                        (double) startSpot.getX(), startSpot.getY() + 1.0, (double) startSpot.getZ());
                }
            }

            case 260 -> {
                List<LivingEntity> own = ownUnits();
                log("after starting: rts {} | own units {} at {} | {}",
                    PlayerClientEvents.isRTSPlayer, own.size(),
                    own.stream().map(e -> e.blockPosition().toShortString()).toList(),
                    describeNation(NationClient.getOwnNation()));
                if (!own.isEmpty()) {
                    moveFrom = own.get(0).position();
                    // The heightmap position is the block just above the highest motion-blocking
                    // block, so ground.below() in the order is the solid top block itself.
                    BlockPos ground = mc.level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        own.get(0).blockPosition().offset(7, 0, 0));
                    moveTo = ground;
                    // select all own units, then send one move order to the ground 7 blocks away
                    UnitClientEvents.clearSelectedUnits();
                    for (LivingEntity e : own)
                        UnitClientEvents.addSelectedUnit(e);
                    UnitClientEvents.sendUnitCommandManual(UnitAction.MOVE, -1,
                        own.stream().mapToInt(Entity::getId).toArray(), ground.below());
                    log("ordered {} units to {}", own.size(), ground);
                }
            }

            case 360 -> {
                List<LivingEntity> own = ownUnits();
                if (moveFrom != null && !own.isEmpty()) {
                    // The distance is measured from the first unit's block to moveTo, the block
                    // above the target ground, 100 ticks after the order was sent.
                    log("after the move order: first unit went from {} to {} (target {}, {} away)",
                        fmt(moveFrom), fmt(own.get(0).position()), moveTo,
                        String.format("%.1f", Math.sqrt(own.get(0).blockPosition().distSqr(moveTo))));
                }
                shot(mc, "mp-join-3-moved");
            }

            case 380 -> {
                // place a town centre at the nearest valid spot around the first unit, built by our workers
                List<LivingEntity> own = ownUnits();
                // Leaves only the switch; the pan, logging and closing checks below it still run
                // on this tick.
                if (own.isEmpty())
                    break;
                // The town centre is chosen for placement before the spot search and the origin
                // lookup run, and cleared again after them whether or not a spot was found.
                com.britenix.reignofnether.building.BuildingClientEvents.setBuildingToPlace(
                    com.britenix.reignofnether.building.buildings.villagers.TownCentre.class);
                BlockPos spot = findValidSpot(mc, own.get(0).blockPosition());
                if (spot != null) {
                    BlockPos origin = com.britenix.reignofnether.building.BuildingClientEvents.getBuildingOriginPos(spot);
                    // Only worker units are sent as builders; the log line below still reports the
                    // count of all own units.
                    int[] builders = own.stream().filter(e -> e instanceof com.britenix.reignofnether.unit.interfaces.WorkerUnit)
                        .mapToInt(Entity::getId).toArray();
                    com.britenix.reignofnether.building.BuildingServerboundPacket.placeBuilding(
                        "Town Centre", origin, net.minecraft.world.level.block.Rotation.NONE,
                        mc.player.getName().getString(), builders, false);
                    placed = true;
                    OrthoviewClientEvents.centreCameraOnPos(Vec3.atCenterOf(spot));
                }
                com.britenix.reignofnether.building.BuildingClientEvents.setBuildingToPlace(null);
                log("placing a town centre at {} with {} workers", spot,
                    own.size());
            }

            case 420 -> {
                // remember where the camera started, zoom out, then pan away and back
                panFrom = mc.player.position();
                OrthoviewClientEvents.zoomCam(1000f); // out as far as it will go
            }
            // The expected 180 follows from 15 pan calls of 8.5 on both axes: 127.5 blocks on x
            // and on z, and √2 × 127.5 ≈ 180.3 blocks diagonally; after the 15 calls back the
            // expected distance is 0.
            case 436, 452 -> log("camera pan: {} blocks from where it started (should be {}), {}",
                String.format("%.1f", Math.sqrt(Math.pow(mc.player.getX() - panFrom.x, 2)
                    + Math.pow(mc.player.getZ() - panFrom.z, 2))), ticks == 436 ? 180 : 0, fmt(mc.player.position()));

            
            case 470 -> {
                // Zooms all the way in first and then out by a fixed step, so the final zoom no
                // longer depends on how far out it was.
                OrthoviewClientEvents.zoomCam(-1000f);
                OrthoviewClientEvents.zoomCam(20f);
            }
            default -> {}
        }
        if (ticks == JOIN_TICKS - 20)
            shot(mc, "mp-join-4-built");
        if (ticks == JOIN_TICKS) {
            log("done: fps avg {} min {}", fpsSamples == 0 ? 0 : fpsSum / fpsSamples, minFps);
            mc.stop();
        }
        // Ticks 421–435 pan out and 437–451 pan back, 15 calls each; tick 436 is left without a
        // pan so its log sees the far point.
        if (ticks > 420 && ticks <= 435 && panFrom != null)
            OrthoviewClientEvents.panCam(8.5f, 0, 8.5f);
        else if (ticks > 436 && ticks <= 451 && panFrom != null)
            OrthoviewClientEvents.panCam(-8.5f, 0, -8.5f);
        // Client statistics every 100 ticks from tick 100 on.
        if (ticks > 60 && ticks % 100 == 0)
            logClient(mc);
        // Progress of own buildings is logged at ticks 800, 1200 and so on, and only after a
        // placement was sent.
        if (placed && ticks > 400 && ticks % 400 == 0) {
            // how far each own building has got, as this client sees it
            for (com.britenix.reignofnether.building.Building b : BuildingClientEvents.getBuildings())
                if (b.ownerName.equals(mc.player.getName().getString()))
                    log("own building {} {}%{}", b.name,
                        String.format("%.0f", b.getBlocksPlacedPercent() * 100),
                        b.isBuilt ? " built" : "");
        }
    }

    // -----------------------------------------------------------------------------------
    // AS THE CLIENT JOINING AGAIN

    private static void tickRejoin(Minecraft mc) {
        // Rejoin timetable: report at 100, centre the camera at 160, screenshot at 260, stop at
        // 300.
        switch (ticks) {
            case 100 -> {
                List<String> own = new ArrayList<>();
                for (Building b : BuildingClientEvents.getBuildings())
                    if (b.ownerName.equals(mc.player.getName().getString()))
                        own.add(b.name + String.format(" %.0f%%", b.getBlocksPlacedPercent() * 100)
                            + (b.isBuilt ? " built" : ""));
                log("back: rts {} | {} | own units {} | own buildings {} | units known {} buildings known {} | {} | fps {}",
                    PlayerClientEvents.isRTSPlayer,
                    describeNation(NationClient.getOwnNation()),
                    ownUnits().size(), own,
                    UnitClientEvents.getAllUnits().size(), BuildingClientEvents.getBuildings().size(),
                    FogOfWarClientEvents.describe(), mc.getFps());
                // switch to the RTS view
                if (!OrthoviewClientEvents.isEnabled())
                    OrthoviewClientEvents.toggleEnable();
            }
            // centre the camera on the first own unit
            case 160 -> {
                // The loop stops after its first element, so the camera centres on the first own
                // unit or stays put when there is none.
                for (LivingEntity e : ownUnits()) {
                    OrthoviewClientEvents.centreCameraOnPos(e.position());
                    break;
                }
            }
            case 260 -> shot(mc, "mp-rejoin-1");
            case 300 -> {
                // This mode stops at tick 300, before sampleFps starts taking samples at 400, so
                // this line reports no FPS figures.
                log("done: fps avg {} min {}", fpsSamples == 0 ? 0 : fpsSum / fpsSamples, minFps);
                mc.stop();
            }
        }
        // With the stop at 300, this runs at ticks 200 and 300.
        if (ticks > 100 && ticks % 100 == 0)
            logClient(mc);
    }

    /**
     * Also takes an FPS sample, so in join and rejoin modes FPS is sampled at the same rate as
     * this line.
     */
    private static void logClient(Minecraft mc) {
        sampleFps(mc);
        // Ping comes from this player's entry in the tab list; without a connection or entry it
        // prints "?".
        PlayerInfo me = mc.getConnection() == null ? null
            : mc.getConnection().getPlayerInfo(mc.player.getUUID());
        log("t={}s fps {} ping {} | chunks {} | units known {} own {} | buildings {} | {} "
                + "| vanilla packets in {}/s | mod got {}",
            ticks / 20, mc.getFps(), me == null ? "?" : me.getLatency(),
            mc.level.getChunkSource().getLoadedChunksCount(),
            UnitClientEvents.getAllUnits().size(), ownUnits().size(),
            BuildingClientEvents.getBuildings().size(),
            FogOfWarClientEvents.describe(),
            mc.getConnection() == null ? "?"
                : String.format("%.0f", mc.getConnection().getConnection().getAverageReceivedPackets()),
            SimpleChannel.takeStats(false));
    }

    private static void sampleFps(Minecraft mc) {
        // 400 ticks at 20 per second is the first 20 seconds; samples before that are dropped.
        if (ticks < 400)
            return; // skip the first 20 seconds
        minFps = Math.min(minFps, mc.getFps());
        fpsSum += mc.getFps();
        fpsSamples++;
    }

    // -----------------------------------------------------------------------------------

    private static List<LivingEntity> ownUnits() {
        List<LivingEntity> own = new ArrayList<>();
        // Ownership is decided from this client's view of each unit's relationship, so only units
        // it sees as OWNED are listed.
        for (LivingEntity e : UnitClientEvents.getAllUnits())
            if (UnitClientEvents.getPlayerToEntityRelationship(e) == Relationship.OWNED)
                own.add(e);
        return own;
    }

    private static String describeNation(Nation n) {
        return n == null ? "no nation"
            : "nation '" + n.name + "' " + n.ideology + (n.customised ? " founded" : " NOT founded");
    }

    private static String fmt(Vec3 v) {
        return String.format("%.1f,%.1f,%.1f", v.x, v.y, v.z);
    }

    /** Dry ground in a loaded chunk 40 to 160 blocks away, at least 48 blocks from every known building. */
    private static BlockPos findStartSpot(Minecraft mc) {
        BlockPos from = mc.player.blockPosition();
        // 16 radii from 40 to 160 in steps of 8, each tried at 16 angles 22.5° apart, nearest ring
        // first.
        for (int r = 40; r <= 160; r += 8) {
            for (int a = 0; a < 16; a++) {
                double ang = 2 * Math.PI * a / 16;
                int x = from.getX() + (int) (Math.cos(ang) * r);
                // Casting truncates toward zero: at r=40, a=2 (45°) gives offsets 28 and 28; at
                // a=4 the cosine is a tiny positive value that truncates to 0, giving 0 and 40.
                int z = from.getZ() + (int) (Math.sin(ang) * r);
                // x >> 4 and z >> 4 are chunk coordinates; spots in chunks this client has not
                // loaded are skipped.
                if (!mc.level.hasChunk(x >> 4, z >> 4))
                    continue;
                // The heightmap height is the first free block above the top, so subtracting 1
                // gives the top solid block.
                int y = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                BlockPos ground = new BlockPos(x, y, z);
                // Rejects spots within one block of the world's bottom and spots with fluid in the
                // top block or the block above it.
                if (y > mc.level.getMinY() + 1 && mc.level.getFluidState(ground).isEmpty()
                        && mc.level.getFluidState(ground.above()).isEmpty()) {
                    boolean clear = true;
                    for (Building b : BuildingClientEvents.getBuildings()) {
                        // 48 × 48 = 2304 compared against squared distance, which avoids a square
                        // root per building.
                        if (b.centrePos.distSqr(ground) < 48 * 48) { clear = false; break; }
                    }
                    if (clear)
                        return ground;
                }
            }
        }
        return null;
    }

    private static BlockPos findValidSpot(Minecraft mc, BlockPos near) {
        // search rings of growing size around the given position until the client's
        // placement check accepts a spot
        for (int r = 4; r <= 40; r += 2)
            for (int dx = -r; dx <= r; dx += 2)
                for (int dz = -r; dz <= r; dz += 2) {
                    // On the even grid this keeps only the square's outline: at r=4 it is the 25
                    // points of a 5×5 grid minus the inner 3×3, 16 points, tried from dx=-4, dz=-4
                    // onward.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // only the ring
                    int x = near.getX() + dx;
                    int z = near.getZ() + dz;
                    int y = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                    BlockPos ground = new BlockPos(x, y, z);
                    BlockPos origin = BuildingClientEvents.getBuildingOriginPos(ground);
                    // Returns the ground block, not the origin; the caller works out the origin
                    // again from it.
                    if (BuildingClientEvents.isBuildingPlacementValid(origin))
                        return ground;
                }
        return null;
    }

    private static void shot(Minecraft mc, String name) {
        // The message the screenshot call reports back, whether success or failure, is written to
        // the test log.
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.gameRenderer.mainRenderTarget(),
            1, m -> log("{}", m.getString()));
    }
}
