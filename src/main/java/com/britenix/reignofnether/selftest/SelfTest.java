/*
 * Runs scripted client self-tests, one per run, chosen by the reignofnether.selftest property;
 * each test is a switch on a tick counter that fires steps at fixed ticks. register hooks tick,
 * and tickTitle for the title test, onto the end of every client tick. tick counts ticks while a
 * world is loaded and hands each one to the chosen script. The steps toggle the orthographic view,
 * move the camera, post synthetic mouse events, log state and take screenshots, and they end by
 * stopping the client when QUIT allows. Steps pass values to later steps through static fields
 * (ticks, panFrom, foggedTarget, ownSpot), so their tick order matters.
 */
package com.britenix.reignofnether.selftest;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.fogofwar.FogMistRenderer;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.client.event.ScreenEvent;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitClientEvents;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Drives the client through scripted steps, logging and taking screenshots along the way.
 * Opt in with -Dreignofnether.selftest (true, or the name of a single test);
 * -Dreignofnether.selftest.quit=false keeps the game open afterwards.
 */
public final class SelfTest {

    /**
     * Each of these flags compares the property to a different name, so at most one can be true in
     * a run.
     */
    private static final boolean FOG_ONLY = "fog".equals(System.getProperty("reignofnether.selftest"));
    private static final boolean NATION_ONLY = "nation".equals(System.getProperty("reignofnether.selftest"));
    private static final boolean ZOOM_ONLY = "zoom".equals(System.getProperty("reignofnether.selftest"));
    private static final boolean MIST_ONLY = "mist".equals(System.getProperty("reignofnether.selftest"));
    private static final boolean PAN_ONLY = "pan".equals(System.getProperty("reignofnether.selftest"));
    /**
     * Where the camera stood when a pan key started being held; the pan and WASD scripts set it
     * before holding a key and read it when they release it.
     */
    private static Vec3 panFrom = null;
    private static final boolean MAPVIEW_ONLY = "mapview".equals(System.getProperty("reignofnether.selftest"));
    /**
     * Boolean.getBoolean is true only for the value "true" (any case), and any named test also
     * turns the runner on. A name that matches none of these, such as "title" or a misspelling,
     * leaves tick unregistered.
     */
    private static final boolean ENABLED =
            Boolean.getBoolean("reignofnether.selftest") || FOG_ONLY || NATION_ONLY || ZOOM_ONLY || MIST_ONLY
                    || PAN_ONLY || MAPVIEW_ONLY
                    || "wasd".equals(System.getProperty("reignofnether.selftest"));
    /**
     * The game is stopped at the end of a script unless the property is exactly "false"; leaving
     * it unset quits.
     */
    private static final boolean QUIT = !"false".equals(System.getProperty("reignofnether.selftest.quit"));

    /**
     * Starts at -1 so the first counted tick is 0. tick resets it whenever there is no level or
     * player, so a script starts over from the beginning on each world join.
     */
    private static int ticks = -1;
    /**
     * Set by the fog script at tick 270, possibly to null when no fogged chunk is found. The
     * pillar step at 420 and the report at 480 read it.
     */
    private static Vec3 foggedTarget = Vec3.ZERO;

    private SelfTest() {}

    public static void register() {
        // tick is only registered when some script is enabled; the title test never runs through
        // tick.
        if (ENABLED)
            ClientTickEvents.END_CLIENT_TICK.register(SelfTest::tick);
        // the title screen test is registered on its own
        if ("title".equals(System.getProperty("reignofnether.selftest")))
            ClientTickEvents.END_CLIENT_TICK.register(SelfTest::tickTitle);
    }

    /**
     * Counts only the ticks on which the title screen is shown with no overlay, and is never
     * reset.
     */
    private static int titleTicks = 0;

    private static void tickTitle(Minecraft mc) {
        // Ticks under another screen or a loading overlay are not counted, so the shot timings
        // start once the title screen is actually visible.
        if (!(mc.gui.screen() instanceof net.minecraft.client.gui.screens.TitleScreen)) return;
        if (mc.gui.overlay() != null) return;
        titleTicks++;
        switch (titleTicks) {
            case 22 -> shot(mc, "title-1-flying");
            case 40 -> shot(mc, "title-2-landed");
            case 46 -> shot(mc, "title-3-sign-dropping");
            case 50 -> shot(mc, "title-4-sign-caught");
            case 56 -> shot(mc, "title-5-word-flying");
            case 59 -> shot(mc, "title-6-word-close");
            case 61 -> shot(mc, "title-6b-sinking");
            case 64 -> shot(mc, "title-6c-swing");
            case 67 -> shot(mc, "title-6d-swing");
            case 71 -> shot(mc, "title-6e-gleam");
            case 75 -> shot(mc, "title-6f-gleam");
            // mouseHandler positions are window pixels, so the GUI-scaled point is multiplied by
            // the GUI scale. For example, with scale 2 and a 480×240 GUI, the cursor goes to (480,
            // 236).
            case 80 -> {
                // hover the mouse over a button below the middle of the screen
                double s = mc.getWindow().getGuiScale();
                int gw = mc.getWindow().getGuiScaledWidth();
                int gh = mc.getWindow().getGuiScaledHeight();
                placeMouse(mc, gw / 2.0 * s, (gh / 4.0 + 48.0 + 10.0) * s);
            }
            case 90 -> shot(mc, "title-7-glowing");
            case 130 -> shot(mc, "title-8-lava");
            // The title test stops the game here regardless of QUIT.
            case 136 -> mc.stop();
            default -> { }
        }
    }

