/*
 * Runs a scripted walk through the client, counted in client ticks, when the environment variable
 * selects it. Before a world is open, one counter steps through fixed tick counts: it opens the
 * world list, clicks the maps button, checks that the maps screen opened, then asks RonMaps to
 * play the chosen map. Once a player and level exist, a second counter runs the in-world checks, a
 * screenshot and a summary, then stops the client. Every check logs one line and adds to a shared
 * failure count. The done flag ends all later work once the client has been told to stop.
 */
package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.maps.MapsScreen;
import com.britenix.reignofnether.maps.RonMaps;
import com.britenix.reignofnether.startpos.StartPosServerEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.level.GameType;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

/**
 * Set {@code REIGNOFNETHER_SELFTEST=maps} to run on startup: it opens the list of
 * worlds, presses the maps button, plays the chosen map and then checks the
 * world's name, creative mode, allowed commands and the three start positions,
 * taking screenshots along the way.
 */
public final class MapsSelfTest {

    /**
     * Read once when the class loads; any other value, or none, makes every tick a no-op.
     */
    private static final boolean ENABLED = "maps".equals(System.getenv("REIGNOFNETHER_SELFTEST"));
    /** Which map (by its index in {@code RonMaps.MAPS}) the self-test requests - defaults to the first. */
    private static final int MAP = parse(System.getenv("REIGNOFNETHER_SELFTEST_MAP"));

    private MapsSelfTest() {}

    /**
     * Null, blank or non-numeric text yields 0, so " 2 " gives 2 and "two" gives 0.
     */
    private static int parse(String s) {
        try { return s == null ? 0 : Integer.parseInt(s.trim()); }
        catch (NumberFormatException e) { return 0; }
    }

    /**
     * Counts only menu ticks with no overlay showing, while inWorld counts ticks after the world
     * is open, so a slow menu phase doesn't shift the in-world timings.
     */
    private static int ticks = 0;
    private static int inWorld = 0;
    private static int fails = 0;
    private static boolean done = false;

    /**
     * A failed check is logged and counted but doesn't stop the run; the summary reports the
     * total.
     */
    private static void check(String what, boolean ok, Object got) {
        if (!ok) fails++;
        ReignOfNether.LOGGER.info("[selftest-maps] {} {} (got {})", ok ? "OK  " : "FAIL", what, got);
    }

    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                message -> ReignOfNether.LOGGER.info("[selftest-maps] {}", message.getString()));
    }

    @SubscribeEvent
    public static void onClientTick(final TickEvent.ClientTickEvent evt) {
        // Only the END phase counts, so each tick advances the counters once.
        if (!ENABLED || done || evt.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.getInstance();

        // Ticks in a world return early and never reach the menu steps below, so ticks stops
        // growing from here on.
        if (mc.player != null && mc.level != null) {
            inWorld++;
            if (inWorld == 100) {
                IntegratedServer server = mc.getSingleplayerServer();
                String name = server == null ? "?" : server.getWorldData().getLevelName();
                // Uses contains rather than equals, so the world's name only needs to include the
                // map's translated name.
                check("the world's name",
                        name.contains(I18n.get(RonMaps.MAPS.get(MAP).nameKey(), new Object[0])), name);
                check("creative", mc.gameMode != null && mc.gameMode.getPlayerMode() == GameType.CREATIVE,
                        mc.gameMode == null ? "?" : mc.gameMode.getPlayerMode());
                check("commands allowed",
                        server != null && server.getWorldData().getAllowCommands(),
                        server == null ? "?" : server.getWorldData().getAllowCommands());
                int posCount = StartPosServerEvents.startPoses.size();
                check("3 start positions", posCount == 3, posCount);
            }
            if (inWorld == 140) {
                shot(mc, "maps-3-ingame");
            }
            // At 150 every check has run, so the summary reflects all of them before the client
            // stops.
            if (inWorld == 150) {
                ReignOfNether.LOGGER.info("[selftest-maps] SUMMARY {}", fails == 0 ? "PASS" : "FAIL (" + fails + ")");
                done = true;
                mc.stop();
            }
            return;
        }

        // While an overlay such as a loading screen is shown, ticks doesn't grow, so each step's
        // count starts from when the screen can be used.
        if (mc.getOverlay() != null) return;
        ticks++;

        // the title screen -> the list of worlds
        if (ticks == 40 && mc.gui.screen() instanceof TitleScreen title) {
            mc.gui.setScreen(new SelectWorldScreen(title));
        }
        if (ticks == 70) {
            shot(mc, "maps-1-worlds");
        }
        if (ticks == 80) {
            // The maps button, found by its translation key rather than its text,
            // then clicked just inside its corner.
            AbstractWidget button = null;
            if (mc.gui.screen() != null) {
                // The loop doesn't break, so if several widgets carry the key, the last one is
                // clicked.
                for (GuiEventListener child : mc.gui.screen().children()) {
                    if (child instanceof AbstractWidget w
                            && w.getMessage().getContents() instanceof TranslatableContents tc
                            && tc.getKey().equals("maps.reignofnether.button")) {
                        button = w;
                    }
                }
            }
            check("the list of worlds has the button", button != null,
                    button == null ? "-" : (button.getX() + "," + button.getY()));
            if (button != null) {
                // The click lands 5 pixels right of and below the button's top-left corner, with
                // the left mouse button.
                mc.gui.screen().mouseClicked(new net.minecraft.client.input.MouseButtonEvent(button.getX() + 5, button.getY() + 5,
                        new net.minecraft.client.input.MouseButtonInfo(1, 0)), false);
            }
        }
        if (ticks == 110) {
            check("the button opened the maps", mc.gui.screen() instanceof MapsScreen, mc.gui.screen());
            shot(mc, "maps-2-screen");
        }
        if (ticks == 120) {
            // Put the chosen map among the worlds and open it.
            try { RonMaps.play(RonMaps.MAPS.get(MAP), mc.gui.screen()); }
            catch (Exception e) {
                // A map that can't be played ends the run at once with this one failure.
                check("the map put among the worlds", false, e);
                done = true;
                mc.stop();
            }
        }
        // Reached only if no world opened, because ticks stops growing once one is open.
        if (ticks == 2400) {
            check("the world opened within 2 minutes", false, mc.gui.screen());
            done = true;
            mc.stop();
        }
    }
}
