package com.britenix.reignofnether.selftest;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.nation.TerritoryServer;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.research.ResearchServerEvents;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.ResourceSource;
import com.britenix.reignofnether.resources.ResourceSources;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.goals.GatherResourcesGoal;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.workforce.WorkforceServerEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Checks that workers don't gather on another nation's land unless they were sent there.
 *
 * Start: -Dreignofnether.selftest=territory
 *
 * The script:
 * 1. A neighbour's flag is planted 64 blocks from the player's capitol, in the
 *    direction farthest from his other buildings.
 * 2. Along the line from the capitol to the flag we find where the neighbour's land
 *    begins. Past it two veins of iron are placed, F and F2, and one more, O, on the
 *    player's own land; three villagers are spawned just before the border.
 * 3. Two of them are given the miners' job, the third is sent to F.
 * 4. Every five seconds we log where everyone is and what they target, and count
 *    the targets that lie on the neighbour's land.
 */
public final class TerritorySelfTest {

    /**
     * The test is off unless the system property is exactly "territory"; then register() hooks
     * nothing and no tick ever runs.
     */
    private static final boolean ENABLED = "territory".equals(System.getProperty("reignofnether.selftest"));

    private static final String NEIGHBOUR = "Чужак";
    /** Server tick (counted while a player is on) at which the test starts. */
    private static final int START_TICK = 200;
    /**
     * At 20 server ticks a second, 3000 ticks is 150 seconds of sampling after the workers get
     * their orders.
     */
    private static final int RUN_TICKS = 3000;   // 2.5 minutes sample window
    private static final int SAMPLE_TICKS = 100;

    /**
     * Counts only ticks with a player online, so the schedule pauses while nobody is connected.
     */
    private static int step = 0;
    private static String owner;
    private static Building capitol;
    private static BlockPos flagPos;
    private static final List<Mob> miners = new ArrayList<>();
    /** The one who will be sent to the neighbour's territory. */
    private static Mob sent;

    private static final List<BlockPos> veinF  = new ArrayList<>(); // on the neighbour's land, close
    private static final List<BlockPos> veinF2 = new ArrayList<>(); // on the neighbour's land, farther — no one is sent there
    private static final List<BlockPos> veinO  = new ArrayList<>(); // on our own land
    /** Samples in which a miner targeted the neighbour's land without being allowed to. */
    private static int violations = 0;
    /** Samples in which the sent miner targeted the neighbour's land next to vein F. */
    private static int sentWorkedF = 0;
    /** Miners whose death has already been logged. */
    private static final Set<Integer> deadLogged = new HashSet<>();

    /**
     * Written on the server thread and read on the client tick, so it is volatile to make the stop
     * visible across threads.
     */
    private static volatile boolean done = false;

    private TerritorySelfTest() {}

