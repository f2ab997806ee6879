/*
 * Implements a slow ranged unit that fires cannonballs. It is a PathfinderMob wired into the
 * shared unit interfaces. Its goals are built in initialiseGoals during registerGoals, and each
 * tick runs the vanilla update followed by the shared Unit and AttackerUnit logic. Both
 * ranged-attack entry points lead to fireAt, which runs only on the server. fireAt adds
 * range-based aim error, leads the target, spawns a CannonballEntity with a solved launch velocity
 * and broadcasts a recoil event. Clients react to that event by setting recoilTicks and counting
 * it down in tick. The owner name lives in synced entity data, so both sides can read it.
 */
package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.fogofwar.FogOfWarClientboundPacket;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.Checkpoint;
import com.britenix.reignofnether.unit.goals.GarrisonGoal;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.goals.RangedAttackBuildingGoal;
import com.britenix.reignofnether.unit.goals.ReturnResourcesGoal;
import com.britenix.reignofnether.unit.goals.SelectedTargetGoal;
import com.britenix.reignofnether.unit.goals.UnitBowAttackGoal;
import com.britenix.reignofnether.unit.goals.UsePortalGoal;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.RangedAttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.pathfinding.PathfindingManager;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A slow artillery unit that launches cannonballs at its targets, dealing
 * splash damage to units and extra damage to buildings.
 */
public class CannonUnit extends PathfinderMob implements Unit, AttackerUnit, RangedAttackerUnit {
    /**
     * Stays at the world origin until setAnchor is called.
     */
    private BlockPos anchorPos = new BlockPos(0,0,0);
    @Override
    public void setAnchor(BlockPos pos){ anchorPos = pos; }
    @Override
    public BlockPos getAnchor(){ return this.anchorPos; }
    /**
     * The list itself is returned, so callers add and remove checkpoints on this unit's own list.
     */
    private final ArrayList<Checkpoint> checkpoints = new ArrayList<>();
    UsePortalGoal usePortalGoal;
    private MoveToTargetBlockGoal moveGoal;
    private SelectedTargetGoal<? extends LivingEntity> targetGoal;
    @Override
    public ArrayList<Checkpoint> getCheckpoints() { return checkpoints; }
    /**
     * Returning no garrison goal matches canGarrison returning false.
     */
    @Override
    public GarrisonGoal getGarrisonGoal(){ return null; }
    @Override
    public boolean canGarrison(){ return false; }
    @Override
    public UsePortalGoal getUsePortalGoal(){ return this.usePortalGoal; }
    /**
     * This is false until initialiseGoals has created usePortalGoal.
     */
    @Override
    public boolean canUsePortal(){ return this.getUsePortalGoal() != null; }
    // === all this below is so we can apply the Unit and UnitClientEvents interfaces to this unit === //
    @Override public Faction getFaction() { return NationUtil.getFaction(this.level(), this.getOwnerName()); }
    @Override public List<AbilityButton> getAbilityButtons() { return this.abilityButtons; }
    @Override public List<Ability> getAbilities() { return this.abilities; }
    @Override public List<ItemStack> getItems() { return this.items; }
    @Override @Nullable public MoveToTargetBlockGoal getMoveGoal() { return this.moveGoal; }
    @Override
    @Nullable public SelectedTargetGoal<? extends LivingEntity> getTargetGoal() { return this.targetGoal; }
    /**
     * The cannon gathers nothing: there is no return-resources goal and its capacity is zero.
     */
    @Override @Nullable public ReturnResourcesGoal getReturnResourcesGoal() { return null; }
    @Override public int getMaxResources() { return 0; }
    @Override
    public @Nullable LivingEntity getFollowTarget() { return this.followTarget; }
    @Override
    public boolean getHoldPosition() { return this.holdPosition; }
    @Override
    public void setHoldPosition(boolean holdPosition) { this.holdPosition = holdPosition; }
    // === all this above is so we can apply the Unit and UnitClientEvents interfaces to this unit === //

    private LivingEntity followTarget = null;
    private boolean holdPosition = false;
    private BlockPos attackMoveTarget = null;

    @Override
    public String getOwnerName() { return this.entityData.get(ownerDataAccessor); }

    @Override
    public void setOwnerName(String ownerName) { this.entityData.set(ownerDataAccessor, ownerName); }

