/*
 * One long Villagers match runs its steps in order, each leaving state the next one uses: the
 * capitol upgrade by ability packet, ore income from a Mine, the Hero Sanctum's limit of one hero,
 * and the placing of three more nation buildings. The upgrade's cost is checked against the
 * treasury, and its finish against the capitol's population supply. heroes counts live hero units
 * by owner across every unit the server knows.
 */
package com.britenix.reignofnether.building.buildings.nations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.building.CapitolUpgrade;
import com.britenix.reignofnether.building.UpgradableCapitol;
import com.britenix.reignofnether.building.buildings.villagers.TownCentre;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.treasury.EconomyMatch;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.packets.UnitActionServerboundPacket;
import com.britenix.reignofnether.unit.units.heroes.HeroProd;
import com.britenix.reignofnether.unit.units.heroes.HeroUnit;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class NationBuildingsTest {

    /**
     * A unit counts only when it is a HeroUnit, still alive and owned by the given name, so a dead
     * hero frees nothing in this count.
     */
    private static int heroes(String owner) {
        int n = 0;
        for (Object u : UnitServerEvents.getAllUnits())
            if (u instanceof HeroUnit && ((net.minecraft.world.entity.Entity) u).isAlive() && owner.equals(((Unit) u).getOwnerName()))
                n++;
        return n;
    }

    // the capitol upgrade ability, a Mine's ore, a hero altar's one hero, and the other nation buildings
    @Test
    void capitolUpgradeMineHeroAltarAndPlacing() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            m.setResources("A", 20000, 20000, 20000);
            Building tc = m.placeAndBuild("Town Centre", new BlockPos(-30, 64, -30));
            CapitolUpgrade upgrade = ((UpgradableCapitol) tc).getCapitolUpgrade();
            // The first worker's id is the unit the armed Upgrade ability is sent with.
            int worker = m.workerIds("A")[0];

            // the Upgrade button armed, then a worker clicked: too poor first
            m.setResources("A", 100, 100, 100);
            UnitActionServerboundPacket.sendToServer("A", UnitAction.UPGRADE_CAPITOL, worker, new int[0], null, tc.originPos, false);
            Launcher.tick(1);
            assertFalse(tc.isRebuilding());
            // The level 2 cost is read here so the charge can be checked exactly.
            ResourceCost cost = CapitolUpgrade.getCost(2);
            // Refilling to 20000 makes the expected wood 20000 minus the cost's wood.
            m.setResources("A", 20000, 20000, 20000);
            UnitActionServerboundPacket.sendToServer("A", UnitAction.UPGRADE_CAPITOL, worker, new int[0], null, tc.originPos, false);
            Launcher.tick(1);
            assertTrue(tc.isRebuilding());
            assertEquals(20000 - cost.wood, m.resources("A").wood);
            // The worker may take up to 300 rounds of 20 ticks, 6000 in all.
            for (int i = 0; i < 300 && upgrade.getLevel() < 2; i++)
                Launcher.tick(20); // the worker builds the level 2 structure
            assertEquals(2, upgrade.getLevel());
            // Going from level 1 to 2 adds one POP_PER_LEVEL step to the Town Centre's base
            // population supply.
            assertEquals(TownCentre.cost.population + CapitolUpgrade.POP_PER_LEVEL, tc.popSupply);

            Building mine = m.placeAndBuild("Mine", new BlockPos(20, 64, -20));
            int ore = m.resources("A").ore;
            // INTERVAL + 1 ticks give the Mine exactly one trip; with an interval of 100, 101
            // ticks yield one ORE_PER_TRIP.
            Launcher.tick(Mine.INTERVAL + 1);
            assertEquals(ore + Mine.ORE_PER_TRIP, m.resources("A").ore);

            Building altar = m.placeAndBuild("Hero Sanctum", new BlockPos(30, 64, 20));
            // There are two orders in a row, and the count stays at one after each, so the second
            // order adds no hero.
            for (int i = 0; i < 2; i++) {
                BuildingServerboundPacket.startProduction(altar.originPos, HeroProd.itemName);
                // Five ticks beyond the hero's production time are allowed before counting.
                Launcher.tick(HeroUnit.COST.ticks + 5);
                assertEquals(1, heroes("A")); // the second is refused
            }

            // The three buildings go at x -40, -10 and 20 on row z 40, 30 blocks apart.
            String[] others = {"Shipyard", "Crypt of Rebirth", "Crucible of Heroes"};
            for (int i = 0; i < others.length; i++)
                assertTrue(m.placeAndBuild(others[i], new BlockPos(-40 + 30 * i, 64, 40)).isBuilt);
        }
    }
}
