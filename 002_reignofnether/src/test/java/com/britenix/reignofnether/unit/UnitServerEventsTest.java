package com.britenix.reignofnether.unit;

import static com.britenix.reignofnether.ClientInput.click;
import static com.britenix.reignofnether.ClientInput.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.alliance.AlliancesServerEvents;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.resources.ResourceSources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class UnitServerEventsTest {
    static {
        Launcher.installMixins();
    }

    // issue 3: a worker right-clicked onto a tree fells it, carries the wood to the Town Centre and the owner gets it
    @Test
    void workerGathersWoodAndBringsItBack() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            m.build("Town Centre", new BlockPos(-20, 64, -20), "A");
            BlockPos log = new BlockPos(-8, 64, 12);
            m.level().setBlockAndUpdate(log, Blocks.OAK_LOG.defaultBlockState());
            m.level().setBlockAndUpdate(log.above(), Blocks.OAK_LOG.defaultBlockState());
            Mob worker = m.spawn(EntityRegistrar.VILLAGER_UNIT.get(), new BlockPos(-10, 64, 8), "A");
            int wood = ResourcesServerEvents.getResources("A").wood;
            m.order(UnitAction.MOVE, -1, worker.getId(), log);
            for (int i = 0; i < 30 && ResourcesServerEvents.getResources("A").wood == wood; i++)
                Launcher.tick(20);
            assertTrue(m.level().getBlockState(log).isAir());
            assertEquals(wood + 2 * ResourceSources.LOGS.resourceValue, ResourcesServerEvents.getResources("A").wood);
        }
    }

    // issue 3: a unit ordered at an enemy hits it until it dies
    @Test
    void unitAttacksAnEnemyUntilItDies() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-20, 64, 30), "A");
            Mob enemy = m.dummy(EntityRegistrar.VILLAGER_UNIT.get(), new BlockPos(-12, 64, 30), "B");
            m.order(UnitAction.ATTACK, enemy.getId(), soldier.getId(), null);
            float health = enemy.getHealth();
            Launcher.tick(60);
            assertTrue(enemy.getHealth() < health);
            Launcher.tick(400);
            assertFalse(enemy.isAlive());
        }
    }

    // issue 3: an ally is neither attacked on order nor taken as a target by an idle unit
    @Test
    void alliesAreNotAttacked() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            AlliancesServerEvents.addAlliance("A", "B");
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-20, 64, 30), "A");
            Mob ally = m.dummy(EntityRegistrar.VILLAGER_UNIT.get(), new BlockPos(-17, 64, 30), "B");
            Launcher.tick(40);
            m.order(UnitAction.ATTACK, ally.getId(), soldier.getId(), null);
            Launcher.tick(100);
            assertNull(soldier.getTarget());
            assertEquals(ally.getMaxHealth(), ally.getHealth());
        }
    }

    // issue 22: a unit in a fight, right-click ordered away, walks there; once there it is idle again and, defensive,
    // takes on an enemy that comes near
    @Test
    void unitInAFightFollowsAMoveOrderAndIsIdleAfter() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-20, 64, 30), "A");
            Mob enemy = m.dummy(EntityRegistrar.VILLAGER_UNIT.get(), new BlockPos(-16, 64, 30), "B");
            if (!OrthoviewClientEvents.isEnabled())
                key(69); // F12
            OrthoviewClientEvents.centreCameraOnPos(soldier.position());
            Launcher.tick(1);
            click(1, soldier.position().add(0, 1, 0));
            click(3, enemy.position().add(0, 1, 0));
            Launcher.tick(30);
            assertTrue(enemy.getHealth() < enemy.getMaxHealth());
            click(3, new Vec3(-19.5, 64, 45.5));
            Launcher.tick(200);
            assertTrue(soldier.position().distanceTo(new Vec3(-19.5, 64, 45.5)) < 2, "at " + soldier.position());

            Mob near = m.dummy(EntityRegistrar.VILLAGER_UNIT.get(), soldier.blockPosition().east(4), "B");
            Launcher.tick(200);
            assertFalse(near.isAlive());
        }
    }
}
