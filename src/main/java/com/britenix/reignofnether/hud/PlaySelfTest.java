package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.buildings.villagers.TownCentre;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.ruler.RulerGear;
import com.britenix.reignofnether.ruler.RulerServer;
import com.britenix.reignofnether.time.NightUtils;
import com.britenix.reignofnether.time.TimeClientEvents;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.util.Faction;
import com.britenix.reignofnether.workforce.WorkforceServerEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingDeathEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

/**
 * Plays a short match on its own: starts an RTS game against a bot, builds a town centre, puts villagers to
 * work, takes the ruler down and back up, fights a skirmish and a siege, logs what happened with screenshots
 * on the way, and then closes the game.
 *
 * Turns on with REIGNOFNETHER_SELFTEST=play, and needs a singleplayer world to run in.
 *
 * Tallied: whether the town centre got built, the resources gained since the workers went to work, the
 * villager count, deaths on each side, whether the client's inventory matches the server's around the
 * ruler's switches, and whether each building's kept count of placed blocks matches a fresh count, on both
 * sides, during the siege.
 */
public final class PlaySelfTest {

    private static final boolean ENABLED = "play".equals(System.getenv("REIGNOFNETHER_SELFTEST"));

    private static final String BOT = "Bot";

    private static int ticks = -1;

    // How long to wait for the town centre to be built, in ticks.
    private static final int BUILD_WAIT = 240 * 20;

    private static int builtAt   = -1; // when the town centre was found built, or given up on
    private static int workAt    = -1; // when more labour is set to work
    private static int fightAt   = -1; // when our soldiers are sent at the bot
    private static volatile String owner = null;
    private static volatile BlockPos tcAt = null;
    private static volatile int[] resAtWork = null;  // food wood ore, so the gained resources do not include what was already there
    private static volatile int villagersAtWork = -1;
    private static final List<String> deaths = new ArrayList<>();
    private static int ownDeaths = 0;
    private static int botDeaths = 0;

    private PlaySelfTest() {}

