package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.player.PlayerClientEvents;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

/**
 * Runs when the client is started with REIGNOFNETHER_SELFTEST=profile. Logs frame rate, server
 * tick time and unit and building counts, checks that every building's count of placed blocks
 * matches a fresh count on the client and on the server, and quits after
 * REIGNOFNETHER_SELFTEST_SECONDS (150 by default).
 */
public final class ProfileSelfTest {

	private ProfileSelfTest() {
	}

	private static final boolean ENABLED = "profile".equals(System.getenv("REIGNOFNETHER_SELFTEST"));
	private static final int SECONDS = parse(System.getenv("REIGNOFNETHER_SELFTEST_SECONDS"), 150);

	private static int parse(String s, int def) {
		try {
			// A missing variable gives the default, and so does text that isn't a whole number;
			// surrounding spaces are allowed, so " 90 " gives 90.
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException ignored) {
			return def;
		}
	}

	private static int ticks = 0;
	private static boolean done = false;

	private static void log(String msg, Object... args) {
		ReignOfNether.LOGGER.info("[selftest-profile] " + msg, args);
	}

	/** How many of these buildings have a block count that differs from a fresh count, and how many were checked. */
	private static int[] checkCounts(List<Building> buildings, String side) {
		int wrong = 0, checked = 0;
		// Iterates over a copy so that the list can change during the loop without breaking it.
		for (var b : new ArrayList<>(buildings)) {
			var c = b.checkBlocksPlaced();
			// A null result means the building can't be checked; it counts neither as checked nor
			// as wrong.
			if (c == null) continue;
			checked++;
			if (c[0] != c[1]) {
				wrong++;
				log("FAIL ({}): {} at {} kept {} blocks placed, there are {}",
						side, b.name, b.originPos, c[0], c[1]);
			}
		}
		return new int[]{wrong, checked};
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent evt) {
		// Only the END phase is counted, so ticks goes up once per client tick; after done it
		// stays silent until the client closes.
		if (!ENABLED || done || evt.phase != TickEvent.Phase.END) return;

		var mc = Minecraft.getInstance();
		// Ticks spent with no player, no level or with an overlay up are not counted, so all the
		// timings below start from the moment the world is in play.
		if (mc.player == null || mc.level == null || mc.getOverlay() != null) return;

		ticks++;
		String me = mc.player.getName().getString();

		// switch to the RTS view if it isn't on yet
		if (ticks == 100 && PlayerClientEvents.isRTSPlayer && !OrthoviewClientEvents.isEnabled())
			OrthoviewClientEvents.toggleEnable();

		if (ticks == 140) {
			// centre the camera on our first building, or else on our first unit
			var b = BuildingClientEvents.getBuildings().stream()
					.filter(x -> me.equals(x.ownerName)).findFirst().orElse(null);
			if (b != null) {
				OrthoviewClientEvents.centreCameraOnPos(b.originPos);
			} else {
				for (Object o : UnitClientEvents.getAllUnits())
					if (o instanceof LivingEntity le && o instanceof Unit u
							&& me.equals(u.getOwnerName())) {
						OrthoviewClientEvents.centreCameraOnPos(le.blockPosition());
						break;
					}
			}
			log("camera over {}", b != null ? b.originPos : "the first own unit");
		}
		// after a minute, zoom far out
		if (ticks == 1200) {
			OrthoviewClientEvents.zoomCam(1_000f);
			log("zoomed out to {}", OrthoviewClientEvents.getZoom());
		}

		// Logs every 200 ticks, which is 10 seconds at 20 ticks a second.
		if (ticks % 200 == 0) {
			var server = mc.getSingleplayerServer();
			int ownUnits = 0;
			for (Object o : UnitClientEvents.getAllUnits())
				if (o instanceof Unit u && me.equals(u.getOwnerName())) ownUnits++;
			log("t={}s fps {} server tick {} ms | units {} (own {}), buildings {}, rts {}",
					ticks / 20,
					mc.getFps(),
					server == null ? "-" : String.format("%.1f", server.getAverageTickTimeNanos() / 1_000_000.0),
					UnitClientEvents.getAllUnits().size(),
					ownUnits,
					BuildingClientEvents.getBuildings().size(),
					OrthoviewClientEvents.isEnabled());
		}

		// Every hundred ticks, compare each building's count of placed blocks with a fresh count
		// taken from the world.
		if (ticks % 100 == 50) {
			var client = checkCounts(BuildingClientEvents.getBuildings(), "client");
			log("block counts on the client: {} of {} buildings as counted afresh",
					client[1] - client[0], client[1]);
			// the server's buildings are checked on the server's own thread
			var server = mc.getSingleplayerServer();
			// A null server means the world runs elsewhere, so only the client side is checked.
			if (server != null)
				server.execute(() -> {
					var s = checkCounts(BuildingServerEvents.getBuildings(), "server");
					log("block counts on the server: {} of {} buildings as counted afresh",
							s[1] - s[0], s[1]);
				});
		}

		// With the default of 150 seconds this quits at tick 3000.
		if (ticks >= SECONDS * 20) {
			done = true;
			log("done");
			mc.stop();
		}
	}
}
