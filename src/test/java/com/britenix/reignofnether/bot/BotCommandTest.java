package com.britenix.reignofnether.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class BotCommandTest {

    // a bot added by command is listed, a bad faction is refused with the command's error, and
    // the ticking bot places its capitol and orders its units through the core
    @Test
    void addedBotIsListedAndPlays() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        boolean ordered = false;
        try {
            Launcher.start(Files.createTempDirectory("ron-bot").resolve("world"), "A");
            // Redirected after start, so only command output is captured; restored in finally.
            System.setOut(new PrintStream(seen, true));
            // runCommand gives 0 for the refused faction and 1 for the successful commands below.
            assertEquals(0, Launcher.runCommand("/rtsbot add elves hard Bob"));
            assertTrue(seen.toString().contains("Invalid faction: elves"), seen.toString());

            assertEquals(1, Launcher.runCommand("/rtsbot add villagers hard Alice"));
            assertEquals(1, Launcher.runCommand("/rtsbot list"));
            assertTrue(seen.toString().contains("- Alice (VILLAGERS, Hard) - Active"), seen.toString());

            // the bot's orders show as move targets on its units
            for (int i = 0; i < 800 && !(ordered && placed()); i++) {
                Launcher.tick(5);
                for (LivingEntity e : UnitServerEvents.getAllUnits())
                    if (e instanceof Unit u && "Alice".equals(u.getOwnerName()) && u.getMoveGoal() != null
                            && u.getMoveGoal().getMoveTarget() != null)
                        ordered = true;
            }
            assertTrue(placed(), "the bot placed no building");
            assertTrue(ordered, "the bot ordered no unit");
            // with its capitol up and no enemy anywhere, the bot is not under attack
            Launcher.tick(400);
            assertFalse(BotManager.getBotByName("Alice").getStrategicController().getMilitaryManager().isUnderAttack());
        } finally {
            System.setOut(out);
            Launcher.stop();
        }
    }

    private static boolean placed() {
        // Any building owned by Alice counts, not only the capitol.
        return BuildingServerEvents.getBuildings().stream().anyMatch(b -> b.ownerName.equals("Alice"));
    }
}