    private static void log(String s, Object... args) {
        ReignOfNether.LOGGER.info("[selftest-play] " + s, args);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent evt) {
        // Only units are tallied, and only when the level check passes, so each death is added
        // once.
        if (!ENABLED || evt.getEntity().level().isClientSide() || !(evt.getEntity() instanceof Unit u))
            return;
        // This runs on the thread that fires the death event, while the client tick and the
        // summary read these fields. The lock keeps the list and both counts in step.
        synchronized (deaths) {
            deaths.add(evt.getEntity().getType().toShortString() + "(" + u.getOwnerName() + ")"
                    + " by " + evt.getSource().getMsgId());
            // Any owner other than the bot counts as ours, including units with no owner name.
            if (u.getOwnerName().equals(BOT))
                botDeaths++;
            else
                ownDeaths++;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        if (!ENABLED || evt.phase != TickEvent.Phase.END)
            return;
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (mc.level == null || mc.player == null || server == null)
            return;
        // This starts at -1, so the first tick with a world, a player and a server is tick 0.
        // Ticks spent without any of these are not counted, and the schedule below waits for them.
        ticks += 1;
        // An exception is logged and swallowed. The tick count has already moved on, so any step
        // scheduled for this exact tick is skipped, not retried.
        try {
            tick(mc, server);
        } catch (Throwable t) {
            ReignOfNether.LOGGER.error("[selftest-play] exception at tick " + ticks, t);
        }
    }

    private static void tick(Minecraft mc, IntegratedServer server) {
        // ------------------------------------------------------------------
        // Start the match where the player stands, with the bot forty blocks
        // off.
        if (ticks == 40) {
            int id = mc.player.getId();
            // The owner name is read on the client thread. The server tasks below match units,
            // buildings and resources against it.
            owner = mc.player.getName().getString();
            // This runs later on the server thread, not during this tick. Anything it sets becomes
            // visible to the client only on a later tick.
            server.execute(() -> {
                // Peaceful is raised to easy so the bot's monsters can fight.
                if (server.getWorldData().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL)
                    server.setDifficulty(net.minecraft.world.Difficulty.EASY, true);
                // This takes the first player in the list, which in a singleplayer world is the
                // local one.
                ServerPlayer player = server.getPlayerList().getPlayers().get(0);
                net.minecraft.world.phys.Vec3 here = player.position();
                PlayerServerEvents.startRTS(id, here, Faction.VILLAGERS);
                // The bot's start is 40 blocks off on both x and z from the player's position.
                PlayerServerEvents.startRTSBot(BOT, here.add(40, 0, 40), Faction.MONSTERS);
                log("match started at {} (bot 40 blocks off)", here);
            });
        }

        if (ticks == 80 && !OrthoviewClientEvents.isEnabled())
            OrthoviewClientEvents.toggleEnable();
        if (ticks == 100) {
            List<LivingEntity> own = ownUnits();
            if (!own.isEmpty())
                OrthoviewClientEvents.centreCameraOnPos(own.get(0).blockPosition());
        }

        // ------------------------------------------------------------------
        // The opening: a town centre, and every worker we have on it.
        if (ticks == 140) {
            List<LivingEntity> own = ownUnits();
            // The building type has to be set before the spot search. Both the validity check and
            // the origin offset depend on the building being placed.
            BuildingClientEvents.setBuildingToPlace(TownCentre.class);
            // With no own units there is no spot, and nothing is placed. The log still reports a
            // null spot.
            BlockPos spot = own.isEmpty() ? null : findValidSpot(mc, own.get(0).blockPosition());
            if (spot != null) {
                int[] builders = own.stream()
                        .filter(e -> e instanceof WorkerUnit)
                        .mapToInt(Entity::getId)
                        .toArray();
                BuildingServerboundPacket.placeBuilding("Town Centre",
                        BuildingClientEvents.getBuildingOriginPos(spot), Rotation.NONE, owner,
                        builders, false);
            }
            // This is cleared whether or not a spot was found, so no placement is left armed for
            // the player.
            BuildingClientEvents.setBuildingToPlace(null);
            log("placing a town centre at {} with {} workers", spot, own.size());
        }

        if (ticks == 200)
            shot(mc, "play-1-building");
        // This polls once a second. Because the scan runs on the server, tcAt may only show up at
        // the next poll. The null check keeps the first town centre found.
        if (builtAt < 0 && ticks > 140 && ticks % 20 == 0) {
            server.execute(() -> {
                for (Building b : BuildingServerEvents.getBuildings())
                    if (b.ownerName.equals(owner) && b instanceof TownCentre && b.isBuilt
                            && tcAt == null)
                        tcAt = b.originPos;
            });
            // After BUILD_WAIT, which is 4800 ticks or 240 s, builtAt is set anyway so the later
            // stages still run. Stages that look up the town centre by tcAt then find none.
            if (tcAt != null || ticks > 140 + BUILD_WAIT) {
                builtAt = ticks;
                log("town centre {} after {} s", tcAt != null ? "built" : "NOT built", (ticks - 140) / 20);
                if (tcAt != null)
                    for (Building b : BuildingClientEvents.getBuildings())
                        if (b.originPos.equals(tcAt)) {
                            OrthoviewClientEvents.centreCameraOnPos(b.centrePos);
                            break;
                        }
            }
        }

        // ------------------------------------------------------------------
        // More labour: spawn villagers by the town centre and set them to
        // work.
        if (builtAt > 0 && ticks == builtAt + 60) {
            workAt = ticks;
            server.execute(() -> putToWork(server));
        }
        if (workAt > 0 && ticks == workAt + 100)
            shot(mc, "play-2-working");
        if (workAt > 0 && ticks == workAt + 110)
            OrthoviewClientEvents.zoomCam(-1000f); // zoom right in
        if (workAt > 0 && ticks == workAt + 140)
            shot(mc, "play-2b-close");
        // This is a positive step after the large negative one. The two calls are not meant to
        // cancel out exactly.
        if (workAt > 0 && ticks == workAt + 150)
            OrthoviewClientEvents.zoomCam(30f); // and back out

        // ------------------------------------------------------------------
        // The ruler: gear bought, down beside the town centre, armour bought
        // on foot, back up to commanding, and the client's inventory checked
        // against the server's after each step.
        if (workAt > 0 && ticks == workAt + 300)
            server.execute(() -> rulerDown(server));
        if (workAt > 0 && ticks == workAt + 400)
            server.execute(() -> {
                ServerPlayer p = server.getPlayerList().getPlayers().get(0);
                // Bought on foot this time.
                RulerServer.upgrade(p, RulerGear.Slot.ARMOR);
                log("ruler: armour bought on foot, now tiers {}", java.util.Arrays.toString(RulerServer.getTiers(p)));
            });
        if (workAt > 0 && ticks == workAt + 500)
            server.execute(() -> {
                RulerServer.ascend(server.getPlayerList().getPlayers().get(0));
                log("ruler: back to commanding");
            });
        // Five ticks before each check the server's inventory is copied; at
        // the check the client's is compared with that copy.
        for (int[] check : RULER_CHECKS)
            if (workAt > 0 && ticks == workAt + check[0] - 5)
                server.execute(() -> {
                    Inventory inv = server.getPlayerList().getPlayers().get(0).getInventory();
                    List<ItemStack> copy = new ArrayList<>();
                    // This uses the server's own slot count. The comparison stops at the shorter
                    // of the two inventories.
                    for (int i = 0; i < inv.getContainerSize(); i++)
                        copy.add(inv.getItem(i).copy());
                    serverInventory = copy;
                    serverArmour = server.getPlayerList().getPlayers().get(0).getArmorValue();
                });
            else if (workAt > 0 && ticks == workAt + check[0])
                compareInventory(mc, check[1]);
        if (workAt > 0 && ticks == workAt + 345)
            shot(mc, "play-r1-ruler");

        // A skirmish away from the base: both sides spawned, then our
        // soldiers sent at one of the bot's units.
        if (workAt > 0 && ticks == workAt + 1200)
            server.execute(() -> spawnFight(server));
        if (workAt > 0 && ticks == workAt + 1240) {
            fightAt = ticks;
            List<LivingEntity> soldiers = new ArrayList<>();
            List<LivingEntity> enemies = new ArrayList<>();
            Building tcClient = null;
            for (Building b : BuildingClientEvents.getBuildings())
                if (b.originPos.equals(tcAt))
                    tcClient = b;
            for (LivingEntity e : UnitClientEvents.getAllUnits()) {
                if (!(e instanceof Unit u))
                    continue;
                // The defenders posted around the town centre stay there.
                boolean onGuard = tcClient != null && e.distanceToSqr(Vec3.atCenterOf(tcClient.centrePos)) < 12 * 12;
                if (u.getOwnerName().equals(owner) && !(e instanceof WorkerUnit) && !onGuard)
                    soldiers.add(e);
                else if (u.getOwnerName().equals(BOT) && e.distanceToSqr(mc.player) < 200 * 200)
                    enemies.add(e);
            }
            // With no soldiers or no enemies, no command is sent, but fightAt is still set, so the
            // siege still starts 260 ticks later.
            if (!soldiers.isEmpty() && !enemies.isEmpty()) {
                LivingEntity target = enemies.get(0);
                UnitClientEvents.sendUnitCommandManual(UnitAction.ATTACK, target.getId(),
                        soldiers.stream().mapToInt(Entity::getId).toArray());
                OrthoviewClientEvents.centreCameraOnPos(target.blockPosition());
            }
            log("attack: {} soldiers sent at one of {} enemies", soldiers.size(), enemies.size());
        }
        if (fightAt > 0 && ticks == fightAt + 200)
            shot(mc, "play-3-fight");

        // ------------------------------------------------------------------
        // The siege: the bot's zombies attack the town centre, part of it is
        // blown up, and the block counts are checked on both sides.
        if (fightAt > 0 && ticks == fightAt + 260) {
            siegeAt = ticks;
            sieging = true;
            // Deaths are snapshotted under the same lock as onDeath. The siege summary reports
            // only deaths after this point.
            synchronized (deaths) {
                botDeathsAtSiege = botDeaths;
                ownDeathsAtSiege = ownDeaths;
            }
            server.execute(() -> startSiege(server));
            // Watch the town centre.
            if (tcAt != null)
                OrthoviewClientEvents.centreCameraOnPos(tcAt);
        }

        // The client copy is checked every tick. Counts accumulate in clientChecks until sieging
        // turns off at siegeAt+900.
        if (sieging) {
            // Checked on the client every tick; the server's side is checked
            // in onServerTick.
            checkCounts(BuildingClientEvents.getBuildings(), clientChecks, "client");
            // Every 40 ticks, which is 2 s. The client count is read here on the client thread and
            // handed as a string to the server-side log, so both sides appear on one line.
            if ((ticks - siegeAt) % 40 == 0) {
                // The client's copy of the town centre.
                int[] c = null;
                for (Building b : BuildingClientEvents.getBuildings())
                    if (b.originPos.equals(tcAt))
                        c = b.checkBlocksPlaced();
                String client = c == null ? "-" : c[0] + " (afresh " + c[1] + ")";
                server.execute(() -> logTownCentre(client));
            }
        }

        if (siegeAt > 0 && ticks == siegeAt + 300)
            server.execute(() -> blast(server));
        if (siegeAt > 0 && ticks == siegeAt + 330)
            shot(mc, "play-4-siege");
        // These three share a tick and run in this order. Checking stops before the summaries, so
        // the printed tallies are final.
        if (siegeAt > 0 && ticks == siegeAt + 900)
            sieging = false;
        if (siegeAt > 0 && ticks == siegeAt + 900)
            log("SUMMARY siege: block counts checked on the client {} times, {} wrong; on the server {} times, {} wrong"
                            + " | the bot lost {} units in the siege, the player {}",
                    clientChecks[0], clientChecks[1], serverChecks[0], serverChecks[1],
                    botDeaths - botDeathsAtSiege, ownDeaths - ownDeathsAtSiege);
        if (siegeAt > 0 && ticks == siegeAt + 900)
            server.execute(() -> summary(server));
        // The world is left 40 ticks after the summary is queued, so the queued server task has
        // run by then.
        if (siegeAt > 0 && ticks == siegeAt + 940)
            mc.stop();

        // ------------------------------------------------------------------
        if (ticks > 140 && ticks % 100 == 0) {
            int fps = mc.getFps();
            log("time: client {} | server sent {} target {} | near a night source {}",
                    mc.level.getDayTime(), TimeClientEvents.serverTime, TimeClientEvents.targetClientTime,
                    NightUtils.isInRangeOfNightSource(mc.player.position(), true));
            server.execute(() -> log("t={}s fps {} | server tick {} ms | units {} | buildings {} | resources {}",
                    ticks / 20, fps, String.format("%.1f", server.getAverageTickTimeNanos() / 1_000_000.0),
                    countUnits(), describeBuildings(), resources(owner)));
        }
    }

    /**
     * Six villagers spawned by the town centre and shared among the three
     * jobs, a villager ordered from the town centre, and a vindicator posted
     * at each side of it.
     */
    private static void putToWork(IntegratedServer server) {
        ServerLevel level = server.overworld();
        Building tc = null;
        for (Building b : BuildingServerEvents.getBuildings())
            if (b.originPos.equals(tcAt))
                tc = b;
        // If the town centre was given up on, nothing is spawned. resAtWork and villagersAtWork
        // then stay unset, and the summary prints "?" for the gains.
        if (tc == null)
            return;

        // The workers spawn around a ground spot near 10 blocks off the centre on x and z.
        BlockPos at = tc.getClosestGroundPos(tc.centrePos.offset(10, 0, 10), 2);
        List<net.minecraft.world.entity.Mob> fresh =
                spawn(level, EntityRegistrar.VILLAGER_UNIT.get(), 6, at, owner);

        // Three on wood, one on ore, the rest on food.
        List<WorkerUnit> wood = new ArrayList<>(), ore = new ArrayList<>(), food = new ArrayList<>();
        for (int i = 0; i < fresh.size(); i++) {
            // Indices 0 to 2 go to wood, 3 to ore, and 4 onward to food. If fewer than six spawn,
            // food is the job that comes up short.
            List<WorkerUnit> job = i < 3 ? wood : i < 4 ? ore : food;
            job.add((WorkerUnit) fresh.get(i));
        }
        int sent = WorkforceServerEvents.putToWork(wood, WorkforceServerEvents.Job.WOOD)
                + WorkforceServerEvents.putToWork(ore, WorkforceServerEvents.Job.ORE)
                + WorkforceServerEvents.putToWork(food, WorkforceServerEvents.Job.FOOD);

        // The baseline is taken right after the workers are sent. The summary's gains therefore
        // exclude whatever was held before.
        resAtWork = resourceArray(owner);
        villagersAtWork = countOwn(EntityRegistrar.VILLAGER_UNIT.get());

        // A villager from the town centre, as a player orders one from its
        // production menu.
        boolean ordered = tc instanceof ProductionBuilding
                && ProductionBuilding.startProductionItem((ProductionBuilding) tc, "Villager", tc.originPos);

        // A vindicator on the middle of each side of the town centre, just
        // outside its footprint.
        int half = 1 + Math.max(tc.maxCorner.getX() - tc.minCorner.getX(),
                tc.maxCorner.getZ() - tc.minCorner.getZ()) / 2;
        for (int[] d : new int[][]{{half, 0}, {-half, 0}, {0, half}, {0, -half}})
            spawn(level, EntityRegistrar.VINDICATOR_UNIT.get(), 1, tc.centrePos.offset(d[0], 0, d[1]), owner);
        log("{} more workers, {} sent to work (3 wood, 1 ore, 2 food); a villager ordered from the town centre: {} | resources {}",
                fresh.size(), sent, ordered, resources(owner));
    }

    /** Three fighters each side and no missiles: what a soldier can do to a soldier. */
    private static void spawnFight(IntegratedServer server) {
        ServerLevel level = server.overworld();
        Building tc = null;
        for (Building b : BuildingServerEvents.getBuildings())
            if (b.originPos.equals(tcAt))
                tc = b;
        // Without a town centre, the fight is placed relative to the player instead.
        BlockPos base = tc != null ? tc.centrePos : server.getPlayerList().getPlayers().get(0).blockPosition();

        // Off to one side of the base, away from the town centre's defenders.
        BlockPos ours = groundNear(level, base.offset(-14, 0, 0));
        BlockPos theirs = groundNear(level, base.offset(-26, 0, 0));
        spawn(level, EntityRegistrar.VINDICATOR_UNIT.get(), 3, ours, owner);
        spawn(level, EntityRegistrar.ZOMBIE_UNIT.get(), 3, theirs, BOT);
        log("fight: 3 vindicators at {}, 3 of the bot's zombies at {}", ours, theirs);
    }

    /**
     * Each entry is {ticks after workAt, index into RULER_CHECK_NAMES}.
     */
    private static final int[][] RULER_CHECKS = {{340, 0}, {440, 1}, {560, 2}};
    private static final String[] RULER_CHECK_NAMES = {"after going down", "after buying armour on foot", "after coming back"};
    private static volatile List<net.minecraft.world.item.ItemStack> serverInventory = null;
    private static volatile int serverArmour = -1;

    private static void rulerDown(IntegratedServer server) {
        ServerPlayer p = server.getPlayerList().getPlayers().get(0);
        Building tc = townCentre();
        if (tc == null) {
            log("ruler: no town centre to go down by");
            return;
        }
        // Resources for the gear, then the gear itself.
        ResourcesServerEvents.addSubtractResources(new Resources(owner, 5000, 5000, 5000));
        // SWORD appears twice, so it is upgraded twice.
        for (RulerGear.Slot slot : new RulerGear.Slot[]{RulerGear.Slot.SWORD, RulerGear.Slot.SWORD,
                RulerGear.Slot.PICKAXE, RulerGear.Slot.ARMOR})
            RulerServer.upgrade(p, slot);
        // Down just outside the town centre, not on it.
        int half = 1 + Math.max(tc.maxCorner.getX() - tc.minCorner.getX(),
                tc.maxCorner.getZ() - tc.minCorner.getZ()) / 2;
        // This spot is three blocks past the footprint edge on x and three off centre on z.
        BlockPos spot = groundNear(server.overworld(), tc.centrePos.offset(half + 3, 0, 3));
        RulerServer.descend(p, spot);
        log("ruler: tiers {}, gone down at {}: {}", java.util.Arrays.toString(RulerServer.getTiers(p)),
                spot, RulerServer.isRuler(p));
    }

    /** What the client holds, against what the server holds, with the
     *  armour points on both sides. */
    private static void compareInventory(Minecraft mc, int which) {
        List<net.minecraft.world.item.ItemStack> expected = serverInventory;
        Inventory inv = mc.player.getInventory();
        List<String> wrong = new ArrayList<>();
        // A missing server copy skips the comparison. The log then reports "no server copy"
        // instead of a match.
        for (int i = 0; expected != null && i < expected.size() && i < inv.getContainerSize(); i++)
            if (!net.minecraft.world.item.ItemStack.matches(expected.get(i), inv.getItem(i)))
                wrong.add(i + ": " + inv.getItem(i) + " here, " + expected.get(i) + " on the server");
        log("ruler {}: screen {}, armour points here {} (server {}), kit here {} | {}",
                RULER_CHECK_NAMES[which],
                mc.gui.screen() == null ? "none" : mc.gui.screen().getClass().getSimpleName(),
                mc.player.getArmorValue(), serverArmour, describeArmour(inv),
                expected == null ? "no server copy" : wrong.isEmpty() ? "the same as on the server" : "FAIL - " + wrong);
    }

    private static String describeArmour(Inventory inv) {
        StringBuilder sb = new StringBuilder();
        // Only the first three hotbar slots are listed here, followed by the armour slots.
        for (int i = 0; i < 3; i++) // hotbar
            sb.append(inv.getItem(i).getItem()).append(' ');
        for (net.minecraft.world.entity.EquipmentSlot slot : RulerGear.ARMOR_SLOTS)
            sb.append(inv.player.getItemBySlot(slot).getItem()).append(' ');
        return sb.toString().trim();
    }

    // Siege state, and the block-count tallies of each side: checks made,
    // and how many of them were wrong.
    private static volatile boolean sieging = false;
    private static int siegeAt = -1;
    private static int botDeathsAtSiege = 0;
    private static int ownDeathsAtSiege = 0;
    private static final int[] clientChecks = new int[2];
    private static final int[] serverChecks = new int[2];

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        if (!ENABLED || !sieging || evt.phase != TickEvent.Phase.END)
            return;
        checkCounts(BuildingServerEvents.getBuildings(), serverChecks, "server");
    }

