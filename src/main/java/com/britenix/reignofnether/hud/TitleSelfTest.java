/*
 * Counts client ticks that end while f_91080_ is a TitleScreen and m_91265_ returns null, and runs
 * a fixed schedule keyed on that count. Screenshots go out at set counts, the cursor fields are
 * set once at tick 80, and the client call at 136 ends the run. Ticks spent elsewhere are not
 * counted, so the schedule pauses rather than skips.
 */
package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.ReignOfNether;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs when the client is started with REIGNOFNETHER_SELFTEST=title: takes screenshots
 * ({@code title-*.png}) of the title screen animation at set ticks, moves the cursor onto the
 * menu buttons, and quits.
 */
@Mod.EventBusSubscriber(modid = "reignofnether", value = Dist.CLIENT)
public final class TitleSelfTest {

	private TitleSelfTest() {
	}

	private static final boolean ENABLED = "title".equals(System.getenv("REIGNOFNETHER_SELFTEST"));

	/**
	 * Never reset, so each case fires at most once per run.
	 */
	private static int ticks = 0;

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent evt) {
		if (!ENABLED || evt.phase != TickEvent.Phase.END) return;
		Minecraft mc = Minecraft.m_91087_();
		// Checked before incrementing, so the counts match the title animation's timing only from
		// the title screen's first shown tick.
		if (!(mc.f_91080_ instanceof TitleScreen) || mc.m_91265_() != null) return;
		ticks++;
		switch (ticks) {
			case 22 -> shot(mc, "title-1-flying");
			case 46 -> shot(mc, "title-3-sign-dropping");
			case 56 -> shot(mc, "title-5-word-flying");
			case 59 -> shot(mc, "title-6-word-close");
			case 61 -> shot(mc, "title-6b-sinking");
			case 64 -> shot(mc, "title-6c-swing");
			case 71 -> shot(mc, "title-6e-gleam");
			// move the cursor onto the menu buttons
			case 80 -> {
				double s = mc.m_91268_().m_85449_();
				try {
					java.lang.reflect.Field fx = mc.f_91067_.getClass().getDeclaredField("xpos");
					java.lang.reflect.Field fy = mc.f_91067_.getClass().getDeclaredField("ypos");
					fx.setAccessible(true);
					fy.setAccessible(true);
					// Scaled coordinates times s; for example width 480, height 270 and s 2 give x
					// 480 and y (67.5 + 58) × 2 = 251.
					fx.setDouble(mc.f_91067_, (mc.m_91268_().m_85445_() / 2.0) * s);
					fy.setDouble(mc.f_91067_, ((mc.m_91268_().m_85446_() / 4.0 + 48 + 10) * s));
				} catch (ReflectiveOperationException e) {
					ReignOfNether.LOGGER.info("[selftest-title] can't place the cursor: {}", e.toString());
				}
			}
			case 130 -> shot(mc, "title-8-lava");
			case 136 -> mc.m_91395_();
			default -> {
			}
		}
	}

	private static void shot(Minecraft mc, String name) {
		Screenshot.m_92295_(mc.f_91069_, name + ".png", mc.m_91385_(), msg ->
                ReignOfNether.LOGGER.info("[selftest-title] {}", msg.getString()));
	}
}
