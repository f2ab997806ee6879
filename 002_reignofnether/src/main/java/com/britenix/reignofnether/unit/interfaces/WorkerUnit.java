package com.britenix.reignofnether.unit.interfaces;

import com.britenix.reignofnether.unit.goals.BuildRepairGoal;
import com.britenix.reignofnether.unit.goals.GatherResourcesGoal;

/** A unit that gathers resources and builds. */
public interface WorkerUnit {

    GatherResourcesGoal getGatherResourceGoal();
    BuildRepairGoal getBuildRepairGoal();

    /** Not building, repairing, gathering or carrying resources home. */
    static boolean isIdle(WorkerUnit worker) {
        BuildRepairGoal build = worker.getBuildRepairGoal();
        if (build != null && build.getBuildingTarget() != null)
            return false;
        GatherResourcesGoal gather = worker.getGatherResourceGoal();
        if (gather != null && (gather.isGathering() || gather.getMoveTarget() != null || gather.isFarming()))
            return false;
        Unit unit = (Unit) worker;
        return unit.getReturnResourcesGoal() == null || unit.getReturnResourcesGoal().getBuildingTarget() == null;
    }

    static void resetBehaviours(WorkerUnit worker) {
        if (worker.getBuildRepairGoal() != null)
            worker.getBuildRepairGoal().stopBuilding();
        if (worker.getGatherResourceGoal() != null)
            worker.getGatherResourceGoal().stopGathering();
    }
}