    /**
     * Fog-of-war script: turn on orthoview, view owned land, then a fogged chunk, put a gold
     * pillar there, and view it with the fog on and then off. It then places a house and floating
     * resource texts near an owned unit for screenshots, and finally parks the cursor on the top
     * bar.
     */
    private static void tickFog(Minecraft mc) {
        switch (ticks) {
            case 100 -> {
                // toggleEnable flips the state, so it is only called when the view is off;
                // otherwise a run that starts in orthoview would turn it off.
                if (!OrthoviewClientEvents.isEnabled())
                    OrthoviewClientEvents.toggleEnable();
            }
            case 140 -> {
                // centre the camera on one of our own units
                for (net.minecraft.world.entity.LivingEntity unit : UnitClientEvents.getAllUnits()) {
                    // Only the first owned unit in iteration order is used; with no owned unit the
                    // camera stays where it was.
                    if (UnitClientEvents.getPlayerToEntityRelationship(unit) == Relationship.OWNED) {
                        OrthoviewClientEvents.centreCameraOnPos(unit.position());
                        break;
                    }
                }
            }
            case 260 -> {
                ReignOfNether.LOGGER.info("[selftest] own land: {} | fps {}",
                        FogOfWarClientEvents.describe(), mc.getFps());
                shot(mc, "fog-1-own");
            }
            case 270 -> {
                // A null here makes the pillar at 420 and the report at 480 do nothing.
                foggedTarget = findFogged(mc);
                ReignOfNether.LOGGER.info("[selftest] looking at fogged land at {}", foggedTarget);
                if (foggedTarget != null)
                    OrthoviewClientEvents.centreCameraOnPos(foggedTarget);
            }
            case 400 -> {
                ReignOfNether.LOGGER.info("[selftest] fogged land: {} | fps {} | {}",
                        FogOfWarClientEvents.describe(), mc.getFps(), FogMistRenderer.takeTiming());
                shot(mc, "fog-2-fogged");
            }
            case 420 -> pillar(mc, foggedTarget);
            // When no fogged chunk was found, the pillar is skipped and this step has no pillar to
            // read, so it does nothing.
            case 480 -> {
                if (foggedTarget == null) return;
                // what the client knows about the pillar and the fog over its chunk
                net.minecraft.core.BlockPos column = net.minecraft.core.BlockPos.containing(foggedTarget).above(2);
                // Mth.floor before the shift keeps negative coordinates in the right chunk: x =
                // -0.5 floors to -1, and -1 >> 4 gives chunk -1, not 0.
                int pcx = net.minecraft.util.Mth.floor(foggedTarget.x) >> 4;
                int pcz = net.minecraft.util.Mth.floor(foggedTarget.z) >> 4;
                ReignOfNether.LOGGER.info(
                        "[selftest] pillar at {}: client has {} | column in view {} explored {} drawn {} | {}",
                        foggedTarget, mc.level.getBlockState(column),
                        com.britenix.reignofnether.fogofwar.FogOfWarClientEvents.isBrightChunk(pcx, pcz),
                        com.britenix.reignofnether.fogofwar.FogOfWarClientEvents.isExploredChunk(pcx, pcz),
                        com.britenix.reignofnether.fogofwar.FogOfWarClientEvents.isColumnDrawn(net.minecraft.world.level.ChunkPos.pack(pcx, pcz)),
                        com.britenix.reignofnether.fogofwar.FogMistRenderer.takeTiming());
                shot(mc, "fog-3-pillar-hidden");
            }
            case 490 -> {
                // same camera, fog off
                FogOfWarClientEvents.setEnabled(false);
            }
            case 630 -> {
                ReignOfNether.LOGGER.info("[selftest] same view, fog off here: fps {}", mc.getFps());
                shot(mc, "fog-4-off");
            }
            case 640 -> {
                // back to one of our own units, and remember where it stands
                for (net.minecraft.world.entity.LivingEntity unit : UnitClientEvents.getAllUnits()) {
                    if (UnitClientEvents.getPlayerToEntityRelationship(unit) == Relationship.OWNED) {
                        OrthoviewClientEvents.centreCameraOnPos(unit.position());
                        // ownSpot stays null if no owned unit exists; the later floating-text and
                        // placement steps then skip themselves.
                        ownSpot = unit.blockPosition();
                        break;
                    }
                }
            }
            // Chooses the house as the building being placed before the placement search at 745
            // runs.
            case 680 -> com.britenix.reignofnether.building.BuildingClientEvents.setBuildingToPlace(
                    com.britenix.reignofnether.building.buildings.villagers.VillagerHouse.class);
            case 690 -> {
                if (ownSpot != null)
                    com.britenix.reignofnether.resources.ResourcesClientEvents.addFloatingTextsFromResources(
                            new com.britenix.reignofnether.resources.Resources(
                                    mc.player.getName().getString(), 15, 30, 10), ownSpot);
            }
            case 710 -> shot(mc, "holo-1");
            case 740 -> shot(mc, "holo-2");
            // Posted straight to the mod's event bus at the centre of the GUI, as if the wheel
            // moved over the current screen (which may be null in-game).
            case 741 -> {
                // one notch of the mouse wheel over the middle of the screen
                FabricEvents.post(new ScreenEvent.MouseScrolled.Post(
                        mc.gui.screen(), guiX(mc, 0.5), guiY(mc, 0.5), 1.0));
            }
            case 743 -> shot(mc, "holo-2b-turned");
            case 745 -> {
                // look at a spot near our unit where the house may be placed
                net.minecraft.core.BlockPos valid = ownSpot == null ? null : findValidSpot(mc, ownSpot);
                ReignOfNether.LOGGER.info("[selftest] a spot the house may go: {}", valid);
                if (valid != null) {
                    ownSpot = valid;
                    OrthoviewClientEvents.centreCameraOnPos(net.minecraft.world.phys.Vec3.atCenterOf(valid));
                }
            }
            case 780 -> {
                // A second set of texts four blocks east and south of the chosen spot, so it does
                // not overlap the first one.
                if (ownSpot != null)
                    com.britenix.reignofnether.resources.ResourcesClientEvents.addFloatingTextsFromResources(
                            new com.britenix.reignofnether.resources.Resources(
                                    mc.player.getName().getString(), 15, 30, 10), ownSpot.offset(4, 0, 4));
            }
            case 796 -> shot(mc, "holo-3");
            case 815 -> shot(mc, "cursor-on-bar");
            case 820 -> {
                if (QUIT) mc.stop();
            }
            // default only runs on ticks that match no case, so the cursor is held centred on
            // ticks 645–799 between the steps above and near the top bar (window pixels, 30 left
            // of centre, 14 down) from 800 on.
            default -> {
                // the cursor goes near the top bar from 800 on, and stays centred before that
                if (ticks >= 800) placeMouse(mc, mc.getWindow().getScreenWidth() / 2.0 - 30, 14);
                else if (ticks >= 645) centreMouse(mc);
            }
        }
    }

