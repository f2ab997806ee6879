/*
 * Runs a timed worker test from tick callbacks, and only when a system property selects it. The
 * server callback counts steps while a player is online. At step 200 it spawns a batch of worker
 * units near the capitol and may place ore pockets. Twenty steps later it assigns jobs, then every
 * 100 steps it logs tick time, resource totals and each worker's state, and at the end it logs a
 * summary and sets done. The client callback reads the volatile spawn position and done flag,
 * drives the RTS camera, samples fps and stops the client once done.
 */
package com.britenix.reignofnether.selftest;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.compat.Material;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.ResourceSource;
import com.britenix.reignofnether.resources.ResourceSources;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.goals.GatherResourcesGoal;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.workforce.WorkforceServerEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Enable with -Dreignofnether.selftest=workers when launching the client.
 *
 * Spawns a batch of villagers at the capitol, puts them to work on wood, ore
 * and food, and then reports every 5 s for the length of the run:
 *   - what each villager is doing (gathering / moving / returning items /
 *     standing about with a job / idle)
 *   - where each villager's path is heading
 *   - server tick time
 *   - the owner's resource totals and how much the batch brought in
 * Then prints a per-villager summary: a villager "stands about" when it has
 * a job but spends more than a third of the samples not gathering, not
 * returning and not moving.
 *
 * The owner is taken from the capitol.
 */
public final class WorkerSelfTest {

    /**
     * Read once when the class loads. Unless the property is exactly "workers", register adds no
     * callbacks and nothing else here runs.
     */
    private static final boolean ENABLED =
            "workers".equals(System.getProperty("reignofnether.selftest"));

    /**
     * The spawn grid uses i % 4 and i / 4, so 12 units form 4 columns by 3 rows.
     */
    private static final int SPAWN = 12;
    private static final int START_TICK = 200;           // let the world finish loading
    // run length in seconds (default 180)
    private static final int RUN_TICKS = 20 * Integer.getInteger("reignofnether.selftest.workers.seconds", 180);
    /**
     * Sampling counts from START_TICK + 20. With the default 180 s, samples fall at steps 320, 420
     * … 3820, which makes 36 samples, and the last one shares its tick with the summary.
     */
    private static final int SAMPLE_TICKS = 100;         // every 5 s

    /**
     * Advances only on server ticks that have a player online and before done. clientTick also
     * reads it from the client thread.
     */
    private static int step = 0;
    /**
     * Set from the capitol in spawn. While it is null, res() finds nothing and workers() returns
     * only the batch.
     */
    private static String owner = null;
    /**
     * Kept in spawn order, because assign splits the batch into jobs by index.
     */
    private static final List<Mob> spawned = new ArrayList<>();
    /** [gathering, navMoving, returning, standingWithJob, idle, stuckSamples] per unit id. */
    private static final Map<Integer, int[]> states = new HashMap<>();
    /**
     * Each worker's block position at its previous sample, used to tell whether it moved between
     * samples.
     */
    private static final Map<Integer, BlockPos> lastPos = new HashMap<>();
    /**
     * How many samples in a row a worker with a job has been still and not gathering; it is reset
     * to 0 as soon as that stops.
     */
    private static final Map<Integer, Integer> stillFor = new HashMap<>();

    /**
     * Totals taken right after spawning, which summary subtracts from. They stay 0 if the owner
     * has no Resources entry.
     */
    private static int woodBefore = 0;
    private static int oreBefore = 0;
    private static int foodBefore = 0;
    /**
     * Adds the server's average tick time at each sample, so the summary reports an average of
     * averages.
     */
    private static double tickMsSum = 0;
    private static double maxTickMs = 0;
    private static int tickSamples = 0;

    /**
     * Volatile because the server thread sets it and the client callback reads it. Once it is
     * true, tick returns at once.
     */
    private static volatile boolean done = false;

    private WorkerSelfTest() { }

