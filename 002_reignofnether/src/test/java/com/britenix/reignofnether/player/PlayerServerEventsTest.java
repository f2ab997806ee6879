package com.britenix.reignofnether.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.util.Faction;

import java.nio.file.Files;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class PlayerServerEventsTest {

    // issue 3: the start button's packet makes the player an RTS player with its start workers and resources
    @Test
    void startRtsGivesStartUnitsAndResources() throws Exception {
        Launcher.start(Files.createTempDirectory("ron-player").resolve("world"), "A");
        try {
            Launcher.tick(2);
            PlayerServerboundPacket.startRTS(Faction.VILLAGERS, 0.5, 64, 0.5);
            Launcher.tick(2);
            assertTrue(PlayerServerEvents.isRTSPlayer("A"));
            assertTrue(PlayerClientEvents.isRTSPlayer);
            int workers = 0;
            for (LivingEntity le : UnitServerEvents.getAllUnits())
                if (le.isAlive() && le instanceof WorkerUnit && "A".equals(((Unit) le).getOwnerName()))
                    workers++;
            assertEquals(PlayerServerEvents.START_WORKERS, workers);
            Resources own = ResourcesClientEvents.getOwnResources();
            assertEquals(PlayerServerEvents.START_FOOD, own.food);
            assertEquals(PlayerServerEvents.START_WOOD, own.wood);
            assertEquals(PlayerServerEvents.START_ORE, own.ore);
        } finally {
            Launcher.stop();
        }
    }
}
