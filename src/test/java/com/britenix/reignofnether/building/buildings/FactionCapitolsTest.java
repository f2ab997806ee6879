/*
 * The tests play a faction's opening through client input alone: ClientInput keys, clicks, mouse
 * moves and button presses in the orthographic view, with EconomyMatch supplying the worker lists
 * and the tick loops that wait with limits. play runs one fixed sequence for each faction it is
 * given: place and build the capitol, train one worker from it, upgrade the capitol to level 2,
 * place and build a Mine, then add a bot of the same faction and wait for its capitol. place
 * selects the client's worker copy so its build hotkeys apply, clicks the site, then box-selects
 * the real workers and sends them onto the building. floor gives the point those clicks aim at.
 */
package com.britenix.reignofnether.building.buildings;

import static com.britenix.reignofnether.ClientInput.button;
import static com.britenix.reignofnether.ClientInput.click;
import static com.britenix.reignofnether.ClientInput.key;
import static com.britenix.reignofnether.ClientInput.moveTo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.UpgradableCapitol;
import com.britenix.reignofnether.building.buildings.monsters.Mausoleum;
import com.britenix.reignofnether.building.buildings.nations.Mine;
import com.britenix.reignofnether.building.buildings.piglins.CentralPortal;
import com.britenix.reignofnether.forge.registries.RegistryObject;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.treasury.EconomyMatch;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.util.Faction;

import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FactionCapitolsTest {

    // a Monsters player's zombie villagers build a Mausoleum, it raises one more, and once
    // upgraded they build a Mine; a Monsters bot places its Mausoleum
    @Test
    void monstersBuildMausoleumWorkerAndMine() throws Exception {
        // The last argument is the faction word the /rtsbot command takes, kept apart from the
        // Faction value the match is opened with.
        play(Faction.MONSTERS, Mausoleum.buildingName, EntityRegistrar.ZOMBIE_VILLAGER_UNIT, "monsters");
    }

    // the same for Piglins with Grunts and the Central Portal
    @Test
    void piglinsBuildCentralPortalWorkerAndMine() throws Exception {
        play(Faction.PIGLINS, CentralPortal.buildingName, EntityRegistrar.GRUNT_UNIT, "piglins");
    }

    /**
     * The worker type comes as a RegistryObject and is resolved with get() only where it is used
     * inside the match.
     */
    private static void play(Faction faction, String capitolName, RegistryObject<? extends EntityType<? extends Mob>> worker,
                             String botFaction) throws Exception {
        try (EconomyMatch m = new EconomyMatch(faction)) {
            // The toggle key flips the view, so it is pressed only when orthoview is off; the
            // press at the end flips it again.
            if (!OrthoviewClientEvents.isEnabled())
                key(Keybindings.toggleOrthoview.key);
            Launcher.tick(10); // the fog clears round own units every 10 ticks
            // The client copy of a worker of this type is what place selects so that the build
            // hotkeys apply.
            Mob copy = m.clientWorker(worker.get());

            // Q on the worker copy places the capitol, and the name check confirms which building
            // it was. The site is one block below the click, at y 63.
            Building capitol = place(m, copy, Keybindings.keyQ.key, new BlockPos(0, 63, -16));
            assertEquals(capitolName, capitol.name);
            // The capitol may take up to 3000 ticks to build.
            m.tickUntil(() -> capitol.isBuilt, 3000);

            // the capitol clicked, its worker button pressed
            int workers = m.workers("A").size();
            // A button 1 click on the capitol's floor selects it, so Q then presses its worker
            // button.
            click(1, floor(capitol));
            key(Keybindings.keyQ.key);
            // The count is read before the order, so this waits for exactly one more worker, up to
            // 600 ticks.
            m.tickUntil(() -> m.workers("A").size() == workers + 1, 600);
            // Every worker, the new one included, must be of the faction's worker type.
            assertTrue(m.workers("A").stream().allMatch(w -> w.getType() == worker.get()));

            // a Mine needs a level 2 capitol: its Upgrade button, then a worker clicked to build it
            m.setResources("A", 5000, 5000, 5000);
            Launcher.tick(1);
            // With the capitol still selected, W arms Upgrade, and the click one block above the
            // first worker's feet chooses that worker to carry it out.
            key(Keybindings.keyW.key);
            click(1, m.workers("A").get(0).position().add(0, 1, 0));
            // The worker rebuilds the capitol into its level 2 form within up to 6000 ticks.
            m.tickUntil(() -> ((UpgradableCapitol) capitol).getCapitolUpgrade().getLevel() == 2, 6000);
            // E on the worker copy gives the Mine, sited 24 blocks east of the capitol on the same
            // row.
            Building mine = place(m, copy, Keybindings.keyE.key, new BlockPos(24, 63, -16));
            assertEquals(Mine.buildingName, mine.name);
            m.tickUntil(() -> mine.isBuilt, 3000);

            Launcher.runCommand("/rtsbot add " + botFaction + " hard Bob");
            // The wait ends once Bob owns a building with the capitol's own name, up to 4000
            // ticks.
            m.tickUntil(() -> BuildingServerEvents.getBuildings().stream()
                    .anyMatch(b -> b.ownerName.equals("Bob") && b.name.equals(capitolName)), 4000);
            // The selection is emptied and the view toggled back before the match closes.
            UnitClientEvents.clearSelectedUnits();
            key(Keybindings.toggleOrthoview.key);
        }
    }

    // with the worker copy selected, its build button's key and a click on the ground; then the real workers
    // boxed and right-clicked onto the site
    private static Building place(EconomyMatch m, Mob copy, int hotkey, BlockPos ground) {
        // Clearing first leaves the worker copy as the only selected unit.
        UnitClientEvents.clearSelectedUnits();
        UnitClientEvents.addSelectedUnit(copy);
        Launcher.tick(1);
        key(hotkey);
        // The click hits the centre of the ground block's top face, so ground (0, 63, -16) becomes
        // (0.5, 64, -15.5).
        click(1, new Vec3(ground.getX() + 0.5, ground.getY() + 1, ground.getZ() + 0.5));
        List<Building> buildings = BuildingServerEvents.getBuildings();
        // The newest entry in the server's list is taken as the building this click just placed.
        Building building = buildings.get(buildings.size() - 1);
        // The worker list is read once, and both corners of the box come from it.
        List<LivingEntity> workers = m.workers("A");
        // The drag runs from 2 blocks beyond the lowest worker x and z to 2 beyond the highest at
        // y 64. Workers spanning x 3 to 7 and z -2 to 1 give a box from (1, -4) to (9, 3).
        moveTo(new Vec3(workers.stream().mapToDouble(LivingEntity::getX).min().orElseThrow() - 2, 64,
                workers.stream().mapToDouble(LivingEntity::getZ).min().orElseThrow() - 2));
        button(1, 1);
        moveTo(new Vec3(workers.stream().mapToDouble(LivingEntity::getX).max().orElseThrow() + 2, 64,
                workers.stream().mapToDouble(LivingEntity::getZ).max().orElseThrow() + 2));
        button(1, 0);
        // The box must catch every worker and nothing else.
        assertEquals(workers.size(), UnitClientEvents.getSelectedUnits().size());
        click(3, floor(building));
        return building;
    }

    // the middle of the building's floor
    private static Vec3 floor(Building b) {
        // The point takes x and z from the centre and y from one above the lowest corner, so
        // centre (4, 70, -12) with a minimum y of 63 gives (4.5, 64, -11.5).
        return new Vec3(b.centrePos.getX() + 0.5, b.minCorner.getY() + 1, b.centrePos.getZ() + 0.5);
    }
}