    /**
     * Adds both callbacks, but only when enabled.
     */
    public static void register() {
        if (!ENABLED)
            return;
        ServerTickEvents.END_SERVER_TICK.register(WorkerSelfTest::tick);

        // client side: switch to the RTS view, follow the batch and sample the frame rate
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Quitting is the default; only the exact value "false" keeps the client running, and
            // then clientTick goes on sampling.
            if (done && !"false".equals(System.getProperty("reignofnether.selftest.quit"))) {
                // "?" means no fps sample was taken, for instance when the window was minimized
                // the whole time. The average is long division, so 1190 over 20 samples logs 59.
                log("CLIENT fps over the run: average {}, lowest {} (one-second counts)",
                        fpsN == 0 ? "?" : fpsSum / fpsN,
                        fpsLowest == Integer.MAX_VALUE ? "?" : fpsLowest);
                // Stopping the client on done also ends the run after an early failure or a
                // missing capitol.
                mc.stop();
                return;
            }
            clientTick(mc);
        });
    }

    /** The spawn position of the batch once the server has reported it. */
    private static volatile BlockPos workersAt = null;
    /**
     * Counts only ticks that have a player and a level, so the 160-tick view switch waits for the
     * world.
     */
    private static int clientTicks = 0;
    private static int fpsLowest = Integer.MAX_VALUE;
    /**
     * Lowest fps since the last 5 s log line, reset after each one; fpsLowest keeps the lowest of
     * the whole run.
     */
    private static int windowLowest = Integer.MAX_VALUE;
    private static long fpsSum = 0;
    private static int fpsN = 0;

    private static void clientTick(Minecraft mc) {
        if (mc.player == null || mc.level == null)
            return;

        clientTicks++;
        // enable the RTS view once, then keep centring the camera on the batch
        if (clientTicks == 160 && !OrthoviewClientEvents.isEnabled())
            OrthoviewClientEvents.toggleEnable();
        // Reads the volatile field once, so the null check and the camera call use the same value.
        BlockPos at = workersAt;
        if (at != null && clientTicks % 200 == 0)  // every 10 s
            OrthoviewClientEvents.centreCameraOnPos(at);
        // Fps sampling starts once the spawn position is known and the server step passes 240,
        // twenty steps after assignment. It then runs every 20 client ticks, about once a second.
        if (at == null || step < 240 || clientTicks % 20 != 0)
            return;

        // a minimized window's frame rate says nothing about the game, so it is not counted
        if (mc.getWindow().isIconified()) {
            // While minimized, only every fifth skipped sample is logged, which keeps the log
            // short.
            if (clientTicks % 100 == 0)
                log("client fps - window minimized, not counted");
            return;
        }

        int fps = mc.getFps();
        // Only non-minimized samples feed the sum, count and both minimums.
        fpsSum += fps;
        fpsN++;
        fpsLowest = Math.min(fpsLowest, fps);
        windowLowest = Math.min(windowLowest, fps);
        // A multiple of 100 is also a multiple of 20, so this check always lands on a sampled
        // tick.
        if (clientTicks % 100 == 0) {  // every 5 s
            log("client fps {} (lowest in 5 s {})", fps, windowLowest);
            windowLowest = Integer.MAX_VALUE;
        }
    }

    /**
     * Tags each message; the logger fills the {} placeholders from args in order.
     */
    private static void log(String s, Object... args) {
        ReignOfNether.LOGGER.info("[selftest-workers] " + s, args);
    }

    private static void tick(MinecraftServer server) {
        // Waiting for a player means the 200-step delay is measured from the time someone is in
        // the world.
        if (done || server.getPlayerList().getPlayers().isEmpty())
            return;
        ServerLevel level = server.overworld();
        step++;

        // Catching Throwable turns any failure into one logged error, and setting done stops later
        // ticks from retrying the failed step.
        try {
            if (step == START_TICK) {
                spawn(level);
            } else if (step == START_TICK + 20) {
                assign();
            } else if (step > START_TICK + 20 && (step - START_TICK - 20) % SAMPLE_TICKS == 0) {
                sample(server);
            }

            // A separate if, not part of the else chain, so a sample that falls on the final step
            // still runs before the summary.
            if (step == START_TICK + 20 + RUN_TICKS) {
                summary(level);
                done = true;
            }
        } catch (Throwable t) {
            ReignOfNether.LOGGER.error("[selftest-workers] exception at step " + step, t);
            done = true;
        }
    }

    /**
     * Linear search by owner name. Returns null while owner is null or when no entry matches.
     */
    private static Resources res() {
        for (Resources r : ResourcesServerEvents.resourcesList)
            if (r.ownerName.equals(owner))
                return r;
        return null;
    }

    private static void spawn(ServerLevel level) {
        Building capitol = null;
        // The first capitol in the building list is used; any others are ignored.
        for (Building b : BuildingServerEvents.getBuildings())
            if (b.isCapitol) {
                capitol = b;
                break;
            }
        // Without a capitol the test ends here, and the client then quits by default.
        if (capitol == null) {
            log("no capitol in this world");
            done = true;
            return;
        }
        owner = capitol.ownerName;
        // Looks for ground near the point 12 blocks along +x and +z from the capitol centre.
        BlockPos at = capitol.getClosestGroundPos(
                capitol.centrePos.offset(12, 0, 12), 2);
        log("owner {} capitol at {}, spawning {} workers at {}",
                owner, capitol.centrePos, SPAWN, at);

        // Set before spawning so the client can start following the batch.
        workersAt = at;
        for (int i = 0; i < SPAWN; i++) {
            // A null from create is skipped, so the batch can be smaller than SPAWN and the job
            // split then covers fewer units.
            Mob m = (Mob) EntityRegistrar.VILLAGER_UNIT.get().create(level, EntitySpawnReason.TRIGGERED);
            if (m == null)
                continue;
            // Offsets run from -1.5 to 1.5 on x and -1 to 1 on z. For example, i = 5 gives x =
            // at.x + 0.5 + 1 - 1.5 = at.x and z = at.z + 0.5 + 1 - 1 = at.z + 0.5. Yaw and pitch
            // are 0.
            m.snapTo(at.getX() + 0.5 + (i % 4) - 1.5, at.getY() + 0.5,
                    at.getZ() + 0.5 + (i / 4) - 1.0, 0, 0);
            ((Unit) m).setOwnerName(owner);
            // The owner is set before the entity joins the level.
            level.addFreshEntity(m);
            spawned.add(m);
        }

        // Pockets are placed unless the property is exactly "false". countOre runs afterwards, so
        // its counts include them.
        if (!"false".equals(System.getProperty("reignofnether.selftest.workers.ore")))
            placeDeposits(level, at);

        countOre(level, at);

        Resources r = res();
        if (r != null) {
            woodBefore = r.wood;
            oreBefore = r.ore;
            foodBefore = r.food;
        }
    }

    /** The ore deposits placed for the workers: up to two pockets, iron and coal. */
    private static final List<BlockPos> depositBlocks = new ArrayList<>();

    /** Up to two 3x3x3 ore pockets near the workers, each on flat open ground
     *  and at least 14 blocks from the other. */
    private static void placeDeposits(ServerLevel level, BlockPos at) {
        Heightmap.Types hm = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        List<BlockPos> centres = new ArrayList<>();
        // rings 16 to 40 blocks out, 16 directions on each ring
        for (int dist = 16; dist <= 40 && centres.size() < 2; dist += 4)
            for (int i = 0; i < 16 && centres.size() < 2; i++) {
                // Sixteen directions 22.5° apart. At dist 16 and i = 2 (45°), cos·16 ≈ 11.3 rounds
                // to 11, so the candidate is (+11, +11).
                double a = i * Math.PI / 8;
                int cx = at.getX() + (int) Math.round(Math.cos(a) * dist);
                int cz = at.getZ() + (int) Math.round(Math.sin(a) * dist);
                // This heightmap gives the first y above the top non-leaf motion-blocking block,
                // so the ground is gy - 1.
                int gy = level.getHeight(hm, cx, cz);
                // the 5x5 around the centre must be level, solid, dry, uncovered and outside buildings
                boolean flat = true;
                for (int dx = -2; dx <= 2 && flat; dx++)
                    for (int dz = -2; dz <= 2 && flat; dz++) {
                        int x = cx + dx;
                        int z = cz + dz;
                        BlockPos ground = new BlockPos(x, level.getHeight(hm, x, z) - 1, z);
                        // A column passes when its ground is within one block of the centre's
                        // ground height. WORLD_SURFACE must match this heightmap, so nothing such
                        // as leaves covers the ground. The ground must be a solid-render block,
                        // with no fluid above it and the space above it outside every building.
                        flat = Math.abs(ground.getY() + 1 - gy) <= 1
                                && level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) == ground.getY() + 1
                                && level.getBlockState(ground).isSolidRender()
                                && level.getFluidState(ground.above()).isEmpty()
                                && !BuildingUtils.isPosInsideAnyBuilding(false, ground.above());
                    }
                if (flat) {
                    BlockPos c = new BlockPos(cx, gy, cz);
                    // 196 is 14², so a second centre must be at least 14 blocks from the first.
                    // Both loops stop once two centres are found.
                    if (!centres.stream().anyMatch(o -> o.distSqr(c) < 196))
                        centres.add(c);
                }
            }

        // centres holds at most two entries, so ores[n] is always in range. The first pocket is
        // iron and the second is coal.
        BlockState[] ores = { Blocks.IRON_ORE.defaultBlockState(), Blocks.COAL_ORE.defaultBlockState() };
        for (int n = 0; n < centres.size(); n++) {
            BlockPos c = centres.get(n);
            // Layers gy-2 to gy replace the top two ground layers and add one layer above the
            // surface, so each pocket sticks up one block.
            for (int dy = -2; dy <= 0; dy++)
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos p = c.offset(dx, dy, dz);
                        // Flag 3 notifies neighbours and sends the change to clients.
                        level.setBlock(p, ores[n], 3);
                        // Each pocket adds 27 positions, which depositOreLeft re-checks later.
                        depositBlocks.add(p);
                    }
            log("ore deposit {} ({}) at {}, {} blocks from the workers", n + 1,
                    ores[n].getBlock().getDescriptionId(), c, (int) Math.sqrt(c.distSqr(at)));
        }
    }

    /** How many of the placed deposit blocks are still ore. */
    private static int depositOreLeft(ServerLevel level) {
        // A position counts only while its current block state still maps to an ORE source, so
        // mined or replaced blocks drop out.
        int left = 0;
        for (BlockPos p : depositBlocks) {
            ResourceSource src = ResourceSources.getFromBlockState(level.getBlockState(p));
            if (src != null && src.resourceName == ResourceName.ORE)
                left++;
        }
        return left;
    }

    /** Counts the ore in loaded chunks around the village, split by whether it
     *  has an open face and how deep it is. */
    private static void countOre(ServerLevel level, BlockPos at) {
        int open14 = 0;       // open and within 14 blocks of the surface
        int openDeeper = 0;   // open but deeper than that
        int shut = 0;
        int nearestOpen = Integer.MAX_VALUE;
        int nearestShut = Integer.MAX_VALUE;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Scans 225 × 225 columns. getChunkNow returns null for unloaded chunks instead of loading
        // them, so those columns are skipped, and x >> 4 is the chunk coordinate.
        for (int x = at.getX() - 112; x <= at.getX() + 112; x++)
            for (int z = at.getZ() - 112; z <= at.getZ() + 112; z++) {
                if (level.getChunkSource().getChunkNow(x >> 4, z >> 4) == null)
                    continue;
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                // Checks at most 65 blocks from the surface down, never below the level's minimum
                // y.
                for (int y = top; y >= Math.max(level.getMinY(), top - 64); y--) {
                    p.set(x, y, z);
                    ResourceSource src = ResourceSources.getFromBlockState(level.getBlockState(p));
                    if (src == null || src.resourceName != ResourceName.ORE)
                        continue;
                    // A block is open when the block above it or any side neighbour is a clear
                    // material; the block below is not checked.
                    boolean open = false;
                    for (BlockPos adj : new BlockPos[] { p.above(), p.north(), p.south(), p.east(), p.west() })
                        if (ResourceSources.CLEAR_MATERIALS.contains(Material.of(level.getBlockState(adj))))
                            open = true;
                    // Truncated to whole blocks. Nearest distances are tracked only for
                    // open-near-top and shut ore.
                    int d = (int) Math.sqrt(p.distSqr(at));
                    if (!open) {
                        shut++;
                        nearestShut = Math.min(nearestShut, d);
                    } else if (y >= top - 14) {
                        open14++;
                        nearestOpen = Math.min(nearestOpen, d);
                    } else {
                        openDeeper++;
                    }
                }
            }
        log("ore within 112 blocks (64 deep): open near the top {} (nearest {}), open deeper {}, shut in {} (nearest {})",
                open14, nearestOpen == Integer.MAX_VALUE ? "-" : nearestOpen,
                openDeeper, shut, nearestShut == Integer.MAX_VALUE ? "-" : nearestShut);
    }

    private static void assign() {
        // "wood,ore" counts; the rest of the batch goes to food
        String[] mix = System.getProperty("reignofnether.selftest.workers.mix", "8,2").split(",");
        // The mix needs two integers. A malformed value throws, and tick then ends the test. The
        // default 8,2 with 12 units gives 8 wood, 2 ore and 2 food; if wood plus ore is larger
        // than the batch, food gets nobody.
        int onWood = Integer.parseInt(mix[0].trim());
        int onOre = Integer.parseInt(mix[1].trim());

        List<WorkerUnit> wood = new ArrayList<>();
        List<WorkerUnit> ore = new ArrayList<>();
        List<WorkerUnit> food = new ArrayList<>();
        // By index with the default mix: 0–7 go to wood, 8–9 to ore, and the rest to food.
        for (int i = 0; i < spawned.size(); i++)
            (i < onWood ? wood : i < onWood + onOre ? ore : food)
                .add((WorkerUnit) spawned.get(i));

        // Times the three putToWork calls together.
        long t0 = System.nanoTime();
        // The values returned by the three calls are added and logged against the batch size.
        int sent = WorkforceServerEvents.putToWork(wood, WorkforceServerEvents.Job.WOOD)
                + WorkforceServerEvents.putToWork(ore, WorkforceServerEvents.Job.ORE)
                + WorkforceServerEvents.putToWork(food, WorkforceServerEvents.Job.FOOD);
        log("sent {} of {} to work in {} ms", sent, spawned.size(),
                (System.nanoTime() - t0) / 1_000_000);

        // Logs each unit's first resource, gather target and move target right after assignment.
        for (Mob m : spawned) {
            GatherResourcesGoal g = ((WorkerUnit) m).getGatherResourceGoal();
            log("#{} -> {} target={} move={}", m.getId(),
                    g.getTargetResourceName(), g.getGatherTarget(), g.getMoveTarget());
        }
    }

    /** The batch, plus every other worker the owner has. */
    private static List<Mob> workers() {
        // The batch comes first, then other living-entity workers with the same owner. The
        // contains check stops batch members being added twice.
        List<Mob> out = new ArrayList<>(spawned);
        for (LivingEntity le : UnitServerEvents.getAllUnits()) {
            if (!(le instanceof WorkerUnit) || !(le instanceof Mob m) || spawned.contains(m))
                continue;
            // While owner is null, every unit outside the batch is skipped.
            if (owner == null || !owner.equals(((Unit)le).getOwnerName()))
                continue;
            out.add(m);
        }
        return out;
    }

    private static String describe(Mob m) {
        WorkerUnit w = (WorkerUnit) m;
        GatherResourcesGoal g = w.getGatherResourceGoal();
        BlockPos t = g.getGatherTarget();
        String target = "-";
        if (t != null) {
            // Gives coordinates, the block id without its "block.minecraft." prefix, and the
            // distance from the eye to the block centre, such as "d3.2".
            target = t.getX() + "," + t.getY() + "," + t.getZ() + " "
                    + m.level().getBlockState(t).getBlock().getDescriptionId()
                            .replace("block.minecraft.", "")
                    + String.format(" d%.1f", Math.sqrt(
                            t.distToCenterSqr(m.getX(), m.getEyeY(), m.getZ())));
        }
        Path p = m.getNavigation().getPath();
        // Shows the next node index over the node count, PARTIAL when the path cannot reach its
        // end, and the path's end position.
        String nav = p == null ? "none"
                : (p.getNextNodeIndex() + "/" + p.getNodeCount()
                        + (p.canReach() ? " reach" : " PARTIAL")
                        + " ->" + p.getTarget().getX() + "," + p.getTarget().getY() + ","
                        + p.getTarget().getZ());

        BlockPos move = g.getMoveTarget();
        // Counts as returning only when a return goal exists and it has a building target, the
        // same test that sample uses.
        boolean returning = ((Unit) m).getReturnResourcesGoal() != null
                && ((Unit) m).getReturnResourcesGoal().getBuildingTarget() != null;
        // The value of the items the unit carries, summed over all resources.
        int items = Resources.getTotalResourcesFromItems(((Unit) m).getItems())
                .getTotalValue();
        return String.format(
                "#%d at %d,%d,%d job=%s res=%s gathering=%s target=[%s] move=%s nav=%s items=%d%s",
                m.getId(), m.getBlockX(), m.getBlockY(), m.getBlockZ(),
                WorkforceServerEvents.getJob(w), g.getTargetResourceName(), g.isGathering(),
                target, move == null ? "-" : move.getX() + "," + move.getY() + "," + move.getZ(),
                nav, items, returning ? " RETURNING" : "");
    }

    private static void sample(MinecraftServer server) {
        double avg = server.getAverageTickTimeNanos() / 1_000_000.0;
        tickMsSum += avg;
        tickSamples++;
        long max = 0;
        // Takes the longest tick in the server's stored window of recent tick times. A spike seen
        // at two samples changes nothing, because only the maximum is kept.
        for (long t : server.getTickTimesNanos())
            max = Math.max(max, t);
        maxTickMs = Math.max(maxTickMs, max / 1_000_000.0);

        Resources r = res();
        // Seconds since assignment; step 420 gives (420 - 220) / 20 = 10.
        log("t={}s avg tick {} ms, max {} ms, wood {} ore {} food {}, deposit ore left {}",
                (step - START_TICK - 20) / 20,
                String.format("%.1f", avg), String.format("%.0f", max / 1_000_000.0),
                r == null ? "?" : r.wood, r == null ? "?" : r.ore, r == null ? "?" : r.food,
                depositOreLeft(server.overworld()));

        for (Mob m : workers()) {
            // A dead worker is counted in no bucket and its last position is not updated.
            if (!m.isAlive())
                continue;
            WorkerUnit w = (WorkerUnit) m;
            GatherResourcesGoal g = w.getGatherResourceGoal();
            // A bucket array is made at a worker's first sample, so workers that appear later are
            // sampled fewer times.
            int[] s = states.computeIfAbsent(m.getId(), k -> new int[6]);
            boolean returning = ((Unit) m).getReturnResourcesGoal() != null
                    && ((Unit) m).getReturnResourcesGoal().getBuildingTarget() != null;
            WorkforceServerEvents.Job job = WorkforceServerEvents.getJob(w);

            // Checked in priority order, so each sample lands in exactly one of the first five
            // buckets: gathering beats returning, returning beats moving, and moving beats
            // standing with a job.
            if (g.isGathering())
                s[0]++;
            else if (returning)
                s[2]++;
            else if (!m.getNavigation().isDone())
                s[1]++;
            else if (job != WorkforceServerEvents.Job.IDLE)
                s[3]++;
            else
                s[4]++;

            // stuck: has a job, is not gathering and has barely moved for
            // 3 samples in a row, i.e. 15 s or more
            BlockPos now = m.blockPosition();
            // put returns the previous position. On a worker's first sample there is none, so that
            // sample never counts as still.
            BlockPos before = lastPos.put(m.getId(), now);
            boolean still = before != null && before.distManhattan(now) <= 1;
            // Counts 1, 2, 3 over three still samples, each 5 s apart, so the third flags the
            // worker as stuck for 15 s. Every later still sample adds to s[5] again.
            int stillSamples = still && !g.isGathering() && job != WorkforceServerEvents.Job.IDLE
                    ? stillFor.merge(m.getId(), 1, Integer::sum) : 0;
            // Any sample that breaks the run resets the count.
            if (stillSamples == 0)
                stillFor.put(m.getId(), 0);
            if (stillSamples >= 3)
                s[5]++;

            log("  {}{}", describe(m),
                    stillSamples >= 3 ? "  <-- STUCK " + (stillSamples * 5) + " s" : "");
        }
    }

    private static void summary(ServerLevel level) {
        Resources r = res();
        // Gains are measured from the totals taken at spawn; "?" when the owner has no Resources
        // entry.
        log("SUMMARY after {} s: wood +{}, ore +{}, food +{}, avg tick {} ms, longest tick {} ms",
                RUN_TICKS / 20,
                r == null ? "?" : r.wood - woodBefore,
                r == null ? "?" : r.ore - oreBefore,
                r == null ? "?" : r.food - foodBefore,
                String.format("%.1f", tickSamples == 0 ? 0 : tickMsSum / tickSamples),
                String.format("%.0f", maxTickMs));
        // The mined count is the number of pocket blocks placed minus those still ore.
        if (!depositBlocks.isEmpty())
            log("SUMMARY ore deposits: {} of {} blocks mined",
                    depositBlocks.size() - depositOreLeft(level), depositBlocks.size());

        int standing = 0;
        int stuck = 0;
        for (Map.Entry<Integer, int[]> e : states.entrySet()) {
            int[] s = e.getValue();
            // s[5] is left out because each stuck sample is already counted in one of the five
            // buckets.
            int total = s[0] + s[1] + s[2] + s[3] + s[4];
            // With 36 samples, s[3] = 13 gives 39 > 36 and the worker is flagged, while s[3] = 12
            // gives 36, which is not flagged.
            boolean bad = s[3] * 3 > total;   // more than a third of the samples standing about with a job
            if (bad)
                standing++;
            if (s[5] > 0)
                stuck++;
            log("SUMMARY #{} gathering {} moving {} returning {} STANDING-WITH-JOB {} idle {} stuck {} (of {}){}",
                    e.getKey(), s[0], s[1], s[2], s[3], s[4], s[5], total,
                    bad ? "  <-- stands about" : "");
        }
        // Counts cover every worker id that was sampled, including the owner's workers outside the
        // batch.
        log("SUMMARY {} of {} workers stood about with a job a third of the time or more, {} got stuck at least once",
                standing, states.size(), stuck);
    }
}
