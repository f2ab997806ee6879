/*
 * Defines a ground unit that walks toward a detonation point, roots itself for a short wind-up,
 * leaps along a computed gravity arc and explodes, hurting nearby damageable entities and removing
 * blocks from nearby buildings before discarding itself. A three-value stage (inert, wind-up,
 * airborne) is synced to clients and drives every part. tick() counts stage ticks and fires
 * launch() and detonate(). travel() switches between walking, rooting and the scripted arc, and
 * the priority-0 leap goal paths to the target and starts the wind-up when close. The leap point
 * comes from one resolver that prefers a player order, then a building target held by a pared-down
 * building goal, then a live target, and stage, owner, timing and target are saved and restored
 * with the entity.
 */
package com.britenix.reignofnether.unit.units.villagers;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.ability.abilities.SulfurDetonation;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.compat.SaveTags;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.Checkpoint;
import com.britenix.reignofnether.unit.goals.GarrisonGoal;
import com.britenix.reignofnether.unit.goals.MeleeAttackBuildingGoal;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.goals.ReturnResourcesGoal;
import com.britenix.reignofnether.unit.goals.SelectedTargetGoal;
import com.britenix.reignofnether.unit.goals.UsePortalGoal;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.pathfinding.PathfindingManager;
import com.britenix.reignofnether.util.Faction;
import com.britenix.reignofnether.util.MiscUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

// Sulfur Cube: walks to an ordered point, building or target, winds up, leaps at it and
// detonates on contact, damaging nearby units and blasting blocks out of nearby buildings.
public class SulfurCubeUnit extends PathfinderMob implements Unit, AttackerUnit {

    /**
     * Values of the synced CORE stage. Save loading clamps the stored stage to the ICE..TNT range,
     * so these must stay consecutive from 0 with SLIME in between.
     */
    public static final int ICE = 0;
    public static final int SLIME = 1;
    public static final int TNT = 2;
    /**
     * Server ticks spent rooted in SLIME before launch(). STAGE_TICKS is zeroed on entering the
     * stage and incremented before the check, so launch runs on the eighth tick.
     */
    public static final int WINDUP_TICKS = 8; // 0.4s

    public static final float maxHealth = 32.0F;
    public static final float armorValue = 2.0F;
    public static final float movementSpeed = 0.30F;
    public static final float attackDamage = 28.0F;
    /**
     * The goal starts a wind-up within 7.5 horizontal blocks, and launch() still accepts a target
     * up to attackRange + 2 = 9.5 blocks away, so a target drifting a little during the wind-up
     * does not cancel the leap.
     */
    public static final float attackRange = 7.5F;
    /**
     * Blast radius in blocks. For units it is measured from the bounding-box center to the blast
     * point, and for buildings from the nearest point of their block hull.
     */
    public static final float EXPLOSION_RADIUS = 3.5F;
    // Structure blocks blasted per detonation.
    public static final int BUILDING_DAMAGE = 36;
    /**
     * Subtracted from vertical velocity once per airborne server tick. The same value is used when
     * solving the launch velocity, so the arc lands on target only while the two match.
     */
    private static final double FLIGHT_GRAVITY = 0.08D; // blocks/tick^2, simulated in travel()

    /**
     * Owner name synced to clients; friendly checks and save data read it back through
     * getOwnerName().
     */
    private static final EntityDataAccessor<String> OWNER = SynchedEntityData.defineId(
            SulfurCubeUnit.class, EntityDataSerializers.STRING);
    // 0 inert, 1 leap wind-up, 2 airborne - decides what the client animates.
    private static final EntityDataAccessor<Integer> CORE = SynchedEntityData.defineId(
            SulfurCubeUnit.class, EntityDataSerializers.INT);
    /**
     * Ticks spent in the current stage. setCoreStage() zeroes it, and tick() increments it while
     * winding up or airborne.
     */
    private static final EntityDataAccessor<Integer> STAGE_TICKS = SynchedEntityData.defineId(
            SulfurCubeUnit.class, EntityDataSerializers.INT);

