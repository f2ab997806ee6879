/*
 * Checks territory ownership in two ways: through a live match, and through the map computation on
 * its own. The first test builds A's capitol and waits for its land. A unit then plants flags
 * through the packet path. B's unit tries through a direct server call. Each outcome is checked by
 * the message the player is told and by the client's view of chunks and flags. The second test
 * hands a ring of eight sources straight to TerritoryMap.compute and reads who owns the centre
 * chunk.
 */
package com.britenix.reignofnether.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.Building;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class TerritoryTest {

    // a capitol gives land; a unit standing on it plants a flag that reaches further
    @Test
    void flagPlantedOnOwnLandAddsTerritoryAndRefusesCrowdingOrForeignLand() throws Exception {
        // NationMatch is closed by try-with-resources, so the match is torn down even when an
        // assertion fails.
        try (NationMatch m = new NationMatch()) {
            Building capitol = m.builtCapitol("A", new BlockPos(20, 64, 20));
            // The wait lets the capitol's land be counted before ownership is read at the spot
            // below.
            Launcher.tick(45);
            BlockPos c = capitol.centrePos;
            // This spot is 36 blocks east of the capitol centre. The test expects it to still be
            // A's land.
            BlockPos onOwnLand = new BlockPos(c.getX() + 36, 64, c.getZ());
            assertEquals("A", TerritoryServer.getOwnerAt(onOwnLand));
            // The baseline is taken from the client's view, so growth after planting shows the
            // flag's land reached the client too.
            int land = NationClient.getTerritoryChunksOf("A").size();

            LivingEntity unit = m.unitOf("A");
            unit.teleportTo(onOwnLand.getX() + 0.5, 64, onOwnLand.getZ() + 0.5);
            NationServerboundPacket.placeTerritoryFlag(unit.getId());
            // The packet is only handled and its result synced over these ticks, so the assertions
            // come after them.
            Launcher.tick(45);
            assertTrue(m.told("A", "nation.reignofnether.territory.placed"));
            assertTrue(NationClient.getTerritoryChunksOf("A").size() > land);

            // This spot is 10 blocks from the first flag, near enough that the test expects a
            // refusal rather than a second flag.
            unit.teleportTo(onOwnLand.getX() + 10.5, 64, onOwnLand.getZ() + 0.5);
            NationServerboundPacket.placeTerritoryFlag(unit.getId());
            Launcher.tick(1);
            assertTrue(m.told("A", "nation.reignofnether.territory.too_close"));

            // B's unit on A's land may not plant there
            LivingEntity intruder = m.unitOf("B");
            intruder.teleportTo(c.getX() + 0.5, 64, c.getZ() + 0.5);
            // B is sent straight to the server call with B's own player, skipping the packet, so
            // only the foreign-land check is exercised.
            TerritoryServer.place(m.b, intruder.getId());
            assertTrue(m.told("B", "building.reignofnether.foreign_territory"));
            // Exactly one flag remains, the first one. Neither the crowded attempt nor the foreign
            // one added a flag.
            assertEquals(1, NationClient.getTerritoryFlags().size());
        }
    }

    // an unclaimed pocket closed in by one owner joins it; one touched by two owners stays free
    @Test
    void enclosedPocketsJoinTheirSoleEncloser() {
        List<TerritoryMap.Source> ring = new ArrayList<>();
        // These are the eight neighbours of chunk (0,0). d*16+8 places each source in the middle
        // of its chunk: for example {-1,-1} gives block (-8,-8) in chunk (-1,-1), and {1,0} gives
        // (24,8) in chunk (1,0).
        for (int[] d : new int[][]{{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}})
            ring.add(new TerritoryMap.Source("A", d[0] * 16 + 8, d[1] * 16 + 8, 1));
        Map<Long, String> owners = TerritoryMap.compute(ring);
        // Chunk (0,0) has no source of its own and is owned only because A surrounds it.
        assertEquals("A", owners.get(ChunkPos.pack(0, 0)));

        // Index 4 of the list is offset {1,0}, so swapping it to B leaves the pocket bordered by
        // two owners.
        ring.set(4, new TerritoryMap.Source("B", 24, 8, 1)); // the chunk east of the pocket
        // A null result means the pocket has no owner at all.
        assertNull(TerritoryMap.compute(ring).get(ChunkPos.pack(0, 0)));
    }
}
