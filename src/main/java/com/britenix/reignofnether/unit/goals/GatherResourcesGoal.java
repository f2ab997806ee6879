package com.britenix.reignofnether.unit.goals;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.ResourceSource;
import com.britenix.reignofnether.resources.ResourceSources;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.unit.interfaces.Unit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A worker's gathering: walk to a resource block of the chosen kind (or into a farm), dig it
 * for the source's time, carry what it yields, move on to the next such block nearby, and go
 * home to deposit when full.
 */
public class GatherResourcesGoal extends MoveToTargetBlockGoal {
    /**
     * Measured from the eyes to the block's centre, and compared squared.
     */
    private static final double REACH = 3.0;
    /**
     * The search box is 17 by 7 by 17 blocks, 2023 positions, because height spans only 3 up and 3
     * down.
     */
    private static final int SEARCH_RADIUS = 8;
    /**
     * Ticks between searches that find nothing, two seconds.
     */
    private static final int SEARCH_COOLDOWN = 40;

    private ResourceName targetResourceName = ResourceName.NONE;
    private @Nullable Building targetFarm = null;
    private @Nullable BlockPos gatherTarget = null;
    private int gatherTicks = 0;
    private int searchCooldown = 0;

    /** The job kept while the worker walks home to deposit. */
    public final SaveData saveData = new SaveData();

    public static class SaveData {
        public ResourceName targetResourceName = ResourceName.NONE;
        public @Nullable Building targetFarm = null;
        public @Nullable BlockPos gatherTarget = null;

        public boolean hasData() {
            // A saved block alone does not count as a job.
            return targetResourceName != ResourceName.NONE || targetFarm != null;
        }

        public void delete() {
            targetResourceName = ResourceName.NONE;
            targetFarm = null;
            gatherTarget = null;
        }
    }

    public GatherResourcesGoal(Mob mob) {
        super(mob, false, 1);
    }

    public ResourceName getTargetResourceName() {
        return targetResourceName;
    }

    public void setTargetResourceName(ResourceName name) {
        this.targetResourceName = name;
    }

    public boolean isFarming() {
        return targetFarm != null;
    }

    public @Nullable Building getTargetFarm() {
        return targetFarm;
    }

    public void setTargetFarm(@Nullable Building farm) {
        this.targetFarm = farm;
        if (farm != null)
            this.targetResourceName = ResourceName.FOOD;
    }

    public @Nullable BlockPos getGatherTarget() {
        return gatherTarget;
    }

    public void removeGatherTarget() {
        gatherTarget = null;
        gatherTicks = 0;
    }

    /** Digging right now: has a block and stands within reach of it. */
    public boolean isGathering() {
        return gatherTarget != null && isInReach(gatherTarget);
    }

    /** Pointing the worker at a block: a matching resource block becomes the thing to dig. */
    @Override
    public void setMoveTarget(@Nullable BlockPos bp) {
        super.setMoveTarget(bp);
        // Any other position is only walked to, and gatherTarget is left as it was.
        if (bp != null && isValidTarget(bp)) {
            gatherTarget = bp;
            gatherTicks = 0;
        }
    }

    public void stopGathering() {
        targetResourceName = ResourceName.NONE;
        targetFarm = null;
        removeGatherTarget();
        stopMoving();
    }

    /** Keeps the job in {@link #saveData} and clears the live state, before walking home. */
    public void saveAndClear() {
        // Copied before clearing; saveData is the only place the job survives the trip home.
        saveData.targetResourceName = targetResourceName;
        saveData.targetFarm = targetFarm;
        saveData.gatherTarget = gatherTarget;
        targetResourceName = ResourceName.NONE;
        targetFarm = null;
        removeGatherTarget();
        stopMoving();
    }

    /** Picks the saved job back up after depositing. */
    public void loadState() {
        if (!saveData.hasData())
            return;
        // The resource name is restored first because isValidTarget checks blocks against it.
        targetResourceName = saveData.targetResourceName;
        targetFarm = saveData.targetFarm;
        BlockPos last = saveData.gatherTarget;
        saveData.delete();
        // Fallbacks in order: resume the same block, else go to the farm, else walk to the old
        // spot so the next search centres there.
        if (last != null && isValidTarget(last))
            setMoveTarget(last);
        else if (targetFarm != null)
            super.setMoveTarget(targetFarm.centrePos);
        else if (last != null)
            super.setMoveTarget(last);
    }

    private boolean isInReach(BlockPos bp) {
        return mob.getEyePosition().distanceToSqr(Vec3.atCenterOf(bp)) <= REACH * REACH;
    }

