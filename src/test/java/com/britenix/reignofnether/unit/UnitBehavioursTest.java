/*
 * Checks two unit behaviours in a UnitsMatch: getting free of a leaf cage, with the cut leaves
 * growing back, and idle units of the same owner answering when one of them is hurt.
 */
package com.britenix.reignofnether.unit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.registrars.EntityRegistrar;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// unit behaviours
class UnitBehavioursTest {
    static {
        // Mixins are installed once at class load, before any match.
        Launcher.installMixins();
    }

    // a unit caged in leaves cuts its way out; two minutes after it left, the cut leaves grow back
    @Test
    void stuckUnitCutsItsWayOutAndTheTerrainHeals() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            BlockPos feet = new BlockPos(-20, 64, 30);
            m.leafCage(feet);
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), feet, "A");
            m.order(UnitAction.MOVE, -1, soldier.getId(), new BlockPos(-20, 63, 45));
            Launcher.tick(20 * 8);
            assertTrue(soldier.getZ() > 40, "walked out: " + soldier.position());
            // The block south of the feet, on the way to z 45, was cut.
            assertFalse(m.isLeaves(feet.south()));

            // 125 seconds, a margin past the two minutes before the leaves grow back.
            Launcher.tick(20 * 125);
            assertTrue(m.isLeaves(feet.south()));
        }
    }

    // a hurt unit calls the idle units of its owner nearby, who take on the attacker
    @Test
    void alliesComeToHelpAHurtUnit() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            Mob victim = m.spawn(EntityRegistrar.VILLAGER_UNIT.get(), new BlockPos(-20, 64, 30), "A");
            Mob helper = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-28, 64, 30), "A");
            Mob far = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-20, 64, 60), "A");
            // The attacker is 12 blocks from the helper and about 30 from far, so only the call
            // for help can make the helper target it.
            Mob attacker = m.dummy(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-16, 64, 30), "B");
            Launcher.tick(5);
            assertSame(null, helper.getTarget(), "out of its aggro range");
            m.hurt(victim, attacker, 2.0F);
            Launcher.tick(20);
            assertSame(attacker, helper.getTarget());
            // Far, 30 blocks from the victim, must stay without a target.
            assertSame(null, far.getTarget());
        }
    }
}
