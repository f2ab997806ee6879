package com.britenix.reignofnether.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.hud.TeamManagementScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class TeamManagerTest {

    // a team made on the server reaches the client by its packets and teams.json; an invite is
    // accepted once, the leader's leave hands the lead on, and the team screen opens on it;
    // a leader cannot kick themself, and a team disbanded elsewhere leaves the others on the clients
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
        } finally {
            Minecraft.getInstance().gui.setScreen(null);
            Launcher.stop();
        }
    }
}
