/*
 * Defines a worker: access to its build/repair goal and its gather goal, plus statics that test
 * idleness, cancel work, and list the construction buttons shown on the client HUD. Unit.isIdle
 * consults the idle test, and Unit.fullResetBehaviours calls the reset after the shared unit
 * reset.
 */
package com.britenix.reignofnether.unit.interfaces;

import com.britenix.reignofnether.building.buildings.monsters.Mausoleum;
import com.britenix.reignofnether.building.buildings.nations.AstralObservatory;
import com.britenix.reignofnether.building.buildings.nations.CrucibleOfHeroes;
import com.britenix.reignofnether.building.buildings.nations.CryptOfRebirth;
import com.britenix.reignofnether.building.buildings.nations.HeroSanctum;
import com.britenix.reignofnether.building.buildings.nations.Mine;
import com.britenix.reignofnether.building.buildings.nations.Mint;
import com.britenix.reignofnether.building.buildings.nations.Shipyard;
import com.britenix.reignofnether.building.buildings.piglins.CentralPortal;
import com.britenix.reignofnether.building.buildings.villagers.TownCentre;
import com.britenix.reignofnether.building.buildings.villagers.VillagerHouse;
import com.britenix.reignofnether.building.walls.WallClient;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.unit.goals.BuildRepairGoal;
import com.britenix.reignofnether.unit.goals.GatherResourcesGoal;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

/** A unit that gathers resources and builds. */
public interface WorkerUnit {

    GatherResourcesGoal getGatherResourceGoal();
    BuildRepairGoal getBuildRepairGoal();

    /** Not building, repairing, gathering or carrying resources home. */
    static boolean isIdle(WorkerUnit worker) {
        BuildRepairGoal build = worker.getBuildRepairGoal();
        // Any building target, for building or repairing, makes the worker busy.
        if (build != null && build.getBuildingTarget() != null)
            return false;
        GatherResourcesGoal gather = worker.getGatherResourceGoal();
        // Gathering, walking to a resource, or farming each count as busy.
        if (gather != null && (gather.isGathering() || gather.getMoveTarget() != null || gather.isFarming()))
            return false;
        Unit unit = (Unit) worker;
        // A worker with no return goal, or one with no target, counts as idle here.
        return unit.getReturnResourcesGoal() == null || unit.getReturnResourcesGoal().getBuildingTarget() == null;
    }

    /**
     * Only build and gather work is stopped here; Unit.resetBehaviours already ends the trip to
     * drop off resources.
     */
    static void resetBehaviours(WorkerUnit worker) {
        if (worker.getBuildRepairGoal() != null)
            worker.getBuildRepairGoal().stopBuilding();
        if (worker.getGatherResourceGoal() != null)
            worker.getGatherResourceGoal().stopGathering();
    }

    /** Client: a worker's HUD buttons, its faction's buildings, the nation buildings and its faction's hero altar, and the wall tools. */
    static List<AbilityButton> getBuildButtons(Faction faction) {
        // Buttons appear in the order they are added: faction buildings, shared buildings, hero
        // altar, then wall tools. Villagers get 9 buttons, monsters and piglins 8, and a faction
        // matched by none of the cases 6.
        List<AbilityButton> buttons = new ArrayList<>();
        // Villagers have two faction buildings, on Q and W; monsters and piglins have one each, on
        // Q.
        if (faction == Faction.VILLAGERS) {
            buttons.add(TownCentre.getBuildButton(Keybindings.keyQ));
            buttons.add(VillagerHouse.getBuildButton(Keybindings.keyW));
        }
        if (faction == Faction.MONSTERS)
            buttons.add(Mausoleum.getBuildButton(Keybindings.keyQ));
        if (faction == Faction.PIGLINS)
            buttons.add(CentralPortal.getBuildButton(Keybindings.keyQ));
        // Every faction gets these three on E, R and G.
        buttons.add(Mine.getBuildButton(Keybindings.keyE));
        buttons.add(Mint.getBuildButton(Keybindings.keyR));
        buttons.add(Shipyard.getBuildButton(Keybindings.keyG));
        buttons.add(AstralObservatory.getBuildButton(null));
        // Each of the three named factions gets its own hero altar; any other faction gets none.
        switch (faction) {
            case VILLAGERS -> buttons.add(HeroSanctum.getBuildButton(null));
            case MONSTERS -> buttons.add(CryptOfRebirth.getBuildButton(null));
            case PIGLINS -> buttons.add(CrucibleOfHeroes.getBuildButton(null));
            default -> { }
        }
        // The wall build and upgrade buttons always come last.
        buttons.add(WallClient.getBuildButton());
        buttons.add(WallClient.getUpgradeButton());
        return buttons;
    }
}
