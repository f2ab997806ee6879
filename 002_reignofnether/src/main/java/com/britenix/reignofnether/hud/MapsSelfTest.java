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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Set {@code REIGNOFNETHER_SELFTEST=maps} to run on startup: it opens the list of
 * worlds, presses the maps button, plays the chosen map and then checks the
 * world's name, creative mode, allowed commands and the three start positions,
 * taking screenshots along the way.
 */
@Mod.EventBusSubscriber(modid = "reignofnether", value = Dist.CLIENT)
public final class MapsSelfTest {

    private static final boolean ENABLED = "maps".equals(System.getenv("REIGNOFNETHER_SELFTEST"));
    /** Which map (by its index in {@code RonMaps.MAPS}) the self-test requests - defaults to the first. */
    private static final int MAP = parse(System.getenv("REIGNOFNETHER_SELFTEST_MAP"));

    private MapsSelfTest() {}

    /**
     * A missing or non-numeric value falls back to 0, the first map.
     */
    private static int parse(String s) {
        try { return s == null ? 0 : Integer.parseInt(s.trim()); }
        catch (NumberFormatException e) { return 0; }
    }

    private static int ticks = 0;
    private static int inWorld = 0;
    private static int fails = 0;
    private static boolean done = false;

    private static void check(String what, boolean ok, Object got) {
        if (!ok) fails++;
        ReignOfNether.LOGGER.info("[selftest-maps] {} {} (got {})", ok ? "OK  " : "FAIL", what, got);
    }

    private static void shot(Minecraft mc, String name) {
        Screenshot.m_92295_(mc.f_91069_, name + ".png", mc.m_91385_(),
                message -> ReignOfNether.LOGGER.info("[selftest-maps] {}", message.getString()));
    }

    @SubscribeEvent
    public static void onClientTick(final TickEvent.ClientTickEvent evt) {
        // Work runs once per tick, at the end phase only. Once done is set, nothing runs again,
        // even if a world is still open.
        if (!ENABLED || done || evt.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // While a world is open, the in-world counter drives the timeline and the menu counter
        // stops. Its steps count ticks from the first tick the world is present.
        if (mc.f_91074_ != null && mc.f_91073_ != null) {
            inWorld++;
            // The checks wait 100 ticks in the world so that the server and start positions have
            // time to settle. Each failed check adds one to fails.
            if (inWorld == 100) {
                IntegratedServer server = mc.m_91092_();
                String name = server == null ? "?" : server.m_129910_().m_5462_();
                check("the world's name",
                        name.contains(I18n.m_118938_(RonMaps.MAPS.get(MAP).nameKey(), new Object[0])), name);
                check("creative", mc.f_91072_ != null && mc.f_91072_.m_105295_() == GameType.CREATIVE,
                        mc.f_91072_ == null ? "?" : mc.f_91072_.m_105295_());
                check("commands allowed",
                        server != null && server.m_129910_().m_5468_(),
                        server == null ? "?" : server.m_129910_().m_5468_());
                int posCount = StartPosServerEvents.startPoses.size();
                check("3 start positions", posCount == 3, posCount);
            }
            if (inWorld == 140) {
                shot(mc, "maps-3-ingame");
            }
            if (inWorld == 150) {
                // The summary reads PASS only when every check passed. Otherwise it gives the
                // number of failures.
                ReignOfNether.LOGGER.info("[selftest-maps] SUMMARY {}", fails == 0 ? "PASS" : "FAIL (" + fails + ")");
                done = true;
                mc.m_91395_();
            }
            return;
        }

        // While this is non-null, the menu counter does not advance, so the steps below count only
        // ticks without it.
        if (mc.m_91265_() != null) return;
        ticks++;

        // the title screen -> the list of worlds
        if (ticks == 40 && mc.f_91080_ instanceof TitleScreen title) {
            mc.m_91152_(new SelectWorldScreen(title));
        }
        if (ticks == 70) {
            shot(mc, "maps-1-worlds");
        }
        if (ticks == 80) {
            // The maps button, found by its translation key rather than its text,
            // then clicked just inside its corner.
            AbstractWidget button = null;
            if (mc.f_91080_ != null) {
                // If several widgets carry the key, the last one found is used.
                for (GuiEventListener child : mc.f_91080_.m_6702_()) {
                    if (child instanceof AbstractWidget w
                            && w.m_6035_().m_214077_() instanceof TranslatableContents tc
                            && tc.m_237508_().equals("maps.reignofnether.button")) {
                        button = w;
                    }
                }
            }
            check("the list of worlds has the button", button != null,
                    button == null ? "-" : (button.m_252754_() + "," + button.m_252907_()));
            if (button != null) {
                // The click lands 5 pixels right of and below the button's top-left corner, with
                // mouse button 0.
                mc.f_91080_.m_6375_(button.m_252754_() + 5, button.m_252907_() + 5, 0);
            }
        }
        if (ticks == 110) {
            check("the button opened the maps", mc.f_91080_ instanceof MapsScreen, mc.f_91080_);
            shot(mc, "maps-2-screen");
        }
        if (ticks == 120) {
            // Put the chosen map among the worlds and open it.
            try { RonMaps.play(RonMaps.MAPS.get(MAP), mc.f_91080_); }
            catch (Exception e) {
                check("the map put among the worlds", false, e);
                done = true;
                mc.m_91395_();
            }
        }
        // At 20 ticks per second, 2400 ticks is 2 minutes. This is reached only if no world ever
        // opened, because in-world ticks return before this point.
        if (ticks == 2400) {
            check("the world opened within 2 minutes", false, mc.f_91080_);
            done = true;
            mc.m_91395_();
        }
    }
}
