/*
 * The tests drive the building server through the same inputs a player gives: the build packet
 * with the selected workers, a production button pressed on the client's copy, and a structure
 * change. Each advances the server with Launcher.tick and reads the results back from
 * BuildingServerEvents, the match's treasury and the level's blocks. Each test opens its
 * EconomyMatch in try-with-resources, so the match is closed even when an assertion fails.
 */
package com.britenix.reignofnether.building;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.buildings.villagers.TownCentre;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.treasury.EconomyMatch;

import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Rotation;

import org.junit.jupiter.api.Test;

class BuildingServerEventsTest {

    /**
     * The block positions keep the building's block order, so comparing two such lists compares
     * the layouts position by position.
     */
    private static List<BlockPos> positions(Building b) {
        return b.getBlocks().stream().map(BuildingBlock::getBlockPos).toList();
    }

    // the build packet with the selected workers: refused when too poor, else paid and raised by them block by block
    @Test
    void workersBuildAPlacedBuildingBlockByBlock() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            BlockPos origin = new BlockPos(-20, 64, 10);
            // With 200 wood and 150 ore the Town Centre is refused. The later check expects ore to
            // end at zero after a 150-ore stock is paid, so the ore here is just enough and wood
            // alone is named as short.
            m.setResources("A", 0, 200, 150);
            BuildingServerboundPacket.placeBuilding(TownCentre.buildingName, origin, Rotation.NONE, "A", m.workerIds("A"), false);
            // One tick lets the server handle the queued packet before anything is checked.
            Launcher.tick(1);
            // No building at the origin shows the refusal came before any placement.
            assertNull(BuildingServerEvents.getBuildingAt(origin));
            assertTrue(m.told("A", "resources.reignofnether.insufficient", Component.translatable("resources.reignofnether.wood")));

            m.setResources("A", 0, 300, 150);
            BuildingServerboundPacket.placeBuilding(TownCentre.buildingName, origin, Rotation.NONE, "A", m.workerIds("A"), false);
            Launcher.tick(1);
            Building tc = BuildingServerEvents.getBuildingAt(origin);
            // The cost is already taken right after placement, before any block is raised.
            assertEquals(300 - TownCentre.cost.wood, m.resources("A").wood);
            assertEquals(0, m.resources("A").ore);
            // The count taken now is the baseline the next check measures progress against.
            int placed = tc.getBlocksPlaced();
            Launcher.tick(200);
            // More blocks but not yet built after 200 ticks shows the workers raise it gradually,
            // not all at once.
            assertTrue(tc.getBlocksPlaced() > placed && !tc.isBuilt);
            // This allows up to 100 rounds of 20 ticks, 2000 in all, and stops early once built;
            // the loop asserts nothing itself, so the block comparison below is what catches an
            // unfinished building.
            for (int i = 0; i < 100 && !tc.isBuilt; i++)
                Launcher.tick(20);
            for (BuildingBlock b : tc.getBlocks())
                assertEquals(b.getBlockState(), m.level().getBlockState(b.getBlockPos()));
        }
    }

    // the Town Centre's Villager button: the item's cost is paid, and when its ticks run out its unit stands beside the building
    @Test
    void productionTurnsCostAndTicksIntoAUnit() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            m.setResources("A", 1000, 1000, 1000);
            Building tc = m.placeAndBuild(TownCentre.buildingName, new BlockPos(-20, 64, 10));
            int workers = m.workers("A").size();
            // The button is pressed on the client's copy of the Town Centre, found with the client
            // flag true, just as a player's click would reach it.
            ProductionBuilding clientCopy = (ProductionBuilding) BuildingUtils.findBuilding(true, tc.originPos);
            // Q is the first button's hotkey, and checkPressed reports that the button reacted.
            assertTrue(clientCopy.productionButtons.get(0).checkPressed(Keybindings.keyQ.key));
            // One tick is enough for the server to take the order, and the food is paid at that
            // point.
            Launcher.tick(1);
            assertEquals(1000 - TownCentre.VillagerProd.cost.food, m.resources("A").food);
            // Five ticks short of the item's time no worker has appeared; ten more ticks pass its
            // end. With a time of 300 ticks, the counts are read at 296 and 306 ticks after the
            // order.
            Launcher.tick(TownCentre.VillagerProd.cost.ticks - 5);
            assertEquals(workers, m.workers("A").size());
            Launcher.tick(10);
            assertEquals(workers + 1, m.workers("A").size());
        }
    }

    // a capitol switched to its level 2 form (ChangeableStructure) takes that form's blocks, which then go up
    @Test
    void changeStructureSwitchesTheBlocks() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            Building tc = m.placeAndBuild(TownCentre.buildingName, new BlockPos(-20, 64, 10));
            List<BlockPos> before = positions(tc);
            // This is the name of the capitol's level 2 structure, the one the Town Centre is
            // switched to.
            String level2 = CapitolUpgrade.structureName(TownCentre.structureName, 2);
            ((ChangeableStructure) tc).changeStructure(level2);
            assertNotEquals(before, positions(tc));
            // The new total comes from the level 2 structure's block data, read against this
            // level.
            assertEquals(BuildingBlockData.getBuildingBlocks(level2, m.level()).size(), tc.getBlocksTotal());
            // The switch swaps the plan but does not raise the new blocks at once.
            assertTrue(tc.getBlocksPlaced() < tc.getBlocksTotal());
            m.finish(tc);
            for (BuildingBlock b : tc.getBlocks())
                assertEquals(b.getBlockState(), m.level().getBlockState(b.getBlockPos()));
        }
    }
}