    private static void checkCounts(List<Building> buildings, int[] tally, String side) {
        // This iterates a copy of the list, so buildings added or removed during the check do not
        // disturb the loop.
        for (Building b : new ArrayList<>(buildings)) {
            int[] c = b.checkBlocksPlaced();
            if (c == null)
                continue;
            tally[0] += 1;
            // Every mismatch is counted, but only the first 10 per side are logged, so the log
            // stays readable.
            if (c[0] != c[1] && ++tally[1] <= 10)
                log("FAIL ({}): {} at {} kept {} blocks placed, there are {}", side, b.name, b.originPos, c[0], c[1]);
        }
    }

    private static Building townCentre() {
        for (Building b : BuildingServerEvents.getBuildings())
            if (b.originPos.equals(tcAt))
                return b;
        return null;
    }

    /**
     * Eight of the bot's zombies spawned beside the town centre and given it
     * as their building target.
     */
    private static void startSiege(IntegratedServer server) {
        Building tc = townCentre();
        if (tc == null) {
            log("siege: no town centre");
            return;
        }
        // Spawned just off one side of it, not on it.
        int half = 1 + Math.max(tc.maxCorner.getX() - tc.minCorner.getX(),
                tc.maxCorner.getZ() - tc.minCorner.getZ()) / 2;
        // The zombies are spawned four blocks past the footprint edge on x, on the ground.
        List<net.minecraft.world.entity.Mob> zombies = spawn(server.overworld(),
                EntityRegistrar.ZOMBIE_UNIT.get(), 8,
                groundNear(server.overworld(), tc.centrePos.offset(half + 4, 0, 0)), BOT);
        for (net.minecraft.world.entity.Mob z : zombies)
            ((AttackerUnit) z).setAttackBuildingTarget(tc.originPos);
        log("siege: {} of the bot's zombies sent at the town centre ({} of {} blocks standing, health {}/{})",
                zombies.size(), tc.getBlocksPlaced(), tc.getBlocksTotal(), tc.getHealth(), tc.getMaxHealth());
    }

