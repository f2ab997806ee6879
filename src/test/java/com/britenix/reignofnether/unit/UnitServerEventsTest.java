package com.britenix.reignofnether.unit;

import static com.britenix.reignofnether.ClientInput.click;
import static com.britenix.reignofnether.ClientInput.clickButton;
import static com.britenix.reignofnether.ClientInput.select;
import static com.britenix.reignofnether.ClientInput.viewOver;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.alliance.AlliancesServerEvents;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.buildings.villagers.TownCentre;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.resources.ResourceSources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.units.villagers.VillagerUnit;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class UnitServerEventsTest {
    static {
        // Runs when the class loads, before any test touches a game class, so those classes load
        // with their mixins applied.
        Launcher.installMixins();
    }

    // a worker right-clicked onto a tree fells it, carries the wood to the Town Centre and the owner gets it
    @Test
    void workerGathersWoodAndBringsItBack() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            m.build("Town Centre", new BlockPos(-20, 64, -20), "A");
            BlockPos log = new BlockPos(-8, 64, 12);
            m.level().setBlockAndUpdate(log, Blocks.OAK_LOG.defaultBlockState());
            // Two logs, so the expected gain is twice one log's value.
            m.level().setBlockAndUpdate(log.above(), Blocks.OAK_LOG.defaultBlockState());
            Mob worker = m.spawn(EntityRegistrar.VILLAGER_UNIT.get(), new BlockPos(-10, 64, 8), "A");
            int wood = ResourcesServerEvents.getResources("A").wood;
            m.order(UnitAction.MOVE, -1, worker.getId(), log);
            // Checks in 20-tick steps, up to 30 s, and stops at the first change. Both logs' wood
            // must therefore arrive in one delivery.
            for (int i = 0; i < 30 && ResourcesServerEvents.getResources("A").wood == wood; i++)
                Launcher.tick(20);
            assertTrue(m.level().getBlockState(log).isAir());
            assertEquals(wood + 2 * ResourceSources.LOGS.resourceValue, ResourcesServerEvents.getResources("A").wood);
        }
    }

    // a unit ordered at an enemy hits it until it dies
    @Test
    void unitAttacksAnEnemyUntilItDies() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-20, 64, 30), "A");
            Mob enemy = m.dummy(EntityRegistrar.VILLAGER_UNIT.get(), new BlockPos(-12, 64, 30), "B");
            // The order runs one tick before the baseline is read. Melee from 8 blocks off cannot
            // land in that tick.
            m.order(UnitAction.ATTACK, enemy.getId(), soldier.getId(), null);
            float health = enemy.getHealth();
            Launcher.tick(60);
            assertTrue(enemy.getHealth() < health);
            Launcher.tick(400);
            assertFalse(enemy.isAlive());
        }
    }

    // an ally is neither attacked on order nor taken as a target by an idle unit
    @Test
    void alliesAreNotAttacked() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            // The alliance is set before either unit exists, so no targeting ever starts.
            AlliancesServerEvents.addAlliance("A", "B");
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-20, 64, 30), "A");
            Mob ally = m.dummy(EntityRegistrar.VILLAGER_UNIT.get(), new BlockPos(-17, 64, 30), "B");
            // 40 idle ticks with the ally 3 blocks away would be enough time for a hostile target
            // to be picked.
            Launcher.tick(40);
            m.order(UnitAction.ATTACK, ally.getId(), soldier.getId(), null);
            Launcher.tick(100);
            assertNull(soldier.getTarget());
            assertEquals(ally.getMaxHealth(), ally.getHealth());
        }
    }

    // a unit in a fight, right-click ordered away, walks there; once there it is idle again and, defensive,
    // takes on an enemy that comes near
    @Test
    void unitInAFightFollowsAMoveOrderAndIsIdleAfter() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-20, 64, 30), "A");
            Mob enemy = m.dummy(EntityRegistrar.VILLAGER_UNIT.get(), new BlockPos(-16, 64, 30), "B");
            select(soldier);
            // One block up, so the click hits the enemy's body rather than the ground under it.
            click(3, enemy.position().add(0, 1, 0));
            Launcher.tick(30);
            assertTrue(enemy.getHealth() < enemy.getMaxHealth());
            click(3, new Vec3(-19.5, 64, 45.5));
            Launcher.tick(200);
            assertTrue(soldier.position().distanceTo(new Vec3(-19.5, 64, 45.5)) < 2, "at " + soldier.position());

            // Four blocks off is inside the aggro range, so a defensive idle unit must attack on
            // its own.
            Mob near = m.dummy(EntityRegistrar.VILLAGER_UNIT.get(), soldier.blockPosition().east(4), "B");
            Launcher.tick(200);
            assertFalse(near.isAlive());
        }
    }

    // the Stop button ends a walk
    @Test
    void stopButtonEndsAWalk() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-20, 64, 30), "A");
            select(soldier);
            click(3, new Vec3(-19.5, 64, 48.5));
            Launcher.tick(20);
            // The walk is cut 20 ticks in, well short of the target at z=48.5.
            clickButton("Stop");
            Launcher.tick(20);
            Vec3 stopped = soldier.position();
            Launcher.tick(60);
            // The unit must not drift at all over 60 ticks, and must stay short of z=40.
            assertTrue(soldier.position().distanceTo(stopped) < 0.1 && soldier.getZ() < 40, "at " + soldier.position());
        }
    }

    // after Hold position the unit stays put with an enemy 5 blocks off
    @Test
    void holdPositionButtonKeepsTheUnitFromChasing() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-20, 64, 30), "A");
            select(soldier);
            clickButton("Hold position");
            Vec3 held = soldier.position();
            // Five blocks is inside the aggro range of 10. Only hold position keeps the unit from
            // going after the enemy.
            Mob enemy = m.dummy(EntityRegistrar.VILLAGER_UNIT.get(), soldier.blockPosition().east(5), "B");
            Launcher.tick(200);
            assertTrue(soldier.position().distanceTo(held) < 0.5, "at " + soldier.position());
            assertEquals(enemy.getMaxHealth(), enemy.getHealth());
        }
    }

    // Attack, then a left click on the ground past an enemy: the unit fights it, then walks on to the spot;
    // armed again, with its one unit dead, the next left click sends nothing
    @Test
    void attackButtonFightsOnTheWayThenWalksOn() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            // the enemy and the spot lie beyond each other's aggro range (10): only an attack-move fights on the way
            Mob soldier = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-20, 64, 20), "A");
            // 14 blocks from the soldier, and 14.5 short of the spot.
            Mob enemy = m.dummy(EntityRegistrar.VILLAGER_UNIT.get(), new BlockPos(-20, 64, 34), "B");
            select(soldier);
            clickButton("Attack");
            Vec3 spot = new Vec3(-19.5, 64, 48.5);
            viewOver(spot);
            click(1, spot);
            Launcher.tick(600);
            assertFalse(enemy.isAlive());
            assertTrue(soldier.position().distanceTo(spot) < 2, "at " + soldier.position());

            Mob idle = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-30, 64, 46), "A");
            // The Attack button is armed while the soldier is still the selection. Killing it
            // leaves the armed click with no unit.
            clickButton("Attack");
            soldier.kill(m.level());
            Launcher.tick(2);
            Vec3 before = idle.position();
            // The idle unit is not selected, so this click must not move it, and it clears the
            // armed action.
            click(1, new Vec3(-29.5, 64, 30.5));
            Launcher.tick(40);
            assertNull(CursorClientEvents.getLeftClickAction());
            assertTrue(idle.position().distanceTo(before) < 0.5);
        }
    }

    // with the Town Centre selected, a right click on the ground sends the next Villager there; a right click
    // on an own unit has the next one follow that unit
    @Test
    void rightClickSetsTheRallyPointOfASelectedTownCentre() throws Exception {
        try (UnitsMatch m = new UnitsMatch()) {
            m.houses("A", 2);
            Building tc = m.build("Town Centre", new BlockPos(-30, 64, -10), "A");
            Launcher.tick(20);
            viewOver(Vec3.atCenterOf(tc.centrePos));
            // The left click on the centre selects the Town Centre, so the right click that
            // follows sets its rally point.
            click(1, Vec3.atCenterOf(tc.centrePos));
            click(3, new Vec3(-21.5, 64, 12.5));
            clickButton(TownCentre.VillagerProd.itemName);
            Launcher.tick(600);
            assertTrue(villagerNear(new Vec3(-21.5, 64, 12.5)));

            Mob leader = m.spawn(EntityRegistrar.VINDICATOR_UNIT.get(), new BlockPos(-30, 64, 8), "A");
            // Ten ticks so the leader is known before the right click lands on it.
            Launcher.tick(10);
            click(3, leader.position().add(0, 1, 0));
            clickButton(TownCentre.VillagerProd.itemName);
            Launcher.tick(600);
            // The leader is moved after the Villager is out. Being near the new spot shows it
            // follows the unit, not the click position.
            leader.teleportTo(-40, 64, 20);
            Launcher.tick(200);
            assertTrue(villagerNear(leader.position()));
        }
    }

    private static boolean villagerNear(Vec3 pos) {
        // Within 2.5 blocks counts as having arrived.
        return UnitServerEvents.getAllUnits().stream().anyMatch(e -> e instanceof VillagerUnit && e.position().distanceTo(pos) < 2.5);
    }
}
