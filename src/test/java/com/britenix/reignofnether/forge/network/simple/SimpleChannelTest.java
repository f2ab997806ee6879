/*
 * Sends the client's start packet through the channel and checks both ends in one temporary world.
 * The packet names the player's faction and start position. Three ticks let the server handle it
 * and send its answer back, after which the server's and the client's RTS flags are both checked.
 */
package com.britenix.reignofnether.forge.network.simple;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.player.PlayerClientEvents;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.player.PlayerServerboundPacket;
import com.britenix.reignofnether.util.Faction;

import java.nio.file.Files;

import net.fabricmc.loader.launch.Launcher;

import org.junit.jupiter.api.Test;

class SimpleChannelTest {
    // the client's "start RTS" packet crosses to the server, whose answer (the RTS players) crosses back
    @Test
    void aPacketOfEachDirectionCrossesAndIsHandled() throws Exception {
        Launcher.start(Files.createTempDirectory("ron-channel").resolve("world"), "Courier");
        try {
            // This precondition makes sure the later true comes from the packet and not from an
            // earlier state.
            assertFalse(PlayerServerEvents.isRTSPlayer("Courier"));
            PlayerServerboundPacket.startRTS(Faction.VILLAGERS, 0.5, 64, 0.5);
            Launcher.tick(3);
            assertTrue(PlayerServerEvents.isRTSPlayer("Courier"), "handled on the server");
            assertTrue(PlayerClientEvents.isRTSPlayer, "handled on the client");
        } finally {
            Launcher.stop();
        }
    }
}
