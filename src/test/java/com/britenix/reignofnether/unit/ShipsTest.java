/*
 * Checks the naval and special units in a UnitsMatch: first that each comes out of its building's
 * production queue, then one order per unit, with water laid by m.sea where ships are used. Each
 * order test spawns the unit and B's targets directly, sends a UnitAction and ticks for some
 * seconds. It then compares health, placed block counts, riding or position before and after.
 */
package com.britenix.reignofnether.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.unit.units.nations.CannonUnit;
import com.britenix.reignofnether.unit.units.nations.FlagshipUnit;
import com.britenix.reignofnether.unit.units.nations.SpyUnit;
import com.britenix.reignofnether.unit.units.nations.TransportShipUnit;
import com.britenix.reignofnether.unit.units.nations.WarshipUnit;
import com.britenix.reignofnether.unit.units.villagers.SulfurCubeUnit;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// ships and special units
class ShipsTest {
    static {
        // Mixins are installed once at class load, before any match.
        Launcher.installMixins();
    }

    // every special unit comes out of its building's production item, as the client's button asks
    @Test
    void eachUnitIsProducedAndSpawns() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            m.sea(-40, 20, 40, 60);
            // Three ships queue at the Shipyard and three units at the Town Centre; four houses
            // come before the queues start.
            Building yard = m.build("Shipyard", new BlockPos(0, 64, 10), "A");
            Building tc = m.build("Town Centre", new BlockPos(0, 64, -30), "A");
            m.houses("A", 4);
            for (String ship : new String[]{"Warship", "Transport Ship", "Flagship"})
                BuildingServerboundPacket.startProduction(yard.originPos, ship);
            for (String unit : new String[]{"Cannon", "Spy", "Sulfur Cube"})
                BuildingServerboundPacket.startProduction(tc.originPos, unit);
            // 260 seconds of ticks, long enough for each queue to finish all three of its items in
            // turn.
            Launcher.tick(20 * 260);
            assertNotNull(m.unitOf(WarshipUnit.class, "A"));
            assertNotNull(m.unitOf(TransportShipUnit.class, "A"));
            assertNotNull(m.unitOf(FlagshipUnit.class, "A"));
            assertNotNull(m.unitOf(CannonUnit.class, "A"));
            assertNotNull(m.unitOf(SpyUnit.class, "A"));
            assertNotNull(m.unitOf(SulfurCubeUnit.class, "A"));
        }
    }

    @Test
    void warshipFiresAtAnEnemyInRange() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            m.sea(-40, 20, 40, 60);
            // The ship floats at z 40 and the enemy stands on land at z 16, 24 blocks away; ATTACK
            // passes the enemy's id as the target.
            WarshipUnit ship = m.spawn(EntityRegistrar.WARSHIP_UNIT.get(), new BlockPos(0, 63, 40), "A");
            Mob enemy = m.dummy(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(0, 64, 16), "B");
            float before = enemy.getHealth();
            m.order(UnitAction.ATTACK, enemy.getId(), ship.getId(), null);
            Launcher.tick(20 * 10);
            assertTrue(enemy.getHealth() < before);
        }
    }

    // the cannon's building-attack goal is in its goal selector, so an attack-building order knocks blocks out
    @Test
    void cannonShellsABuilding() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            Building house = m.build("Villager House", new BlockPos(40, 64, 20), "B");
            CannonUnit cannon = m.spawn(EntityRegistrar.CANNON_UNIT.get(), new BlockPos(20, 64, 20), "A");
            // Counting placed blocks before and after shows the damage without reading any health.
            int blocks = house.getBlocksPlaced();
            // The order carries the house's centre as the position; -1 means no entity target.
            m.order(UnitAction.ATTACK_BUILDING, -1, cannon.getId(), house.centrePos);
            Launcher.tick(20 * 15);
            assertTrue(house.getBlocksPlaced() < blocks);
        }
    }

    @Test
    void transportBoardsUnitsAndUnloadsThemOnLand() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            m.sea(-40, 20, 40, 60);
            TransportShipUnit ship = m.spawn(EntityRegistrar.TRANSPORT_SHIP_UNIT.get(), new BlockPos(0, 63, 22), "A");
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(0, 64, 17), "A");
            // FOLLOW on the ship's id boards the soldier, which starts 5 blocks from the ship.
            m.order(UnitAction.FOLLOW, ship.getId(), soldier.getId(), ship.blockPosition());
            Launcher.tick(40);
            assertSame(ship, soldier.getVehicle());

            // The ship sails to z 57 before unloading.
            m.order(UnitAction.MOVE, -1, ship.getId(), new BlockPos(0, 63, 57));
            Launcher.tick(20 * 10);
            // Read with no tick afterwards, so the unloading happens while the order is handled;
            // the soldier must land past z 60 and at y 64, the block level of the ground.
            m.order(UnitAction.EJECT, -1, ship.getId(), null);
            assertFalse(soldier.isPassenger());
            assertTrue(soldier.getZ() > 60, "put ashore past the sea: " + soldier.position());
            assertEquals(64, soldier.getBlockY());
        }
    }

    @Test
    void spySabotageSetsABuildingBurning() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            Building house = m.build("Villager House", new BlockPos(60, 64, 20), "B");
            SpyUnit spy = m.spawn(EntityRegistrar.SPY_UNIT.get(), new BlockPos(50, 64, 20), "A");
            int blocks = house.getBlocksPlaced();
            m.order(UnitAction.SPY_SABOTAGE, -1, spy.getId(), house.centrePos);
            Launcher.tick(20 * 15);
            // At least 8 fewer blocks must be placed, with the count put in the message on
            // failure.
            assertTrue(house.getBlocksPlaced() <= blocks - 8, house.getBlocksPlaced() + " of " + blocks);
        }
    }

    @Test
    void sulfurCubeDetonationDamagesWhatIsNear() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            SulfurCubeUnit cube = m.spawn(EntityRegistrar.SULFUR_CUBE_UNIT.get(), new BlockPos(30, 64, 20), "A");
            // Near is 8 blocks from the cube, far about 12.8 blocks and A's own unit about 9.1
            // blocks.
            Mob near = m.dummy(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(38, 64, 20), "B");
            Mob far = m.dummy(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(38, 64, 30), "B");
            Mob own = m.dummy(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(39, 64, 21), "A");
            Launcher.tick(2);
            float nearHealth = near.getHealth(), farHealth = far.getHealth(), ownHealth = own.getHealth();
            // The detonation targets the near enemy both by id and by position.
            m.order(UnitAction.SULFUR_DETONATION, near.getId(), cube.getId(), near.blockPosition());
            Launcher.tick(20 * 5);
            assertFalse(cube.isAlive());
            assertTrue(near.getHealth() < nearHealth);
            // Using >= rather than == lets health stay the same or rise.
            assertTrue(far.getHealth() >= farHealth, "out of the blast");
            assertTrue(own.getHealth() >= ownHealth, "own units are spared");
        }
    }
}
