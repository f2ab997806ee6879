/*
 * Checks the hero units in a UnitsMatch: a Hero Sanctum that allows one hero per owner, then the
 * abilities of three heroes. Each ability is an order with target id -1 and either no position or
 * a ground position. The asserts compare health or effects before and after a stretch of ticks.
 */
package com.britenix.reignofnether.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.unit.units.heroes.IronColossusUnit;
import com.britenix.reignofnether.unit.units.heroes.WarBoarUnit;
import com.britenix.reignofnether.unit.units.heroes.WitherHeroUnit;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// heroes
class HeroesTest {
    static {
        // Runs once when the class loads, before any match starts, so the mixins are in place for
        // every test.
        Launcher.installMixins();
    }

    // the altar summons its hero once; a second one is refused while the first is queued or alive
    @Test
    void oneHeroPerOwnerAndTheColossusAbilities() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            m.houses("A", 2);
            ProductionBuilding altar = (ProductionBuilding) m.build("Hero Sanctum", new BlockPos(-20, 64, 20), "A");
            // Two requests before any tick, yet only one may be queued.
            BuildingServerboundPacket.startProduction(altar.originPos, "Hero");
            BuildingServerboundPacket.startProduction(altar.originPos, "Hero");
            Launcher.tick(1);
            assertEquals(1, altar.productionQueue.size());
            // 95 seconds of ticks, long enough for the queued hero to come out.
            Launcher.tick(20 * 95);
            IronColossusUnit colossus = m.unitOf(IronColossusUnit.class, "A");
            assertNotNull(colossus);
            // Asked again while the hero is alive, the request is refused and the queue stays
            // empty.
            BuildingServerboundPacket.startProduction(altar.originPos, "Hero");
            Launcher.tick(1);
            assertEquals(0, altar.productionQueue.size());

            // Ground Slam hurts and stuns the enemy beside it; Rallying Cry buffs the owner's units around it
            Mob enemy = m.dummy(EntityRegistrar.VINDICATOR_UNIT.get(), colossus.blockPosition().offset(2, 0, 0), "B");
            Mob soldier = m.dummy(EntityRegistrar.VINDICATOR_UNIT.get(), colossus.blockPosition().offset(-3, 0, 0), "A");
            Launcher.tick(2);
            float health = enemy.getHealth();
            m.order(UnitAction.HERO_GROUND_SLAM, -1, colossus.getId(), null);
            Launcher.tick(20);
            assertTrue(enemy.getHealth() < health);
            assertTrue(enemy.hasEffect(MobEffects.SLOWNESS));
            // Checked with no tick in between, so the buff must be given while the order is
            // handled.
            m.order(UnitAction.HERO_RALLY, -1, colossus.getId(), null);
            assertTrue(soldier.hasEffect(MobEffects.STRENGTH));
        }
    }

    @Test
    void boarChargesAndFrenziesAndTheWitherFiresItsBarrage() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            WarBoarUnit boar = m.spawn(EntityRegistrar.WAR_BOAR_UNIT.get(), new BlockPos(-20, 64, -20), "A");
            Mob gored = m.dummy(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-12, 64, -20), "B");
            WitherHeroUnit wither = m.spawn(EntityRegistrar.WITHER_HERO_UNIT.get(), new BlockPos(0, 64, 30), "A");
            // the skulls fall at random within 5 blocks of the target, so enemies stand every 2 blocks over that disc
            List<Mob> shelled = new ArrayList<>();
            // A grid in 2-block steps from -4 to 4 keeps only the points within radius 5: the four
            // (±4, ±4) corners, at 32 > 25, drop out, leaving 21 enemies.
            for (int dx = -4; dx <= 4; dx += 2)
                for (int dz = -4; dz <= 4; dz += 2)
                    if (dx * dx + dz * dz <= 25)
                        shelled.add(m.dummy(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(dx, 64, 45 + dz), "B"));
            Launcher.tick(2);
            // Health is summed over all the shelled enemies, so a single hit anywhere counts.
            float goredHealth = gored.getHealth(), shelledHealth = health(shelled);

            // The charge aims at a ground block 4 blocks past the gored enemy, which stands 8
            // blocks east of the boar.
            m.order(UnitAction.HERO_CHARGE, -1, boar.getId(), new BlockPos(-8, 63, -20));
            m.order(UnitAction.HERO_SKULL_BARRAGE, -1, wither.getId(), new BlockPos(0, 63, 45));
            Launcher.tick(20 * 5);
            assertTrue(gored.getHealth() < goredHealth);
            assertTrue(health(shelled) < shelledHealth);

            // Like the rally, the frenzy is read back with no tick.
            m.order(UnitAction.HERO_FRENZY, -1, boar.getId(), null);
            assertTrue(boar.isFrenzied());
        }
    }

    /**
     * Sum of the current health of the given mobs, 0 for an empty list.
     */
    private static float health(List<Mob> mobs) {
        float sum = 0;
        for (Mob mob : mobs)
            sum += mob.getHealth();
        return sum;
    }
}
