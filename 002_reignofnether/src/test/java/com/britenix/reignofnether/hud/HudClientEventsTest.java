package com.britenix.reignofnether.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.buildings.villagers.TownCentre;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.treasury.EconomyMatch;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HudClientEventsTest {

    // a selected worker's HUD row offers the buildings it places; the Town Centre's hotkey arms it, a left click places it
    @Test
    void selectedWorkerOffersItsBuildButtons() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            // the client's own copy of a worker (in-process the client shares the server's entities)
            Mob worker = EntityRegistrar.VILLAGER_UNIT.get().create(Minecraft.getInstance().level, EntitySpawnReason.TRIGGERED);
            ((Unit) worker).setOwnerName("A");
            UnitClientEvents.addSelectedUnit(worker);
            if (!OrthoviewClientEvents.isEnabled())
                OrthoviewClientEvents.toggleEnable();
            Launcher.tick(1);
            List<String> shown = HudClientEvents.getRenderedButtons().stream().map(b -> b.name).toList();
            assertTrue(shown.containsAll(List.of("Town Centre", "Villager House", "Mine", "Mint", "Shipyard",
                    "Astral Observatory", "Hero Sanctum", "Wall")), shown.toString());
            assertTrue(HudClientEvents.onKeyPressed(Keybindings.keyQ.key));
            assertEquals(TownCentre.class, BuildingClientEvents.getBuildingToPlace());
            // a left click on the ground puts it down there
            var w = Minecraft.getInstance().getWindow();
            Vec2 p = OrthoviewClientEvents.worldToScreen(new Vec3(-19.5, 64, -19.5));
            Minecraft.getInstance().mouseHandler.onMove(w.handle(), p.x * w.getScreenWidth() / w.getGuiScaledWidth(),
                    p.y * w.getScreenHeight() / w.getGuiScaledHeight());
            Minecraft.getInstance().mouseHandler.onButton(w.handle(), new MouseButtonInfo(1, 0), 1);
            Launcher.tick(1);
            assertTrue(BuildingServerEvents.getBuildings().stream()
                    .anyMatch(b -> b instanceof TownCentre && b.ownerName.equals("A")));
            assertEquals(null, BuildingClientEvents.getBuildingToPlace());
            UnitClientEvents.clearSelectedUnits();
            OrthoviewClientEvents.toggleEnable();
        }
    }
}
