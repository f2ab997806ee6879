/*
 * A hoglin that acts as an owned melee RTS unit. The superclass constructor calls registerGoals,
 * which builds the movement, targeting and two melee attack goals and registers them by priority.
 * The Unit and AttackerUnit getters expose those goals, the fixed stats and the per-unit lists to
 * shared unit code, and tick adds Unit.tick and AttackerUnit.tick after the vanilla tick. The
 * owner name lives in synced entity data, so clients read the same owner as the server. It has no
 * resource or garrison goal, so GARRISON and return-resource orders leave it unchanged.
 */
package com.britenix.reignofnether.unit.units.piglins;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.unit.Checkpoint;
import com.britenix.reignofnether.unit.goals.GarrisonGoal;
import com.britenix.reignofnether.unit.goals.MeleeAttackBuildingGoal;
import com.britenix.reignofnether.unit.goals.MeleeAttackUnitGoal;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.goals.ReturnResourcesGoal;
import com.britenix.reignofnether.unit.goals.SelectedTargetGoal;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.pathfinding.PathfindingManager;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** A charging beast for melee; the War Boar hero builds on it. */
public class HoglinUnit extends Hoglin implements Unit, AttackerUnit {

    // ===================== Stats =====================

    public static final float attackDamage = 9.0f;
    public static final float attacksPerSecond = 0.5f;
    public static final float attackRange = 2.0f;
    public static final float aggroRange = 10.0f;
    public static final boolean willRetaliate = true;
    public static final boolean aggressiveWhenIdle = true;
    public static final float maxHealth = 100.0f;
    public static final float armorValue = 4.0f;
    public static final float movementSpeed = 0.28f;
    /**
     * Zero, because it carries no resources.
     */
    public static final int maxResources = 0;

    /** The owner is synced to clients; "" means unowned. */
    public static final EntityDataAccessor<String> ownerDataAccessor =
        SynchedEntityData.defineId(HoglinUnit.class, EntityDataSerializers.STRING);

    // ===================== Unit state =====================

    private BlockPos anchorPos = new BlockPos(0, 0, 0);
    private final ArrayList<Checkpoint> checkpoints = new ArrayList<>();
    private final List<AbilityButton> abilityButtons = new ArrayList<>();
    private final List<Ability> abilities = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    /**
     * Set by FOLLOW orders and by a MOVE onto an entity that is not hostile.
     */
    private @Nullable LivingEntity followTarget = null;
    /**
     * Turned on by the HOLD order.
     */
    private boolean holdPosition = false;

    // The goals are built by registerGoals, which runs inside the superclass constructor, so
    // these fields must have no initialisers (one would reset them afterwards).
    private MoveToTargetBlockGoal moveGoal;
    private SelectedTargetGoal<? extends LivingEntity> targetGoal;
    private ReturnResourcesGoal returnResourcesGoal;
    /**
     * Set by attack-move orders alongside the move target.
     */
    private @Nullable BlockPos attackMoveTarget = null;
    private MeleeAttackUnitGoal attackGoal;
    private MeleeAttackBuildingGoal attackBuildingGoal;

