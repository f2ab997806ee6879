/*
 * Each test starts a fresh world for player A through Launcher and stops it in a finally block.
 * The first sends the start packet directly, then counts A's living workers on the server and
 * compares the client's resources to the start constants. It then kills A's units and waits past
 * the defeat grace. The second test drives the client instead: it turns on the top-down view,
 * clicks the Monsters button, clicks the screen centre, and confirms the founding screen. It then
 * checks the faction, the nation's customised flag, and where the start units stand.
 */
package com.britenix.reignofnether.player;

import static com.britenix.reignofnether.ClientInput.click;
import static com.britenix.reignofnether.ClientInput.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.nation.gui.NationFoundingScreen;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.util.Faction;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PlayerServerEventsTest {

    // the start button's packet makes the player an RTS player with its start workers and resources
    @Test
    void startRtsGivesStartUnitsAndResources() throws Exception {
        // A new temporary directory gives each run a world with no saved state from earlier runs.
        Launcher.start(Files.createTempDirectory("ron-player").resolve("world"), "A");
        try {
            Launcher.tick(2);
            PlayerServerboundPacket.startRTS(Faction.VILLAGERS, 0.5, 64, 0.5);
            // These ticks let the server handle the packet and the client receive the new player
            // state before either is asserted.
            Launcher.tick(2);
            assertTrue(PlayerServerEvents.isRTSPlayer("A"));
            assertTrue(PlayerClientEvents.isRTSPlayer);
            int workers = 0;
            // Only living worker units owned by A are counted. The cast to Unit assumes every
            // listed entity is one.
            for (LivingEntity le : UnitServerEvents.getAllUnits())
                if (le.isAlive() && le instanceof WorkerUnit && "A".equals(((Unit) le).getOwnerName()))
                    workers++;
            assertEquals(PlayerServerEvents.START_WORKERS, workers);
            Resources own = ResourcesClientEvents.getOwnResources();
            assertEquals(PlayerServerEvents.START_FOOD, own.food);
            assertEquals(PlayerServerEvents.START_WOOD, own.wood);
            assertEquals(PlayerServerEvents.START_ORE, own.ore);

            // with its units all dead and no building, A is out of the match once the grace is over
            for (LivingEntity le : List.copyOf(UnitServerEvents.getAllUnits()))
                if ("A".equals(((Unit) le).getOwnerName()))
                    le.kill(Launcher.server().overworld());
            // The 40 ticks beyond the grace give the defeat check room to run after the grace
            // ends.
            Launcher.tick(PlayerServerEvents.DEFEAT_GRACE_TICKS + 40);
            assertFalse(PlayerServerEvents.isRTSPlayer("A"), "A was never judged defeated");
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running into
            // the next test.
            Launcher.stop();
        }
    }

    // in the top-down view the Monsters start button, then a left click on the ground,
    // the founding screen (Enter founds) and the match starts there
    @Test
    void startButtonAndGroundClickStartTheMatch() throws Exception {
        Launcher.start(Files.createTempDirectory("ron-player").resolve("world"), "A");
        try {
            Launcher.tick(2);
            // (an earlier test in this process may have left the view on)
            if (!OrthoviewClientEvents.isEnabled())
                key(Keybindings.toggleOrthoview.key);
            // orElseThrow fails the test outright if no button named Monsters was rendered.
            Button monsters = HudClientEvents.getRenderedButtons().stream()
                    .filter(b -> b.name.equals("Monsters")).findFirst().orElseThrow();
            click(1, monsters.x + 5, monsters.y + 5);
            // The camera target is read before the ground click. The screen centre is expected to
            // land on it, so it becomes the reference point for the spawn check below.
            Vec3 ground = OrthoviewClientEvents.getCamTarget();
            var w = Minecraft.getInstance().getWindow();
            // The centre is computed in GUI-scaled coordinates, the same space the button's x and
            // y use.
            click(1, w.getGuiScaledWidth() / 2.0, w.getGuiScaledHeight() / 2.0);
            assertTrue(Minecraft.getInstance().gui.screen() instanceof NationFoundingScreen);
            key(40);
            Launcher.tick(2);
            assertEquals(Faction.MONSTERS, PlayerServerEvents.getRTSPlayer("A").faction);
            assertTrue(NationServerEvents.getNation("A").customised);
            // the start units stand at the clicked spot
            long near = UnitServerEvents.getAllUnits().stream().filter(le -> le.isAlive()
                    && le.level() == Launcher.server().overworld() && "A".equals(((Unit) le).getOwnerName())
                    && le.position().distanceTo(ground) < 8).count();
            // All of A's living overworld units within 8 blocks are counted, not only workers.
            // Their total must equal START_WORKERS.
            assertEquals(PlayerServerEvents.START_WORKERS, near);
            // The start button is gone once the match has begun.
            assertTrue(HudClientEvents.getRenderedButtons().stream().noneMatch(b -> b.name.equals("Monsters")));
        } finally {
            Launcher.stop();
        }
    }
}
