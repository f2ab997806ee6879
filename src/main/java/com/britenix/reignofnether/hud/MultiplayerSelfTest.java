/*
 * Runs a scripted multiplayer test from the client tick, choosing host, join or rejoin behaviour
 * from one setting read once at class load. Each end-phase client tick spent in a world advances
 * the shared counter `ticks`, and the chosen routine acts when that counter hits fixed values, so
 * every step's timing is counted from the moment the client entered the world. The host routine
 * reads server state through `server.execute` and tracks how long the player named by FRIEND has
 * been absent. All three routines share the FPS accumulators and finish by logging them and
 * calling `mc.m_91395_()`.
 */
package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.building.buildings.villagers.TownCentre;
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
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives a multiplayer session with no one at the keyboard, chosen by {@code REIGNOFNETHER_SELFTEST}.
 *
 * <p>{@code mp-host} opens its world to the network on {@link #PORT} and logs the server's view of players, units
 * and buildings until the friend has been gone long enough. {@code mp-join} starts RTS with a nation, orders a move,
 * places a town centre and pans the camera. {@code mp-rejoin} reports what a returning player finds.
 * Each mode ends the session when it is done.</p>
 */
@Mod.EventBusSubscriber(modid = "reignofnether", value = Dist.CLIENT)
public final class MultiplayerSelfTest {
    /**
     * Empty by default, which leaves HOST, JOIN and REJOIN all false, so `onClientTick` returns at
     * once and nothing else in the class runs.
     */
    private static final String MODE = setting("REIGNOFNETHER_SELFTEST", "reignofnether.selftest", "");
    private static final boolean HOST = MODE.equals("mp-host");
    private static final boolean JOIN = MODE.equals("mp-join");
    private static final boolean REJOIN = MODE.equals("mp-rejoin");

    /**
     * Defaults to 25599; a value that does not parse as an integer also falls back to 25599
     * through `number`.
     */
    public static final int PORT = number("REIGNOFNETHER_SELFTEST_PORT", "reignofnether.selftest.port", 25599);
    private static final String FRIEND = "Friend";
    private static final String FRIEND_NATION = "Земли Друга";
    // Two minutes by default: how long the host waits for the friend after they leave.
    private static final int HOST_WAIT_TICKS = 20 * number("REIGNOFNETHER_SELFTEST_HOSTWAIT", "reignofnether.selftest.mp.hostWait", 120);

    // How long the joining client stays before ending the session.
    private static final int JOIN_TICKS = number("REIGNOFNETHER_SELFTEST_JOINTICKS", "reignofnether.selftest.mp.joinTicks", 4000);
    /**
     * 20 * 20 * 60 = 24000 ticks, which is twenty minutes at the 20 ticks per second that `ticks /
     * 20` also assumes when it logs seconds.
     */
    private static final int HOST_MAX_TICKS = 20 * 20 * 60;    // even if the friend never shows up

    /**
     * -1 means the client is not in a world, so the first tick in a world brings it to 0; only
     * this field is reset on leaving, and every other field keeps its value.
     */
    private static int ticks = -1;
    /**
     * Counts consecutive ticks after tick 100 on which FRIEND is not on the server, and drops back
     * to 0 on any tick they are.
     */
    private static int hostTicksWithoutFriend = 0;
    private static boolean friendSeen = false;
    private static BlockPos startSpot = null;
    private static Vec3 moveFrom = null; // where the first own unit stood before the move order, to check it actually went
    private static Vec3 panFrom = null; // player position before the camera pan, to measure how far the camera moved
    private static BlockPos moveTo = null;
    private static boolean placed = false;
    /**
     * Stays at Integer.MAX_VALUE until the first sample, so a run that takes no samples logs that
     * value as its minimum and 0 as its average.
     */
    private static int minFps = Integer.MAX_VALUE;
    private static long fpsSum = 0;
    private static int fpsSamples = 0;

    private MultiplayerSelfTest() {}

    /** Environment variable first, then the system property, then the default. */
    private static String setting(String env, String prop, String def) {
        String v = System.getenv(env);
        // A blank environment value counts as unset, and the system property's default is `def`;
        // `trim` strips spaces from whichever value wins.
        if (v == null || v.isBlank()) v = System.getProperty(prop, def);
        return v.trim();
    }

    /** An integer setting; falls back to the default when it is not a number. */
    private static int number(String env, String prop, int def) {
        // A value such as "abc" returns `def`; callers that scale the result, such as
        // HOST_WAIT_TICKS, scale the fallback too, so the default 120 becomes 2400 ticks.
        try { return Integer.parseInt(setting(env, prop, String.valueOf(def))); }
        catch (NumberFormatException e) { return def; }
    }

    /**
     * `substring(3)` drops the leading "mp-" so the tag reads host, join or rejoin; it is only
     * reached once a mode is set, because `onClientTick` returns earlier otherwise.
     */
    private static void log(String s, Object... args) {
        ReignOfNether.LOGGER.info("[selftest-mp " + MODE.substring(3) + "] " + s, args);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        // Only the END phase passes, so each client tick is counted once and not twice.
        if ((!HOST && !JOIN && !REJOIN) || evt.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            // A joining client that is no longer in a world reports it once.
            if (ticks >= 0 && (JOIN || REJOIN))
                log("not in a world any more after {} ticks (disconnected?)", ticks);
            // Leaving a world restarts the script, so a later world replays every step from tick
            // 0.
            ticks = -1;
            return;
        }
        ticks++;
        // A Throwable from any step is logged and swallowed; the counter has already advanced, so
        // a step that failed on its exact tick never runs again.
        try {
            if (HOST) tickHost(mc);
            else if (JOIN) tickJoin(mc);
            else tickRejoin(mc);
        } catch (Throwable t) {
            ReignOfNether.LOGGER.error("[selftest-mp] exception at tick " + ticks, t);
        }
    }

    private static void tickHost(Minecraft mc) {
        IntegratedServer server = mc.m_91092_();
        // With no integrated server the host routine does nothing at all on that tick.
        if (server == null) return;

        if (ticks == 100) {
            // Turn off authentication, then open the world on PORT.
            server.m_129985_(false);
            boolean ok = server.m_7386_(GameType.CREATIVE, true, PORT);
            log("opened to the network on port {}: {}", PORT, ok);
        }
        // `toggleEnable` flips the state, so the check keeps an already enabled view from being
        // turned off.
        if (ticks == 120 && !OrthoviewClientEvents.isEnabled())
            OrthoviewClientEvents.toggleEnable();
        // Fires at ticks 200, 300 and so on; `sampleFps` ignores calls before tick 400, and the
        // nation comparison inside adds a line only at multiples of 600.
        if (ticks > 100 && ticks % 100 == 0) {
            sampleFps(mc);
            // Mid-session: where each side thinks the friend's nation is.
            if (ticks % 600 == 0)
                log("friend's nation: on the server {} | on the host's client {}",
                    describeNation(NationServerEvents.getNation(FRIEND)),
                    describeNation(NationClient.getNation(FRIEND)));
            // Read the server's own state on the server thread.
            int fps = mc.m_260875_();
            // `execute` queues this work on the server thread, so its log line can land after
            // lines from later client ticks.
            server.execute(() -> {
                List<String> names = new ArrayList<>();
                for (ServerPlayer p : server.m_6846_().m_11314_())
                    names.add(p.m_7755_().getString() + (PlayerServerEvents.isRTSPlayer(p.m_7755_().getString()) ? "(rts)" : ""));
                log("t={}s fps {} players {} | server tick {} ms | units {} | buildings {}",
                    ticks / 20, fps, names, String.format("%.1f", server.m_129903_()),
                    countUnits(), countServerBuildings());
            });
        }

        // End once the friend has been gone for the wait time (twice that if they never joined), or at the hard limit.
        boolean friendOn = server.m_6846_().m_11255_(FRIEND) != null;
        if (friendOn) {
            if (!friendSeen) log("{} joined", FRIEND);
            friendSeen = true;
            hostTicksWithoutFriend = 0;
        } else if (ticks > 100) {
            // The message fires only on the first absent tick after FRIEND was seen; a friend who
            // never joined gets no message.
            if (hostTicksWithoutFriend == 0 && friendSeen) {
                log("{} left; waiting for them to come back", FRIEND);
            }
            hostTicksWithoutFriend++;
        }
        // With the default wait of 2400 ticks, a seen friend ends the run on the 2401st absent
        // tick; an unseen one needs more than 4800, which the counter (ticks − 100) first reaches
        // at tick 4901; the hard limit of 24000 applies either way.
        if (hostTicksWithoutFriend > HOST_WAIT_TICKS + (friendSeen ? 0 : HOST_WAIT_TICKS) || ticks > HOST_MAX_TICKS) {
            log("done: fps avg {} min {}", fpsSamples == 0 ? 0 : fpsSum / fpsSamples, minFps);
            mc.m_91395_();
        }
    }

    /** Server-side unit counts by owner. */
    private static String countUnits() {
        // A TreeMap keeps owners sorted, so successive log lines list them in the same order;
        // units with an empty owner name are counted under "-".
        Map<String, Integer> byOwner = new TreeMap<>();
        for (LivingEntity le : UnitServerEvents.getAllUnits())
            if (le instanceof Unit u) byOwner.merge(u.getOwnerName().isEmpty() ? "-" : u.getOwnerName(), 1, Integer::sum);
        return byOwner.toString();
    }

    /** Server-side building counts by owner, plus the friend's buildings with their progress. */
    private static String countServerBuildings() {
        // Owner counts go in first as strings; each of FRIEND's buildings is then added under the
        // key "Friend <name>", so two of their buildings with the same name leave only the later
        // one's progress.
        Map<String, String> byOwner = new TreeMap<>();
        Map<String, Integer> counts = new TreeMap<>();
        for (Building b : BuildingServerEvents.getBuildings())
            counts.merge(b.ownerName.isEmpty() ? "-" : b.ownerName, 1, Integer::sum);
        counts.forEach((k, v) -> byOwner.put(k, String.valueOf(v)));
        for (Building b : BuildingServerEvents.getBuildings()) {
            if (FRIEND.equals(b.ownerName))
                byOwner.put(FRIEND + " " + b.name, String.format("%.0f%%%s", b.getBlocksPlacedPercent() * 100, b.isBuilt ? " built" : ""));
        }
        return byOwner.toString();
    }

    private static void tickJoin(Minecraft mc) {
        // Each case fires on one exact tick, so each step runs once per world session.
        switch (ticks) {
            case 60 -> {
                log("joined {}: rts {} | units known {} own {} | buildings known {} | fps {}",
                    mc.m_91089_() == null ? "?" : mc.m_91089_().f_105363_,
                    PlayerClientEvents.isRTSPlayer, UnitClientEvents.getAllUnits().size(),
                    ownUnits().size(), BuildingClientEvents.getBuildings().size(), mc.m_260875_());
                shot(mc, "mp-join-1");
            }
            case 100 -> { if (!OrthoviewClientEvents.isEnabled()) OrthoviewClientEvents.toggleEnable(); }
            case 160 -> {
                log("RTS view: {} camera {} player {}",
                    OrthoviewClientEvents.isEnabled(),
                    fmt(mc.f_91063_.m_109153_().m_90583_()), fmt(mc.f_91074_.m_20182_()));
                shot(mc, "mp-join-2-rts");
            }
            // Found a nation and start RTS at an open spot away from other buildings.
            case 180 -> {
                // A null spot skips the nation and RTS start entirely, and the later steps then
                // work with whatever owned units the client already knows.
                startSpot = findStartSpot(mc);
                log("starting a nation at {}", startSpot);
                if (startSpot != null) {
                    OrthoviewClientEvents.centreCameraOnPos(Vec3.m_82512_(startSpot));
                    NationFounding.setPending(FRIEND_NATION, 0x3FA34D, Ideology.REPUBLIC, Nation.makeDefaultFlag(0x3FA34D));
                    // The start height is one above the block returned by `findStartSpot`, which
                    // is itself one below the heightmap value.
                    PlayerServerboundPacket.startRTS(Faction.VILLAGERS,
                            startSpot.m_123341_(), startSpot.m_123342_() + 1.0, startSpot.m_123343_());
                }
            }
            // Runs 80 ticks after the start request, then checks what the client sees of the new
            // units and its nation.
            case 260 -> {
                List<LivingEntity> own = ownUnits();
                log("after starting: rts {} | own units {} at {} | {}",
                    PlayerClientEvents.isRTSPlayer, own.size(),
                    own.stream().map(e -> e.m_20183_().m_123344_()).toList(),
                    describeNation(NationClient.getOwnNation()));
                // Select the own units, then order them to the ground 7 blocks away.
                if (!own.isEmpty()) {
                    moveFrom = own.get(0).m_20182_();
                    // The target column is 7 blocks along +x from the first owned unit, dropped
                    // onto the MOTION_BLOCKING heightmap.
                    BlockPos ground = mc.f_91073_.m_5452_(Heightmap.Types.MOTION_BLOCKING,
                            own.get(0).m_20183_().m_7918_(7, 0, 0));
                    moveTo = ground;
                    UnitClientEvents.clearSelectedUnits();
                    // The selection is cleared first, so only the current owned units are selected
                    // when the order is sent.
                    for (LivingEntity e : own) UnitClientEvents.addSelectedUnit(e);
                    UnitClientEvents.sendUnitCommandManual(UnitAction.MOVE, -1,
                            own.stream().mapToInt(Entity::m_19879_).toArray(), ground.m_7495_());
                    log("ordered {} units to {}", own.size(), ground);
                }
            }
            case 360 -> {
                List<LivingEntity> own = ownUnits();
                // `moveFrom` is only set when units existed at tick 260, so this line is skipped
                // if none did.
                if (moveFrom != null && !own.isEmpty())
                    log("after the move order: first unit went from {} to {} (target {}, {} away)",
                        fmt(moveFrom), fmt(own.get(0).m_20182_()), moveTo,
                        String.format("%.1f", Math.sqrt(own.get(0).m_20183_().m_123331_(moveTo))));
                shot(mc, "mp-join-3-moved");
            }
            // Place a town centre near the first unit, with the workers as its builders.
            case 380 -> {
                List<LivingEntity> own = ownUnits();
                // `break` only leaves the switch, so the checks after it in this method still run
                // on this tick.
                if (own.isEmpty()) break;
                // The origin and the placement check are worked out for the building being placed.
                BuildingClientEvents.setBuildingToPlace(TownCentre.class);
                // The search depends on the building type set on the previous line, which is why
                // that type is set first and cleared afterwards whether or not a spot was found.
                BlockPos spot = findValidSpot(mc, own.get(0).m_20183_());
                if (spot != null) {
                    BlockPos origin = BuildingClientEvents.getBuildingOriginPos(spot);
                    // Only WorkerUnit entities are sent as builders, while the log below counts
                    // every owned unit.
                    int[] builders = own.stream().filter(e -> e instanceof WorkerUnit).mapToInt(Entity::m_19879_).toArray();
                    com.britenix.reignofnether.building.BuildingServerboundPacket.placeBuilding(
                            "Town Centre", origin, Rotation.NONE, mc.f_91074_.m_7755_().getString(), builders, false);
                    // Turns on the periodic own-building report further down.
                    placed = true;
                    // The camera follows the build.
                    OrthoviewClientEvents.centreCameraOnPos(Vec3.m_82512_(spot));
                }
                BuildingClientEvents.setBuildingToPlace(null);
                log("placing a town centre at {} with {} workers", spot, own.size());
            }
            // Zoom out, pan the camera out for 15 ticks and back for 15, logging how far it went after each leg.
            case 420 -> { panFrom = mc.f_91074_.m_20182_(); OrthoviewClientEvents.zoomCam(1000); }
            case 470 -> { OrthoviewClientEvents.zoomCam(-1000); OrthoviewClientEvents.zoomCam(20); }
            // Ticks 421–435 pan 15 times by 8.5 on both x and z, which is 127.5 per axis, or about
            // 180.3 diagonally, hence 180 at tick 436; ticks 437–451 pan back the same amount,
            // hence 0 at tick 452; the distance is measured on the player's x and z only.
            case 436, 452 -> log("camera pan: {} blocks from where it started (should be {}), {}",
                String.format("%.1f", Math.sqrt(Math.pow(mc.f_91074_.m_20185_() - panFrom.f_82479_, 2) + Math.pow(mc.f_91074_.m_20189_() - panFrom.f_82481_, 2))),
                ticks == 436 ? 180 : 0, fmt(mc.f_91074_.m_20182_()));
            default -> {}
        }
        // With the default 4000 this is tick 3980; a JOIN_TICKS below 470 ends the session before
        // the later scripted steps run.
        if (ticks == JOIN_TICKS - 20) shot(mc, "mp-join-4-built");
        if (ticks == JOIN_TICKS) {
            log("done: fps avg {} min {}", fpsSamples == 0 ? 0 : fpsSum / fpsSamples, minFps);
            mc.m_91395_();
        }
        // `panFrom` is only set at tick 420, so the pan never runs without a starting point to
        // measure from.
        if (ticks > 420 && ticks <= 435 && panFrom != null)
            OrthoviewClientEvents.panCam(8.5F, 0, 8.5F);
        else if (ticks > 436 && ticks <= 451 && panFrom != null)
            OrthoviewClientEvents.panCam(-8.5F, 0, -8.5F);
        // Periodic: what the client can see, and how its connection is doing.
        if (ticks > 60 && ticks % 100 == 0) logClient(mc);
        // Reports at ticks 800, 1200 and so on, listing only buildings owned by this client's
        // player name.
        if (placed && ticks > 400 && ticks % 400 == 0)
            for (Building b : BuildingClientEvents.getBuildings())
                if (b.ownerName.equals(mc.f_91074_.m_7755_().getString()))
                    log("own building {} {}%{}", b.name, String.format("%.0f", b.getBlocksPlacedPercent() * 100), b.isBuilt ? " built" : "");
    }

    /** A friend coming back: reports the units, buildings and nation the client finds on return. */
    private static void tickRejoin(Minecraft mc) {
        switch (ticks) {
            // Reports 100 ticks after arrival, then turns on the RTS view if it is off.
            case 100 -> {
                List<String> own = new ArrayList<>();
                for (Building b : BuildingClientEvents.getBuildings())
                    if (b.ownerName.equals(mc.f_91074_.m_7755_().getString()))
                        own.add(b.name + String.format(" %.0f%%", b.getBlocksPlacedPercent() * 100) + (b.isBuilt ? " built" : ""));
                log("back: rts {} | {} | own units {} | own buildings {} | units known {} buildings known {} | fps {}",
                    PlayerClientEvents.isRTSPlayer, describeNation(NationClient.getOwnNation()),
                    ownUnits().size(), own, UnitClientEvents.getAllUnits().size(),
                    BuildingClientEvents.getBuildings().size(), mc.m_260875_());
                if (!OrthoviewClientEvents.isEnabled()) OrthoviewClientEvents.toggleEnable();
            }
            case 160 -> {
                // The loop breaks after the first unit, so the camera centres on the first owned
                // unit only, or stays put if there are none.
                for (LivingEntity e : ownUnits()) { OrthoviewClientEvents.centreCameraOnPos(e.m_20182_()); break; }
            }
            case 260 -> shot(mc, "mp-rejoin-1");
            // This mode only calls `logClient` at ticks 200 and 300, both below 400, so it never
            // takes an FPS sample and this line logs average 0 and minimum Integer.MAX_VALUE.
            case 300 -> {
                log("done: fps avg {} min {}", fpsSamples == 0 ? 0 : fpsSum / fpsSamples, minFps);
                mc.m_91395_();
            }
            default -> {}
        }
        if (ticks > 100 && ticks % 100 == 0) logClient(mc);
    }

    private static void logClient(Minecraft mc) {
        sampleFps(mc);
        // `me` is null when there is no connection or this player has no entry in it, and the ping
        // then shows as "?".
        PlayerInfo me = mc.m_91403_() == null ? null : mc.m_91403_().m_104949_(mc.f_91074_.m_20148_());
        log("t={}s fps {} ping {} | chunks {} | units known {} own {} | buildings {} | packets in {}/s",
            ticks / 20, mc.m_260875_(), me == null ? "?" : me.m_105330_(),
            mc.f_91073_.m_7726_().m_8482_(),
            UnitClientEvents.getAllUnits().size(), ownUnits().size(), BuildingClientEvents.getBuildings().size(),
            mc.m_91403_() == null ? "?"
                : String.format("%.0f", mc.m_91403_().m_104910_().m_129542_()));
    }

    /** FPS is only sampled from tick 400 on. */
    private static void sampleFps(Minecraft mc) {
        // Samples are taken only from tick 400 on, so the FPS of the early steps does not enter
        // the average.
        if (ticks < 400) return;
        minFps = Math.min(minFps, mc.m_260875_());
        fpsSum += mc.m_260875_();
        fpsSamples++;
    }

    /**
     * Builds a new list on each call from the client's known units, keeping those whose
     * relationship to this player is OWNED.
     */
    private static List<LivingEntity> ownUnits() {
        List<LivingEntity> own = new ArrayList<>();
        for (LivingEntity e : UnitClientEvents.getAllUnits())
            if (UnitClientEvents.getPlayerToEntityRelationship(e) == Relationship.OWNED)
                own.add(e);
        return own;
    }

    private static String describeNation(Nation n) {
        // A nation whose `customised` flag is false is reported as "NOT founded".
        return n == null ? "no nation" : "nation '" + n.name + "' " + n.ideology + (n.customised ? " founded" : " NOT founded");
    }

    private static String fmt(Vec3 v) { return String.format("%.1f,%.1f,%.1f", v.f_82479_, v.f_82480_, v.f_82481_); }

    /** Walks outwards for open ground that has not already been built on. */
    private static BlockPos findStartSpot(Minecraft mc) {
        // Tries rings of radius 40 to 160 in steps of 8 (16 rings) with 16 directions each, 22.5
        // degrees apart, for at most 256 candidates; the `(int)` casts truncate toward zero.
        BlockPos from = mc.f_91074_.m_20183_();
        for (int r = 40; r <= 160; r += 8)
            for (int a = 0; a < 16; a++) {
                double ang = 2 * Math.PI * a / 16;
                int x = from.m_123341_() + (int) (Math.cos(ang) * r);
                int z = from.m_123343_() + (int) (Math.sin(ang) * r);
                // `x >> 4` and `z >> 4` turn block coordinates into chunk coordinates, and columns
                // that fail this chunk check are skipped.
                if (!mc.f_91073_.m_7232_(x >> 4, z >> 4)) continue;
                int y = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                BlockPos ground = new BlockPos(x, y, z);
                if (y <= mc.f_91073_.m_141937_() + 1) continue;
                // The ground block and the block above it must both pass the `m_76178_` check.
                if (!mc.f_91073_.m_6425_(ground).m_76178_() || !mc.f_91073_.m_6425_(ground.m_7494_()).m_76178_()) continue;
                boolean clear = true;
                for (Building b : BuildingClientEvents.getBuildings())
                    if (b.centrePos.m_123331_(ground) < 48 * 48) { clear = false; break; }
                if (clear) return ground;
            }
        return null;
    }

    private static BlockPos findValidSpot(Minecraft mc, BlockPos near) {
        // Walks square rings of radius 4 to 40 on a grid of 2; the line below keeps only the
        // perimeter, so r = 4 tries the 16 points whose dx and dz come from −4, −2, 0, 2 and 4.
        for (int r = 4; r <= 40; r += 2)
            for (int dx = -r; dx <= r; dx += 2)
                for (int dz = -r; dz <= r; dz += 2) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = near.m_123341_() + dx, z = near.m_123343_() + dz;
                    int y = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                    BlockPos ground = new BlockPos(x, y, z);
                    // Validity is judged for whatever building type `setBuildingToPlace` last set;
                    // the first ground that passes is returned.
                    if (BuildingClientEvents.isBuildingPlacementValid(BuildingClientEvents.getBuildingOriginPos(ground)))
                        return ground;
                }
        return null;
    }

    private static void shot(Minecraft mc, String name) {
        // Saves the screenshot as the given name plus ".png", and logs the message that comes
        // back.
        Screenshot.m_92295_(mc.f_91069_, name + ".png", mc.m_91385_(),
            message -> log("{}", message.getString()));
    }
}