    public HoglinUnit(EntityType<? extends Hoglin> entityType, Level level) {
        super(entityType, level);
        // a unit stays a hoglin outside the Nether
        this.setImmuneToZombification(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Speed, health, armour and damage come from the constants above, so the attribute values
        // match what the getters report.
        return Mob.createMobAttributes()
            .add(Attributes.MOVEMENT_SPEED, movementSpeed)
            .add(Attributes.MAX_HEALTH, maxHealth)
            .add(Attributes.ARMOR, armorValue)
            .add(Attributes.ATTACK_DAMAGE, attackDamage)
            .add(Attributes.FOLLOW_RANGE, Unit.getFollowRange());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The superclass defines its data first; the owner starts as "" until setOwnerName is
        // called, for example by spawnMob.
        super.defineSynchedData(builder);
        builder.define(ownerDataAccessor, "");
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    // ===================== Unit =====================

    @Override public BlockPos getAnchor() { return anchorPos; }
    @Override public void setAnchor(BlockPos pos) { anchorPos = pos; }
    @Override public ArrayList<Checkpoint> getCheckpoints() { return checkpoints; }
    /**
     * Together with canGarrison returning false, this makes GARRISON orders skip the hoglin.
     */
    @Override public @Nullable GarrisonGoal getGarrisonGoal() { return null; }
    @Override public boolean canGarrison() { return false; }
    @Override public @Nullable MoveToTargetBlockGoal getUsePortalGoal() { return null; }
    @Override public boolean canUsePortal() { return false; }
    /**
     * The faction is derived from the owner rather than stored.
     */
    @Override public Faction getFaction() { return NationUtil.getFaction(this.level(), this.getOwnerName()); }
    @Override public List<AbilityButton> getAbilityButtons() { return abilityButtons; }
    @Override public List<Ability> getAbilities() { return abilities; }
    @Override public List<ItemStack> getItems() { return items; }
    @Override public MoveToTargetBlockGoal getMoveGoal() { return moveGoal; }
    @Override public SelectedTargetGoal<? extends LivingEntity> getTargetGoal() { return targetGoal; }
    /**
     * Always null here, so RETURN_RESOURCES_TO_CLOSEST does nothing for this unit.
     */
    @Override public @Nullable ReturnResourcesGoal getReturnResourcesGoal() { return returnResourcesGoal; }
    @Override public int getMaxResources() { return maxResources; }
    @Override public @Nullable LivingEntity getFollowTarget() { return followTarget; }
    @Override public void setFollowTarget(@Nullable LivingEntity target) { this.followTarget = target; }
    @Override public boolean getHoldPosition() { return holdPosition; }
    @Override public void setHoldPosition(boolean hold) { this.holdPosition = hold; }
    /**
     * Reads the synced value, so it gives the same answer on client and server.
     */
    @Override public String getOwnerName() { return this.entityData.get(ownerDataAccessor); }
    @Override public void setOwnerName(String name) { this.entityData.set(ownerDataAccessor, name); }
    @Override public float getMovementSpeed() { return movementSpeed; }
    @Override public float getUnitMaxHealth() { return maxHealth; }
    @Override public float getUnitArmorValue() { return armorValue; }
    /**
     * The same cost supplies its population count in getCurrentPopulation.
     */
    @Override public @Nullable ResourceCost getCost() { return ResourceCosts.HOGLIN; }

    // ===================== Attacker =====================

    @Override public int getAttackCooldown() { return (int) (20 / getAttacksPerSecond()); }
    @Override public float getAttacksPerSecond() { return attacksPerSecond; }
    @Override public float getAggroRange() { return aggroRange; }
    @Override public boolean getWillRetaliate() { return willRetaliate; }
    @Override public boolean getAggressiveWhenIdle() { return aggressiveWhenIdle; }
    @Override public float getAttackRange() { return attackRange; }
    @Override public float getUnitAttackDamage() { return attackDamage; }
    @Override public @Nullable BlockPos getAttackMoveTarget() { return attackMoveTarget; }
    @Override public void setAttackMoveTarget(@Nullable BlockPos bp) { this.attackMoveTarget = bp; }
    /**
     * initialiseGoals always builds the building attack goal, so this is true once construction
     * has finished.
     */
    @Override public boolean canAttackBuildings() { return getAttackBuildingGoal() != null; }
    @Override public Goal getAttackGoal() { return attackGoal; }
    @Override public Goal getAttackBuildingGoal() { return attackBuildingGoal; }

    // ===================== Goals =====================

    @Override
    public void initialiseGoals() {
        // Called by registerGoals during construction; returnResourcesGoal stays null because the
        // hoglin gathers nothing.
        this.moveGoal = PathfindingManager.createGroundMovementGoal(this, false, 0);
        this.targetGoal = new SelectedTargetGoal<>(this, true, true);
        this.returnResourcesGoal = null;
        this.attackGoal = new MeleeAttackUnitGoal(this);
        this.attackBuildingGoal = new MeleeAttackBuildingGoal(this);
    }

    @Override
    protected void registerGoals() {
        this.initialiseGoals();
        // a lower number is a higher priority
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Both attack goals share priority 2 and outrank movement at 3; the target goal runs in
        // the separate target selector.
        this.goalSelector.addGoal(2, this.attackGoal);
        this.goalSelector.addGoal(2, this.attackBuildingGoal);
        this.targetSelector.addGoal(2, this.targetGoal);
        this.goalSelector.addGoal(3, this.moveGoal);
    }

    @Override
    public void tick() {
        // Loot pickup is switched off again on every tick, before the vanilla tick runs.
        this.setCanPickUpLoot(false);
        super.tick();
        // The shared unit logic runs after the vanilla tick, with the unit tick before the
        // attacker tick.
        Unit.tick(this);
        AttackerUnit.tick(this);
    }
}