    /** Fog mist over fogged water (or land), zoomed out, half way in, and with the fog off. */
    private static void tickMist(Minecraft mc) {
        // Mist script: view fogged water (or ground) fully zoomed out, then part way in, then with
        // the fog off, logging fps and the mist timing at each view.
        switch (ticks) {
            case 100 -> {
                if (!OrthoviewClientEvents.isEnabled()) OrthoviewClientEvents.toggleEnable();
            }
            case 140 -> {
                Vec3 target = findFoggedWater(mc);
                // findFoggedWater returns null when a spot is pinned, which sends the search to
                // findFogged and its pinned coordinates.
                if (target == null) target = findFogged(mc);
                ReignOfNether.LOGGER.info("[selftest] mist: looking at fogged land at {}", target);
                if (target != null) OrthoviewClientEvents.centreCameraOnPos(target);
                // A step of 1000 is taken as far out as the zoom goes; the same step is used for
                // "all the way out" in the map view script.
                OrthoviewClientEvents.zoomCam(1000);
            }
            // takeTiming is read and discarded here, so the readings logged at 330 and 440 each
            // cover the 30 ticks since the reset.
            case 300, 410 -> FogMistRenderer.takeTiming(); // reset the meters
            case 330 -> {
                ReignOfNether.LOGGER.info("[selftest] mist zoomed out ({}): fps {} | {}",
                        OrthoviewClientEvents.getZoom(), mc.getFps(), FogMistRenderer.takeTiming());
                shot(mc, "mist-1-wide");
            }
            case 340 -> {
                // all the way in, then part of the way back out
                OrthoviewClientEvents.zoomCam(-1000);
                // zoomCam moves relative to the current zoom, so the -1000 first brings it to the
                // inner limit and the +60 is then measured from a known point.
                OrthoviewClientEvents.zoomCam(60);
            }
            case 440 -> {
                ReignOfNether.LOGGER.info("[selftest] mist half way ({}): fps {} | {}",
                        OrthoviewClientEvents.getZoom(), mc.getFps(), FogMistRenderer.takeTiming());
                shot(mc, "mist-2-mid");
            }
            case 450 -> FogOfWarClientEvents.setEnabled(false);
            case 560 -> {
                ReignOfNether.LOGGER.info("[selftest] mist: same view, fog off: fps {}", mc.getFps());
                shot(mc, "mist-3-off");
            }
            case 570 -> {
                if (QUIT) mc.stop();
            }
        }
    }

