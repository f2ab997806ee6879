package com.britenix.reignofnether.unit.interfaces;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.Checkpoint;
import com.britenix.reignofnether.unit.UnitStuckHandler;
import com.britenix.reignofnether.unit.goals.GarrisonGoal;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.goals.ReturnResourcesGoal;
import com.britenix.reignofnether.unit.goals.SelectedTargetGoal;
import com.britenix.reignofnether.util.Faction;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Everything an RTS unit is: an owner, orders (move, target, follow, hold) and its goals. */
public interface Unit {

    BlockPos getAnchor();
    void setAnchor(BlockPos pos);
    List<Checkpoint> getCheckpoints();

    GarrisonGoal getGarrisonGoal();
    boolean canGarrison();
    MoveToTargetBlockGoal getUsePortalGoal();
    boolean canUsePortal();

    Faction getFaction();
    List<AbilityButton> getAbilityButtons();
    List<Ability> getAbilities();
    List<ItemStack> getItems();

    MoveToTargetBlockGoal getMoveGoal();
    SelectedTargetGoal<? extends LivingEntity> getTargetGoal();
    ReturnResourcesGoal getReturnResourcesGoal();
    int getMaxResources();

    @Nullable LivingEntity getFollowTarget();
    void setFollowTarget(@Nullable LivingEntity target);
    boolean getHoldPosition();
    void setHoldPosition(boolean hold);

    String getOwnerName();
    void setOwnerName(String name);

    float getMovementSpeed();
    float getUnitMaxHealth();
    float getUnitArmorValue();
    @Nullable ResourceCost getCost();

    void initialiseGoals();

    /** Idle = no move, follow, target, attack-move, building or work order. */
    default boolean isIdle() {
        if (getMoveGoal() != null && getMoveGoal().getMoveTarget() != null)
            return false;
        if (getFollowTarget() != null)
            return false;
        if (getTargetGoal() != null && getTargetGoal().getTarget() != null)
            return false;
        if (this instanceof AttackerUnit au
                && (au.getAttackMoveTarget() != null || AttackerUnit.isAttackingBuilding(au)))
            return false;
        if (this instanceof WorkerUnit wu && !WorkerUnit.isIdle(wu))
            return false;
        return true;
    }

    /** A unit's own extra reset (abilities in progress etc.); the shared part is {@link #resetBehaviours(Unit)}. */
    default void resetBehaviours() {}

    default void setupEquipmentAndUpgradesServer() {}

    /**
     * A unit with no move goal ignores this.
     */
    default void setMoveTarget(@Nullable BlockPos bp) {
        if (getMoveGoal() != null)
            getMoveGoal().setMoveTarget(bp);
    }

    // ===== shared statics =====

    static double getFollowRange() {
        // In blocks.
        return 64.0;
    }

    /** The speed factor handed to navigation: attributes already hold the unit's speed. */
    static double getSpeedModifier(Unit unit) {
        // Always 1.0, whatever the unit.
        return 1.0;
    }

    /** Runs on both sides right after the entity's own tick. */
    static void tick(Unit unit) {
        LivingEntity entity = (LivingEntity) unit;
        // cooldowns run on both sides, so buttons show them without a sync every tick
        for (Ability ability : unit.getAbilities())
            ability.tickCooldown();
        if (entity.level().isClientSide()) {
            // On the client, checkpoints whose tick returns false are removed; nothing below runs
            // there.
            unit.getCheckpoints().removeIf(cp -> !cp.tick());
            return;
        }
        // Non-Mob or dead units skip the follow, hold and stuck handling.
        if (!(entity instanceof Mob mob) || !mob.isAlive())
            return;

        // follow: keep walking to the target, stop when it's gone
        LivingEntity follow = unit.getFollowTarget();
        if (follow != null) {
            if (!follow.isAlive() || follow.isRemoved()) {
                unit.setFollowTarget(null);
            } else if (mob.tickCount % 10 == 0) {
                double dist = mob.distanceToSqr(follow);
                if (dist > 9.0)
                    mob.getNavigation().moveTo(follow, getSpeedModifier(unit));
                else
                    mob.getNavigation().stop();
            }
        }
        // hold: never walk unless a move order is in progress
        if (unit.getHoldPosition() && unit.getMoveGoal() != null
                && unit.getMoveGoal().getMoveTarget() == null && !mob.getNavigation().isDone()
                && unit.getFollowTarget() == null)
            mob.getNavigation().stop();

        // Runs after follow and hold have set navigation.
        UnitStuckHandler.tick(mob);
    }

    /** Clears every order: move, target, follow, hold. */
    static void resetBehaviours(Unit unit) {
        // Clearing the target also clears forced.
        if (unit.getTargetGoal() != null)
            unit.getTargetGoal().setTarget(null);
        if (unit.getMoveGoal() != null)
            unit.getMoveGoal().stopMoving();
        unit.setFollowTarget(null);
        // Hold is cleared too, so the unit may walk again.
        unit.setHoldPosition(false);
        if (unit.getReturnResourcesGoal() != null)
            unit.getReturnResourcesGoal().stopReturning();
        if (unit.getGarrisonGoal() != null)
            unit.getGarrisonGoal().stopGarrisoning();
    }

    /** The unit's own reset, the shared one, then the attacker and worker parts. */
    static void fullResetBehaviours(Unit unit) {
        // The unit's own reset runs first, then the shared one, then the attacker and worker
        // parts.
        unit.resetBehaviours();
        Unit.resetBehaviours(unit);
        if (unit instanceof AttackerUnit au)
            AttackerUnit.resetBehaviours(au);
        if (unit instanceof WorkerUnit wu)
            WorkerUnit.resetBehaviours(wu);
    }
}
