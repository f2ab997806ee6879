package com.britenix.reignofnether.unitcontrol;

import static com.britenix.reignofnether.ClientInput.button;
import static com.britenix.reignofnether.ClientInput.click;
import static com.britenix.reignofnether.ClientInput.key;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.DiplomacyServerEvents;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.treasury.EconomyMatch;
import com.britenix.reignofnether.unit.UnitServerEvents;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class UnitControlServerEventsTest {

    // an attacker hurting the player's unit sends the possession notification to its owner;
    // damage without an attacker does not
    @Test
    void hurtUnitNotifiesItsOwner() throws Exception {
        // Kept so the finally block can put System.out back even when an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        try {
            Launcher.start(Files.createTempDirectory("ron-control").resolve("world"), "A");
            // Toggle only when off, since the call flips the state.
            if (!OrthoviewClientEvents.isEnabled())
                OrthoviewClientEvents.toggleEnable();
            ServerLevel level = Launcher.server().overworld();
            Mob unit = UnitServerEvents.spawnMob(EntityRegistrar.ZOMBIE_UNIT.get(), level, new BlockPos(0, 64, 0), "A");
            Mob enemy = UnitServerEvents.spawnMob(EntityRegistrar.ZOMBIE_UNIT.get(), level, new BlockPos(2, 64, 0), "B");
            Launcher.tick(1);
            // Capture starts after setup, so only output from the hurts below is checked.
            System.setOut(new PrintStream(seen, true));

            // Fall damage has no attacker, so no notification may follow.
            unit.hurtServer(level, level.damageSources().fall(), 1.0f);
            Launcher.tick(1);
            assertFalse(seen.toString().contains("Unit Under Attack!"));

            Launcher.tick(20); // past the hurt cooldown, which swallows a second hit as strong
            unit.hurtServer(level, level.damageSources().mobAttack(enemy), 1.0f);
            Launcher.tick(1);
            // The message is tagged with the owner's name.
            assertTrue(seen.toString().contains("[A] "));
            assertTrue(seen.toString().contains("Unit Under Attack!"));
        } finally {
            System.setOut(out);
            Launcher.stop();
        }
    }

    // the possessed unit walks where W, A, S and D point it, and ESC gives it back
    @Test
    void possessedUnitWalksWithWasdAndEscReleasesIt() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            Mob unit = possess(m);
            int[] wasd = {26, 4, 22, 7}; // SDL scancodes
            Vec3[] moved = new Vec3[4];
            for (int i = 0; i < 4; i++) {
                Vec3 from = unit.position();
                // The key is held for 10 ticks, then given 5 ticks after release to come to rest.
                key(wasd[i], 1);
                Launcher.tick(10);
                key(wasd[i], 0);
                Launcher.tick(5);
                moved[i] = unit.position().subtract(from);
                assertTrue(moved[i].horizontalDistance() > 1.5, "key " + wasd[i] + " moved " + moved[i]);
            }
            // A negative dot product means opposite directions.
            assertTrue(moved[0].dot(moved[2]) < 0 && moved[1].dot(moved[3]) < 0, "S against W, D against A");
            // |cos| < 0.3 puts the angle between about 73° and 107°.
            assertTrue(Math.abs(moved[0].normalize().dot(moved[1].normalize())) < 0.3, "A across W");
            key(41); // ESC
            assertFalse(UnitControlManager.isControllingUnit());
        }
    }

    // the possessed unit's left click hurts a unit of a player at war right in front of it;
    // released with ESC, it is back on its goals and attacks the foe it is right-clicked onto
    @Test
    void possessedUnitsLeftClickHurtsAFoeAtWar() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            Mob unit = possess(m);
            LocalPlayer player = Minecraft.getInstance().player;
            Launcher.tick(40); // the player drops from the orthoview camera, keeping its downward look till it lands
            player.setYRot(180); // then looks level to the north (the stand-in has no mouse look)
            player.setXRot(0);
            Mob foe = UnitServerEvents.spawnMob(EntityRegistrar.ZOMBIE_UNIT.get(), m.level(), unit.blockPosition().north(), "B");
            foe.setNoAi(true);
            Launcher.tick(1);
            float before = foe.getHealth();
            // Press and release, which is one left click.
            button(1, 1);
            button(1, 0);
            Launcher.tick(1);
            assertTrue(foe.getHealth() < before, before + " -> " + foe.getHealth());
            key(41);
            Launcher.tick(40); // back to the top-down view
            Mob far = UnitServerEvents.spawnMob(EntityRegistrar.ZOMBIE_UNIT.get(), m.level(), unit.blockPosition().east(6), "B");
            far.setNoAi(true);
            // The camera is centred so the clicks below land on the units.
            OrthoviewClientEvents.centreCameraOnPos(unit.position());
            Launcher.tick(1);
            // Mid-height on each body. The left click selects the released unit, and the right
            // click orders it at the foe 6 blocks east.
            click(1, unit.position().add(0, unit.getBbHeight() / 2, 0));
            click(3, far.position().add(0, far.getBbHeight() / 2, 0));
            Launcher.tick(100);
            assertTrue(far.getHealth() < far.getMaxHealth(), "the released unit never hit the foe");
        }
    }

    // with orthoview on (F12), A's unit is hurt by a unit of B's, at war with A; TAB takes control of it
    private static Mob possess(EconomyMatch m) {
        // War first, so B's unit counts as a foe for the hurt and the left click.
        DiplomacyServerEvents.declareWar("A", "B");
        if (!OrthoviewClientEvents.isEnabled())
            key(Keybindings.toggleOrthoview.key);
        Mob unit = UnitServerEvents.spawnMob(EntityRegistrar.ZOMBIE_UNIT.get(), m.level(), new BlockPos(0, 64, 10), "A");
        Mob foe = UnitServerEvents.spawnMob(EntityRegistrar.ZOMBIE_UNIT.get(), m.level(), new BlockPos(0, 64, 30), "B");
        foe.setNoAi(true);
        Launcher.tick(1);
        // An attacker-sourced hurt gives TAB a unit to take control of.
        unit.hurtServer(m.level(), m.level().damageSources().mobAttack(foe), 1.0f);
        Launcher.tick(1);
        key(43); // TAB
        assertTrue(UnitControlManager.isControllingUnit());
        return unit;
    }
}