    /** The WASD camera setting in the controls screen, then W and D held to pan the camera */
    private static void tickWasd(Minecraft mc) {
        switch (ticks) {
            case 60 -> {                      // controls off
                // The setting is changed before a new ControlsScreen is built so the screen shows
                // the new value; at 95 the screen is rebuilt again for the same reason.
                com.britenix.reignofnether.orthoview.RtsCameraKeys.setWasd(false);
                mc.gui.setScreen(new net.minecraft.client.gui.screens.options.controls.ControlsScreen(null, mc.options));
            }
            case 90 -> shot(mc, "wasd-1-controls-off");
            case 95 -> {                      // turn it on
                com.britenix.reignofnether.orthoview.RtsCameraKeys.setWasd(true);
                mc.gui.setScreen(new net.minecraft.client.gui.screens.options.controls.ControlsScreen(null, mc.options));
            }
            case 120 -> shot(mc, "wasd-2-controls-on");
            case 125 -> mc.gui.setScreen(null);

            case 140 -> {                     // the hud
                if (!OrthoviewClientEvents.isEnabled()) OrthoviewClientEvents.toggleEnable();
            }
            case 180 -> {
                for (LivingEntity unit : UnitClientEvents.getAllUnits()) {
                    // Only a worker unit is picked, and it is selected as well as centred, so the
                    // HUD shot at 220 shows a selected worker.
                    if (UnitClientEvents.getPlayerToEntityRelationship(unit) == Relationship.OWNED && unit instanceof com.britenix.reignofnether.unit.interfaces.WorkerUnit) {
                        UnitClientEvents.addSelectedUnit(unit);
                        OrthoviewClientEvents.centreCameraOnPos(unit.position());
                        break;
                    }
                }
            }
            case 220 -> shot(mc, "wasd-3-hud");

            case 230 -> {                     // W, and watch where the camera goes
                panFrom = mc.player.position();
                // The key stays held for 40 ticks, logged as 2 s, until it is cleared at 270.
                com.britenix.reignofnether.orthoview.RtsCameraKeys.heldByTest.add(26); // SDL scancode of W
            }
            case 270 -> {
                com.britenix.reignofnether.orthoview.RtsCameraKeys.heldByTest.clear();
                ReignOfNether.LOGGER.info(
                        "[selftest] wasd: W held 2 s: camera went {} blocks",
                        String.format("%.1f", Math.hypot(mc.player.getX() - panFrom.x, mc.player.getZ() - panFrom.z)));
                panFrom = mc.player.position();
                com.britenix.reignofnether.orthoview.RtsCameraKeys.heldByTest.add(7); // SDL scancode of D
            }
            case 310 -> {
                com.britenix.reignofnether.orthoview.RtsCameraKeys.heldByTest.clear();
                ReignOfNether.LOGGER.info(
                        "[selftest] wasd: D held 2 s: camera went {} blocks | setting on: {}",
                        String.format("%.1f", Math.hypot(mc.player.getX() - panFrom.x, mc.player.getZ() - panFrom.z)),
                        com.britenix.reignofnether.orthoview.RtsCameraKeys.isWasd());
            }
            case 320 -> {
                // The WASD setting is turned back off even when QUIT keeps the game open.
                com.britenix.reignofnether.orthoview.RtsCameraKeys.setWasd(false);
                if (QUIT) mc.stop();
            }
        }
    }

    /** Orthoview over the whole map, at its edge, and closer in, with the fog off. */
    private static void tickMapView(Minecraft mc) {
        // Read again on every tick; the map edge defaults to 256 blocks from the origin on both
        // axes.
        int edge = Integer.getInteger("reignofnether.selftest.mapEdge", 256);
        switch (ticks) {
            // The fog is turned off first so the whole-map shots show the terrain.
            case 60 -> FogOfWarClientEvents.setEnabled(false);
            case 100 -> {
                if (!OrthoviewClientEvents.isEnabled()) OrthoviewClientEvents.toggleEnable();
            }
            case 140 -> {
                OrthoviewClientEvents.centreCameraOnPos(new Vec3(0, 63, 0));
                OrthoviewClientEvents.zoomCam(1000); // all the way out
            }
            case 400 -> shot(mc, "mapview-1-whole");
            case 410 -> {
                // just inside the map edge
                OrthoviewClientEvents.centreCameraOnPos(new Vec3(edge - 20, 63, edge - 20));
            }
            case 640 -> {
                shot(mc, "mapview-2-edge");
                // log what the server has past the edge
                net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
                // The ServerLevel is read on the server thread through execute. In multiplayer
                // there is no integrated server, so this report is skipped.
                if (server != null) server.execute(() -> {
                    net.minecraft.server.level.ServerLevel level = server.overworld();
                    // Probes three points on the diagonal past the edge; with edge 256, d = 8
                    // gives (264, 264) in chunk (16, 16). getChunkNow does not load a chunk, so
                    // unloaded ones are reported as such.
                    for (int d : new int[]{8, 40, 120}) {
                        int x = edge + d, z = edge + d;
                        net.minecraft.world.level.chunk.LevelChunk chunk = level.getChunkSource()
                                .getChunkNow(x >> 4, z >> 4);
                        ReignOfNether.LOGGER.info(
                                "[selftest] {} past the edge ({}, {}): {} | at 63 {} | at 64 {} | floor {}",
                                d, x, z, chunk == null ? "not loaded" : "loaded",
                                level.getBlockState(new net.minecraft.core.BlockPos(x, 63, z)),
                                level.getBlockState(new net.minecraft.core.BlockPos(x, 64, z)),
                                level.getBlockState(new net.minecraft.core.BlockPos(x, 50, z)));
                    }
                    ReignOfNether.LOGGER.info("[selftest] generator {} | data packs {} | world border {}",
                            level.getChunkSource().getGenerator().getClass().getSimpleName(),
                            server.getPackRepository().getSelectedIds(),
                            level.getWorldBorder().getSize());
                });
            }
            case 660 -> {
                // zoom in part of the way, over a spot that may be given as properties
                OrthoviewClientEvents.zoomCam(-1000);
                // Zooms fully in, then 50 out from there, and centres on lookX/lookZ, which both
                // default to the origin.
                OrthoviewClientEvents.zoomCam(50);
                OrthoviewClientEvents.centreCameraOnPos(new Vec3(
                        Integer.getInteger("reignofnether.selftest.lookX", 0), 63,
                        Integer.getInteger("reignofnether.selftest.lookZ", 0)));
            }
            case 800 -> shot(mc, "mapview-3-close");
            case 810 -> {
                if (QUIT) mc.stop();
            }
        }
    }

