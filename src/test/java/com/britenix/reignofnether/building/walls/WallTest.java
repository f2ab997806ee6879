/*
 * Walls are driven through WallServerboundPacket: a span too short is refused, and a valid one is
 * paid and built block by block by the given workers. A stone upgrade is then refused until a
 * capitol reaches level 2, after which it charges ore and rebuilds. WallRules.walls gives the
 * server's segments with false and the client's with true. buildUp waits for either kind of
 * building work to end.
 */
package com.britenix.reignofnether.building.walls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.UpgradableCapitol;
import com.britenix.reignofnether.treasury.EconomyMatch;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class WallTest {

    // ticks until the workers finish what they build, at most 4000
    private static void buildUp(Building b) {
        // The loop also waits while the segment is rebuilding, since a segment being upgraded to
        // stone is already built. It allows 200 rounds of 20 ticks.
        for (int i = 0; i < 200 && (!b.isBuilt || b.isRebuilding()); i++)
            Launcher.tick(20);
    }

    // the wall tool's packets: a wall between two posts is built by the workers, then turned to stone
    @Test
    void wallBuiltBetweenPostsThenUpgradedToStone() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            m.setResources("A", 5000, 5000, 5000);
            int[] builders = m.workerIds("A");
            // The two ends lie 12 blocks apart along x on row z 12.
            BlockPos start = new BlockPos(-6, 64, 12), end = new BlockPos(6, 64, 12);

            // A span of two blocks from start is refused as too short.
            WallServerboundPacket.place(start, start.east(2), false, false, builders, false);
            Launcher.tick(1);
            assertTrue(m.told("A", "wall.reignofnether.too_short"));
            // The refusal leaves no segment on the server.
            assertTrue(WallRules.walls(false).isEmpty());

            WallServerboundPacket.place(start, end, false, false, builders, false);
            Launcher.tick(1);
            // The valid span makes a single segment.
            assertEquals(1, WallRules.walls(false).size());
            WallSegment wall = WallRules.walls(false).get(0);
            // Wood below 5000 shows the wall is paid at placement.
            assertTrue(m.resources("A").wood < 5000);
            buildUp(wall);
            assertTrue(wall.isBuilt);
            for (BuildingBlock b : wall.getBlocks())
                assertEquals(b.getBlockState(), m.level().getBlockState(b.getBlockPos()));
            assertEquals(1, WallRules.walls(true).size()); // the client's copy

            // Any block of the segment serves to name the wall for the upgrade.
            BlockPos onWall = wall.getBlocks().get(0).getBlockPos();
            WallServerboundPacket.upgrade(onWall, builders, false);
            Launcher.tick(1);
            // The level needed for stone is passed as the message's argument.
            assertTrue(m.told("A", "wall.reignofnether.no_stone", WallRules.STONE_CAPITOL_LEVEL));
            assertFalse(wall.isRebuilding());

            // stone needs a level 2 capitol
            Building tc = m.placeAndBuild("Town Centre", new BlockPos(-30, 64, -30));
            ((UpgradableCapitol) tc).getCapitolUpgrade().start();
            // The upgrade is started directly rather than by packet, and finish completes the
            // rebuilt level 2 structure.
            m.finish(tc);
            assertEquals(2, ((UpgradableCapitol) tc).getCapitolUpgrade().getLevel());

            int ore = m.resources("A").ore;
            WallServerboundPacket.upgrade(onWall, builders, false);
            Launcher.tick(1);
            // Exactly the stone cost of this wall's plan is taken from the ore.
            assertEquals(ore - wall.plan.stoneOre(), m.resources("A").ore);
            assertTrue(wall.isRebuilding());
            buildUp(wall);
            assertTrue(wall.isStone());
            for (BuildingBlock b : wall.getBlocks())
                assertEquals(b.getBlockState(), m.level().getBlockState(b.getBlockPos()));
        }
    }
}