    /**
     * Stored by setAnchor() and returned by getAnchor(); nothing else in this class reads it.
     */
    private BlockPos anchorPos = BlockPos.ZERO;
    private final ArrayList<Checkpoint> checkpoints = new ArrayList<>();
    private final List<AbilityButton> abilityButtons = new ArrayList<>();
    private final List<Ability> abilities = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private MoveToTargetBlockGoal moveGoal;
    private SelectedTargetGoal<LivingEntity> targetGoal;
    private UsePortalGoal portalGoal;
    private LeapAttackGoal attackGoal;
    private CubeBuildingGoal buildingGoal;
    private LivingEntity followTarget;
    private BlockPos attackMoveTarget;
    private boolean holdPosition;

    // The player's detonation order, on the surface of the ordered block.
    @Nullable private Vec3 orderedPoint;
    // Where the current leap lands.
    @Nullable private Vec3 landingPoint;
    /**
     * Planned airborne duration, set in launch() and clamped to 12..24 ticks; tick() detonates
     * once STAGE_TICKS reaches it.
     */
    private int flightTicks;
    /**
     * Set by the first detonate() call, so the blast, damage and block destruction run once even
     * if detonate() is reached again before the entity is gone.
     */
    private boolean detonated;

    @Override
    public void setAnchor(BlockPos anchorCoordinates) { this.anchorPos = anchorCoordinates; }
    @Override
    public BlockPos getAnchor() { return this.anchorPos; }
    @Override
    public ArrayList<Checkpoint> getCheckpoints() { return checkpoints; }
    @Override
    public GarrisonGoal getGarrisonGoal() { return null; }
    @Override
    public boolean canGarrison() { return false; }
    @Override
    public UsePortalGoal getUsePortalGoal() { return portalGoal; }
    /**
     * Only an inert cube may take a portal; a winding-up or airborne cube stays on its course.
     */
    @Override
    public boolean canUsePortal() { return getCoreStage() == ICE; }
    @Override
    public Faction getFaction() { return Faction.VILLAGERS; }
    @Override
    public List<AbilityButton> getAbilityButtons() { return abilityButtons; }
    @Override
    public List<Ability> getAbilities() { return abilities; }
    @Override
    public List<ItemStack> getItems() { return items; }
    @Override
    public int getMaxResources() { return 0; }
    @Override
    public MoveToTargetBlockGoal getMoveGoal() { return moveGoal; }
    @Override
    public SelectedTargetGoal<LivingEntity> getTargetGoal() { return targetGoal; }
    @Override
    public ReturnResourcesGoal getReturnResourcesGoal() { return null; }
    @Override
    public float getMovementSpeed() { return movementSpeed; }
    @Override
    public float getUnitMaxHealth() { return maxHealth; }
    @Override
    public float getUnitArmorValue() { return armorValue; }
    @Override
    public ResourceCost getCost() { return SulfurCubeProd.cost; }
    @Override
    public LivingEntity getFollowTarget() { return followTarget; }
    @Override
    public void setFollowTarget(@Nullable LivingEntity target) { this.followTarget = target; }
    @Override
    public boolean getHoldPosition() { return holdPosition; }
    @Override
    public void setHoldPosition(boolean holdPosition) { this.holdPosition = holdPosition; }
    @Override
    public boolean getWillRetaliate() { return false; }
    @Override
    public boolean getAggressiveWhenIdle() { return false; }
    @Override
    public int getAttackCooldown() { return 20; }
    @Override
    public float getAttacksPerSecond() { return 1.0F; }
    @Override
    public float getAggroRange() { return 10; }
    @Override
    public float getAttackRange() { return attackRange; }
    @Override
    public float getUnitAttackDamage() { return attackDamage; }
    @Override
    public BlockPos getAttackMoveTarget() { return attackMoveTarget; }
    @Override
    public void setAttackMoveTarget(@Nullable BlockPos attackCoords) { this.attackMoveTarget = attackCoords; }
    @Override
    public boolean canAttackBuildings() { return true; }
    @Override
    public Goal getAttackGoal() { return attackGoal; }
    @Override
    public MeleeAttackBuildingGoal getAttackBuildingGoal() { return buildingGoal; }