    /** A fogged chunk near the player with water on top, searched in rings outwards */
    private static Vec3 findFoggedWater(Minecraft mc) {
        // a pinned spot skips the water search
        if (System.getProperty("reignofnether.selftest.fogat") != null) return null;
        // The player's chunk; the search is made in chunk coordinates.
        int pcx = mc.player.getBlockX() >> 4, pcz = mc.player.getBlockZ() >> 4;
        // Walks square rings from radius 2 to 14 chunks. The check below keeps only cells on the
        // ring edge: at r = 2, 16 of the 25 cells in the 5×5 square are tried.
        for (int r = 2; r <= 14; r++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int cx = pcx + dx, cz = pcz + dz;
                    // Skips chunks the client has not loaded and chunks that are currently lit,
                    // leaving fogged ones.
                    if (!mc.level.hasChunk(cx, cz) || FogOfWarClientEvents.isBrightChunk(cx, cz)) continue;
                    int x = (cx << 4) + 8, z = (cz << 4) + 8;
                    // The heightmap gives the first free block above the column, so minus one is
                    // its top block. Any fluid there counts, and the first match on the smallest
                    // ring is returned.
                    int y = mc.level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                    if (!mc.level.getFluidState(new net.minecraft.core.BlockPos(x, y, z)).isEmpty())
                        return new Vec3(x, y, z);
                }
        return null;
    }

    /**
     * Shared by the fog script steps from 640 on: first the owned unit's block, then the placeable
     * ground found at 745.
     */
    private static net.minecraft.core.BlockPos ownSpot = null;

    /** Ground near the given spot where a building may be placed, searched in rings outwards. */
    private static net.minecraft.core.BlockPos findValidSpot(Minecraft mc, net.minecraft.core.BlockPos near) {
        // Square rings from radius 6 to 40 blocks on a grid of even offsets only, so r = 6 tries
        // 24 points. Leaves are ignored by the heightmap, and minus one gives the top ground
        // block.
        for (int r = 6; r <= 40; r += 2)
            for (int dx = -r; dx <= r; dx += 2)
                for (int dz = -r; dz <= r; dz += 2) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = near.getX() + dx, z = near.getZ() + dz;
                    int y = mc.level.getHeight(
                            net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                    net.minecraft.core.BlockPos ground = new net.minecraft.core.BlockPos(x, y, z);
                    // The first ring point whose derived origin passes the mod's placement check
                    // is returned; null means none within 40 blocks.
                    if (com.britenix.reignofnether.building.BuildingClientEvents.isBuildingPlacementValid(
                            com.britenix.reignofnether.building.BuildingClientEvents.getBuildingOriginPos(ground)))
                        return ground;
                }
        return null;
    }

    /**
     * Writes the mouse handler's private xpos and ypos fields by reflection, in window pixels,
     * without moving the system cursor. A failure is logged instead of thrown so the script keeps
     * running.
     */
    private static void placeMouse(Minecraft mc, double x, double y) {
        try {
            java.lang.reflect.Field fx = mc.mouseHandler.getClass().getDeclaredField("xpos");
            java.lang.reflect.Field fy = mc.mouseHandler.getClass().getDeclaredField("ypos");
            fx.setAccessible(true);
            fy.setAccessible(true);
            fx.setDouble(mc.mouseHandler, x);
            fy.setDouble(mc.mouseHandler, y);
        } catch (ReflectiveOperationException e) {
            ReignOfNether.LOGGER.info("[selftest] can't place the cursor: {}", e.toString());
        }
    }

    /**
     * Same reflective write as placeMouse, aimed at the centre of the window in pixels.
     */
    private static void centreMouse(Minecraft mc) {
        try {
            java.lang.reflect.Field fx = mc.mouseHandler.getClass().getDeclaredField("xpos");
            java.lang.reflect.Field fy = mc.mouseHandler.getClass().getDeclaredField("ypos");
            fx.setAccessible(true);
            fy.setAccessible(true);
            fx.setDouble(mc.mouseHandler, mc.getWindow().getScreenWidth() / 2.0);
            fy.setDouble(mc.mouseHandler, mc.getWindow().getScreenHeight() / 2.0);
        } catch (ReflectiveOperationException e) {
            ReignOfNether.LOGGER.info("[selftest] can't place the cursor: {}", e.toString());
        }
    }

    // the button id the mouse events below are posted with
    private static final int LEFT = 1;