    private boolean isValidTarget(BlockPos bp) {
        if (targetResourceName == ResourceName.NONE)
            return false;
        ResourceSource source = ResourceSources.getFromBlockState(mob.level().getBlockState(bp));
        if (source == null || source.resourceName != targetResourceName || !source.blockStateTest.test(mob.level().getBlockState(bp)))
            return false;
        // When farming, only blocks inside that farm count. Otherwise blocks inside any building
        // are excluded.
        if (targetFarm != null)
            return targetFarm.isPosInsideBuilding(bp);
        return !BuildingUtils.isPosInsideAnyBuilding(false, bp);
    }

    /** The nearest workable block of the job's resource near a spot (inside the farm when farming). */
    private @Nullable BlockPos findNearest(BlockPos around) {
        ServerLevel level = (ServerLevel) mob.level();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        int r = SEARCH_RADIUS;
        for (BlockPos p : BlockPos.betweenClosed(around.offset(-r, -3, -r), around.offset(r, 3, r))) {
            if (targetFarm == null && !ResourceSources.canWorkAt(level, p, targetResourceName))
                continue;
            if (!isValidTarget(p))
                continue;
            // Distance is taken from the worker, not from the search centre.
            double d = p.distSqr(mob.blockPosition());
            if (d < bestDist) {
                bestDist = d;
                // betweenClosed reuses one mutable position, so the best one must be copied.
                best = p.immutable();
            }
        }
        return best;
    }

    private boolean isReturning() {
        ReturnResourcesGoal ret = ((Unit) mob).getReturnResourcesGoal();
        return ret != null && ret.getBuildingTarget() != null;
    }

    private boolean isFull() {
        Unit unit = (Unit) mob;
        return Resources.getTotalResourcesFromItems(unit.getItems()).getTotalValue() >= unit.getMaxResources();
    }

    @Override
    public boolean canUse() {
        // The goal pauses while the return goal has a building to walk to.
        return !mob.level().isClientSide() && targetResourceName != ResourceName.NONE && !isReturning();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    // keeps the job and walks home with what is carried
    private void returnHome() {
        ReturnResourcesGoal ret = ((Unit) mob).getReturnResourcesGoal();
        // Without a return goal nothing changes, and a full worker does nothing here each tick.
        if (ret != null) {
            saveAndClear();
            ret.returnToClosestBuilding();
        }
    }

    @Override
    public void tick() {
        if (isFull()) {
            returnHome();
            return;
        }
        if (gatherTarget != null && !isValidTarget(gatherTarget))
            removeGatherTarget();

        if (gatherTarget == null) {
            // walking toward a spot handed out by the workforce code, or to the farm
            if (moveTarget != null && !isAtTarget()) {
                super.tick();
                return;
            }
            // When the cooldown is set to 0 after a dig, the next tick searches at once.
            if (--searchCooldown > 0)
                return;
            searchCooldown = SEARCH_COOLDOWN;
            // The search centres on the farm, then the given spot, then the worker itself.
            BlockPos around = targetFarm != null ? targetFarm.centrePos
                    : moveTarget != null ? moveTarget : mob.blockPosition();
            BlockPos found = findNearest(around);
            if (found != null) {
                gatherTarget = found;
                gatherTicks = 0;
                super.setMoveTarget(found);
            } else {
                moveTarget = null;
                // none of it left nearby: what was gathered goes home rather than stay in hand
                if (Resources.getTotalResourcesFromItems(((Unit) mob).getItems()).getTotalValue() > 0)
                    returnHome();
            }
            return;
        }

        if (!isInReach(gatherTarget)) {
            // The move is re-issued only when the block changes, so the path is not restarted
            // every tick.
            if (moveTarget == null || !moveTarget.equals(gatherTarget))
                super.setMoveTarget(gatherTarget);
            super.tick();
            // the move order ends near the block; keep it until the block is in reach
            if (moveTarget == null && mob.getNavigation().isDone())
                removeGatherTarget();
            return;
        }

        mob.getNavigation().stop();
        moveTarget = null;
        Goals.lookAt(mob, gatherTarget);
        BlockState state = mob.level().getBlockState(gatherTarget);
        ResourceSource source = ResourceSources.getFromBlockState(state);
        if (source == null) {
            removeGatherTarget();
            return;
        }
        // gatherTicks restarts at 0 for each block; a source with 20 ticks to gather takes one
        // second.
        if (++gatherTicks >= source.ticksToGather) {
            BlockPos done = gatherTarget;
            // Each block yields one item: the source's first listed item, or the block's own item
            // when the list is empty.
            ItemStack yield = source.items.isEmpty() ? new ItemStack(state.getBlock().asItem())
                    : new ItemStack(source.items.get(0));
            ((Unit) mob).getItems().add(yield);
            // No drops, because the yield is already in the worker's items.
            mob.level().destroyBlock(done, false);
            removeGatherTarget();
            searchCooldown = 0;
            // look for the next block right where the last one was
            BlockPos next = findNearest(done);
            if (next != null) {
                gatherTarget = next;
                super.setMoveTarget(next);
            }
        }
    }
}