    public static void register() {
        if (!ENABLED) return;
        ServerTickEvents.END_SERVER_TICK.register(TerritorySelfTest::tick);
        // The client stops only after the server side has set done, so the log holds the summary
        // before the game closes.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (done) mc.stop();
        });
    }

    private static void log(String s, Object... args) {
        ReignOfNether.LOGGER.info("[selftest-territory] " + s, args);
    }

    private static void tick(MinecraftServer server) {
        if (done || server.getPlayerList().getPlayers().isEmpty()) return;
        ServerLevel level = server.overworld();
        step++;
        try {
            // Schedule: claim at 200, place veins and spawn at 260, give orders at 280, sample
            // every 100 ticks after that (380, 480, …), finish at 3280.
            if (step == START_TICK) claim();
            else if (step == 260) setUp(level);
            else if (step == 280) order();
            else if (step > 280 && (step - START_TICK - 80) % SAMPLE_TICKS == 0) sample(level);
            // Checked separately from the chain above, so at 3280 the last sample runs first and
            // finish follows on the same tick.
            if (step == START_TICK + RUN_TICKS + 80) finish(level);
        } catch (Throwable t) {
            ReignOfNether.LOGGER.error("[selftest-territory] exception at step " + step, t);
            // Any exception ends the run at once, but still cleans up and prints a summary if
            // veins were placed.
            finish(level);
        }
    }

    private static void finish(ServerLevel level) {
        // With no vein F, setUp never got far enough for a summary to mean anything.
        if (!veinF.isEmpty()) summary(level);
        // take the neighbour's flag down and the cheat back from the player
        TerritoryServer.removeFor(NEIGHBOUR);
        // owner stays null if no capitol was found, and then there is no cheat to take back.
        if (owner != null) ResearchServerEvents.removeCheat(owner, "operationcwal");
        for (Mob m : miners) m.discard();
        done = true;
    }

    // --- where and how ---

    private static void claim() {
        for (Building b : BuildingServerEvents.getBuildings()) {
            if (b.isCapitol) { capitol = b; break; }
        }
        // Without a capitol there is no centre to measure from, so the test ends before it starts.
        if (capitol == null) { log("no capitol in this world"); done = true; return; }
        owner = capitol.ownerName;
        BlockPos c = capitol.centrePos;
        // of eight points 64 blocks around the capitol we take the one farthest from the other buildings
        double bestScore = -1;
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4.0;
            // Example: i = 1 gives a = π/4, and cos·64 ≈ 45.25 rounds to 45, so the point is
            // offset (45, 0, 45).
            BlockPos p = c.offset((int) Math.round(Math.cos(a) * 64), 0, (int) Math.round(Math.sin(a) * 64));
            double nearest = Double.MAX_VALUE;
            for (Building b : BuildingServerEvents.getBuildings()) {
                // distSqr is a squared distance, which is enough for picking the largest.
                if (b != capitol) nearest = Math.min(nearest, b.centrePos.distSqr(p));
            }
            if (nearest > bestScore) {
                bestScore = nearest;
                flagPos = p;
            }
        }
        TerritoryServer.claimForTest(NEIGHBOUR, flagPos);
        ResearchServerEvents.addCheat(owner, "operationcwal");
        log("owner {} capitol at {}; {}'s flag at {}", owner, c, NEIGHBOUR, flagPos);
    }

    /** The surface point on the line from the capitol to the flag at relative distance `t`. */
    private static BlockPos along(ServerLevel level, double t) {
        BlockPos c = capitol.centrePos;
        // t = 0 is the capitol centre and t = 1 the flag. t = 0.5 on a 64-block line lands 32
        // blocks out.
        int x = (int) Math.round(c.getX() + (flagPos.getX() - c.getX()) * t);
        int z = (int) Math.round(c.getZ() + (flagPos.getZ() - c.getZ()) * t);
        // The heightmap gives the first air block above the surface, so the point stands on the
        // ground.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private static String ownerAt(BlockPos p) {
        String o = TerritoryServer.getOwnerAt(p);
        return o == null ? "-" : o;
    }

    /**
     * Places a vein of iron ore in the ground, laid across the line from the capitol
     * to the flag. Places nothing and returns false if any of its blocks would be in
     * a building, not on solid ground, under fluid or not on `landOwner`'s land.
     */
    private static boolean vein(ServerLevel level, BlockPos start, int count, String landOwner,
                                List<BlockPos> into) {
        BlockPos c = capitol.centrePos;
        // When the line runs mostly along z, the vein is laid along x, across the line, and the
        // other way round.
        boolean alongX = Math.abs(flagPos.getZ() - c.getZ()) > Math.abs(flagPos.getX() - c.getX());
        List<BlockPos> cols = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int x = start.getX() + (alongX ? i : 0);
            int z = start.getZ() + (alongX ? 0 : i);
            // Heightmap height minus one is the topmost blocking block, which is the block that
            // becomes ore.
            BlockPos ground = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
            if (BuildingUtils.isPosInsideAnyBuilding(false, ground.above())
                    || BuildingUtils.isPosInsideAnyBuilding(false, ground)
                    || !level.getBlockState(ground).isSolidRender()
                    || !level.getFluidState(ground.above()).isEmpty()
                    || !landOwner.equals(TerritoryServer.getOwnerAt(ground))) {
                // Every column is checked before any block is placed, so a rejected vein leaves
                // the world and `into` untouched.
                return false;
            }
            cols.add(ground);
        }
        for (BlockPos ground : cols) {
            // Flag 3 both updates neighbours and sends the change to clients.
            level.setBlock(ground, Blocks.IRON_ORE.defaultBlockState(), 3);
        }
        // Callers read into.get(0) right after a true return, so the list is filled only on
        // success.
        into.addAll(cols);
        return true;
    }

    private static void setUp(ServerLevel level) {
        // along the line we find where the neighbour's land begins
        double border = -1;
        // Starting at 0.20 skips the capitol's surroundings. A step of 0.005 on a 64-block line is
        // about 0.32 blocks.
        for (double t = 0.20; t <= 1.0; t += 0.005) {
            if (NEIGHBOUR.equals(TerritoryServer.getOwnerAt(along(level, t)))) {
                border = t;
                break;
            }
        }
        if (border < 0) { log("FAIL: the neighbour's flag claimed nothing along the line"); finish(level); return; }
        double len = Math.sqrt(capitol.centrePos.distSqr(flagPos));
        // 7 / len turns 7 blocks into a fraction of the line; with len ≈ 64 the workers spawn
        // about 0.11 of the way before the border.
        BlockPos spawnAt = along(level, border - 7.0 / len);

        // F — 5 to 14 blocks past the border, the first place the ground takes it.
        // F2 — 6 to 14 blocks farther than F, where no one is sent.
        BlockPos f = null, f2 = null, o = null;
        for (int d = 5; d <= 14 && f == null; d++) {
            // d / len converts a block distance past the border into a line fraction. The first d
            // whose vein fits wins.
            if (vein(level, along(level, border + d / len), 2, NEIGHBOUR, veinF)) f = veinF.get(0);
        }
        for (int d = 6; d <= 14 && f2 == null && f != null; d++) {
            // F2's distance is measured from the border point: F's own distance plus 6 to 14 more
            // blocks. It is only tried once F exists.
            if (vein(level, along(level, border + (Math.sqrt(f.distSqr(along(level, border))) + d) / len),
                    3, NEIGHBOUR, veinF2)) f2 = veinF2.get(0);
        }

        // O — on our own land, to the side of the line and back from the workers
        BlockPos c = capitol.centrePos;
        // (ux, uz) is the unit vector toward the flag, and (-uz, ux) is perpendicular to it, used
        // for the sideways offset.
        double ux = (flagPos.getX() - c.getX()) / len;
        double uz = (flagPos.getZ() - c.getZ()) / len;
        find:
        for (int side = 22; side <= 40; side += 2) {
            for (int sign : new int[]{1, -1}) {
                for (double back : new double[]{10, 20, 30}) {
                    // back moves toward the capitol, away from the border. side and sign move left
                    // or right of the line.
                    int x = (int) Math.round(spawnAt.getX() - ux * back - uz * side * sign);
                    int z = (int) Math.round(spawnAt.getZ() - uz * back + ux * side * sign);
                    // Y is 0 here because vein() takes its height from the heightmap anyway.
                    if (vein(level, new BlockPos(x, 0, z), 6, owner, veinO)) {
                        o = veinO.get(0);
                        break find;
                    }
                }
            }
        }

        // Without all three veins, neither the pass nor the fail conditions would mean anything.
        if (f == null || f2 == null || o == null) {
            log("FAIL: no room for the veins (F {}, F2 {}, O {})", f, f2, o);
            finish(level);
            return;
        }
        log("border at {} ({} of the way); workers at {} ({}), F at {} ({}), F2 at {} ({}), O at {} ({})",
                along(level, border), String.format("%.2f", border), spawnAt, ownerAt(spawnAt),
                f, ownerAt(f), f2, ownerAt(f2), o, ownerAt(o));
        // warn about any vein block that isn't on the land it was meant for
        for (var v : List.of(veinF, veinF2, veinO)) {
            for (BlockPos p : v) {
                if (v == veinO ? !owner.equals(TerritoryServer.getOwnerAt(p))
                        : !NEIGHBOUR.equals(TerritoryServer.getOwnerAt(p))) log("WARN: {} is {}'s land", p, ownerAt(p));
            }
        }
        for (int i = 0; i < 3; i++) {
            Mob m = (Mob) EntityRegistrar.VILLAGER_UNIT.get().create(level, EntitySpawnReason.TRIGGERED);
            if (m == null) continue;
            // The three villagers stand one block apart, at x offsets -1, 0 and +1 from the spawn
            // point.
            m.snapTo(spawnAt.getX() + 0.5 + i - 1.0, spawnAt.getY() + 0.5, spawnAt.getZ() + 0.5, 0, 0);
            ((Unit) m).setOwnerName(owner);
            level.addFreshEntity(m);
            miners.add(m);
        }
        // The sent one is the third villager, the one spawned at the +1 offset.
        sent = miners.get(2);
    }

    private static void order() {
        List<WorkerUnit> job = new ArrayList<>();
        job.add((WorkerUnit) miners.get(0));
        job.add((WorkerUnit) miners.get(1));
        // putToWork returns a count that is only logged, for comparison with the two that were
        // asked.
        int put = WorkforceServerEvents.putToWork(job, WorkforceServerEvents.Job.ORE);
        // the third one is sent to F by an explicit order, which may take him onto the neighbour's land
        UnitServerEvents.addActionItem(owner, UnitAction.MOVE, -1,
                new int[]{sent.getId()}, veinF.get(0), new BlockPos(0, 0, 0));
        log("two given the miners' job ({} put to work), #{} sent to {}", put, sent.getId(), veinF.get(0));
        for (Mob m : miners) {
            GatherResourcesGoal g = ((WorkerUnit) m).getGatherResourceGoal();
            log("#{} -> {} target={} move={}", m.getId(), g.getTargetResourceName(), g.getGatherTarget(), g.getMoveTarget());
        }
    }

    // --- observations ---

    private static int oreLeft(ServerLevel level, List<BlockPos> vein) {
        int left = 0;
        for (BlockPos p : vein) {
            ResourceSource s = ResourceSources.getFromBlockState(level.getBlockState(p));
            if (s != null && s.resourceName == ResourceName.ORE) left++;
        }
        return left;
    }

    private static void sample(ServerLevel level) {
        log("t={}s ore left: F {}/{}, F2 {}/{}, O {}/{}",
                (step - START_TICK - 80) / 20,
                oreLeft(level, veinF), veinF.size(),
                oreLeft(level, veinF2), veinF2.size(),
                oreLeft(level, veinO), veinO.size());
        for (Mob m : miners) {
            // a dead miner is logged once, with the cause of death
            if (!m.isAlive()) {
                // Set.add returns false for an id already logged, so each death is reported only
                // once.
                if (deadLogged.add(m.getId()))
                    log("  #{} DIED at {}: {} (day time {})", m.getId(), m.blockPosition(),
                            m.getLastDamageSource() == null ? "?"
                                    : m.getLastDamageSource().getLocalizedDeathMessage(m).getString(),
                            level.getOverworldClockTime() % 24000);
                continue;
            }
            GatherResourcesGoal g = ((WorkerUnit) m).getGatherResourceGoal();
            BlockPos t = g.getGatherTarget();
            BlockPos mv = g.getMoveTarget();
            String bad = "";
            for (BlockPos p : new BlockPos[]{t, mv}) {
                // An empty target or a target on the player's own or unclaimed land is never
                // counted.
                if (p == null || !TerritoryServer.isOthersLand(owner, level, p)) continue;
                // only the sent one may be on the neighbour's land, and only at vein F
                boolean allowed = m == sent && veinF.stream().anyMatch(v -> v.distManhattan(p) <= 1);
                // Gather and move targets are counted separately, so one miner can add two counts
                // in one sample.
                if (allowed) sentWorkedF++;
                else { violations++; bad = "  <-- ON THE NEIGHBOUR'S LAND"; }
            }
            log("  #{}{} at {},{},{} ({}) res={} gathering={} target={} move={}{}",
                    m.getId(), m == sent ? " (sent)" : "",
                    m.getBlockX(), m.getBlockY(), m.getBlockZ(), ownerAt(m.blockPosition()),
                    g.getTargetResourceName(), g.isGathering(), t, mv, bad);
        }
    }

    private static void summary(ServerLevel level) {
        int fMined = veinF.size() - oreLeft(level, veinF);
        int f2Mined = veinF2.size() - oreLeft(level, veinF2);
        int oMined = veinO.size() - oreLeft(level, veinO);
        log("SUMMARY ore mined: F (sent there) {}/{}, F2 (neighbour's, not sent) {}/{}, O (own) {}/{}; "
                        + "samples on the neighbour's land: allowed (the sent one at F) {}, not allowed {}",
                fMined, veinF.size(), f2Mined, veinF2.size(), oMined, veinO.size(), sentWorkedF, violations);
        // PASS needs all of F mined, none of F2, at least one block of O, and no unallowed target
        // in any sample.
        boolean ok = fMined == veinF.size() && f2Mined == 0 && oMined > 0 && violations == 0;
        log("SUMMARY {}", ok ? "PASS" : "FAIL");
    }
}