    /**
     * Runs at the end of every client tick while a script is enabled. It advances the shared
     * counter and sends the tick to exactly one script; the default script (box select, founding
     * screen, fog view) runs when no named one matches.
     */
    private static void tick(Minecraft mc) {
        // With no world loaded the counter stays at -1, so no step fires on the title screen or
        // while joining.
        if (mc.level == null || mc.player == null) { ticks = -1; return; }
        ticks++;
        if (FOG_ONLY) { tickFog(mc); return; }
        if (MIST_ONLY) { tickMist(mc); return; }
        // The WASD test has no flag of its own and is recognised from the property directly.
        if ("wasd".equals(System.getProperty("reignofnether.selftest"))) { tickWasd(mc); return; }
        if (MAPVIEW_ONLY) { tickMapView(mc); return; }
        if (PAN_ONLY) {
            // hold the +Z pan key for 2 seconds and log how far the player moved
            switch (ticks) {
                case 100 -> { if (!com.britenix.reignofnether.orthoview.OrthoviewClientEvents.isEnabled()) com.britenix.reignofnether.orthoview.OrthoviewClientEvents.toggleEnable(); }
                // heldByTest makes the +Z pan key count as held for the 40 ticks until 200.
                case 160 -> { panFrom = mc.player.position(); com.britenix.reignofnether.keybinds.Keybindings.panPlusZ.heldByTest = true; }
                case 200 -> {
                    com.britenix.reignofnether.keybinds.Keybindings.panPlusZ.heldByTest = false;
                    // The distance is computed as the square root of the squared x and z changes,
                    // the same horizontal distance tickWasd gets from Math.hypot.
                    ReignOfNether.LOGGER.info("[selftest] pan: {} blocks in 2 s at {} fps (zoom {})",
                            String.format("%.1f", Math.sqrt(Math.pow(mc.player.getX() - panFrom.x, 2) + Math.pow(mc.player.getZ() - panFrom.z, 2))),
                            mc.getFps(), com.britenix.reignofnether.orthoview.OrthoviewClientEvents.getZoom());
                }
                case 210 -> { if (QUIT) mc.stop(); }
            }
            return;
        }
        if (ZOOM_ONLY) {
            // count the rendered sections zoomed all the way in, then right after and a while after zooming out
            switch (ticks) {
                case 100 -> { if (!com.britenix.reignofnether.orthoview.OrthoviewClientEvents.isEnabled()) com.britenix.reignofnether.orthoview.OrthoviewClientEvents.toggleEnable(); }
                case 160 -> {
                    for (net.minecraft.world.entity.LivingEntity unit : com.britenix.reignofnether.unit.UnitClientEvents.getAllUnits()) {
                        if (com.britenix.reignofnether.unit.UnitClientEvents.getPlayerToEntityRelationship(unit) == com.britenix.reignofnether.unit.Relationship.OWNED) {
                            com.britenix.reignofnether.orthoview.OrthoviewClientEvents.centreCameraOnPos(unit.position());
                            break;
                        }
                    }
                }
                case 240 -> {
                    ReignOfNether.LOGGER.info("[selftest] zoom {}: {} sections in view",
                            com.britenix.reignofnether.orthoview.OrthoviewClientEvents.getZoom(),
                            mc.levelExtractor.countRenderedSections());
                    // The section count at 240 is taken at the starting zoom; the camera is then
                    // zoomed fully in and counted again 60 ticks later.
                    com.britenix.reignofnether.orthoview.OrthoviewClientEvents.zoomCam(-1000);
                }
                case 300 -> {
                    ReignOfNether.LOGGER.info("[selftest] zoomed in to {}: {} sections in view",
                            com.britenix.reignofnether.orthoview.OrthoviewClientEvents.getZoom(),
                            mc.levelExtractor.countRenderedSections());
                    shot(mc, "zoom-1-in");
                }
                case 310 -> com.britenix.reignofnether.orthoview.OrthoviewClientEvents.zoomCam(1000);
                // Counted two ticks after zooming out and again at 370, 60 ticks (3 s) later, to
                // compare the first counts with the settled ones.
                case 312 -> {
                    ReignOfNether.LOGGER.info("[selftest] zoomed out to {}: {} sections in view right away",
                            com.britenix.reignofnether.orthoview.OrthoviewClientEvents.getZoom(),
                            mc.levelExtractor.countRenderedSections());
                }
                case 370 -> {
                    ReignOfNether.LOGGER.info("[selftest] zoomed out to {}: {} sections in view after 3 s",
                            com.britenix.reignofnether.orthoview.OrthoviewClientEvents.getZoom(),
                            mc.levelExtractor.countRenderedSections());
                    shot(mc, "zoom-2-out");
                }
                case 380 -> { if (QUIT) mc.stop(); }
            }
            return;
        }
        if (NATION_ONLY) {
            switch (ticks) {
                case 120 -> mc.gui.setScreen(new com.britenix.reignofnether.nation.gui.NationScreen());
                case 150 -> {
                    var own = com.britenix.reignofnether.nation.NationClient.getOwnNation();
                    ReignOfNether.LOGGER.info("[selftest] own nation: {}",
                            own == null ? "none" : own.name + " " + own.ideology + (own.customised ? " chosen" : " not chosen"));
                    shot(mc, "nation-1-page");
                }
                case 160 -> mc.gui.setScreen(new com.britenix.reignofnether.nation.gui.NationFoundingScreen(
                        null, null).startingFrom(
                        com.britenix.reignofnether.nation.NationClient.getOwnNation() == null
                                ? null : com.britenix.reignofnether.nation.NationClient.getOwnNation().flag));
                case 190 -> shot(mc, "nation-2-founding");
                case 200 -> { if (QUIT) mc.stop(); }
            }
            return;
        }
        switch (ticks) {
            case 100 -> shot(mc, "selftest-1-join");
            case 120 -> {
                if (!OrthoviewClientEvents.isEnabled())
                    OrthoviewClientEvents.toggleEnable();
            }
            case 160 -> {
                // Every owned unit is selected and counted. The camera centres on the first one
                // found, if there is one.
                int n = 0;
                net.minecraft.world.entity.LivingEntity first = null;
                for (net.minecraft.world.entity.LivingEntity unit : UnitClientEvents.getAllUnits()) {
                    if (UnitClientEvents.getPlayerToEntityRelationship(unit) == Relationship.OWNED) {
                        UnitClientEvents.addSelectedUnit(unit);
                        if (first == null) first = unit;
                        n++;
                    }
                }
                ReignOfNether.LOGGER.info("[selftest] {} units known, {} own selected",
                        UnitClientEvents.getAllUnits().size(), n);
                if (first != null) OrthoviewClientEvents.centreCameraOnPos(first.position());
            }
            case 300 -> shot(mc, "selftest-2-rts-selected");
            // Moves the real cursor through SDL to where the drag will start, so hover checks at
            // 324 see it there.
            case 312 -> moveMouse(mc, 0.36, 0.28); // where the drag starts
            case 320 -> ReignOfNether.LOGGER.info("[selftest] camera at {} rot {},{} player {}",
                    mc.gameRenderer.mainCamera().position(),
                    mc.gameRenderer.mainCamera().xRot(), mc.gameRenderer.mainCamera().yRot(),
                    mc.player.position());
            case 324 -> {
                // is this where we think it is - over the hud, over the minimap, or empty ground
                ReignOfNether.LOGGER.info(
                        "[selftest] pressing at {},{}: over hud {} minimap {} mouse {},{} screen {}",
                        guiX(mc, 0.36), guiY(mc, 0.28),
                        com.britenix.reignofnether.hud.HudClientEvents.isMouseOverAnyButtonOrHud(),
                        com.britenix.reignofnether.minimap.MinimapClientEvents.isPointInsideMinimap(guiX(mc, 0.36), guiY(mc, 0.28)),
                        mc.mouseHandler.getScaledXPos(mc.getWindow()), mc.mouseHandler.getScaledYPos(mc.getWindow()),
                        mc.gui.screen());
                // The press is posted at the same GUI point the cursor was moved to. The log after
                // it reads private cursor fields to show whether the press started a box
                // selection.
                FabricEvents.post(new ScreenEvent.MouseButtonPressed.Post(mc.gui.screen(), guiX(mc, 0.36), guiY(mc, 0.28), LEFT, false));
                ReignOfNether.LOGGER.info("[selftest] pressed: box {} ortho {} down {} drag {}",
                        com.britenix.reignofnether.cursor.CursorClientEvents.isBoxSelecting(),
                        OrthoviewClientEvents.isEnabled(),
                        field("cursorLeftClickDownPos"), field("cursorLeftClickDragPos"));
            }
            case 342 -> {
                ReignOfNether.LOGGER.info("[selftest] dragging: box {} preselected {} over hud {}",
                        com.britenix.reignofnether.cursor.CursorClientEvents.isBoxSelecting(),
                        UnitClientEvents.getPreselectedUnits().size(),
                        com.britenix.reignofnether.hud.HudClientEvents.isMouseOverAnyButtonOrHud());
                shot(mc, "selftest-3-box");
            }
            case 348 -> {
                // Released at (0.64, 0.62), the point where the drag in default ends when t
                // reaches 1.
                FabricEvents.post(new ScreenEvent.MouseButtonReleased.Post(mc.gui.screen(), guiX(mc, 0.64), guiY(mc, 0.62), LEFT));
                ReignOfNether.LOGGER.info("[selftest] box selected {} units", UnitClientEvents.getSelectedUnits().size());
            }
            case 350 -> mc.gui.setScreen(new com.britenix.reignofnether.nation.gui.NationFoundingScreen(null, null));
            case 370 -> {
                // text input straight into the focused field
                mc.keyboardHandler.textInput(mc.getWindow().handle(), " Ёж");
            }
            case 390 -> shot(mc, "selftest-4-founding");
            case 392 -> {
                // close the founding screen
                if (mc.gui.screen() instanceof com.britenix.reignofnether.nation.gui.NationFoundingScreen f) f.onClose();
            }
            case 395 -> {
                ReignOfNether.LOGGER.info("[selftest] {} | fps {}",
                        FogOfWarClientEvents.describe(), mc.getFps());
                Vec3 target = findFogged(mc);
                ReignOfNether.LOGGER.info("[selftest] looking at fogged land at {}", target);
                if (target != null)
                    OrthoviewClientEvents.centreCameraOnPos(target);
            }
            case 470 -> {
                ReignOfNether.LOGGER.info("[selftest] {} | fps {}",
                        FogOfWarClientEvents.describe(), mc.getFps());
                shot(mc, "selftest-5-fog");
            }
            case 480 -> { if (QUIT) mc.stop(); }
            default -> {
                // a slow left drag across the map
                if (ticks > 324 && ticks <= 340) {
                    double t = (ticks - 324) / 16.0;
                    double fx = 0.36 + t * 0.28;
                    double fy = 0.28 + t * 0.33999999999999997;
                    moveMouse(mc, fx, fy);
                    FabricEvents.post(new ScreenEvent.MouseDragged.Pre(mc.gui.screen(), guiX(mc, fx), guiY(mc, fy), LEFT, 1.0, 1.0));
                }
            }
        }
    }

