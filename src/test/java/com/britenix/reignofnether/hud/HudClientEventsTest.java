/*
 * Drives the HUD through simulated client input inside an EconomyMatch. Each test selects units or
 * buildings, reads the rendered buttons by name, presses keys or clicks at world points or button
 * rectangles, and then checks the result on the server. Selection and orthoview are client-side
 * state, so each test ends by clearing its selections and switching orthoview back. Otherwise the
 * next test would start with them still set.
 */
package com.britenix.reignofnether.hud;

import static com.britenix.reignofnether.ClientInput.click;
import static com.britenix.reignofnether.ClientInput.clickButton;
import static com.britenix.reignofnether.ClientInput.key;
import static com.britenix.reignofnether.ClientInput.viewOver;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.UpgradableCapitol;
import com.britenix.reignofnether.building.buildings.villagers.TownCentre;
import com.britenix.reignofnether.building.walls.WallRules;
import com.britenix.reignofnether.building.walls.WallSegment;
import com.britenix.reignofnether.building.walls.WallServerboundPacket;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.treasury.EconomyMatch;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.UnitStance;

import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HudClientEventsTest {

    // a selected worker's HUD row offers the buildings it places; the Town Centre's hotkey arms it, a left click places it
    @Test
    void selectedWorkerOffersItsBuildButtons() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            Mob worker = m.clientWorker(EntityRegistrar.VILLAGER_UNIT.get());
            UnitClientEvents.addSelectedUnit(worker);
            // toggleEnable flips the mode, so it is called only when orthoview is off. The toggle
            // at the end of the test flips it back.
            if (!OrthoviewClientEvents.isEnabled())
                OrthoviewClientEvents.toggleEnable();
            // One tick lets the HUD rebuild its buttons for the new selection before they are
            // read.
            Launcher.tick(1);
            // Buttons are compared by name, and the shown list is the assertion message so a
            // failure shows what the HUD did offer.
            List<String> shown = HudClientEvents.getRenderedButtons().stream().map(b -> b.name).toList();
            assertTrue(shown.containsAll(List.of("Town Centre", "Villager House", "Mine", "Mint", "Shipyard",
                    "Astral Observatory", "Hero Sanctum", "Wall")), shown.toString());
            // onKeyPressed returns true when the HUD used the key; Q arms the Town Centre for
            // placement.
            assertTrue(HudClientEvents.onKeyPressed(Keybindings.keyQ.key));
            assertEquals(TownCentre.class, BuildingClientEvents.getBuildingToPlace());
            // a left click on the ground puts it down there
            click(1, new Vec3(-19.5, 64, -19.5));
            assertTrue(BuildingServerEvents.getBuildings().stream()
                    .anyMatch(b -> b instanceof TownCentre && b.ownerName.equals("A")));
            // Placing the building disarms it, so a second click would not place another.
            assertEquals(null, BuildingClientEvents.getBuildingToPlace());
            UnitClientEvents.clearSelectedUnits();
            OrthoviewClientEvents.toggleEnable();
        }
    }

    // a selected villager's stance button cycles its stance on the server; its flag button plants a flag where it stands
    @Test
    void selectedUnitsStanceAndFlagButtons() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            LivingEntity villager = m.workers("A").get(0);
            // viewOver brings the camera over the villager so the click can reach it. The click
            // aims at half the bounding-box height, the middle of the body.
            viewOver(villager.position());
            click(1, villager.position().add(0, villager.getBbHeight() / 2, 0));
            assertEquals(List.of(villager), UnitClientEvents.getSelectedUnits());

            clickButton("Stance");
            // Each press moves the stance one step: the first lands on HOLD_FIRE and the second on
            // AGGRESSIVE.
            assertEquals(UnitStance.HOLD_FIRE, UnitStance.get(villager));
            clickButton("Stance");
            assertEquals(UnitStance.AGGRESSIVE, UnitStance.get(villager));

            clickButton("Territory flag");
            assertTrue(m.told("A", "nation.reignofnether.territory.placed"));
            // The flag goes on the block above the one the villager stands on. This is the only
            // flag, so the iterator's first element is it.
            assertEquals(villager.getOnPos().above(), NationClient.getTerritoryFlags().iterator().next().pos);
            leaveOrthoview();
        }
    }

    // a selected Town Centre shows its queue, whose buttons cancel and refund; a selected worker's Strengthen walls button, then a click on an own palisade, sends it to rebuild that in stone
    @Test
    void selectedBuildingsQueueAndWallUpgradeButtons() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            // 5000 of each resource covers the two villagers queued below.
            m.setResources("A", 5000, 5000, 5000);
            Building tc = m.placeAndBuild("Town Centre", new BlockPos(-30, 64, -30));
            ((UpgradableCapitol) tc).getCapitolUpgrade().start();
            m.finish(tc);
            viewOver(Vec3.atCenterOf(tc.centrePos));
            click(1, Vec3.atCenterOf(tc.centrePos));
            // The selection holds the client's copy of the building, which is a separate object
            // from tc. The queue is then checked on the client copy first and on the server's tc
            // after the cancel.
            ProductionBuilding clientTc = (ProductionBuilding) BuildingClientEvents.getSelectedBuildings().get(0);
            clickButton(TownCentre.VillagerProd.itemName);
            clickButton(TownCentre.VillagerProd.itemName);
            assertEquals(2, clientTc.productionQueue.size());
            int food = m.resources("A").food;
            // Queue entries carry the same name as the production button. Dropping the buttons in
            // productionButtons leaves only the queue, two entries for two clicks.
            List<Button> queue = HudClientEvents.getRenderedButtons().stream()
                    .filter(b -> b.name.equals(TownCentre.VillagerProd.itemName) && !clientTc.productionButtons.contains(b)).toList();
            assertEquals(2, queue.size());
            // Clicks 1 px inside the second queue entry's corner. Food was read after both
            // villagers were queued, so the refund must add back exactly one VillagerProd food
            // cost.
            click(1, queue.get(1).x + 1, queue.get(1).y + 1);
            assertEquals(1, ((ProductionBuilding) tc).productionQueue.size());
            assertEquals(food + TownCentre.VillagerProd.cost.food, m.resources("A").food);

            // Places a straight wall from x -6 to x 6 along z 12 through the client packet. The
            // tick after it lets the server build the segment.
            WallServerboundPacket.place(new BlockPos(-6, 64, 12), new BlockPos(6, 64, 12), false, false, new int[0], false);
            Launcher.tick(1);
            // Only one wall was placed, so the first of this list is that wall.
            WallSegment wall = WallRules.walls(false).get(0);
            m.finish(wall);
            Launcher.tick(20); // the client's copy recounts its blocks and finds it built
            // the worker copy holds the HUD buttons; the real worker is shift-clicked into the selection
            Mob copy = m.clientWorker(EntityRegistrar.VILLAGER_UNIT.get());
            LivingEntity worker = m.workers("A").get(0);
            viewOver(worker.position());
            // The Town Centre is deselected so that the HUD shows the worker's buttons instead.
            BuildingClientEvents.getSelectedBuildings().clear();
            UnitClientEvents.addSelectedUnit(copy);
            // Shift is held (1) during the click so the worker joins the selection, then released
            // (0) so later clicks act normally.
            key(Keybindings.shiftMod.key, 1);
            click(1, worker.position().add(0, worker.getBbHeight() / 2, 0));
            key(Keybindings.shiftMod.key, 0);
            clickButton("Strengthen walls");
            Vec3 onWall = Vec3.atCenterOf(wall.getBlocks().get(0).getBlockPos());
            viewOver(onWall);
            // With Strengthen walls armed, a click on a block of the wall sends the worker to
            // rebuild it.
            click(1, onWall);
            assertTrue(wall.isRebuilding());
            // Waits up to 6000 ticks for the rebuild to turn the wall to stone.
            m.tickUntil(wall::isStone, 6000);
            leaveOrthoview();
        }
    }

    /**
     * Clears both selections before switching orthoview back, because each test enters orthoview
     * before calling this.
     */
    private static void leaveOrthoview() {
        UnitClientEvents.clearSelectedUnits();
        BuildingClientEvents.getSelectedBuildings().clear();
        OrthoviewClientEvents.toggleEnable();
    }
}