    /**
     * Blow a hole in the town centre and log its block count in the world
     * before and after.
     */
    private static void blast(IntegratedServer server) {
        Building tc = townCentre();
        if (tc == null)
            return;
        // The standing block with the lowest x, and of those the one nearest
        // two above the centre.
        BlockPos at = null;
        // Air blocks are skipped, so the blast always lands on a block still standing.
        for (BuildingBlock b : tc.getBlocks()) {
            if (b.getBlockState().isAir())
                continue;
            // The lowest x wins. Among ties, the block whose y is closest to two above the centre
            // wins.
            if (at == null || b.getBlockPos().getX() < at.getX()
                    || b.getBlockPos().getX() == at.getX()
                    && Math.abs(b.getBlockPos().getY() - tc.centrePos.getY() - 2)
                    < Math.abs(at.getY() - tc.centrePos.getY() - 2))
                at = b.getBlockPos();
        }
        if (at == null)
            return;
        // -1 stands for no count from the building before the blast.
        int before = tc.checkBlocksPlaced() == null ? -1 : tc.checkBlocksPlaced()[1];
        server.overworld().explode(null, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 3f,
                Level.ExplosionInteraction.BLOCK);
        int[] after = tc.checkBlocksPlaced();
        log("siege: explosion at {} - town centre blocks in the world {} -> {}",
                at, before, after == null ? "?" : after[1]);
    }

