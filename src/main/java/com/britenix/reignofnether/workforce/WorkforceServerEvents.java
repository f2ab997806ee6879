/*
 * Handles the workforce panel on the server. Each click that reaches handle does one of four
 * things, and then a fresh summary is sent back to the player: it moves a chosen number of the
 * player's workers onto or off a job, spreads the idle workers over food, wood and ore, or records
 * the job that new workers should start on. A worker is put to work by resetting its goals and
 * then pointing its gather or build goal at a farm, a scanned block column, a huntable animal or
 * an unfinished building. The block search walks outward in square rings of columns and keeps one
 * chunk cached; findWorkNear also skips chunks that recently had nothing. A server tick counter
 * times the delayed assignment of freshly produced workers and the expiry of that nothing-found
 * cache, and the new-worker choice is restored from player data at login.
 */
package com.britenix.reignofnether.workforce;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.compat.Material;
import com.britenix.reignofnether.compat.PersistentData;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.nation.TerritoryServer;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.ResourceSource;
import com.britenix.reignofnether.resources.ResourceSources;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.TreeFelling;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.goals.GatherResourcesGoal;
import com.britenix.reignofnether.unit.goals.ReturnResourcesGoal;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.unit.packets.UnitSyncWorkerClientBoundPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Server side of the workforce panel.
 *
 * A worker's job is not stored: it is read off whatever their behaviour goals are currently
 * doing ({@link #getJob}).  The only persisted state is the new worker preference, re-applied
 * when the player logs back in.
 */
public class WorkforceServerEvents {

    /** Farmers a single farm takes before it counts as full. */
    public static final int FARMERS_PER_FARM = 2;

    /**
     * Key under which the new-worker job name is stored in the player's persistent data;
     * onPlayerLogin reads it back.
     */
    private static final String                 NEW_JOB_TAG      = "ronNewWorkerJob";
    /** Ticks between a worker being produced and it being assigned. */
    private static final int                    NEW_WORKER_DELAY = 30;

    /**
     * Ordinals index the per-job arrays in spread and sendSummary, and the names are what gets
     * saved under NEW_JOB_TAG. Renaming a constant therefore makes an old saved value fail
     * Job.valueOf at login, and that player's choice falls back to IDLE.
     */
    public enum Job   { IDLE, FOOD, WOOD, ORE, BUILD }

    /** What to do with how many: a fixed head count, a share of the matching pool, or all of it. */
    public enum Amount { ONE, FIVE, QUARTER, HALF, ALL;

        /** How many to take from a matching pool of {@code available} workers. */
        public int of(int available) {
            // Shares round up, so any non-empty pool gives at least one worker: QUARTER of 5 is
            // ceil(1.25) = 2 and HALF of 3 is 2. Every amount of 0 is 0, which assign reports as
            // having no workers.
            return switch (this) {
                case ONE     -> Math.min(1, available);
                case FIVE    -> Math.min(5, available);
                case QUARTER -> (int) Math.ceil(available * 0.25);
                case HALF    -> (int) Math.ceil(available * 0.50);
                case ALL     -> available;
            };
        }
    }
    /**
     * REQUEST changes nothing; in handle it only leads to the summary resync.
     */
    public enum Action { ASSIGN, UNASSIGN, SPREAD, SET_NEW_JOB, REQUEST }

    /** What each player's newly produced workers start on. */
    private static final Map<String, Job>       newWorkerJobs   = new HashMap<>();
    /**
     * Workers produced while a new-worker job is set, each waiting out NEW_WORKER_DELAY;
     * onServerTick drains this list.
     */
    private static final List<PendingWorker>    pendingWorkers  = new ArrayList<>();
    private static final Random                 RANDOM          = new Random();

    /**
     * dueTick is measured on the ticks counter, not on the level's game time.
     */
    private record PendingWorker(LivingEntity worker, Job job, long dueTick) {}

    /**
     * Counts the END phases of server ticks. It is the clock for pending workers and for
     * nothingNear expiry, and it starts from zero whenever the class loads.
     */
    private static long ticks = 0L;
    /**
     * Largest ring radius, in blocks, of the column scan; findWorkNear also caps its caller's
     * radius to this value.
     */
    private static final int WORK_SEARCH_RADIUS = 112;
    /** How far below the surface a column is scanned. */
    private static final int WORK_SEARCH_DEPTH  = 14;
    /**
     * Half-width of the box around a worker in which takePrey looks for animals.
     */
    private static final int PREY_SEARCH_RADIUS = 48;

    /** The job a worker is doing, read off their live goal state: building / repair beats
     *  everything, else the gather goal's resource (or the saved one while returning home to
     *  deposit), else a huntable attack target counts as FOOD, else IDLE. */
    public static Job getJob(WorkerUnit worker) {
        // A build or repair target wins even if the gather goal still holds a resource.
        if (worker.getBuildRepairGoal().getBuildingTarget() != null)
            return Job.BUILD;
        GatherResourcesGoal goal = worker.getGatherResourceGoal();
        if (goal != null) {
            ResourceName res = goal.getTargetResourceName();
            boolean farming  = goal.isFarming();
            // The saved resource is read only when the live goal has nothing. That way a worker
            // walking home mid-trip still counts under the job it will resume, rather than as
            // idle.
            if (res == ResourceName.NONE && !farming && isReturning(worker)
                    && goal.saveData.hasData()) {
                res     = goal.saveData.targetResourceName;
                farming = goal.saveData.targetFarm != null;
            }
            // Farming is checked before the resource name, so a farm worker counts as FOOD
            // whatever resource is set.
            if (farming)
                return Job.FOOD;
            switch (res) {
                case FOOD -> { return Job.FOOD; }
                case WOOD -> { return Job.WOOD; }
                case ORE  -> { return Job.ORE; }
                default -> {}
            }
        }
        // Lets a worker that is attacking a huntable animal count as FOOD even when its gather
        // goal holds no resource.
        if (ResourceSources.isHuntableAnimal(((Unit) worker).getTargetGoal().getTarget()))
            return Job.FOOD;
        return Job.IDLE;
    }

    /** Is this worker on its way back to a building to deposit what it carries? */
    private static boolean isReturning(WorkerUnit worker) {
        // Returning means the return goal has a building to head for; a null goal counts as not
        // returning.
        ReturnResourcesGoal ret = ((Unit) worker).getReturnResourcesGoal();
        return ret != null && ret.getBuildingTarget() != null;
    }

    /** The farm this worker is working, if any - live target, or the saved one while
     *  walking home with their harvest. */
    private static @Nullable Building getFarm(WorkerUnit worker) {
        GatherResourcesGoal goal = worker.getGatherResourceGoal();
        if (goal == null)
            return null;
        // The live target comes first, and the saved farm is used only while returning, matching
        // how getJob reads the saved state.
        if (goal.getTargetFarm() != null)
            return goal.getTargetFarm();
        if (isReturning(worker))
            return goal.saveData.targetFarm;
        return null;
    }

    /** All living, unmounted workers owned by this player. */
    private static List<WorkerUnit> getWorkers(String owner) {
        List<WorkerUnit> workers = new ArrayList<>();
        // Mounted workers are left out, so they are never counted, assigned or shown in the
        // summary.
        for (LivingEntity le : UnitServerEvents.getAllUnits())
            if (le instanceof WorkerUnit wu && le.isAlive()
                    && !le.isPassenger() && ((Unit) le).getOwnerName().equals(owner))
                workers.add(wu);
        return workers;
    }

    // HANDLER: GUI

    /** Apply one panel button click, then re-sync the panel so the counts follow. */
    public static void handle(ServerPlayer player, Action action, Job job, Amount amount, boolean takeFromBusy) {
        // The player's name string is the owner key matched against units, buildings and
        // newWorkerJobs.
        String owner = player.getName().getString();
        switch (action) {
            case ASSIGN -> assign(player, owner, job, amount, takeFromBusy);
            case UNASSIGN -> unassign(owner, job, amount);
            case SPREAD -> spread(player, owner);
            case SET_NEW_JOB -> {
                // Kept in memory for onWorkerProduced and also written to player data so that
                // onPlayerLogin can restore it.
                newWorkerJobs.put(owner, job);
                PersistentData.of(player).putString(NEW_JOB_TAG, job.name());
            }
            default -> {}
        }
        // Runs after every action, including REQUEST and clicks that were turned down, so the
        // panel always receives fresh counts.
        sendSummary(player);
    }

    private static void assign(ServerPlayer player, String owner, Job job, Amount amount, boolean takeFromBusy) {
        // IDLE is not a job to assign to; unassign is how workers are freed.
        if (job == Job.IDLE)
            return;
        List<WorkerUnit> workers = getWorkers(owner);
        List<WorkerUnit> pool    = new ArrayList<>();
        for (WorkerUnit w : workers)
            if (getJob(w) == Job.IDLE)
                pool.add(w);
        Collections.shuffle(pool, RANDOM);
        // The shuffle followed by a stable sort keeps the order random within each group. It also
        // puts the workers that WorkerUnit.isIdle reports idle ahead of the other IDLE-job
        // workers.
        pool.sort(Comparator.comparing(candidate -> !WorkerUnit.isIdle(candidate)));

        // free workers first, then workers from the other jobs, largest crews first
        if (takeFromBusy) {
            Map<Job, List<WorkerUnit>> byJob = new EnumMap<>(Job.class);
            for (WorkerUnit w : workers) {
                Job j = getJob(w);
                // Workers already on the requested job are skipped, so they are never reassigned
                // to it.
                if (j != Job.IDLE && j != job)
                    byJob.computeIfAbsent(j, k -> new ArrayList<>()).add(w);
            }
            List<List<WorkerUnit>> groups = new ArrayList<>(byJob.values());
            // Sorting on the negated size puts the largest groups first. For example, with no free
            // workers, WOOD 6 and ORE 2 give a pool of 8, so HALF takes 4, all from wood.
            groups.sort(Comparator.comparingInt(group -> -group.size()));
            for (List<WorkerUnit> g : groups) {
                Collections.shuffle(g, RANDOM);
                pool.addAll(g);
            }
        }

        // The amount is a share of the whole pool, busy workers included when takeFromBusy is set.
        // ALL with takeFromBusy therefore moves every worker not already on the job.
        int n = amount.of(pool.size());
        if (n == 0) {
            player.sendOverlayMessage(Component.translatable(takeFromBusy ? "workforce.reignofnether.no_workers"
                    : "workforce.reignofnether.no_free_workers"));
            return;
        }

        // Once n is positive, only BUILD can send nobody, which happens when no site exists; that
        // is why the message is limited to that job.
        int sent = putToWork(pool.subList(0, n), job);
        if (sent == 0 && job == Job.BUILD)
            player.sendOverlayMessage(Component.translatable("workforce.reignofnether.nothing_to_build"));
    }

    private static void unassign(String owner, Job job, Amount amount) {
        if (job == Job.IDLE)
            return;
        List<WorkerUnit> pool = new ArrayList<>();
        for (WorkerUnit w : getWorkers(owner))
            if (getJob(w) == job)
                pool.add(w);
        // Shuffled so that repeated unassigns do not always pick the same workers.
        Collections.shuffle(pool, RANDOM);
        int n = amount.of(pool.size());
        for (int i = 0; i < n; i++)
            stopWork(pool.get(i));
    }

    /**
     * Send every free worker to whichever of food/wood/ore currently has the fewest workers.
     * The counts include busy workers.
     */
    private static void spread(ServerPlayer player, String owner) {
        // Indexed by Job ordinal. BUILD and IDLE are counted too, but they are never chosen.
        int[] counts = new int[Job.values().length];
        List<WorkerUnit> free = new ArrayList<>();
        for (WorkerUnit w : getWorkers(owner)) {
            Job j = getJob(w);
            counts[j.ordinal()]++;
            if (j == Job.IDLE)
                free.add(w);
        }
        if (free.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("workforce.reignofnether.no_free_workers"));
            return;
        }
        Job[] gatherJobs = { Job.FOOD, Job.WOOD, Job.ORE };
        // One WorkSpots is centred on all the free workers together, so they spread over different
        // spots.
        WorkSpots spots = WorkSpots.around(free);
        for (WorkerUnit w : free) {
            Job least = gatherJobs[0];
            // Strict less-than breaks ties toward the earlier of FOOD, WOOD and ORE. With FOOD 3,
            // WOOD 1 and ORE 1, the first free worker goes to WOOD, making it 2, and the next goes
            // to ORE.
            for (Job j : gatherJobs)
                if (counts[j.ordinal()] < counts[least.ordinal()])
                    least = j;
            // For gathering jobs putToWork returns true even when it finds no spot, so the count
            // rises for every free worker.
            if (putToWork(w, least, spots))
                counts[least.ordinal()]++;
        }
    }

    /** Put ONE worker on this job, searching for work around where it stands. */
    public static boolean putToWork(WorkerUnit worker, Job job) {
        // A batch of one, so the spot search is centred on this worker.
        return putToWork(worker, job, WorkSpots.around(List.of(worker)));
    }

    /** As above, but the whole batch shares one {@link WorkSpots}, so each worker is sent to
     *  a different spot where possible. Returns how many were put to work. */
    public static int putToWork(List<WorkerUnit> batch, Job job) {
        // The guard is needed because WorkSpots.around reads the first worker of the list.
        if (batch.isEmpty())
            return 0;
        WorkSpots spots = WorkSpots.around(batch);
        int sent = 0;
        for (WorkerUnit w : batch)
            if (putToWork(w, job, spots))
                sent++;
        return sent;
    }

    private static boolean putToWork(WorkerUnit worker, Job job, WorkSpots spots) {
        Unit unit = (Unit) worker;
        Mob mob = (Mob) worker;
        // IDLE just stops the worker and counts as done.
        if (job == Job.IDLE) {
            stopWork(worker);
            return true;
        }
        Building site = null;
        // The site is looked up before anything is reset, so a BUILD with nothing to build leaves
        // the worker's current work untouched.
        if (job == Job.BUILD) {
            site = findBuildingSite(unit.getOwnerName(), mob);
            if (site == null)
                return false;
        }
        Unit.fullResetBehaviours(unit);
        // Clearing the saved gather state stops an old saved target from being resumed, or from
        // being read by getJob as the worker's job.
        GatherResourcesGoal goal = worker.getGatherResourceGoal();
        if (goal != null)
            goal.saveData.delete();
        switch (job) {
            case FOOD -> {
                goal.setTargetResourceName(ResourceName.FOOD);
                // a farm with room first, then food found nearby, then an animal to hunt
                Building farm = findFarm(unit.getOwnerName(), mob);
                if (farm != null) {
                    goal.setTargetFarm(farm);
                    goal.setMoveTarget(farm.centrePos);
                    break;
                }
                BlockPos spot = spots.take(ResourceName.FOOD, mob);
                if (spot != null) {
                    goal.setMoveTarget(spot);
                    break;
                }
                // The prey search runs only when neither a farm nor a food block was found. The
                // attack goes through the unit action queue with this one worker's id.
                LivingEntity prey = spots.takePrey(mob);
                if (prey != null)
                    UnitServerEvents.addActionItem(unit.getOwnerName(), UnitAction.ATTACK, prey.getId(),
                            new int[]{ mob.getId() }, prey.blockPosition(), new BlockPos(0, 0, 0));
            }
            case WOOD, ORE -> {
                ResourceName res = job == Job.WOOD ? ResourceName.WOOD : ResourceName.ORE;
                goal.setTargetResourceName(res);
                BlockPos spot = spots.take(res, mob);
                // With no spot found, the worker is still set to the resource, just without a move
                // target.
                if (spot != null)
                    goal.setMoveTarget(spot);
            }
            case BUILD -> worker.getBuildRepairGoal().setBuildingTarget(site);
            default -> {}
        }
        // Sent after every change, so clients see the worker's new state.
        UnitSyncWorkerClientBoundPacket.sendSyncWorkerPacket(mob);
        return true;
    }

    /** Work spots searched once around the middle of a batch of workers and handed out one
     *  per worker, nearest first. */
    private static final class WorkSpots {
        private final ServerLevel level;
        private final BlockPos origin;
        /**
         * Batch size; each resource search asks findWork for this many spots, at least one.
         */
        private final int wanted;
        private final String owner;
        private final Map<ResourceName, List<BlockPos>> spots = new EnumMap<>(ResourceName.class);
        /**
         * Entity ids of the animals already handed out within this batch.
         */
        private final Set<Integer> takenPrey = new HashSet<>();

        private WorkSpots(ServerLevel level, BlockPos origin, int wanted, String owner) {
            this.level  = level;
            this.origin = origin;
            this.wanted = wanted;
            this.owner  = owner;
        }

        static WorkSpots around(List<WorkerUnit> workers) {
            double x = 0.0;
            double y = 0.0;
            double z = 0.0;
            for (WorkerUnit w : workers) {
                x += ((Mob) w).getX();
                y += ((Mob) w).getY();
                z += ((Mob) w).getZ();
            }
            // The centre is the average position of the workers. The level and owner come from the
            // first worker, so the list must not be empty; the floor of 1 only guards the
            // division.
            int n = Math.max(1, workers.size());
            ServerLevel level = (ServerLevel) ((Mob) workers.get(0)).level();
            return new WorkSpots(level, BlockPos.containing(x / n, y / n, z / n), workers.size(),
                    ((Unit) workers.get(0)).getOwnerName());
        }

        /** The nearest found spot to this worker; the last one left is shared rather than removed. */
        @Nullable BlockPos take(ResourceName res, Mob worker) {
            // The search runs once per resource for each WorkSpots, on the first take, and it
            // skips blocks in other players' territory.
            List<BlockPos> list = spots.computeIfAbsent(res,
                    r -> WorkforceServerEvents.findWork(level, origin, r, Math.max(1, wanted), WORK_SEARCH_RADIUS,
                            bp -> !TerritoryServer.isOthersLand(owner, level, bp)));
            if (list.isEmpty())
                return null;
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            for (BlockPos bp : list) {
                double d = bp.distSqr(worker.blockPosition());
                if (d < bestDist) {
                    bestDist = d;
                    best = bp;
                }
            }
            // For example, take a batch of three where spots A and B are found. The first worker
            // gets the nearer one, say A, which is removed. The second gets B, which is now the
            // last and stays, so the third is also sent to B.
            if (list.size() > 1)
                list.remove(best);
            return best;
        }

        /** The nearest huntable animal nobody in this batch was sent after yet, else the
         *  nearest one at all. */
        @Nullable LivingEntity takePrey(Mob worker) {
            LivingEntity best = null;
            LivingEntity fallback = null;
            double bestDist = Double.MAX_VALUE;
            double fallbackDist = Double.MAX_VALUE;
            // Animals that are also units are excluded, so they are never hunted.
            for (Animal animal : level.getEntitiesOfClass(Animal.class,
                    worker.getBoundingBox().inflate(PREY_SEARCH_RADIUS),
                    a -> a.isAlive() && !(a instanceof Unit) && ResourceSources.isHuntableAnimal(a)
                            && !TerritoryServer.isOthersLand(owner, level, a.blockPosition()))) {
                double d = animal.distanceToSqr(worker);
                if (!takenPrey.contains(animal.getId()) && d < bestDist) {
                    bestDist = d;
                    best = animal;
                }
                if (d < fallbackDist) {
                    fallbackDist = d;
                    fallback = animal;
                }
            }
            // If every animal in range is already taken, workers double up on the nearest one
            // instead of getting nothing.
            LivingEntity prey = best != null ? best : fallback;
            if (prey != null)
                takenPrey.add(prey.getId());
            return prey;
        }
    }

    /**
     * A search with the default radius and no extra filter.
     */
    private static List<BlockPos> findWork(ServerLevel level, BlockPos from, ResourceName res, int count) {
        return findWork(level, from, res, count, WORK_SEARCH_RADIUS, bp -> true);
    }

    /** Leaf crowns found floating over air during a search; collapsed once the search is done. */
    private static final List<BlockPos>  hangingCrowns = new ArrayList<>();
    /**
     * Caps how many crowns a single search queues for collapse.
     */
    private static final int             MAX_HANGING_CROWNS_PER_SEARCH = 3;
    /** Search keys that recently found nothing, with the tick until which they are skipped. */
    private static final Map<Long, Long> nothingNear = new HashMap<>();
    /**
     * How long, in counter ticks, a fruitless findWorkNear chunk is skipped.
     */
    private static final int             NOTHING_NEAR_TICKS = 600;

    private static List<BlockPos> findWork(ServerLevel level, BlockPos from, ResourceName res, int count, int radius,
                                           Predicate<BlockPos> ok) {
        // The list is static, so it is cleared on both sides of the search and crowns from one
        // search never carry into the next.
        hangingCrowns.clear();
        List<BlockPos> found = findWorkIn(level, from, res, count, radius, ok);
        // Collapsing only after the scan keeps block changes out of the columns still being read.
        // Each crown is rechecked as leaves before it is collapsed.
        for (BlockPos leaf : hangingCrowns)
            if (Material.of(level.getBlockState(leaf)) == Material.LEAVES)
                TreeFelling.collapseLooseLeaves(level, List.of(leaf), "");
        hangingCrowns.clear();
        return found;
    }

    /** Scans columns in square rings growing out from {@code from} until {@code count} spots are found. */
    private static List<BlockPos> findWorkIn(ServerLevel level, BlockPos from, ResourceName res, int count, int radius,
                                             Predicate<BlockPos> ok) {
        // Resets the one-chunk cache so that a chunk left over from a previous search is not
        // reused.
        lastChunk = null;
        lastChunkKey = Long.MIN_VALUE;
        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Ring r covers 8r columns: the full top and bottom rows, then the side columns without
        // their corners. For r = 1 that is 3 + 3 + 1 + 1 = 8. The scan stops mid-ring once count
        // spots are found.
        for (int r = 0; r <= radius && found.size() < count; r++) {
            if (r == 0) {
                checkColumn(level, from.getX(), from.getZ(), res, pos, found, ok);
            } else {
                for (int d = -r; d <= r && found.size() < count; d++)
                    checkColumn(level, from.getX() + d, from.getZ() - r, res, pos, found, ok);
                for (int d = -r; d <= r && found.size() < count; d++)
                    checkColumn(level, from.getX() + d, from.getZ() + r, res, pos, found, ok);
                for (int d = -r + 1; d <= r - 1 && found.size() < count; d++)
                    checkColumn(level, from.getX() - r, from.getZ() + d, res, pos, found, ok);
                for (int d = -r + 1; d <= r - 1 && found.size() < count; d++)
                    checkColumn(level, from.getX() + r, from.getZ() + d, res, pos, found, ok);
            }
        }
        return found;
    }

    /** Whether the last {@link #findWorkNear} found nothing only because {@code ok} turned spots down. */
    public static boolean lastSearchTurnedDown = false;

    public static @Nullable BlockPos findWorkNear(Mob worker, ResourceName res, int radius, Predicate<BlockPos> ok,
                                                  Predicate<BlockPos> allowed) {
        // Reset on every call, so callers read only this search's outcome.
        lastSearchTurnedDown = false;
        if (worker.level() instanceof ServerLevel level && res != ResourceName.NONE) {
            // The key combines the resource, the worker's chunk and the owner, so a miss is
            // remembered per chunk rather than per exact block.
            long key = (long) res.ordinal() << 56 ^ ChunkPos.pack(worker.getBlockX() >> 4, worker.getBlockZ() >> 4)
                    ^ (long) ((Unit) worker).getOwnerName().hashCode() << 20;
            Long until = nothingNear.get(key);
            // Within NOTHING_NEAR_TICKS of a miss the scan is skipped, and lastSearchTurnedDown
            // stays false.
            if (until != null && until > ticks)
                return null;
            boolean[] turnedDown = { false };
            // Rejections by allowed are not recorded; only ok saying no marks the search as turned
            // down.
            Predicate<BlockPos> watched = bp -> {
                if (!allowed.test(bp))
                    return false;
                boolean yes = ok.test(bp);
                if (!yes)
                    turnedDown[0] = true;
                return yes;
            };
            List<BlockPos> found = findWork(level, worker.blockPosition(), res, 1,
                    Math.min(radius, WORK_SEARCH_RADIUS), watched);
            lastSearchTurnedDown = found.isEmpty() && turnedDown[0];
            if (found.isEmpty()) {
                // only remember areas that truly had nothing, not ones the caller turned down
                if (!turnedDown[0]) {
                    // Once past 4096 entries the whole cache is dropped, rather than evicted one
                    // entry at a time.
                    if (nothingNear.size() > 4096)
                        nothingNear.clear();
                    nothingNear.put(key, ticks + NOTHING_NEAR_TICKS);
                }
                return null;
            }
            // With count 1 this is the first spot in ring order. Ring order goes by the larger of
            // the x and z offsets, not by straight-line distance.
            return found.get(0);
        }
        return null;
    }

    /**
     * One-chunk cache shared by checkColumn calls, since neighbouring columns mostly fall in the
     * same chunk.
     */
    private static LevelChunk lastChunk    = null;
    private static long       lastChunkKey = Long.MIN_VALUE;

    private static void checkColumn(ServerLevel level, int x, int z, ResourceName res, BlockPos.MutableBlockPos pos,
                                    List<BlockPos> found, Predicate<BlockPos> ok) {
        long chunkKey = ChunkPos.pack(x >> 4, z >> 4);
        LevelChunk chunk;
        // The level is compared too, because the cache is static and searches can run in different
        // levels.
        if (chunkKey == lastChunkKey && lastChunk != null && lastChunk.getLevel() == level) {
            chunk = lastChunk;
        } else {
            // getChunkNow does not load chunks, so a column in an unloaded chunk is skipped
            // through the null check below.
            chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
            lastChunk = chunk;
            lastChunkKey = chunkKey;
        }
        if (chunk == null)
            return;
        int top    = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 0xf, z & 0xf);
        // Only WORK_SEARCH_DEPTH blocks below the surface are scanned, clamped to the level's
        // lowest y.
        int bottom = Math.max(level.getMinY(), top - WORK_SEARCH_DEPTH);
        // wood columns must have a wood source near the very top
        if (res == ResourceName.WOOD) {
            // Only the top three blocks are checked here. A wood source there accepts the column,
            // while a solid block met first rejects it; a log under a solid block therefore fails.
            boolean wood = false;
            for (int y = top; y >= top - 2 && y >= bottom; y--) {
                pos.set(x, y, z);
                BlockState bs = chunk.getBlockState(pos);
                ResourceSource s = ResourceSources.getFromBlock(bs.getBlock());
                if (s != null && s.resourceName == ResourceName.WOOD) {
                    wood = true;
                    break;
                }
                if (Material.of(bs).isSolid())
                    break;
            }
            if (!wood)
                return;
        }
        BlockPos firstLeaf = null;
        boolean airUnderLeaf = false;
        // At most one spot is taken per column: the first matching block from the top that passes
        // every check.
        for (int y = top; y >= bottom; y--) {
            pos.set(x, y, z);
            BlockState bs = chunk.getBlockState(pos);
            if (bs.isAir()) {
                // Air below a remembered leaf marks the crown as hanging.
                if (firstLeaf != null)
                    airUnderLeaf = true;
            } else {
                ResourceSource source = ResourceSources.getFromBlock(bs.getBlock());
                if (source != null && source.resourceName == res && source.blockStateTest.test(bs)) {
                    // Leaves count toward WOOD in the source table but are not work spots; only
                    // the topmost leaf of the column is remembered.
                    if (res == ResourceName.WOOD && "Leaves".equals(source.name)) {
                        if (firstLeaf == null)
                            firstLeaf = pos.immutable();
                    } else if (bs.getBlock() != Blocks.FARMLAND && bs.getBlock() != Blocks.SOUL_SAND) {
                        // A standing log is replaced by its trunk base as the work spot.
                        BlockPos at = res == ResourceName.WOOD && TreeFelling.isStandingLog(bs)
                                ? TreeFelling.trunkBase(level, pos) : pos.immutable();
                        // A block that fails any of these checks does not end the column; the scan
                        // continues downward.
                        if (level.getWorldBorder().isWithinBounds(at) && ResourceSources.canWorkAt(level, at, res)
                                && !BuildingUtils.isPosInsideAnyBuilding(false, at) && ok.test(at)) {
                            found.add(at);
                            return;
                        }
                    }
                } else if (res == ResourceName.WOOD && Material.of(bs).isSolid()) {
                    // For wood, a solid block that is not a wood source ends the column. A leaf
                    // seen above it with air in between is queued as a floating crown. Other
                    // resources keep scanning past solid blocks.
                    if (firstLeaf != null && airUnderLeaf && hangingCrowns.size() < MAX_HANGING_CROWNS_PER_SEARCH)
                        hangingCrowns.add(firstLeaf);
                    return;
                }
            }
        }
    }

    /** Clear a worker's behaviours; one carrying resources takes them home first. */
    private static void stopWork(WorkerUnit worker) {
        Unit unit = (Unit) worker;
        // Reset first, then the saved state is deleted so that nothing resumes the old gather.
        Unit.fullResetBehaviours(unit);
        if (worker.getGatherResourceGoal() != null)
            worker.getGatherResourceGoal().saveData.delete();
        // Only a worker that is actually carrying resources is sent home; an empty-handed one is
        // left idle.
        if (unit.getReturnResourcesGoal() != null
                && Resources.getTotalResourcesFromItems(unit.getItems()).getTotalValue() > 0)
            unit.getReturnResourcesGoal().returnToClosestBuilding();
        UnitSyncWorkerClientBoundPacket.sendSyncWorkerPacket((LivingEntity) worker);
    }

    /** The nearest built farm of this owner that still has room for another farmer. */
    private static @Nullable Building findFarm(String owner, Mob near) {
        // Returning farmers count too, so a farm is not over-filled while its workers walk home.
        Map<Building, Integer> farmers = new HashMap<>();
        for (WorkerUnit w : getWorkers(owner)) {
            Building farm = getFarm(w);
            if (farm != null)
                farmers.merge(farm, 1, Integer::sum);
        }
        Building best = null;
        double bestDist = Double.MAX_VALUE;
        for (Building b : BuildingServerEvents.getBuildings()) {
            // Only finished farms qualify, and a farm is recognised by its name alone.
            if (b.ownerName.equals(owner) && b.isBuilt && isFarm(b)
                    && farmers.getOrDefault(b, 0) < FARMERS_PER_FARM) {
                double d = b.centrePos.distSqr(near.blockPosition());
                if (d < bestDist) {
                    bestDist = d;
                    best = b;
                }
            }
        }
        return best;
    }

    public static boolean isFarm(Building b) {
        // The match includes a leading space, so " Farm" must follow another word in the name.
        return b.name.contains(" Farm");
    }

    /** The unfinished building to send a builder to: near ones first, new construction before
     *  repairs, and fewer builders already on it preferred. */
    private static @Nullable Building findBuildingSite(String owner, Mob near) {
        Building best = null;
        double bestScore = Double.MAX_VALUE;
        for (Building b : BuildingServerEvents.getBuildings()) {
            // Any building short of its block total qualifies, finished ones included, which makes
            // those repair jobs.
            if (b.ownerName.equals(owner) && b.getBlocksPlaced() < b.getBlocksTotal()) {
                // The 1e7 penalty on repairs equals roughly 3162 blocks of distance, so new
                // construction nearly always wins. Each builder already on a site adds 400. For
                // example, a site 30 blocks away with two builders scores 900 + 800 = 1700 and
                // loses to an empty site 40 blocks away at 1600.
                double score = b.centrePos.distSqr(near.blockPosition()) + (b.isBuilt ? 1e7 : 0.0)
                        + b.getBuilders(b.getLevel()).size() * 400.0;
                if (score < bestScore) {
                    bestScore = score;
                    best = b;
                }
            }
        }
        return best;
    }

    public static void onWorkerProduced(LivingEntity worker, String owner) {
        // Nothing is queued while the player's choice is IDLE.
        Job job = newWorkerJobs.getOrDefault(owner, Job.IDLE);
        if (job != Job.IDLE)
            pendingWorkers.add(new PendingWorker(worker, job, ticks + NEW_WORKER_DELAY));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        // Only the END phase counts, so ticks advances once per server tick.
        if (evt.phase != TickEvent.Phase.END)
            return;
        ticks += 1L;
        if (pendingWorkers.isEmpty())
            return;
        Iterator<PendingWorker> it = pendingWorkers.iterator();
        while (it.hasNext()) {
            PendingWorker p = it.next();
            // Not yet due, so it stays queued.
            if (p.dueTick() > ticks)
                continue;
            it.remove();
            // An entry is removed once due, whether or not it is used. A dead worker, or one whose
            // job no longer reads as IDLE, is dropped unchanged.
            if (p.worker().isAlive() && p.worker() instanceof WorkerUnit wu && getJob(wu) == Job.IDLE)
                putToWork(wu, p.job());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent evt) {
        if (evt.getEntity() instanceof ServerPlayer player) {
            // An empty string means no choice was saved, and the map is left as it is.
            String saved = PersistentData.of(player).getStringOr(NEW_JOB_TAG, "");
            if (!saved.isEmpty()) {
                try {
                    newWorkerJobs.put(player.getName().getString(), Job.valueOf(saved));
                } catch (IllegalArgumentException e) {
                    // unknown saved job: keep the default
                }
            }
        }
    }

    public static void sendSummary(ServerPlayer player) {
        String owner = player.getName().getString();
        // One id list per Job, indexed by ordinal, so the order follows Job's declaration order.
        List<List<Integer>> ids = new ArrayList<>();
        for (int i = 0; i < Job.values().length; i++)
            ids.add(new ArrayList<>());
        int farmers = 0;
        for (WorkerUnit w : getWorkers(owner)) {
            ids.get(getJob(w).ordinal()).add(((LivingEntity) w).getId());
            // Counts workers tied to a farm, returning ones included, the same way findFarm does.
            if (getFarm(w) != null)
                farmers++;
        }
        int farms = 0;
        int sites = 0;
        for (Building b : BuildingServerEvents.getBuildings()) {
            if (!b.ownerName.equals(owner))
                continue;
            if (b.isBuilt && isFarm(b))
                farms++;
            // Only unbuilt buildings count as sites, while findBuildingSite also picks finished
            // ones that need repair.
            if (!b.isBuilt)
                sites++;
        }
        // For example, 3 farms hold 6 slots, and with 4 farmers 2 slots are free. The clamp
        // reports 0 when farmers outnumber slots.
        int freeFarmSlots = Math.max(0, farms * FARMERS_PER_FARM - farmers);
        WorkforceClientboundPacket.send(player, ids, freeFarmSlots, sites, newWorkerJobs.getOrDefault(owner, Job.IDLE));
    }
}
