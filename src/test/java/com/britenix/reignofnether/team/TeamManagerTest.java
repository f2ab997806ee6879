package com.britenix.reignofnether.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.ClientInput;
import com.britenix.reignofnether.hud.TeamManagementScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;

class TeamManagerTest {

    // a team made on the server reaches the client by its packets and teams.json; an invite is
    // accepted once, the leader's leave hands the lead on, and the team screen opens on it;
    // a leader cannot kick themself, and a team disbanded elsewhere leaves the others on the clients;
    // with an invite pending, the screen's frames add no buttons, nor does its create panel once closed
    @Test
    void teamIsSyncedSavedAndLeadPassesOn() throws Exception {
        Path world = Files.createTempDirectory("ron-team").resolve("world");
        try {
            Launcher.start(world, "A");
            Launcher.server().getPlayerList().connect("B", false);
            Launcher.tick(2);

            assertEquals("Red", TeamManager.createTeam("A", "Red").getName());
            assertNull(TeamManager.createTeam("A", "Blue"));
            assertTrue(TeamManager.invitePlayer("Red", "B"));
            assertTrue(TeamManager.acceptInvite("Red", "B"));
            assertFalse(TeamManager.acceptInvite("Red", "B"));
            Launcher.tick(1);
            assertTrue(TeamClientEvents.areOnSameTeam("A", "B"));
            assertTrue(Files.readString(world.resolve("reignofnether/teams.json")).contains("\"B\""));

            Minecraft.getInstance().gui.setScreen(new TeamManagementScreen());
            assertTrue(TeamManager.leaveTeam("A"));
            Launcher.tick(1);
            assertEquals("B", TeamClientEvents.getPlayerTeam("B").getLeader());
            assertNull(TeamClientEvents.getPlayerTeam("A"));

            assertFalse(TeamManager.kickPlayer("Red", "B", "B"));
            assertEquals("Red", TeamManager.getPlayerTeam("B").getName());
            TeamManager.createTeam("A", "Blue");
            assertTrue(TeamManager.leaveTeam("A"));
            Launcher.tick(1);
            assertEquals("B", TeamClientEvents.getPlayerTeam("B").getLeader());

            assertTrue(TeamManager.invitePlayer("Red", "A"));
            Launcher.tick(1);
            TeamManagementScreen screen = new TeamManagementScreen();
            Minecraft.getInstance().gui.setScreen(screen);
            frames(1);
            int widgets = screen.children().size();
            double x = screen.width / 2 - 140, y = screen.height / 2 - 75;
            ClientInput.click(1, x, y); // Create Team
            frames(5);
            ClientInput.click(1, x, y); // Cancel
            frames(1);
            assertEquals(widgets, screen.children().size());
        } finally {
            Minecraft.getInstance().gui.setScreen(null);
            Launcher.stop();
        }
    }

    // frames drawn by the client's GUI, a tick after each
    private static void frames(int n) {
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < n; i++) {
            mc.gui.extractRenderState(new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight()), 0, 0, 0f);
            Launcher.tick(1);
        }
    }
}