    private static void logTownCentre(String client) {
        Building tc = townCentre();
        if (tc == null) {
            // With no building at tcAt on the server, the town centre counts as gone.
            log("siege t={}s: the town centre is gone (destroyed) | client count {}", (ticks - siegeAt) / 20, client);
            return;
        }
        // The kept count of placed blocks, and a fresh count.
        int[] c = tc.checkBlocksPlaced();
        log("siege t={}s: town centre on the server {} blocks (afresh {}), health {}/{}, destroyed {} | on this client {}",
                (ticks - siegeAt) / 20,
                c == null ? "?" : c[0],
                c == null ? "?" : c[1],
                tc.getHealth(), tc.getMaxHealth(), tc.isDestroyedServerside, client);
    }

    private static BlockPos groundNear(ServerLevel level, BlockPos p) {
        return level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p);
    }

    /** Spawns n units of a type on the ground around a spot, owned by who. */
    private static List<net.minecraft.world.entity.Mob> spawn(ServerLevel level,
                                                              net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob> type,
                                                              int n, BlockPos at, String who) {
        List<net.minecraft.world.entity.Mob> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            net.minecraft.world.entity.Mob m = type.create(level, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
            if (m == null)
                continue;
            // Units fill a 3-wide grid row by row: x goes -1, 0, 1 and z goes 0, 1, 2 and so on.
            // Eight units, for example, make three rows, the last one two wide.
            BlockPos p = groundNear(level, at.offset(i % 3 - 1, 0, i / 3));
            // Adding 0.5 to x and z puts each unit in the middle of its block.
            m.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0, 0);
            ((Unit) m).setOwnerName(who);
            level.addFreshEntity(m);
            out.add(m);
        }
        return out;
    }

    private static void summary(IntegratedServer server) {
        int[] now = resourceArray(owner);
        boolean tcBuilt = false;
        for (Building b : BuildingServerEvents.getBuildings())
            if (b.originPos.equals(tcAt) && b.isBuilt)
                tcBuilt = true;
        log("SUMMARY town centre built {} | resources {} (since the workers went to work: food {}, wood {}, ore {})"
                        + " | villagers {} -> {}",
                tcBuilt, resources(owner),
                resAtWork != null && now != null ? now[0] - resAtWork[0] : "?",
                resAtWork != null && now != null ? now[1] - resAtWork[1] : "?",
                resAtWork != null && now != null ? now[2] - resAtWork[2] : "?",
                villagersAtWork, countOwn(EntityRegistrar.VILLAGER_UNIT.get()));

        synchronized (deaths) {
            log("SUMMARY deaths: own {}, bot {}: {}", ownDeaths, botDeaths, deaths);
        }
        log("SUMMARY units {} | buildings {}", countUnits(), describeBuildings());
    }

    private static int countOwn(net.minecraft.world.entity.EntityType<?> type) {
        int n = 0;
        for (LivingEntity le : UnitServerEvents.getAllUnits())
            if (le.getType() == type && le instanceof Unit u && u.getOwnerName().equals(owner) && le.isAlive())
                n += 1;
        return n;
    }

    private static int[] resourceArray(String who) {
        // This returns null when the owner has no resources entry. The callers print "?" in that
        // case.
        for (Resources r : ResourcesServerEvents.resourcesList)
            if (r.ownerName.equals(who))
                return new int[]{r.food, r.wood, r.ore};
        return null;
    }

    private static String resources(String who) {
        int[] r = resourceArray(who);
        return r == null ? "?" : "food " + r[0] + " wood " + r[1] + " ore " + r[2];
    }

    private static String countUnits() {
        Map<String, Integer> byOwner = new TreeMap<>();
        for (LivingEntity le : UnitServerEvents.getAllUnits()) {
            if (!(le instanceof Unit u))
                continue;
            // An empty owner name is shown as "-", so it still sorts and reads as a key.
            String owner = u.getOwnerName().isEmpty() ? "-" : u.getOwnerName();
            // The keys are "owner type", sorted by the TreeMap, so the logs line up from run to
            // run.
            byOwner.merge(owner + " " + le.getType().toShortString(), 1, Integer::sum);
        }
        return byOwner.toString();
    }

    private static String describeBuildings() {
        List<String> out = new ArrayList<>();
        for (Building b : BuildingServerEvents.getBuildings()) {
            out.add(b.ownerName + " " + b.name
                    + String.format(" %.0f%%", b.getBlocksPlacedPercent() * 100)
                    + (b.isBuilt ? " built" : ""));
        }
        return out.toString();
    }

    private static List<LivingEntity> ownUnits() {
        List<LivingEntity> own = new ArrayList<>();
        for (LivingEntity e : UnitClientEvents.getAllUnits())
            if (UnitClientEvents.getPlayerToEntityRelationship(e) == Relationship.OWNED)
                own.add(e);
        return own;
    }

    /**
     * The first spot the building being placed fits on, found by walking out
     * from near in square rings two blocks apart, up to forty blocks away.
     */
    private static BlockPos findValidSpot(Minecraft mc, BlockPos near) {
        // The search walks square rings from radius 4 to 40 in steps of 2. Only points on each
        // ring's edge are tried, so the nearest ring that fits wins.
        for (int r = 4; r <= 40; r += 2) {
            for (int dx = -r; dx <= r; dx += 2) {
                for (int dz = -r; dz <= r; dz += 2) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r)
                        continue;
                    int x = near.getX() + dx;
                    int z = near.getZ() + dz;
                    // The heightmap gives the first free block, so subtracting 1 gives the top
                    // solid block.
                    int y = mc.level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types
                            .MOTION_BLOCKING, x, z) - 1;
                    BlockPos ground = new BlockPos(x, y, z);
                    if (BuildingClientEvents.isBuildingPlacementValid(
                            BuildingClientEvents.getBuildingOriginPos(ground)))
                        return ground;
                }
            }
        }
        return null;
    }

    private static void shot(Minecraft mc, String name) {
        net.minecraft.client.Screenshot.grab(mc.gameDirectory, name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                msg -> log("{}", msg.getString()));
    }
}