    /** A fogged chunk with ground in it, searched in eight directions outwards from the player. */
    private static Vec3 findFogged(Minecraft mc) {
        // a spot may be pinned as "x,z"
        String at = System.getProperty("reignofnether.selftest.fogat");
        // A pinned spot must be two integers separated by a comma, such as 120,-40. Anything else
        // makes the split index or parseInt throw.
        if (at != null) {
            String[] xz = at.split(",");
            int x = Integer.parseInt(xz[0].trim()), z = Integer.parseInt(xz[1].trim());
            // The returned y is the first free block above the column's top, not the top block
            // itself.
            return new Vec3(x, mc.level.getHeight(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z), z);
        }
        int pcx = mc.player.getBlockX() >> 4, pcz = mc.player.getBlockZ() >> 4;
        // Checks chunks along the four axes and four diagonals at distances 3 to 12, not whole
        // rings; the diagonal step at r = 3 reaches chunk offset (3, 3).
        for (int r = 3; r <= 12; r++)
            for (int[] d : new int[][]{{1,0},{0,1},{-1,0},{0,-1},{1,1},{-1,1},{1,-1},{-1,-1}}) {
                int cx = pcx + d[0] * r, cz = pcz + d[1] * r;
                if (!mc.level.hasChunk(cx, cz) || FogOfWarClientEvents.isBrightChunk(cx, cz)) continue;
                int x = (cx << 4) + 8, z = (cz << 4) + 8;
                int y = mc.level.getHeight(
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
                // An empty column's heightmap sits at the world's minimum y, so this only accepts
                // chunks whose centre column has something in it.
                if (y > mc.level.getMinY() + 1) return new Vec3(x, y, z);
            }
        return null;
    }

    /** A gold pillar six blocks high from the given spot up, set in the world on the server. */
    private static void pillar(Minecraft mc, Vec3 at) {
        net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
        // Does nothing in multiplayer or when no fogged target was found.
        if (server == null || at == null) return;
        // The block changes are made on the server thread; the client sees them only after the
        // server sends them, which is what the report at 480 checks.
        server.execute(() -> {
            net.minecraft.server.level.ServerLevel level =
                    server.overworld();
            net.minecraft.core.BlockPos base = net.minecraft.core.BlockPos.containing(at);
            // Blocks from the base up to five above it; with a heightmap y as the base, the pillar
            // stands on the ground.
            for (int i = 0; i < 6; i++)
                level.setBlockAndUpdate(base.above(i), net.minecraft.world.level.block.Blocks.GOLD_BLOCK.defaultBlockState());
        });
    }

    /**
     * Reads a private static field of CursorClientEvents for logging. A Vec2 is shown as "x,y",
     * null as "null", and a lookup failure returns the exception text so it ends up in the log.
     */
    private static String field(String name) {
        try {
            java.lang.reflect.Field f = com.britenix.reignofnether.cursor.CursorClientEvents.class.getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(null);
            return v instanceof net.minecraft.world.phys.Vec2 p ? p.x + "," + p.y : String.valueOf(v);
        } catch (ReflectiveOperationException e) {
            return e.toString();
        }
    }

    private static double guiX(Minecraft mc, double fraction) {
        // A fraction of the GUI-scaled size: 0.36 of a 480-wide GUI is 172.8.
        return mc.getWindow().getGuiScaledWidth() * fraction;
    }

    private static double guiY(Minecraft mc, double fraction) {
        return mc.getWindow().getGuiScaledHeight() * fraction;
    }

    /**
     * Converts a GUI fraction to window pixels through the GUI scale and warps the system cursor
     * there with SDL; at scale 2, 172.8 becomes 345.6.
     */
    private static void moveMouse(Minecraft mc, double fx, double fy) {
        org.lwjgl.sdl.SDLMouse.SDL_WarpMouseInWindow(mc.getWindow().handle(),
                (float) (guiX(mc, fx) * mc.getWindow().getGuiScale()),
                (float) (guiY(mc, fy) * mc.getWindow().getGuiScale()));
    }

    /**
     * Gives other classes in this package a way to take a screenshot under the same naming and
     * logging.
     */
    static void shotPublic(Minecraft mc, String name) { shot(mc, name); }

    private static void shot(Minecraft mc, String name) {
        // The file is named after the step, and the message the screenshot code reports (success
        // or error) is logged.
        net.minecraft.client.Screenshot.grab(mc.gameDirectory, name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                m -> ReignOfNether.LOGGER.info("[selftest] {}", m.getString()));
    }
}
