/*
 * When the REIGNOFNETHER_SELFTEST environment variable is "gui", the client tick handler runs a
 * script keyed on tick counters. It shoots the title, world list and maps screens, then starts the
 * first map or a named save. Once a player and level exist, the inWorld counter takes over: it
 * starts an RTS match against a bot, opens the mod's windows, tests clicks and chat, and spawns
 * and shoots portrait units. It then disconnects and sets secondMap, so the title branch plays the
 * last map, where inSecondMap checks for leftover fog of war and astral state before stopping the
 * game. Work on server objects is queued with server.execute, and the render counters filled by
 * onUnitDrawn are logged and reset at in-world checkpoints.
 */
package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.astral.AstralState;
import com.britenix.reignofnether.maps.MapsScreen;
import com.britenix.reignofnether.maps.RonMaps;
import com.britenix.reignofnether.nation.gui.DealScreen;
import com.britenix.reignofnether.nation.gui.NationFoundingScreen;
import com.britenix.reignofnether.nation.gui.NationScreen;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.startpos.StartPosServerEvents;
import com.britenix.reignofnether.util.Faction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.phys.Vec3;
import com.britenix.reignofnether.forge.client.event.ScreenEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

/**
 * Drives the mod through its screens once the main menu is up and saves a
 * screenshot of each one. Enabled by REIGNOFNETHER_SELFTEST=gui.
 * <p>
 * The GUI scale is set to SCALE below before the shots are taken
 * (REIGNOFNETHER_SELFTEST_SCALE, 4 by default).
 * <p>
 * Plays the first map of RonMaps by default;
 * REIGNOFNETHER_SELFTEST_WORLD opens the save of that name instead.
 */
public final class GuiSelfTest {

    /**
     * Only the exact value "gui" turns the test on; any other value, or none, makes every handler
     * below return at once.
     */
    private static final boolean ENABLED = "gui".equals(System.getenv("REIGNOFNETHER_SELFTEST"));
    /** the GUI scale the shots are taken at */
    private static final int SCALE = parse(System.getenv("REIGNOFNETHER_SELFTEST_SCALE"), 4);

    private GuiSelfTest() {}