    @Override
    public boolean isIdle() {
        // Idle only when inert, with no detonation order and no building target, on top of the
        // shared unit idle rules.
        return getCoreStage() == ICE && orderedPoint == null
                && buildingGoal.getBuildingTarget() == null && Unit.super.isIdle();
    }

    public SulfurCubeUnit(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // A step height of 1 lets it walk up full-block steps without jumping.
        this.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(1.0);
        SulfurDetonation detonation = new SulfurDetonation(this);
        this.abilities.add(detonation);
        // Buttons are created only on the client; the server keeps just the ability object.
        if (level.isClientSide())
            this.abilityButtons.add(detonation.getButton(Keybindings.keyQ));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The attributes reuse the class's public constants, so they agree with the Unit getters.
        // A knockback resistance of 0.8 keeps most pushes from moving it.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, maxHealth)
                .add(Attributes.MOVEMENT_SPEED, movementSpeed)
                .add(Attributes.ARMOR, armorValue)
                .add(Attributes.ATTACK_DAMAGE, attackDamage)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
                .add(Attributes.FOLLOW_RANGE, Unit.getFollowRange());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: no owner name, inert stage, zero stage ticks.
        builder.define(OWNER, "");
        builder.define(CORE, ICE);
        builder.define(STAGE_TICKS, 0);
    }

    public int getCoreStage() { return this.entityData.get(CORE); }
    public int getStageTicks() { return this.entityData.get(STAGE_TICKS); }
    /**
     * Changing stage always restarts the stage counter, so a caller that needs a specific counter
     * value, as save loading does, must set it after this call.
     */
    private void setCoreStage(int stage) {
        this.entityData.set(CORE, stage);
        this.entityData.set(STAGE_TICKS, 0);
    }

