/*
 * Drives the workforce panel the way a player would: the workforce key opens it,
 * WorkforceServerboundPacket sends its button actions, and WorkforceClient holds the counts that
 * the test reads back. The steps build on one another: all three start workers are assigned to
 * wood, unassigned, spread over food, wood and ore, and then the job for newly produced villagers
 * is set. Each assertion depends on the state the previous click left.
 */
package com.britenix.reignofnether.workforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.ClientInput;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.building.buildings.villagers.TownCentre;
import com.britenix.reignofnether.treasury.EconomyMatch;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.workforce.WorkforceServerEvents.Action;
import com.britenix.reignofnether.workforce.WorkforceServerEvents.Amount;
import com.britenix.reignofnether.workforce.WorkforceServerEvents.Job;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class WorkforceTest {

    /**
     * Ticks once after sending, so the server applies the action and the client has the new counts
     * before the next assertion reads them.
     */
    private static void click(Action action, Job job, Amount amount) {
        WorkforceServerboundPacket.send(action, job, amount, false);
        Launcher.tick(1);
    }

    // the key opens the panel; its buttons put the three start workers on wood, spread them, and a new villager starts on wood
    @Test
    void assignSpreadAndNewWorkerJob() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            // a tree, an iron ore and wheat near the start: wood, ore and food to work
            BlockPos tree = new BlockPos(12, 64, 0);
            // A five-log oak trunk at x=12, with ore and wheat on other sides of the start, gives
            // SPREAD a source for each of its three jobs.
            for (int y = 0; y < 5; y++)
                m.level().setBlockAndUpdate(tree.above(y), Blocks.OAK_LOG.defaultBlockState());
            // Placed at y=63, the ore and the farmland replace ground blocks; the wheat stands on
            // the farmland.
            m.level().setBlockAndUpdate(new BlockPos(-12, 63, 0), Blocks.IRON_ORE.defaultBlockState());
            m.level().setBlockAndUpdate(new BlockPos(0, 63, 12), Blocks.FARMLAND.defaultBlockState());
            m.level().setBlockAndUpdate(new BlockPos(0, 64, 12), Blocks.WHEAT.defaultBlockState());

            // the workforce key opens the panel, which asks the server for the counts
            ClientInput.key(WorkforceClientEvents.WORKFORCE_KEY.key);
            assertTrue(Minecraft.getInstance().gui.screen() instanceof WorkforceScreen);
            // The three start workers are the whole workforce here; the total comes back from the
            // server when the panel opens.
            assertEquals(3, WorkforceClient.getTotal());

            // Taken before any villager is produced, this list later separates the new villager
            // from the start workers.
            List<LivingEntity> workers = m.workers("A");
            click(Action.ASSIGN, Job.WOOD, Amount.ALL);
            assertEquals(3, WorkforceClient.getCount(Job.WOOD));
            List<Double> before = new ArrayList<>();
            for (LivingEntity w : workers)
                before.add(w.position().distanceTo(tree.getCenter()));
            // 60 ticks is three seconds at 20 ticks a second; each worker only has to be nearer
            // the tree than before, not at it.
            Launcher.tick(60);
            for (int i = 0; i < 3; i++) {
                assertEquals(Job.WOOD, WorkforceServerEvents.getJob((WorkerUnit) workers.get(i)));
                assertTrue(workers.get(i).position().distanceTo(tree.getCenter()) < before.get(i));
            }

            click(Action.UNASSIGN, Job.WOOD, Amount.ALL);
            assertEquals(3, WorkforceClient.getCount(Job.IDLE));
            // Three idle workers spread over three jobs give exactly one each.
            click(Action.SPREAD, Job.IDLE, Amount.ALL);
            for (Job job : new Job[]{Job.FOOD, Job.WOOD, Job.ORE})
                assertEquals(1, WorkforceClient.getCount(job));

            // the new-worker job: the Town Centre's next villager goes to wood by itself
            click(Action.SET_NEW_JOB, Job.WOOD, Amount.ONE);
            assertEquals(Job.WOOD, WorkforceClient.getNewWorkerJob());
            // Resets A's stock before placing the Town Centre and queuing a villager.
            m.setResources("A", 5000, 5000, 5000);
            Building tc = m.placeAndBuild("Town Centre", new BlockPos(-30, 64, -30));
            BuildingServerboundPacket.startProduction(tc.originPos, TownCentre.VillagerProd.itemName);
            // Waits the villager's production time plus 40 ticks for it to appear.
            Launcher.tick(TownCentre.VillagerProd.cost.ticks + 40);
            List<LivingEntity> now = m.workers("A");
            // Removing the start workers leaves only new ones; exactly one must be new, and it
            // must already be on wood.
            now.removeAll(workers);
            assertEquals(1, now.size());
            assertEquals(Job.WOOD, WorkforceServerEvents.getJob((WorkerUnit) now.get(0)));
        }
    }
}
