package com.britenix.reignofnether.unitcontrol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.unit.UnitServerEvents;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class UnitControlServerEventsTest {

    // J7: an attacker hurting the player's unit sends the possession notification to its owner;
    // damage without an attacker does not
    @Test
    void hurtUnitNotifiesItsOwner() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        try {
            Launcher.start(Files.createTempDirectory("ron-control").resolve("world"), "A");
            if (!OrthoviewClientEvents.isEnabled())
                OrthoviewClientEvents.toggleEnable();
            ServerLevel level = Launcher.server().overworld();
            Mob unit = UnitServerEvents.spawnMob(EntityRegistrar.ZOMBIE_UNIT.get(), level, new BlockPos(0, 64, 0), "A");
            Mob enemy = UnitServerEvents.spawnMob(EntityRegistrar.ZOMBIE_UNIT.get(), level, new BlockPos(2, 64, 0), "B");
            Launcher.tick(1);
            System.setOut(new PrintStream(seen, true));

            unit.hurtServer(level, level.damageSources().fall(), 1.0f);
            Launcher.tick(1);
            assertFalse(seen.toString().contains("Unit Under Attack!"));

            Launcher.tick(20); // past the hurt cooldown, which swallows a second hit as strong
            unit.hurtServer(level, level.damageSources().mobAttack(enemy), 1.0f);
            Launcher.tick(1);
            assertTrue(seen.toString().contains("[A] "));
            assertTrue(seen.toString().contains("Unit Under Attack!"));
        } finally {
            System.setOut(out);
            Launcher.stop();
        }
    }
}