    @Override
    public String getOwnerName() { return this.entityData.get(OWNER); }
    @Override
    public void setOwnerName(String name) { this.entityData.set(OWNER, name); }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) { return SoundEvents.SLIME_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.SLIME_DEATH; }
    @Override
    protected void playStepSound(BlockPos pos, BlockState blockState) {}

    @Override
    // The leap's landing detonates it; it never takes fall damage.
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource damageSource) {
        return false;
    }

    @Override
    public void initialiseGoals() {
        // Goals are created here and handed out by the getters. registerGoals() calls this before
        // adding them, so the goal fields stay null until registration.
        this.moveGoal = PathfindingManager.createGroundMovementGoal(this, false, 0);
        this.targetGoal = new SelectedTargetGoal<>(this, false, false);
        this.portalGoal = new UsePortalGoal(this);
        this.buildingGoal = new CubeBuildingGoal();
        this.attackGoal = new LeapAttackGoal();
    }

    @Override
    protected void registerGoals() {
        initialiseGoals();
        // The leap goal sits at priority 0 and claims the MOVE flag, so whenever it can run it
        // takes movement from the ordinary move goal at priority 3.
        this.goalSelector.addGoal(0, this.attackGoal);
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, this.portalGoal);
        this.goalSelector.addGoal(3, this.moveGoal);
        this.targetSelector.addGoal(1, this.targetGoal);
    }

    @Override
    public void resetBehaviours() {
        // Any reset cancels a pending detonation order.
        this.orderedPoint = null;
        // A full stop also drops the building target.
        this.buildingGoal.stopAttacking();
        // A wind-up can be cancelled; a leap already in the air cannot.
        if (this.getCoreStage() != TNT) {
            this.landingPoint = null;
            this.setCoreStage(ICE);
        }
    }

    // Player order (the detonation ability): leap at the surface of the given block.
    public boolean orderDetonation(BlockPos target) {
        // A rejected order returns false and leaves the current behaviour untouched. It is
        // rejected on the client side, for a dead or airborne cube, for a null target, or for a
        // block outside the world height or the world border.
        if (this.level().isClientSide() || !this.isAlive() || this.getCoreStage() == TNT
                || target == null || !this.level().isInWorldBounds(target) || !this.level().getWorldBorder().isWithinBounds(target))
            return false; // an airborne cube cannot be called off
        // Invulnerable, own or friendly buildings are refused before the current task is stopped.
        Building clickedBuilding = BuildingUtils.findBuilding(false, target);
        if (clickedBuilding != null && (clickedBuilding.invulnerable || this.isProtectedOwner(clickedBuilding.ownerName)))
            return false;
        // Reached only after every check passes; the new order replaces whatever the cube was
        // doing.
        Unit.fullResetBehaviours(this);
        // Assigned after the reset, because resetBehaviours() clears orderedPoint.
        this.orderedPoint = surfaceAt(target);
        return true;
    }

    // Top of the block's collision shape, or its bottom if it has none.
    private Vec3 surfaceAt(BlockPos block) {
        VoxelShape shape = this.level().getBlockState(block).getCollisionShape(this.level(), block);
        // For example, a bottom slab's shape reaches 0.5, giving the block's bottom center plus
        // 0.5. A full block gives plus 1.0, and a block with no collision, such as air, gives its
        // bottom center.
        double surfaceOffset = shape.isEmpty() ? 0.0D : shape.max(Direction.Axis.Y);
        return Vec3.atBottomCenterOf(block).add(0.0D, surfaceOffset, 0.0D);
    }

    // The point to leap at: an ordered point wins, then a still valid building target, then a
    // damageable live target. Returned position tracks moving units.
    @Nullable
    private Vec3 getOrderedTarget() {
        // A player order beats every automatic target.
        if (this.orderedPoint != null)
            return this.orderedPoint;
        if (this.buildingGoal.getBuildingTarget() != null) {
            Building currentTarget = this.buildingGoal.getBuildingTarget();
            // A building that has been destroyed, made invulnerable or become friendly is dropped
            // here. This call then returns null rather than falling through to a live target.
            if (currentTarget.isDestroyedServerside || currentTarget.invulnerable || this.isProtectedOwner(currentTarget.ownerName)) {
                this.buildingGoal.stopAttacking();
                return null;
            }
            // Aims at the surface of the building's ground block closest to the cube, recomputed
            // on each call as the cube moves.
            Vec3 buildingTarget = surfaceAt(currentTarget.getClosestGroundPos(this.getOnPos(), 1));
            return buildingTarget;
        }
        LivingEntity liveTarget = this.targetGoal.getTarget();
        // Live targets are re-checked on every call, so one that died or became friendly stops
        // being a leap point.
        if (liveTarget != null && liveTarget.isAlive() && this.canDamage(liveTarget))
            return liveTarget.position();
        return null;
    }

    @Override
    public boolean removeWhenFarAway(double dist) { return false; }

    // Cubes don't pick up loose items.
    @Override
    protected void pickUpItem(ServerLevel level, ItemEntity itemEntity) {}

    @Override
    public void tick() {
        // Together with the empty pickUpItem(), this keeps the cube from collecting items; it is
        // forced off again before every parent tick.
        this.setCanPickUpLoot(false);
        super.tick();
        // Stops here once the cube is dead or removed, including right after detonate() discards
        // it.
        if (!this.isAlive())
            return;
        // Shared unit logic runs on both sides; the stage logic below runs only on the server.
        Unit.tick(this);
        if (!this.level().isClientSide()) {
            // Auto-aggro only while inert and without a detonation order.
            if (this.getCoreStage() == ICE && this.orderedPoint == null)
                AttackerUnit.tick(this);

            if (this.getCoreStage() == SLIME) {
                // Wind-up counter. The target is re-resolved only at launch, not during the
                // wind-up.
                this.entityData.set(STAGE_TICKS, this.getStageTicks() + 1);
                if (this.getStageTicks() >= WINDUP_TICKS)
                    this.launch();
            } else if (this.getCoreStage() == TNT) {
                // Counts airborne ticks against the flightTicks planned in launch().
                this.entityData.set(STAGE_TICKS, this.getStageTicks() + 1);
                // Detonate when the flight time is up, or early on any collision or in water.
                if (this.getStageTicks() >= this.flightTicks || this.horizontalCollision || this.verticalCollision || this.isInWater())
                    this.detonate();
            }
        } else if (this.getCoreStage() == ICE && this.onGround() && this.getDeltaMovement().horizontalDistanceSqr() > 0.002D
                && this.tickCount % 3 == 0) {
            // A faint frost trail while walking.
            this.level().addParticle(ParticleTypes.SNOWFLAKE, this.getX(), this.getY() + 0.08D,
                    this.getZ(), 0.0D, 0.025D, 0.0D);
        } else if (this.getCoreStage() == TNT)
            // Fuse smoke for the whole flight.
            this.level().addParticle(ParticleTypes.SMOKE, this.getX(), this.getY() + 1.1D,
                    this.getZ(), 0.0D, 0.025D, 0.0D);
    }

    // Wind-up over: leap if the target is still in range, otherwise go back to inert. The launch
    // velocity is solved so the cube reaches the target after flightTicks ticks of gravity.
    private void launch() {
        // Re-resolves the target at the end of the wind-up, so a unit target is aimed at where it
        // stands now.
        Vec3 target = this.getOrderedTarget();
        // For example, a target 9 blocks away horizontally passes (81 ≤ 90.25), while one 10
        // blocks away (100) drops the cube back to inert without leaping.
        if (target == null || target.subtract(this.position()).horizontalDistanceSqr() > (attackRange + 2.0D) * (attackRange + 2.0D)) {
            this.setCoreStage(ICE);
            return;
        }
        this.landingPoint = target;
        double horizontalDist = Math.sqrt(target.subtract(this.position()).horizontalDistanceSqr());
        // Roughly 0.35 blocks of horizontal travel per tick, then clamped. A 7-block leap gives
        // ceil(20.0) = 20 ticks. A 2-block leap gives 6, raised to 12, and a 9.5-block leap gives
        // 28, cut to 24.
        this.flightTicks = Mth.clamp((int) Math.ceil(horizontalDist / 0.35D), 12, 24);
        Vec3 delta = target.subtract(this.position());
        // Horizontal speed is constant. Vertically, n ticks of moving then subtracting gravity
        // cover n*vy - g*n(n-1)/2, so vy = (dy + g*n(n-1)/2)/n. For n = 20 and dy = 0 that is
        // 15.2/20 = 0.76 blocks per tick.
        Vec3 launchVelocity = new Vec3(delta.x / this.flightTicks,
                (delta.y + FLIGHT_GRAVITY * this.flightTicks * (this.flightTicks - 1) / 2.0D) / this.flightTicks,
                delta.z / this.flightTicks);
        // Clears any path so the flight starts from the launch velocity alone.
        this.navigation.stop();
        this.setCoreStage(TNT);
        this.setOnGround(false);
        this.setDeltaMovement(launchVelocity);
        this.needsSync = true; // ship the launch velocity to tracking clients immediately
        this.playSound(SoundEvents.SLIME_JUMP, 1.0F, 0.7F);
        this.playSound(SoundEvents.TNT_PRIMED, 0.8F, 1.2F);
    }

    @Override
    public void travel(Vec3 controllerInput) {
        // Airborne: no steering, just the arc under drag-free gravity (server side).
        // Wind-up: rooted. Otherwise normal walking.
        if (this.getCoreStage() == TNT) {
            // The arc is simulated only on the server; clients get the resulting position and
            // velocity through entity sync.
            if (!this.level().isClientSide()) {
                Vec3 dm = this.getDeltaMovement();
                // Moves first and then applies gravity, the same order the launch formula in
                // launch() assumes.
                this.move(MoverType.SELF, dm);
                this.setDeltaMovement(dm.add(0.0D, -FLIGHT_GRAVITY, 0.0D));
                // Reset every flight tick so no fall distance builds up over the arc.
                this.fallDistance = 0.0D;
            }
        } else if (this.getCoreStage() == SLIME) {
            // Hard root: keep the wind-up a clean telegraph.
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
            // With horizontal velocity zeroed and no input, the cube stays in place, while its
            // kept vertical velocity still lets it settle onto the ground.
            super.travel(Vec3.ZERO);
        } else {
            super.travel(controllerInput);
        }
    }

    // Own and friendly/peaceful owners are never hurt by the cube.
    private boolean isProtectedOwner(String protectedOwnerName) {
        // Protected when the owner names are equal, or when NationUtil reports the two owners as
        // friendly or peaceful.
        return this.getOwnerName().equals(protectedOwnerName) || NationUtil.isFriendlyOrPeaceful(this.level(), this.getOwnerName(), protectedOwnerName);
    }

    private boolean canDamage(LivingEntity living) {
        // Never hurts itself or entities that are already dead.
        if (living == this || !living.isAlive())
            return false;
        // Creative and spectator players are spared, as are players the owner check protects,
        // matched by their name.
        if (living instanceof Player player)
            return !player.isCreative() && !player.isSpectator() && !this.isProtectedOwner(player.getName().getString());
        if (living instanceof Unit u)
            return !this.isProtectedOwner(u.getOwnerName());
        // Any other living entity, including one with no owner, can be damaged.
        return true;
    }

    private void detonate() {
        // Runs only on the server and only once per cube.
        if (!(this.level() instanceof ServerLevel server) || this.detonated)
            return;
        this.detonated = true;
        Vec3 blast = this.position().add(0.0D, 0.5D, 0.0D); // torso-level blast center
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, blast.x, blast.y, blast.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, blast.x, blast.y, blast.z, 22, 0.7D, 0.5D, 0.7D, 0.06D);
        server.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE,
                SoundSource.HOSTILE, 2.0F, 0.85F);
        // The cube is both the direct and the indirect source of the explosion damage.
        DamageSource explosion = this.damageSources().explosion(this, this);
        // Units in range: full damage at the center falling off linearly to 40% at the edge,
        // plus a small outward push.
        for (LivingEntity p : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(EXPLOSION_RADIUS))) {
            if (!this.canDamage(p))
                continue;
            // The query box only pre-filters. This distance, from the target's bounding-box center
            // to the blast point, is the real radius test.
            double dist = p.getBoundingBox().getCenter().distanceTo(blast);
            if (dist > EXPLOSION_RADIUS)
                continue;
            // For example, damage is 28 at 0 blocks, 28*(1-0.3) = 19.6 at 1.75 blocks, and 28*0.4
            // = 11.2 at the 3.5-block edge.
            p.hurt(explosion, attackDamage * (float) (1.0D - 0.6D * dist / EXPLOSION_RADIUS));
            // Pushes 0.45 blocks horizontally away from the blast, plus a fixed 0.25 upward.
            Vec3 delta = p.position().subtract(blast).normalize().scale(0.45D);
            p.push(delta.x, 0.25D, delta.z);
        }
        // Buildings within the radius lose a fixed number of blocks: near the blast first, the
        // rest at random.
        for (Building b : new ArrayList<>(BuildingServerEvents.getBuildings())) {
            // Skips buildings in other levels, destroyed or invulnerable ones, and any whose owner
            // is protected.
            if (b.getLevel() != this.level() || b.invulnerable || b.isDestroyedServerside || this.isProtectedOwner(b.ownerName))
                continue;
            // Finds the nearest point of the building's full-block hull to the blast by clamping
            // each axis. A building counts as hit when that point is within the radius, even if
            // its center is far away.
            AABB hull = AABB.encapsulatingFullBlocks(b.minCorner, b.maxCorner);
            Vec3 nearestPoint = new Vec3(
                    Mth.clamp(blast.x, hull.minX, hull.maxX),
                    Mth.clamp(blast.y, hull.minY, hull.maxY),
                    Mth.clamp(blast.z, hull.minZ, hull.maxZ));
            if (nearestPoint.distanceToSqr(blast) > EXPLOSION_RADIUS * EXPLOSION_RADIUS)
                continue;
            // Garrisoned units take a third of the attack damage.
            if (b instanceof GarrisonableBuilding gb) {
                // Each damageable occupant takes 28 / 3 ≈ 9.33, with no distance falloff, unlike
                // the units outside.
                for (LivingEntity occupant : gb.getOccupants())
                    if (this.canDamage(occupant))
                        occupant.hurt(explosion, attackDamage / 3.0F);
            }
            // For example, if this reports 20 blocks destroyed near the blast, 16 more are
            // requested at random, so each hit building is asked for 36 blocks in total.
            int destroyed = b.destroyBlocksNear(blast, EXPLOSION_RADIUS, BUILDING_DAMAGE);
            if (destroyed < BUILDING_DAMAGE)
                b.destroyRandomBlocks(BUILDING_DAMAGE - destroyed);
        }
        // The cube is used up by its own blast.
        this.discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput valueOutput) {
        super.addAdditionalSaveData(valueOutput);
        CompoundTag tag = new CompoundTag();
        tag.putString("SulfurOwner", this.getOwnerName());
        tag.putInt("SulfurCore", this.getCoreStage());
        tag.putInt("SulfurStageTicks", this.getStageTicks());
        tag.putInt("SulfurFlightTicks", this.flightTicks);
        // Saves the landing point while airborne, and otherwise whatever getOrderedTarget()
        // resolves. For a building or unit target that is only its current position, which loading
        // restores as a plain point order.
        Vec3 restored = this.getCoreStage() == TNT ? this.landingPoint : this.getOrderedTarget();
        // With no target, the coordinates are left out, and loading then keeps the default inert
        // stage.
        if (restored != null) {
            tag.putDouble("SulfurTargetX", restored.x);
            tag.putDouble("SulfurTargetY", restored.y);
            tag.putDouble("SulfurTargetZ", restored.z);
        }
        SaveTags.write(valueOutput, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput valueInput) {
        super.readAdditionalSaveData(valueInput);
        CompoundTag tag = SaveTags.read(valueInput);
        this.setOwnerName(tag.getStringOr("SulfurOwner", ""));
        // Stage and timing are restored only when a target was saved.
        if (tag.contains("SulfurTargetX")) {
            Vec3 saved = new Vec3(
                    tag.getDoubleOr("SulfurTargetX", 0.0D),
                    tag.getDoubleOr("SulfurTargetY", 0.0D),
                    tag.getDoubleOr("SulfurTargetZ", 0.0D));
            // The saved point serves as the landing point for a restored flight and as the
            // detonation order for an inert or winding-up cube.
            this.landingPoint = saved;
            this.orderedPoint = saved;
            this.setCoreStage(Mth.clamp(tag.getIntOr("SulfurCore", ICE), ICE, TNT));
            // Set after setCoreStage(), which would otherwise zero it; a negative value becomes 0.
            this.entityData.set(STAGE_TICKS, Math.max(0, tag.getIntOr("SulfurStageTicks", 0)));
            // Clamped like launch(), so a missing value of 0 becomes 12.
            this.flightTicks = Mth.clamp(tag.getIntOr("SulfurFlightTicks", 0), 12, 24);
        }
    }

    /**
     * Walks the cube toward the resolved target and starts the wind-up; the outer tick() then
     * handles launch and detonation.
     */
    private class LeapAttackGoal extends Goal {

        /**
         * Countdown to the next path request. It starts at 0, so the first tick paths right away.
         */
        private int recalcTicks;

        LeapAttackGoal() {
            // Claims movement, looking and jumping, so lower-priority goals that need those flags
            // pause while it runs.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public boolean canUse() {
            // Stays active through the wind-up and the flight even if the target disappears, since
            // a non-inert stage alone keeps it usable.
            return SulfurCubeUnit.this.getCoreStage() != ICE || SulfurCubeUnit.this.getOrderedTarget() != null;
        }

        @Override
        public void tick() {
            if (SulfurCubeUnit.this.getCoreStage() != ICE) {
                // Winding up or airborne: no pathing (travel() also roots the wind-up).
                SulfurCubeUnit.this.navigation.stop();
                return;
            }
            Vec3 target = SulfurCubeUnit.this.getOrderedTarget();
            if (target == null)
                return;
            SulfurCubeUnit.this.getLookControl().setLookAt(target.x, target.y + 0.5D, target.z);
            Vec3 delta = target.subtract(SulfurCubeUnit.this.position());
            // A wind-up needs solid footing, no water, and a target within 7.5 blocks horizontally
            // and 4 vertically; otherwise the cube keeps walking.
            if (SulfurCubeUnit.this.onGround() && !SulfurCubeUnit.this.isInWater()
                    && delta.horizontalDistanceSqr() <= 7.5D * 7.5D && Math.abs(delta.y) <= 4.0D) {
                SulfurCubeUnit.this.navigation.stop();
                // Both the navigation and the unit's move goal are stopped, so neither resumes
                // walking during the root.
                SulfurCubeUnit.this.moveGoal.stopMoving();
                SulfurCubeUnit.this.setCoreStage(SLIME);
                SulfurCubeUnit.this.playSound(SoundEvents.SLIME_SQUISH, 0.8F, 0.65F);
            } else if (--this.recalcTicks <= 0) {
                // Repaths every 10 ticks toward the target's current position, which follows a
                // moving unit.
                this.recalcTicks = 10;
                SulfurCubeUnit.this.navigation.moveTo(target.x, target.y, target.z,
                        Unit.getSpeedModifier(SulfurCubeUnit.this));
            }
        }
    }

    // Keeps the building target for the leap goal instead of attacking it in melee.
    private class CubeBuildingGoal extends MeleeAttackBuildingGoal {

        /**
         * Set only by setBuildingTarget(). It is cleared by stopAttacking(), including when
         * getOrderedTarget() finds the building no longer valid.
         */
        private Building target;

        CubeBuildingGoal() { super(SulfurCubeUnit.this); }

        @Override
        public void setBuildingTarget(BlockPos coords) {
            // Invulnerable, own and friendly buildings are ignored, leaving any earlier target and
            // checkpoints unchanged.
            Building found = BuildingUtils.findBuilding(SulfurCubeUnit.this.level().isClientSide(), coords);
            if (found != null && !found.invulnerable && !SulfurCubeUnit.this.isProtectedOwner(found.ownerName)) {
                this.target = found;
                MiscUtil.addUnitCheckpoint(SulfurCubeUnit.this, coords, false);
            }
        }

        @Override
        public Building getBuildingTarget() { return this.target; }

        @Override
        public void tick() {
            // Deliberately empty: the leap goal handles the building target.
        }

        // Counts as attacking only once the cube is winding up or airborne.
        @Override
        public boolean isAttacking() { return this.target != null && SulfurCubeUnit.this.getCoreStage() != ICE; }

        /**
         * Also the cancel path used by resetBehaviours() and by getOrderedTarget() for buildings
         * that are no longer valid.
         */
        @Override
        public void stopAttacking() { this.target = null; }
    }
}