    /**
     * This value is registered with an empty-string default in defineSynchedData, so getOwnerName
     * returns "" until setOwnerName is called.
     */
    public static final EntityDataAccessor<String> ownerDataAccessor =
        SynchedEntityData.defineId(CannonUnit.class, EntityDataSerializers.STRING);

    private UnitBowAttackGoal<? extends LivingEntity> attackGoal;
    private RangedAttackBuildingGoal<? extends LivingEntity> attackBuildingGoal;

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ownerDataAccessor, "");
    }

    // ===================== Units configuration =====================

    @Override public float getMovementSpeed() { return movementSpeed; }
    @Override public float getUnitMaxHealth() { return maxHealth; }
    @Override public float getUnitArmorValue() { return armorValue; }
    @Override @Nullable public ResourceCost getCost() { return CannonProd.cost; }
    @Override public boolean getWillRetaliate() { return willRetaliate; }

    // ===================== Attacker configuration =====================

    @Override public int getAttackCooldown() { return (int) (20 / getAttacksPerSecond()); }
    @Override public float getAttacksPerSecond() { return attacksPerSecond; }
    @Override public float getAggroRange() { return aggroRange; }
    @Override public boolean getAggressiveWhenIdle() { return aggressiveWhenIdle; }
    @Override public float getAttackRange() { return attackRange; }
    @Override public float getUnitAttackDamage() { return attackDamage; }
    @Override public BlockPos getAttackMoveTarget() { return this.attackMoveTarget; }
    /**
     * This is false before initialiseGoals, because attackBuildingGoal is still null at that
     * point.
     */
    @Override
    public boolean canAttackBuildings() { return this.getAttackBuildingGoal() != null; }
    @Override
    public Goal getAttackGoal() { return this.attackGoal; }
    @Override
    public Goal getAttackBuildingGoal() { return this.attackBuildingGoal; }
    @Override public void setAttackMoveTarget(@Nullable BlockPos pos) { this.attackMoveTarget = pos; }
    @Override public void setFollowTarget(@Nullable LivingEntity followTarget) { this.followTarget = followTarget; }

    // ===================== Ranged attacker configuration =====================

    public int fogRevealDuration = 0;
    @Override
    public int getFogRevealDuration() { return this.fogRevealDuration; }
    @Override
    public void setFogRevealDuration(int fogRevealDuration) { this.fogRevealDuration = fogRevealDuration; }

    // ===================== Stats =====================

    public static final float attackDamage = 24.0f;
    public static final float attacksPerSecond = 0.25f;
    public static final float attackRange = 28.0f;
    public static final float aggroRange = 26.0f; // how far it scans for enemies to swivel/fire at
    public static final boolean willRetaliate = true;
    public static final boolean aggressiveWhenIdle = true;
    public static final float maxHealth = 90.0f;
    public static final float armorValue = 6.0f;
    public static final float movementSpeed = 0.2f;
    /**
     * SPLASH_RADIUS and BUILDING_DAMAGE are passed straight into each cannonball created in
     * fireAt.
     */
    public static final float SPLASH_RADIUS = 3.2f;
    public static final int BUILDING_DAMAGE = 28;
    /**
     * Sent by fireAt through broadcastEntityEvent. Any entity event carrying this id is consumed
     * by handleEntityEvent and never reaches the superclass.
     */
    public static final byte RECOIL_EVENT = 71;

    // kick/smoke animation
    public int recoilTicks = 0;
    /**
     * The recoil counter is set to this value and then drops by one per client tick, so the effect
     * lasts 10 ticks.
     */
    public static final int RECOIL_TICKS_MAX = 10;

    // ===================== Abilities and items =====================

    private final List<AbilityButton> abilityButtons = new ArrayList<>();
    private final List<Ability> abilities = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();

    public CannonUnit(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * The unit is never despawned for being far from players.
     */
    @Override
    public boolean removeWhenFarAway(double pDistanceToClosestPlayer) { return false; }

    /**
     * A knockback resistance of 1.0 means hits do not push the cannon around.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MOVEMENT_SPEED, movementSpeed)
            .add(Attributes.MAX_HEALTH, maxHealth)
            .add(Attributes.ARMOR, armorValue)
            .add(Attributes.ATTACK_DAMAGE, attackDamage)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
            .add(Attributes.FOLLOW_RANGE, Unit.getFollowRange());
    }

    /**
     * This is left empty so item entities are never taken, which backs up the
     * setCanPickUpLoot(false) call in tick.
     */
    protected void pickUpItem(ServerLevel level, ItemEntity itemEntity) {
    }

    @Override
    public void tick() {
        // Loot pickup is switched off again at the start of every tick, before the vanilla update
        // runs.
        this.setCanPickUpLoot(false);
        super.tick();
        // The shared unit logic runs after the vanilla tick, and the attacker logic runs after
        // that.
        Unit.tick(this);
        AttackerUnit.tick(this);
        // Only clients count recoilTicks down. The server never sets the value, because the recoil
        // event is handled on receiving clients.
        if (this.level().isClientSide() && this.recoilTicks > 0) {
            --this.recoilTicks;
        }
    }

    @Override
    public void initialiseGoals() {
        // attackGoal must be built before attackBuildingGoal, since the building attack goal takes
        // the unit attack goal as an argument.
        this.usePortalGoal = new UsePortalGoal(this);
        this.moveGoal = PathfindingManager.createGroundMovementGoal(this, false, 0);
        this.targetGoal = new SelectedTargetGoal<>(this, true, false);
        this.attackGoal = new UnitBowAttackGoal<>(this);
        this.attackBuildingGoal = new RangedAttackBuildingGoal<>(this, this.attackGoal);
    }

    @Override
    protected void registerGoals() {
        // The goal fields stay null until this call, so it must come before the addGoal lines.
        this.initialiseGoals();

        // A lower number means a higher priority. Floating wins first, then portal use and both
        // attacks share priority 2, and movement comes last. Targeting runs in its own selector.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, this.usePortalGoal);
        this.goalSelector.addGoal(2, this.attackGoal);
        this.goalSelector.addGoal(2, this.attackBuildingGoal);
        this.targetSelector.addGoal(2, this.targetGoal);
        this.goalSelector.addGoal(3, this.moveGoal);
    }

    @Override
    public void resetBehaviours() {
        // The null check covers a call made before initialiseGoals has created the goals.
        if (this.attackBuildingGoal != null)
            this.attackBuildingGoal.stop();
    }

    @Override
    public void setupEquipmentAndUpgradesServer() {
        // The bow is placed in the main hand with a drop chance of 0, so it never drops when the
        // cannon dies.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        this.setDropChance(EquipmentSlot.MAINHAND, 0);
    }


    // ===================== Shooting =====================

    @Override
    public void performUnitRangedAttack(LivingEntity target, float pVelocity) {
        // bows normally call this with arrow-speed velocity -- ignore it, aim straight at the mob
        this.fireAt(new Vec3(target.getX(),
                target.getY() + target.getBbHeight() * 0.3,
                target.getZ()),
            target instanceof Unit u ? u.getOwnerName() : null,
            target);
    }

    /**
     * This block-position overload passes no owner name and no entity. Shots made through it
     * therefore get no entity to lead and trigger no fog reveal.
     */
    @Override
    public void performUnitRangedAttack(double tx, double ty, double tz, float pVelocity) {
        this.fireAt(new Vec3(tx, ty, tz), null, null);
    }

    /** Position of the gun barrel tip, in front of the direction the head faces. */
    public Vec3 getMuzzlePos() {
        // The head yaw is converted to radians. At a yaw of 0, ox is 0 and oz is 1.25, so the
        // muzzle sits 1.25 blocks toward +Z. At a yaw of 90, ox is -1.25 and oz is about 0.
        float yawRad = this.yHeadRot * (float) (Math.PI / 180.0);
        // The barrel tip sticks out along the facing direction.
        double ox = -Math.sin(yawRad) * 1.25;
        double oz = Math.cos(yawRad) * 1.25;
        // The muzzle sits 0.95 blocks above the unit's feet.
        return new Vec3(this.getX() + ox, this.getY() + 0.95, this.getZ() + oz);
    }

    /**
     * Returns at once on the client, so all spawning, sound and particle work below happens only
     * on the server.
     */
    private void fireAt(Vec3 target, @Nullable String targetOwnerName, @Nullable LivingEntity targetEntity) {
        if (this.level().isClientSide()) return;

        Vec3 muzzle = this.getMuzzlePos();
        double dist = muzzle.distanceTo(target);

        // Aiming isn't perfect: horizontal error scales with range, then lead the target.
        double spread = 0.35 + dist * 0.03;
        // The random offsets apply to x and z only. At a distance of 20, spread is 0.35 + 0.6 =
        // 0.95, so each axis shifts by between -0.475 and 0.475.
        target = target.add(
            (this.random.nextDouble() - 0.5) * spread,
            0.0,
            (this.random.nextDouble() - 0.5) * spread
        );
        // The result is truncated to an int. At a distance of 20 it is 12 + 18 = 30 ticks; at 5.5
        // it is 16.95, which becomes 16.
        int flightTicks = (int) Math.max(10, 12 + dist * 0.9);
        // The same flightTicks value is used here and in solveLaunchVelocity below, so the lead
        // and the launch agree. targetEntity is null for block-position shots.
        target = CannonballEntity.leadTarget(targetEntity, target, flightTicks);

        // Damage, splash radius and building damage come from this class's constants, and the
        // cannon itself is passed in.
        CannonballEntity ball = CannonballEntity.create(this.level(), this, this.getOwnerName(),
            attackDamage, SPLASH_RADIUS, BUILDING_DAMAGE, 1.0f);

        // The ball is placed at the muzzle before its velocity is set and before it is added to
        // the level.
        ball.setPos(muzzle.x, muzzle.y, muzzle.z);

        // The velocity is solved from the muzzle to the spread-adjusted, led target over
        // flightTicks.
        Vec3 velocity = CannonballEntity.solveLaunchVelocity(muzzle, target, flightTicks);
        ball.setDeltaMovement(velocity);

        this.level().addFreshEntity(ball);
        // The pitch is randomised between 1.5 and 1.7.
        this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.3f, 1.5f + this.random.nextFloat() * 0.2f);

        // Recoil / smoke / muzzle flash visuals synced to clients
        this.level().broadcastEntityEvent(this, RECOIL_EVENT);
        // Only fwd.x and fwd.z offset the particles, pushing them 0.3 ahead of the muzzle
        // horizontally. The ServerLevel casts below rely on the client-side return at the top of
        // fireAt.
        Vec3 fwd = target.subtract(muzzle).normalize();
        ((ServerLevel) this.level()).sendParticles(ParticleTypes.LARGE_SMOKE,
            muzzle.x + fwd.x * 0.3, muzzle.y + 0.1, muzzle.z + fwd.z * 0.3,
            8, 0.15, 0.1, 0.15, 0.03);
        ((ServerLevel) this.level()).sendParticles(ParticleTypes.FLAME,
            muzzle.x + fwd.x * 0.3, muzzle.y + 0.1, muzzle.z + fwd.z * 0.3,
            4, 0.05, 0.05, 0.05, 0.02);

        // An owner name exists only for Unit targets, so only shots at units reveal this cannon
        // through fog of war.
        if (targetOwnerName != null)
            FogOfWarClientboundPacket.revealRangedUnit(targetOwnerName, this.getId());
    }

    @Override
    public void handleEntityEvent(byte pId) {
        // The client restarts the recoil countdown at its maximum, even if a previous recoil is
        // still running.
        if (pId == RECOIL_EVENT) {
            this.recoilTicks = RECOIL_TICKS_MAX;
        } else {
            super.handleEntityEvent(pId);
        }
    }

    // ===================== Sounds =====================

    @Override
    protected SoundEvent getHurtSound(DamageSource pDamageSource) {
        // The hurt and death sounds use wooden-door sounds to match the wooden build.
        return SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR;
    }

    @Override
    protected void playStepSound(BlockPos pPos, BlockState pState) {
        this.playSound(SoundEvents.WOOD_STEP, 0.25f, 0.6f);
    }

    /**
     * This limits head yaw relative to the body, and getHeadRotSpeed below keeps the turn slow.
     */
    @Override public int getMaxHeadYRot() { return 20; }

    @Override
    public int getHeadRotSpeed() {
        return 6; // slow turret slew
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor pLevel,
            DifficultyInstance pDifficulty,
            EntitySpawnReason pReason,
            @Nullable SpawnGroupData pSpawnData) {
        // The spawn data is returned unchanged without calling the superclass, so the inherited
        // spawn setup does not run.
        return pSpawnData;
    }
}
