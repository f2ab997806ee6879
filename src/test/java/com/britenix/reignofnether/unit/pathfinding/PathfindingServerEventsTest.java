/*
 * Two tests of unit pathfinding, each in its own launcher world that is stopped in finally, so a
 * failed assertion still shuts the launcher down. The first test right-clicks a zombie unit to a
 * spot behind a stone wall. It checks that the unit arrives and that the wall has a gap. The
 * second puts a near and a far path into PathfindingCache and checks that an explosion between the
 * near path's ends drops only that one.
 */
package com.britenix.reignofnether.unit.pathfinding;

import static com.britenix.reignofnether.ClientInput.click;
import static com.britenix.reignofnether.ClientInput.select;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PathfindingServerEventsTest {

    // a unit's own move goal is the destructive one; right-click ordered to a spot behind a long stone wall,
    // it breaks through and arrives
    @Test
    void orderedUnitBreaksThroughAWall() throws Exception {
        try {
            Launcher.start(Files.createTempDirectory("ron-path").resolve("world"), "A");
            ServerLevel level = Launcher.server().overworld();
            int ground = 64; // the flat world: grass at 63
            // The wall runs along x=4 from z=-40 to 40 and is three blocks high (y 64 to 66),
            // between the spawn at x=0 and the target at x=18, so going round it means a detour of
            // over 40 blocks each way.
            for (int z = -40; z <= 40; z++)
                for (int y = ground; y < ground + 3; y++)
                    level.setBlock(new BlockPos(4, y, z), Blocks.STONE.defaultBlockState(), 3);

            Mob mob = UnitServerEvents.spawnMob(EntityRegistrar.ZOMBIE_UNIT.get(), level, new BlockPos(0, ground, 0), "A");
            // The move goal is checked only after two ticks have run on the spawned unit.
            Launcher.tick(2);
            assertInstanceOf(DestructiveMovementGoal.class, ((Unit) mob).getMoveGoal());
            select(mob);
            // Button 3 is taken here as the right-click order the test describes, aimed at the
            // block centre beyond the wall.
            click(3, new Vec3(18.5, ground, 0.5));

            BlockPos target = new BlockPos(18, ground, 0);
            // Waits up to 60 × 20 = 1200 ticks, checking every 20, and stops early once the
            // squared distance is at most 4, so (18,64,1) at 1 counts as arrived and (21,64,0) at
            // 9 does not.
            for (int i = 0; i < 60 && mob.blockPosition().distSqr(target) > 4; i++)
                Launcher.tick(20);
            assertTrue(mob.blockPosition().distSqr(target) <= 4, "unit at " + mob.blockPosition());
            boolean breached = false;
            // Only the seven ground-level wall blocks from z=-3 to 3, on the straight line from
            // spawn to target, are checked; one air block among them is enough.
            for (int z = -3; z <= 3; z++)
                breached |= level.getBlockState(new BlockPos(4, ground, z)).isAir();
            assertTrue(breached, "no wall block was broken");
        } finally {
            Launcher.stop();
        }
    }

    // an explosion drops the cached paths that pass near it and keeps the others
    @Test
    void explosionInvalidatesNearbyCachedPaths() throws Exception {
        try {
            Launcher.start(Files.createTempDirectory("ron-path").resolve("world"), "A");
            ServerLevel level = Launcher.server().overworld();
            // a and b lie 10 blocks apart on the x axis, with the blast at (5,64,5) between them;
            // far is about 200 blocks away.
            BlockPos a = new BlockPos(0, 64, 0), b = new BlockPos(10, 64, 0), far = new BlockPos(200, 64, 0);
            // Each Path is built with reached set to true and stored under its start, end and the
            // value 1; the later gets must use the same three keys.
            PathfindingCache.putPath(a, b, 1, new Path(new ArrayList<>(List.of(new Node(0, 64, 0), new Node(10, 64, 0))), b, true));
            PathfindingCache.putPath(far, far.east(), 1, new Path(new ArrayList<>(List.of(new Node(200, 64, 0))), far.east(), true));

            // The assertions follow with no tick in between, so the cache must react during the
            // explode call itself.
            level.explode(null, 5, 64, 5, 2f, Level.ExplosionInteraction.BLOCK);
            assertNull(PathfindingCache.getPath(a, b, 1));
            assertNotNull(PathfindingCache.getPath(far, far.east(), 1));
        } finally {
            Launcher.stop();
        }
    }
}
