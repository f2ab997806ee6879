/*
 * Starts a throwaway world with one player, makes that player an RTS player with villager start
 * units near the origin, then turns fog on through the server and reads the client's view. The
 * client is read only after ticks have run, so the server's switch has had time to reach it.
 * Launcher.stop sits in finally so a failed assertion still shuts the world down.
 */
package com.britenix.reignofnether.fogofwar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.util.Faction;

import java.nio.file.Files;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FogOfWarTest {
    @Test
    void theServerSwitchReachesTheClientWhichSeesOnlyNearItsOwnUnits() throws Exception {
        Launcher.start(Files.createTempDirectory("ron-fog").resolve("world"), "Scout");
        try {
            PlayerServerEvents.startRTS(Launcher.player().getId(), new Vec3(8.5, 64, 8.5), Faction.VILLAGERS);
            FogOfWarServerEvents.setEnabled(true);
            Launcher.tick(20);
            assertTrue(FogOfWarClientEvents.isEnabled());
            // The start units stand at block 8.5, 8.5, which lies in chunk 0, 0 because a chunk
            // spans 16 blocks on each axis.
            assertTrue(FogOfWarClientEvents.isBrightChunk(0, 0), "the chunk of the start units");
            assertFalse(FogOfWarClientEvents.isBrightChunk(40, 40), "640 blocks away");

            FogOfWarServerEvents.setEnabled(false);
            Launcher.tick(1);
            // With fog off, the far chunk that was dark now counts as bright, and one tick is
            // enough for the switch to reach the client.
            assertTrue(FogOfWarClientEvents.isBrightChunk(40, 40), "no fog: everything is bright");
        } finally {
            Launcher.stop();
        }
    }
}