    /**
     * A null variable gives def, surrounding spaces are trimmed (" 3 " gives 3), and anything
     * Integer.parseInt rejects, such as "big", also falls back to def.
     */
    private static int parse(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * ticks counts only ticks spent outside a world with no loading overlay, inWorld counts ticks
     * inside a world, and done ends all further tick work once set.
     */
    private static int ticks = 0;
    private static int inWorld = 0;
    private static boolean done = false;

    private static void log(String s, Object... args) {
        // The prefix marks every line this test writes, and args fill the {} placeholders in
        // order.
        ReignOfNether.LOGGER.info("[selftest-gui] " + s, args);
    }

    /**
     * The frame in the main render target is saved as name.png, the chat message callback is
     * ignored, and the log records the scaled GUI size and the scale actually in effect, so the
     * shot can be matched to SCALE.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                message -> {});
        log("{} ({}x{} gui, scale {})", name,
                mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight(), mc.getWindow().getGuiScale());
    }

    /** units drawn since the last look, and unit drawings that were cancelled */
    private static int unitsDrawn = 0;
    /**
     * Both counters are logged and zeroed at each camera checkpoint (150, 170, 199), so each
     * logged figure covers only the draws since the previous checkpoint.
     */
    private static int unitsCancelled = 0;

    /** counts unit draws that got through and ones that something cancelled */
    @com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent(
            priority = com.britenix.reignofnether.forge.eventbus.api.EventPriority.LOWEST, receiveCanceled = true)
    public static void onUnitDrawn(com.britenix.reignofnether.forge.client.event.RenderLivingEvent.Pre<?, ?> evt) {
        // Because the annotation asks for the lowest priority and for cancelled events too, this
        // handler also sees draws that another handler cancelled, and isCanceled decides which
        // counter grows; only entities implementing Unit are counted.
        if (ENABLED && evt.getEntity() instanceof com.britenix.reignofnether.unit.interfaces.Unit) {
            if (evt.isCanceled()) unitsCancelled++;
            else unitsDrawn++;
        }
    }

    /** logs a unit's death on the server */
    @com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent
    public static void onUnitDeath(com.britenix.reignofnether.forge.event.entity.living.LivingDeathEvent evt) {
        // isClientSide is true on the client side, so these unit death logs come only from the server
        // world.
        if (ENABLED && !evt.getEntity().level().isClientSide() &&
                evt.getEntity() instanceof com.britenix.reignofnether.unit.interfaces.Unit) {
            // Logs the unit type, block position, damage source id and the source's causing
            // entity, which gives a cause for units that vanish from a shot.
            log("unit died: {} at {} - {} ({})",
                    evt.getEntity().getType().toShortString(),
                    evt.getEntity().blockPosition(),
                    evt.getSource().getMsgId(),
                    evt.getSource().getEntity());
        }
    }

    /** logs a unit leaving the server world */
    @com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent
    public static void onUnitLeave(com.britenix.reignofnether.forge.event.entity.EntityLeaveLevelEvent evt) {
        // Like the death log, this counts only the server level, and the removal reason separates
        // a kill from a discard or unload.
        if (ENABLED && !evt.getLevel().isClientSide() &&
                evt.getEntity() instanceof com.britenix.reignofnether.unit.interfaces.Unit) {
            log("unit left the world: {} at {} - {}",
                    evt.getEntity().getType().toShortString(),
                    evt.getEntity().blockPosition(),
                    evt.getEntity().getRemovalReason());
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        // Only the END phase passes, so each client tick advances the counters once.
        if (!ENABLED || done || evt.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.getInstance();

        // The in-world script takes priority. ticks stays frozen meanwhile and is already past 130
        // on the return to the title, so no title step fires a second time.
        if (mc.player != null && mc.level != null) {
            inWorld(mc);
            return;
        }
        // While an overlay such as a resource reload is showing, nothing is counted, so the
        // schedule starts only after loading ends.
        if (mc.getOverlay() != null) return; // something is in the middle of loading
        ticks++;

        // back at the title after the first map: play the last map of the list
        if (secondMap && !secondMapStarted && mc.gui.screen() instanceof TitleScreen) {
            // The flag is set before the call, so a failing or slow load is never retried on later
            // title ticks.
            secondMapStarted = true;
            try {
                // size() - 1 picks the last map; with a single map this replays the first one, and
                // an empty list throws, which is caught below and ends the run.
                RonMaps.play(RonMaps.MAPS.get(RonMaps.MAPS.size() - 1), new TitleScreen());
            } catch (Exception e) {
                log("couldn't play the second map: {}", e.toString());
                done = true;
                mc.stop();
            }
            return;
        }

        // Title schedule: scale at 20, title shot at 60, world list at 70 and its shot at 90, maps
        // screen at 100 and its shot at 120, start playing at 130; each gap gives a screen time to
        // draw before its shot.
        switch (ticks) {
            case 20 -> {
                // raise the GUI scale
                mc.options.guiScale().set(SCALE);
                mc.resizeDisplay(); // resizes the game to the new scale
            }
            case 60 -> shot(mc, "gui-01-title");
            // The world list opens only from the title screen, with the title as its parent.
            case 70 -> { if (mc.gui.screen() instanceof TitleScreen ts)
                            mc.gui.setScreen(new SelectWorldScreen(ts));
                       }
            case 90  -> shot(mc, "gui-02-worlds");
            // The current screen, normally the world list from tick 70, becomes the maps screen's
            // parent.
            case 100 -> mc.gui.setScreen(new MapsScreen(mc.gui.screen()));
            case 120 -> shot(mc, "gui-03-maps");
            case 130 -> {
                String world = System.getenv("REIGNOFNETHER_SELFTEST_WORLD");
                if (world != null && !world.isBlank()) { // a save named in the environment
                    // The named save is opened, and the callback handed to openWorld puts up a
                    // fresh title screen.
                    mc.createWorldOpenFlows().openWorld(world.trim(), () -> mc.gui.setScreen(new TitleScreen()));
                } else {
                    try {
                        // With no save named, the first map is played; an empty map list throws
                        // here and the run stops.
                        RonMaps.play(RonMaps.MAPS.get(0), new TitleScreen());
                    } catch (Exception e) {
                        log("couldn't play the map: {}", e.toString());
                        done = true;
                        mc.stop();
                    }
                }
            }
            default -> {}
        }
    }

    /** the runs of blocks in this column from the bottom up, e.g. {@code stone 4-6, dirt 7-70, } */
    private static String column(net.minecraft.world.level.Level level, int x, int z) {
        // Builds a run-length list of block ids up the column. Example with min 0, max 10, stone
        // at 0-3, dirt at 4-5 and air above: y=4 appends "stone 0-3, ", y=6 appends "dirt 4-5, ",
        // and the sentinel "end" at y=11 appends "air 6-10, ".
        StringBuilder sb = new StringBuilder();
        String last = null;
        int from = 0;
        // The loop goes one step past the top so the "end" sentinel differs from the last real
        // block and flushes its run; "end" itself is never appended.
        for (int y = level.getMinY(); y <= level.getMaxY() + 1; y++) {
            String b = y == level.getMaxY() + 1 ? "end"
                    : net.minecraft.core.registries.BuiltInRegistries.BLOCK
                            .getKey(level.getBlockState(new net.minecraft.core.BlockPos(x, y, z))
                                    .getBlock()).getPath();
            if (!b.equals(last)) {
                if (last != null) sb.append(last).append(' ').append(from).append('-').append(y - 1).append(", ");
                last = b;
                from = y;
            }
        }
        return sb.toString();
    }

    /** set once the first map is done: the last map of the list is then played, with no match
     *  started, and checked for leftover fog of war and astral state */
    private static boolean secondMap = false;
    /**
     * Guards the one call that starts the second map from the title branch.
     */
    private static boolean secondMapStarted = false;

    private static void inSecondMap(Minecraft mc) {
        // At 60 ticks on the second map no match has been started, so any fog of war on either
        // side is logged with FAIL.
        if (inWorld == 60) {
            boolean client = com.britenix.reignofnether.fogofwar.FogOfWarClientEvents.isEnabled();
            boolean server = com.britenix.reignofnether.fogofwar.FogOfWarServerEvents.isEnabled();
            log("second map, no match started yet: fog of war on the client {}, on the server {}{}",
                    client, server,
                    (client || server) ? " - FAIL" : "");

            // astral essence on both sides, and the entities the client takes for ascended
            String me = mc.player.getName().getString();
            float essenceHere = AstralState.getClientEssence(me);
            float essenceServer = AstralServerEvents.getEssence(me);
            int ascended = 0;
            // Counts the living entities the client would render that it takes for ascended; any
            // one makes the line a FAIL, as does essence above zero on either side.
            for (net.minecraft.world.entity.Entity e : mc.level.entitiesForRendering())
                if (e instanceof net.minecraft.world.entity.LivingEntity le && AstralState.isAscended(le)) ascended++;
            log("second map: astral essence on the client {}, on the server {}; entities taken for ascended {}{}",
                    essenceHere, essenceServer, ascended,
                    (essenceHere > 0 || essenceServer > 0 || ascended > 0) ? " - FAIL" : "");

            shot(mc, "gui-21-second-map");
        }
        // done: quit the game
        if (inWorld == 80) {
            // done is set before stopping, so no later tick runs the script.
            done = true;
            mc.stop();
        }
    }

    private static void inWorld(Minecraft mc) {
        // The counter goes up before any check, so the first tick in a world is 1, and it counts
        // from 1 again on the second map after the reset at the end of the portrait run.
        inWorld++;
        if (secondMap) { inSecondMap(mc); return; }
        // In-world schedule: match at 60, noon at 100, orthographic view at 120, camera at 135,
        // checkpoints at 150, 170 and 199, then the windows, chat, portraits from 700, and leaving
        // once every portrait has been shot.
        switch (inWorld) {
            case 40 -> shot(mc, "gui-04-world");
            case 60 -> {
                // start an RTS match against a bot, on the server thread
                int id = mc.player.getId();
                // The client-side entity id is read here on the client thread, and the match is
                // started through the singleplayer server; without one, such as when connected to
                // a remote server, this step is skipped.
                var server = mc.getSingleplayerServer();
                if (server != null) server.execute(() -> {
                    // The first listed server player is used for the position, and the bot starts
                    // 24 blocks further along x and z.
                    var player = (net.minecraft.server.level.ServerPlayer)
                            server.getPlayerList().getPlayers().get(0);
                    Vec3 here = player.position();
                    PlayerServerEvents.startRTS(id, here, Faction.VILLAGERS);
                    PlayerServerEvents.startRTSBot("Bot", here.add(24, 0, 24), Faction.MONSTERS);
                    log("match started at {} ({} start positions on the map)",
                            here, StartPosServerEvents.startPoses.size());
                });
            }
            case 100 -> {
                // set the time of day to noon
                var server = mc.getSingleplayerServer();
                // 6000 is noon in the game's day time, set on the overworld only.
                if (server != null) server.execute(() -> server.overworld().setDayTime(6000L));
            }
            case 120 -> {
                // Toggles only when off, so the view ends up on whatever the starting state was.
                if (!com.britenix.reignofnether.orthoview.OrthoviewClientEvents.isEnabled())
                    com.britenix.reignofnether.orthoview.OrthoviewClientEvents.toggleEnable();
            }
            // Ownership is matched by player name; the loop stops at the first match, and with no
            // own unit the camera stays where it is.
            case 135 -> {
                // centre the camera on one of our own units
                for (net.minecraft.world.entity.LivingEntity le :
                        com.britenix.reignofnether.unit.UnitClientEvents.getAllUnits())
                    if (le instanceof com.britenix.reignofnether.unit.interfaces.Unit u &&
                            mc.player.getName().getString().equals(u.getOwnerName())) {
                        com.britenix.reignofnether.orthoview.OrthoviewClientEvents
                                .centreCameraOnPos(le.blockPosition());
                        break;
                    }
            }
            case 150, 170, 199 -> {
                // where the camera player is, what lies under it, and whether our units get drawn
                var p = mc.player;
                // pos is read once and also used by the server-side column lambda, so both columns
                // describe the same x and z.
                BlockPos pos = p.blockPosition();
                log("camera: player at {} y {} (base {}, max {}), on {} (on ground {}, flying {}), " +
                                "land under it {} / {}, block 5 under: {}, day time {}",
                        mc.player.blockPosition(),
                        String.format("%.1f", mc.player.getY()),
                        com.britenix.reignofnether.orthoview.OrthoviewClientEvents.orthoviewPlayerBaseY,
                        com.britenix.reignofnether.orthoview.OrthoviewClientEvents.orthoviewPlayerMaxY,
                        com.britenix.reignofnether.compat.Compat.onPos(mc.player),
                        mc.player.onGround(), mc.player.getAbilities().flying,
                        mc.level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()),
                        mc.level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()),
                        mc.level.getBlockState(com.britenix.reignofnether.compat.Compat.onPos(mc.player).offset(0, -5, 0)),
                        mc.level.getDayTime());
                // The column is logged only at 150, once from the client's copy and once on the
                // server thread; the server line is queued and may appear after the lines below.
                if (inWorld == 150) {
                    // the blocks in this column, on the client's copy and on the server world
                    log("column on the client: {}", column(mc.level, pos.getX(), pos.getZ()));
                    var server = mc.getSingleplayerServer();
                    if (server != null) server.execute(() -> {
                        log("column on the server: {}",
                                column(server.overworld(), pos.getX(), pos.getZ()));
                    });
                }
                // unitsDrawn is zeroed right after this log, while unitsCancelled is zeroed only
                // after the unit checks below, at the end of the checkpoint.
                log("units drawn {}, cancelled {}, client units {}",
                        unitsDrawn, unitsCancelled,
                        com.britenix.reignofnether.unit.UnitClientEvents.getAllUnits().size());
                unitsDrawn = 0;
                // the render checks for the first of our own units
                for (var le : com.britenix.reignofnether.unit.UnitClientEvents.getAllUnits())
                    if (le instanceof com.britenix.reignofnether.unit.interfaces.Unit u &&
                            mc.player.getName().getString().equals(u.getOwnerName())) {
                        // For the first own unit this logs each render gate separately: section
                        // compiled, within render distance, bounding box in the frustum, and the
                        // dispatcher's combined answer.
                        var cam = mc.gameRenderer.mainCamera().position();
                        var fr = mc.gameRenderer.mainCamera().getCullFrustum();
                        log("unit {} at {}: compiled {}, in range {}, in frustum {}, renderer says {}",
                                le.getId(), le.blockPosition(),
                                mc.levelRenderer.isSectionCompiled(le.blockPosition()),
                                le.shouldRender(cam.x, cam.y, cam.z),
                                fr != null && fr.isVisible(le.getBoundingBoxForCulling().inflate(0.5)),
                                fr != null && mc.getEntityRenderDispatcher().shouldRender(le, fr, cam.x, cam.y, cam.z));
                        var camera = mc.gameRenderer.mainCamera();
                        // The view rotation is the camera pitch, then its yaw plus 180. The
                        // orthographic projection times this view is applied to the unit's offset
                        // from the camera, which gives the unit's clip-space position for the log.
                        var view = new org.joml.Matrix4f()
                                .rotation(com.mojang.math.Axis.XP.rotationDegrees(camera.xRot()))
                                .mul(new org.joml.Matrix4f().rotation(com.mojang.math.Axis.YP.rotationDegrees(camera.yRot() + 180)));
                        var mvp = com.britenix.reignofnether.orthoview.OrthoviewClientEvents
                                .getOrthographicProjection().mul(view);
                        var c = new org.joml.Vector4f(
                                (float) (le.getX() - cam.x),
                                (float) (le.getY() - cam.y),
                                (float) (le.getZ() - cam.z), 1).mul(mvp);
                        // the 16^3 chunk section the unit stands in
                        var sec = new net.minecraft.world.phys.AABB(
                                le.blockPosition().getX() & ~15, le.blockPosition().getY() & ~15, le.blockPosition().getZ() & ~15,
                                (le.blockPosition().getX() & ~15) + 16, (le.blockPosition().getY() & ~15) + 16, (le.blockPosition().getZ() & ~15) + 16);
                        // & ~15 rounds down to a multiple of 16, so x 37 gives the section 32 to
                        // 48 and x -5 gives -16 to 0; whether that section is in the frustum is
                        // logged next to the clip position.
                        log("  clip {} {} {} w {}; its section in frustum {}; camera {} rot {} {}",
                                c.x, c.y, c.z, c.w,
                                fr != null && fr.isVisible(sec),
                                cam, camera.xRot(), camera.yRot());
                        break;
                    }
                unitsCancelled = 0;
                // The RTS shot is taken at 170, after that checkpoint's logs.
                if (inWorld == 170) shot(mc, "gui-05-rts");
            }
            case 180 -> {
                // select all of our own units
                for (var le : com.britenix.reignofnether.unit.UnitClientEvents.getAllUnits())
                    if (le instanceof com.britenix.reignofnether.unit.interfaces.Unit u &&
                            mc.player.getName().getString().equals(u.getOwnerName()))
                        com.britenix.reignofnether.unit.UnitClientEvents.addSelectedUnit(le);
            }
            case 200 -> shot(mc, "gui-06-rts-selected");
            // Each nation tab is opened 20 ticks before its shot so it can draw.
            case 210 -> mc.gui.setScreen(new NationScreen(NationScreen.Tab.NATION));
            case 230 -> shot(mc, "gui-07-nation");
            case 240 -> mc.gui.setScreen(new NationScreen(NationScreen.Tab.DIPLOMACY));
            // A pressed-mouse Post event is posted on the event bus instead of a real click, at 7
            // pixels in from the chat button's corner. If the chat opens, the check fails, and the
            // window is put back so the diplomacy shot at 260 still shows it.
            case 250 -> {
                // post a click at the bottom panel's chat button while the nation window is open:
                // the window has to take it, the chat must not open
                Button chat = com.britenix.reignofnether.hud.buttons.HelperButtons.chatButton;
                int bx = chat.x + 7, by = chat.y + 7;
                com.britenix.reignofnether.forge.common.MinecraftForge.EVENT_BUS.post(
                        new ScreenEvent.MouseButtonPressed.Post(mc.gui.screen(), bx, by, 1, true));
                log("clicked the nation window at the chat button ({}, {}): now on {}",
                        bx, by, mc.gui.screen() == null ? "no screen" : mc.gui.screen().getClass().getSimpleName());
                if (mc.gui.screen() instanceof ChatScreen) {
                    log("FAIL: the click went through the window and opened the chat");
                    mc.gui.setScreen(new NationScreen(NationScreen.Tab.DIPLOMACY)); // back to the window
                }
            }
            case 260 -> shot(mc, "gui-08-diplomacy");
            case 270 -> mc.gui.setScreen(new NationScreen(NationScreen.Tab.TRADE));
            case 290 -> shot(mc, "gui-09-trade");
            // The trade tab from 270 is still open here. Its panel is taken as at most 580 by 380
            // with 12 pixels of margin a side, centred, and the click lands 2 pixels in from its
            // top right. Example on a 480 by 270 GUI: pw 456, ph 246, px 12, py 12, so the click
            // is at (466, 14).
            case 295 -> {
                // click the window's close button in its top right corner and check that the window closed
                int pw = Math.min(580, mc.gui.screen().width - 24);
                int ph = Math.min(380, mc.gui.screen().height - 24);
                int px = (mc.gui.screen().width - pw) / 2;
                int py = (mc.gui.screen().height - ph) / 2;
                mc.gui.screen().mouseClicked(new net.minecraft.client.input.MouseButtonEvent(px + pw - 2, py + 2,
                        new net.minecraft.client.input.MouseButtonInfo(1, 0)), false);
                log("clicked the close button: now on {}", mc.gui.screen() == null ? "no screen (closed)"
                        : mc.gui.screen().getClass().getSimpleName());
                if (mc.gui.screen() instanceof NationScreen) log("FAIL: the close button didn't close the nation window");
            }
            // The deal partner is "Bot", the name the bot was started with, and both int arrays
            // are four zeros; the parent is whatever screen the close click left, which is null
            // when the window closed.
            case 300 -> mc.gui.setScreen(new DealScreen(mc.gui.screen(), "Bot",
                    new int[4], new int[4]));
            case 330 -> shot(mc, "gui-10-deal");
            // The flag editor opens only when the client knows its own nation, and its callback
            // does nothing, so no edit is applied.
            case 340 -> {
                var own = com.britenix.reignofnether.nation.NationClient.getOwnNation();
                if (own != null)
                    mc.gui.setScreen(new com.britenix.reignofnether.nation.gui.FlagEditorScreen(
                            mc.gui.screen(), own.flag.clone(), own.colour, f -> {}));
            }
            case 360 -> shot(mc, "gui-11-flag");
            case 370 -> mc.gui.setScreen(new NationFoundingScreen(null, null));
            case 390 -> shot(mc, "gui-12-founding");
            case 400 -> mc.gui.setScreen(new com.britenix.reignofnether.workforce.WorkforceScreen());
            case 420 -> shot(mc, "gui-13-workforce");
            case 430 -> mc.gui.setScreen(new com.britenix.reignofnether.ruler.RulerGearScreen());
            case 450 -> shot(mc, "gui-14-ruler-gear");
            case 460 -> {
                // Closing every screen returns to the RTS view for the shot at 500.
                mc.gui.setScreen(null);
            }
            case 500 -> shot(mc, "gui-15-rts-back");
            // Fog of war is switched off on the client only; the server's state is logged again
            // when leaving the map.
            case 505 -> com.britenix.reignofnether.fogofwar.FogOfWarClientEvents.setEnabled(false);
            case 540 -> shot(mc, "gui-16-rts-no-fog");
            case 545 -> {
                // select our own units, then fill the chat with a few lines and a long message
                // that has to wrap
                for (var le : com.britenix.reignofnether.unit.UnitClientEvents.getAllUnits())
                    if (le instanceof com.britenix.reignofnether.unit.interfaces.Unit u &&
                            mc.player.getName().getString().equals(u.getOwnerName()))
                        com.britenix.reignofnether.unit.UnitClientEvents.addSelectedUnit(le);
                // The addMessage lines are shown only in this client's chat, including the empty
                // ones used as spacers, while sendChat below goes to the server.
                var chat = mc.gui.hud.getChat();
                chat.addMessage(Component.literal("")); // an empty line
                chat.addMessage(Component.translatable("server.reignofnether.locked"));
                chat.addMessage(Component.literal(""));
                chat.addMessage(Component.literal("Как серверный оператор, вы можете использовать:"));
                chat.addMessage(Component.literal("/rts-fog включить | выключить"));
                chat.addMessage(Component.literal(""));
                // the long message is sent to the server like one the player typed
                mc.getConnection().sendChat(
                        "Привет! Длинное сообщение, чтобы посмотреть, как чат переносит строки " +
                        "в режиме RTS и не залезает ли он на кнопки внизу.");
            }
            case 575 -> shot(mc, "gui-17-chat-closed");
            // The open chat is shot once with text already typed and once with none.
            case 585 -> mc.gui.setScreen(new net.minecraft.client.gui.screens.ChatScreen("hfhfhf5"));
            case 615 -> shot(mc, "gui-18-chat-open");
            case 625 -> mc.gui.setScreen(new net.minecraft.client.gui.screens.ChatScreen("")); // no text typed
            case 640 -> shot(mc, "gui-19-chat-empty");
            case 645 -> mc.gui.setScreen(null);
            // Spawning is queued on the server thread, so the ids in portraitIds arrive after this
            // tick; the first read is at 690.
            case 650 -> spawnPortraitUnits(mc);
            case 685 -> shot(mc, "gui-20-health-bars");
            case 690 -> {
                // the max health cap and each portrait unit's max health, read on the server
                final var ATTR = net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH;
                var server = mc.getSingleplayerServer();
                if (server != null)
                    server.execute(() -> {
                        // The cast relies on MAX_HEALTH being a RangedAttribute so its upper cap
                        // can be logged.
                        log("max health cap {}", ((RangedAttribute) ATTR.value()).getMaxValue());
                        // Both bounds are checked, so a shorter id list, such as an empty one when
                        // nothing spawned, only shortens the log.
                        for (int i = 0; i < PORTRAIT_UNITS.length && i < portraitIds.size(); i++) {
                            var e = server.overworld().getEntity(portraitIds.get(i));
                            if (e instanceof net.minecraft.world.entity.LivingEntity le)
                                log("{}: max health {}, ascended {}", PORTRAIT_UNITS[i],
                                        le.getMaxHealth(), AstralState.isAscended(le));
                        }
                    });
            }
            // Example: at 728, i = 2 and phase = 0, so flagship is selected; at 740, phase = 12,
            // so "gui-p02-flagship" is shot. With 11 names, i reaches 11 at 854 and the map is
            // left. Ticks below 700 that match no case fall through to the return.
            default -> {
                // portrait unit i is selected on tick 700 + 14i and its portrait is shot
                // 12 ticks later, on 712 + 14i
                int i = (inWorld - 700) / 14;
                int phase = (inWorld - 700) % 14;
                if (inWorld < 700) return;
                if (i >= PORTRAIT_UNITS.length) {
                    log("leaving this map (fog of war on the server here: {}, astral essence on this client {})",
                            com.britenix.reignofnether.fogofwar.FogOfWarServerEvents.isEnabled(),
                            AstralState.getClientEssence(mc.player.getName().getString()));
                    // secondMap is set and inWorld reset before disconnecting, so the next ticks,
                    // with no player or level, take the title branch that starts the second map.
                    secondMap = true;
                    inWorld = 0;
                    mc.disconnect();
                    mc.gui.setScreen(new net.minecraft.client.gui.screens
                            .GenericDirtMessageScreen(Component.translatable("menu.savingLevel")));
                    mc.gui.setScreen(new net.minecraft.client.gui.screens.TitleScreen());
                    return;
                }
                // The selection is cleared first so that each portrait shows one unit; a spawn
                // recorded as -1, or a missing id, leaves nothing selected and is logged.
                if (phase == 0) {
                    com.britenix.reignofnether.unit.UnitClientEvents.clearSelectedUnits();
                    var e = i < portraitIds.size() ? mc.level.getEntity(portraitIds.get(i)) : null;
                    if (e instanceof net.minecraft.world.entity.LivingEntity le)
                        com.britenix.reignofnether.unit.UnitClientEvents.addSelectedUnit(le);
                    else log("portrait unit {} isn't on the client", PORTRAIT_UNITS[i]);
                } else if (phase == 12)
                    shot(mc, "gui-p" + (i < 10 ? "0" : "") + i + "-" + PORTRAIT_UNITS[i]);
            }
        }
    }

    // the units whose portraits are shot; a "-ascended" name spawns the base unit marked as ascended
    private static final String[] PORTRAIT_UNITS = {
            "colossus", "colossus-ascended", "flagship", "flagship-ascended",
            "warship", "wither-hero", "war-boar", "ravager",
            "warden", "ghast", "iron-golem"
    };
    /**
     * One id per name in PORTRAIT_UNITS order, with -1 for a failed spawn so indices stay aligned.
     * It is filled on the server thread and read on the client tick.
     */
    private static final java.util.List<Integer> portraitIds =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * With no singleplayer server nothing is spawned, portraitIds stays empty, and each portrait
     * phase later logs its unit as missing.
     */
    private static void spawnPortraitUnits(Minecraft mc) {
        var server = mc.getSingleplayerServer();
        if (server == null) return;
        String owner = mc.player.getName().getString();
        BlockPos near = mc.player.blockPosition();
        for (var le : com.britenix.reignofnether.unit.UnitClientEvents.getAllUnits())
            if (le instanceof com.britenix.reignofnether.unit.interfaces.Unit u &&
                    owner.equals(u.getOwnerName())) { near = le.blockPosition(); break; }
        // The grid is centred on the first own unit when one exists, else on the player.
        BlockPos centre = near;
        server.execute(() -> {
            var level = server.overworld();
            var types = new java.util.ArrayList<net.minecraft.world.entity.EntityType<? extends
                    net.minecraft.world.entity.Mob>>();
            // the unit type of each name; an ascended one uses its base unit's type
            for (String key : PORTRAIT_UNITS)
                types.add(switch (key.replace("-ascended", "")) {
                    case "colossus" -> EntityRegistrar.IRON_COLOSSUS_UNIT.get();
                    case "flagship" -> EntityRegistrar.FLAGSHIP_UNIT.get();
                    case "warship" -> EntityRegistrar.WARSHIP_UNIT.get();
                    case "wither-hero" -> EntityRegistrar.WITHER_HERO_UNIT.get();
                    case "war-boar" -> EntityRegistrar.WAR_BOAR_UNIT.get();
                    case "ravager" -> EntityRegistrar.RAVAGER_UNIT.get();
                    case "warden" -> EntityRegistrar.WARDEN_UNIT.get();
                    case "ghast" -> EntityRegistrar.GHAST_UNIT.get();
                    default -> EntityRegistrar.IRON_GOLEM_UNIT.get();
                });
            for (int i = 0; i < types.size(); i++) {
                // Units sit on a grid 4 wide and 5 blocks apart: x offsets -8, -3, 2, 7 from i % 4
                // and z offsets -6, -1, 4 from i / 4, so i = 5 lands at (-3, -1). The heightmap
                // position is moved one down to the top block, and spawning at +1 puts the unit on
                // it.
                BlockPos at = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        centre.offset(i % 4 * 5 - 8, 0, i / 4 * 5 - 6)).below();
                net.minecraft.world.entity.Entity e;
                // Ascended units skip spawnMob so that the persistent flag is set before addFreshEntity
                // adds them. That way the flag is already present when the entity joins the level.
                if (PORTRAIT_UNITS[i].endsWith("-ascended")) {
                    // created by hand and marked as ascended before it is added to the level
                    e = types.get(i).create(level, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
                    if (e != null) {
                        // The added 0.5 places the unit in the middle of the block.
                        e.snapTo(at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5);
                        if (e instanceof com.britenix.reignofnether.unit.interfaces.Unit u)
                            u.setOwnerName(owner);
                        // The flag is written before addFreshEntity, as the comment above
                        // explains.
                        com.britenix.reignofnether.compat.PersistentData.of(e).putBoolean("ronAscended", true);
                        level.addFreshEntity(e);
                    }
                } else {
                    e = com.britenix.reignofnether.unit.UnitServerEvents.spawnMob(
                            types.get(i), level, at, owner);
                }
                // Health is set to 60 percent of the maximum, so a unit with 100 max health has
                // 60, which gives the health-bar shot a partly filled bar.
                if (e instanceof net.minecraft.world.entity.LivingEntity le)
                    le.setHealth(le.getMaxHealth() * 0.6f);
                portraitIds.add(e == null ? -1 : e.getId());
            }
            log("portrait units spawned: {}", portraitIds);
            // give the owner one astral essence back
            AstralServerEvents.refundEssence(owner, 1.0f);
        });
    }
}
