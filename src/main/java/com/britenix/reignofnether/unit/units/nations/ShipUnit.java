package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.unit.Checkpoint;
import com.britenix.reignofnether.unit.goals.GarrisonGoal;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.goals.ReturnResourcesGoal;
import com.britenix.reignofnether.unit.goals.SelectedTargetGoal;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

// Base Unit class for floating ships that steer by heading.
// Extends PathfinderMob directly and does its own heading-based movement.
public abstract class ShipUnit extends PathfinderMob implements Unit {

    // -------------------------------------------------------------------------
    // Unit interface implementation
    // -------------------------------------------------------------------------

    private BlockPos anchorPos = new BlockPos(0, 0, 0);
    @Override public void setAnchor(BlockPos pos) { this.anchorPos = pos; }
    @Override public BlockPos getAnchor() { return this.anchorPos; }

    private final ArrayList<Checkpoint> checkpoints = new ArrayList<>();
    @Override public ArrayList<Checkpoint> getCheckpoints() { return this.checkpoints; }

    // Ships cannot garrison buildings or use portals.
    @Override public GarrisonGoal getGarrisonGoal() { return null; }
    @Override public boolean canGarrison() { return false; }
    @Override public MoveToTargetBlockGoal getUsePortalGoal() { return null; }
    @Override public boolean canUsePortal() { return false; }

    @Override
    public Faction getFaction() {
        // The faction is looked up from the owner name on every call.
        return NationUtil.getFaction(this.level(), this.getOwnerName());
    }

    @Override public List<AbilityButton> getAbilityButtons()   { return this.abilityButtons;   }
    @Override public List<Ability>       getAbilities()        { return this.abilities;        }
    @Override public List<ItemStack>     getItems()            { return this.items;            }

    protected MoveToTargetBlockGoal   moveGoal;
    protected SelectedTargetGoal<? extends LivingEntity> targetGoal;

    @Override public MoveToTargetBlockGoal getMoveGoal()   { return this.moveGoal;   }
    @Override public SelectedTargetGoal<? extends LivingEntity> getTargetGoal()     { return this.targetGoal;   }
    @Override public ReturnResourcesGoal   getReturnResourcesGoal() { return null; } // ships don't carry resources
    @Override public int getMaxResources() { return 0; }

    private LivingEntity followTarget = null;
    private boolean holdPosition = false;

    @Override public LivingEntity getFollowTarget()        { return this.followTarget; }
    @Override public boolean getHoldPosition()             { return this.holdPosition; }
    @Override public void setHoldPosition(boolean value)   { this.holdPosition = value; }
    @Override public void setFollowTarget(@Nullable LivingEntity follow) { this.followTarget = follow; }

    // -------------------------------------------------------------------------
    // Synced data: owner name
    // -------------------------------------------------------------------------

    @Override
    public String getOwnerName() {
        return this.entityData.get(ownerDataAccessor);
    }

    @Override
    public void setOwnerName(String name) {
        this.entityData.set(ownerDataAccessor, name);
    }

    public static final EntityDataAccessor<String> ownerDataAccessor =
            SynchedEntityData.defineId(ShipUnit.class, EntityDataSerializers.STRING);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts with an empty owner name until setOwnerName is called.
        builder.define(ownerDataAccessor, "");
    }

    // -------------------------------------------------------------------------
    // Ability / item buttons — each nation subclass populates what it wants
    // -------------------------------------------------------------------------

    protected final List<AbilityButton> abilityButtons = new ArrayList<>();
    protected final List<Ability>       abilities       = new ArrayList<>();
    private   final List<ItemStack>     items           = new ArrayList<>();

    // -------------------------------------------------------------------------
    // Hull / buoyancy identity — subclasses provide nation-specific values
    // -------------------------------------------------------------------------

    /** How far below the water surface the ship sits, in blocks. */
    protected abstract float getDraft();

    /** Turn rate, degrees per tick. */
    public abstract float getTurnRate();

    /** Clearance the navigation keeps between the hull and obstacles, in blocks. */
    protected abstract int getHullClearance();

    /** Lang key for the display name. */
    public abstract String getNameKey();

    // -------------------------------------------------------------------------
    // Throttle: set by the move control via setThrottle(); travel() reads it.
    // -------------------------------------------------------------------------
    private float throttle = 0f;
    /**
     * This value is read each tick by travel(). Anything at or below 0.01 counts as idle for snag
     * detection.
     */
    public void setThrottle(float t) { this.throttle = t; }

    // -------------------------------------------------------------------------
    // Line of fire: block raycasts from above the ship to the target, ignoring
    // fluids.  Results are cached for a few ticks per target.
    // -------------------------------------------------------------------------
    public static final double FIRE_VANTAGE = 4.0;

    private int lofTargetId = -1;
    private long lofTick = Long.MIN_VALUE;
    private boolean lofResult = false;

    public boolean hasLineOfFire(net.minecraft.world.entity.Entity target) {
        long t = this.level().getGameTime();
        // Only one target is cached. Asking about a different target recomputes and replaces the
        // entry, so alternating between two targets raycasts every time.
        if (target.getId() == lofTargetId && t - lofTick < 5) {
            return lofResult; // same target asked again within 5 ticks
        }
        lofTargetId = target.getId();
        lofTick = t;
        lofResult = hasLineOfFireFrom(this.position(), target);
        return lofResult;
    }

    /** Line of fire from an arbitrary ship position. */
    public boolean hasLineOfFireFrom(net.minecraft.world.phys.Vec3 from, net.minecraft.world.entity.Entity target) {
        // Casts from 4 blocks above the hull top, so low banks and walls right beside the ship do
        // not block its fire.
        Vec3 src = new Vec3(from.x, from.y + this.getBbHeight() + 4.0, from.z);
        Vec3 mid = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());
        // Falls back to a point just over the target's head when the body-centre ray is blocked.
        if (isClearShot(src, mid)) return true; // common case: one raycast
        // Try just above the target's top.
        return isClearShot(src, mid.add(0.0, target.getBbHeight() * 0.5 + 0.3, 0.0));
    }

    /** Line of fire to an arbitrary ground point (structure targeting). */
    public boolean hasLineOfFireFrom(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 point) {
        Vec3 src = new Vec3(from.x, from.y + this.getBbHeight() + 4.0, from.z);
        // Tries the point itself, then 1.5 blocks above it, for ground points sunk into terrain.
        return isClearShot(src, point) || isClearShot(src, point.add(0.0, 1.5, 0.0));
    }

    private boolean isClearShot(Vec3 src, Vec3 dst) {
        net.minecraft.world.phys.BlockHitResult hit = this.level().clip(new net.minecraft.world.level.ClipContext(
                src, dst,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE,
                this));
        // A hit within 2.25 blocks of the destination still counts as clear. Blocks touching the
        // target, such as the ground under it or its own building, therefore do not cancel the
        // shot.
        return hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                || hit.getLocation().distanceToSqr(dst) < 2.25 * 2.25;
    }

    // -------------------------------------------------------------------------
    // Ignored targets: per-ship, per-target; entries expire after
    // IGNORE_TARGET_TICKS.
    // -------------------------------------------------------------------------
    private final java.util.Map<Integer, Long> ignoredTargets = new java.util.HashMap<>();
    public static final int IGNORE_TARGET_TICKS = 200;

    public void ignoreTarget(net.minecraft.world.entity.Entity target) {
        // Stores an absolute expiry game time. Ignoring the same target again restarts its
        // 200-tick window.
        ignoredTargets.put(target.getId(), this.level().getGameTime() + IGNORE_TARGET_TICKS);
    }

    public boolean isIgnoringTarget(net.minecraft.world.entity.Entity target) {
        if (ignoredTargets.isEmpty()) return false;
        Long until = ignoredTargets.get(target.getId());
        if (until == null) return false;
        // Strictly less than, so the target is still ignored on the expiry tick itself. Expired
        // entries are only removed when queried.
        if (until < this.level().getGameTime()) {
            ignoredTargets.remove(target.getId());
            return false;
        }
        return true;
    }

    // Stuck ticks: counts while the hull collides horizontally under
    // throttle; at STUCK_TICKS_MAX the ship reverses for REVERSE_TICKS.
    private static final int STUCK_TICKS_MAX = 15;
    private static final int REVERSE_TICKS = 20;
    private static final float REVERSE_THROTTLE = 0.07f;
    private int stuckTicks = 0;
    private int reverseTicks = 0;

    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------

    protected ShipUnit(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.moveControl = new ShipMoveControl(this);
        // No stepping up onto blocks.
        this.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT).setBaseValue(0.0);
    }

    @Override
    protected net.minecraft.world.entity.ai.navigation.PathNavigation createNavigation(Level level) {
        return new ShipNavigation(this, level, getHullClearance());
    }

    @Override
    protected net.minecraft.world.entity.ai.control.BodyRotationControl createBodyControl() {
        return new net.minecraft.world.entity.ai.control.BodyRotationControl(this) {
            @Override
            public void clientTick() {
                // Keeps the rendered hull aligned with the bow instead of lagging like a walking
                // mob's body.
                ShipUnit.this.yBodyRot = ShipUnit.this.getYRot(); // rigid hull: body = bow heading
            }
        };
    }

    // -------------------------------------------------------------------------
    // Water queries
    // -------------------------------------------------------------------------

    /**
     * Returns the Y of the visible water surface at the unit, or
     * {@code Double.NaN} if no water surface is found nearby.
     *
     * Uses the fluid height, so partial (flowing) water blocks report their
     * visible surface.
     */
    public double getWaterSurfaceY() {
        BlockPos bp = BlockPos.containing(this.getX(), this.getY() + 0.2, this.getZ());
        // Scans from one block above to two below a point 0.2 above the feet, top first, so the
        // highest uncovered water block wins.
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos p = bp.offset(0, dy, 0);
            FluidState fs = this.level().getFluidState(p);
            if (!fs.is(FluidTags.WATER)) continue;
            // Only the TOP water block in the column counts as "the surface".
            if (this.level().getFluidState(p.above()).is(FluidTags.WATER)) continue;
            // Adds the fluid's fractional height, so lower flowing water gives a lower surface.
            return p.getY() + fs.getHeight(this.level(), p);
        }
        return Double.NaN;
    }

    /** Surface Y, falling back to (current Y + draft) when no surface is found. */
    protected double getWaterSurfaceSafe() {
        double s = getWaterSurfaceY();
        // With no water found, the hull is treated as already sitting at its draft, so the effects
        // stay anchored to the ship.
        return Double.isNaN(s) ? this.getY() + getDraft() : s;
    }

    // -------------------------------------------------------------------------
    // Movement: our own heading-based controller, server-side only.
    // -------------------------------------------------------------------------

    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        // Client copies and dead ships skip the physics; tickDeath moves the wreck instead.
        if (this.level().isClientSide() || !this.isAlive()) {
            this.calculateEntityAnimation(false);
            return;
        }

        double surface = getWaterSurfaceY();
        Vec3 d = this.getDeltaMovement();
        double vy;
        if (!Double.isNaN(surface)) {
            // In water: spring toward surface - draft.
            double target = surface - getDraft();
            // Springs toward the draft line at 25% of the gap per tick, clamped to ±0.2. A hull
            // 0.4 below its target rises 0.1 this tick; one 1.0 below is held to 0.2 instead of
            // 0.25.
            vy = Mth.clamp((target - this.getY()) * 0.25, -0.2, 0.2);
        } else {
            // Out of water: gravity.
            vy = d.y - 0.08;
        }

        // Snag handling: colliding horizontally under throttle for long
        // enough triggers a short reverse to free the hull.
        if (reverseTicks > 0) {
            reverseTicks--;
        } else if (this.horizontalCollision && throttle > 0.01f) {
            // This needs a net 15 colliding ticks. Clear ticks only decay the count by one, so
            // intermittent scraping still builds up to a reverse.
            if (++stuckTicks >= STUCK_TICKS_MAX) {
                stuckTicks = 0;
                reverseTicks = REVERSE_TICKS;
            }
        } else if (stuckTicks > 0) {
            stuckTicks--;
        }

        // Sail trim: holding a straight course gives up to 20% more push
        // after FULL_SAIL_TICKS.
        float sailBoost = 1.0f + 0.20f * straightTicks / FULL_SAIL_TICKS;
        // A reverse overrides the commanded throttle entirely. The negative push backs the ship
        // stern-first along its current heading.
        float power = reverseTicks > 0 ? -REVERSE_THROTTLE : throttle * sailBoost;
        float yaw = this.getYRot() * 0.017453292f;
        double fx = -Math.sin(yaw) * power;
        double fz =  Math.cos(yaw) * power;

        // Blend horizontal velocity toward the heading target — this is the wind-up and
        // wind-down.
        double nx = d.x + (fx - d.x) * 0.12;
        double nz = d.z + (fz - d.z) * 0.12;

        // Out of water: slow way down.
        if (Double.isNaN(surface)) {
            nx *= 0.5;
            nz *= 0.5;
        }

        this.setDeltaMovement(nx, vy, nz);
        this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
        this.calculateEntityAnimation(false);
    }

    // -------------------------------------------------------------------------
    // Per-tick
    // -------------------------------------------------------------------------

    // Full-sails bonus state (see travel()): straightTicks climbs while the
    // helm is steady under throttle, up to FULL_SAIL_TICKS.
    public static final float FULL_SAIL_BONUS = 0.20f;
    public static final int FULL_SAIL_TICKS = 60; // ticks of steady course to full trim
    private int straightTicks = 0;

    // -------------------------------------------------------------------------
    // Crew morale: inspired crews repair without waiting after damage.
    // -------------------------------------------------------------------------
    private int inspiredTicks = 0;

    /** Raise the crew's spirits for at least this many ticks (never shortens
     *  an existing boost). */
    public void inspire(int ticks) { inspiredTicks = Math.max(inspiredTicks, ticks); }

    public boolean isInspired() { return inspiredTicks > 0; }
    // A damaged ship within range of a built shipyard of its owner mends
    // +4 HP every 40 ticks.
    public static final int SHIPYARD_REPAIR_RANGE = 20;
    public static final int SHIPYARD_REPAIR_INTERVAL = 40;
    public static final float SHIPYARD_REPAIR_AMOUNT = 4f;
    // The crew mends its own hull: 1.5 HP every 40 ticks, only after
    // CREW_REPAIR_DELAY ticks without damage.  Inspired crews skip that wait.
    public static final int CREW_REPAIR_DELAY = 200; // ticks after last damage before the crew works
    public static final int CREW_REPAIR_INTERVAL = 40;
    public static final float CREW_REPAIR_AMOUNT = 1.5f;
    private int lastHurtTick = -CREW_REPAIR_DELAY;

    @Override
    public void tick() {
        super.tick();
        Unit.tick(this);

        // Lock body to heading.
        this.yBodyRot = this.getYRot();

        if (this.level().isClientSide()) {
            // No wake or damage effects while sinking.
            if (this.isAlive()) tickClientEffects();
        } else if (this.isAlive()) {
            // Separation, repairs and trim run only on the server, and only for living ships.
            this.keepClearOfOtherShips();
            if (inspiredTicks > 0) inspiredTicks--;
            // Both repair intervals are 40, so both checks can fire on the same tick. Near a
            // shipyard with a rested crew, that heals 5.5 HP at once.
            if (this.tickCount % SHIPYARD_REPAIR_INTERVAL == 0 && this.getHealth() < this.getMaxHealth()) {
                repairAtShipyard();
            }
            if (this.tickCount % CREW_REPAIR_INTERVAL == 0
                    && this.getHealth() < this.getMaxHealth()
                    && (this.tickCount - lastHurtTick > CREW_REPAIR_DELAY || isInspired())) {
                crewRepair();
            }
            // Full-sails trim: climbs by one per steady tick under throttle,
            // decays by four otherwise.
            float turn = Math.abs(net.minecraft.util.Mth.wrapDegrees(this.getYRot() - this.yRotO));
            // Counts as steady only below 1.5° of yaw change per tick under throttle. Decaying by
            // 4 means a fully trimmed ship loses all trim after 15 ticks of turning.
            if (throttle > 0.05f && turn < 1.5f) {
                straightTicks = Math.min(FULL_SAIL_TICKS, straightTicks + 1);
            } else {
                straightTicks = Math.max(0, straightTicks - 4);
            }
        }
    }

    /** A working crew mends the hull a little. */
    private void crewRepair() {
        this.heal(CREW_REPAIR_AMOUNT);
        ((net.minecraft.server.level.ServerLevel) this.level()).sendParticles(
                net.minecraft.core.particles.ParticleTypes.CRIT,
                this.getX(), this.getY() + this.getBbHeight() * 0.6, this.getZ(),
                3, this.getBbWidth() * 0.3, 0.2, this.getBbWidth() * 0.3, 0.05);
        if (this.random.nextInt(3) == 0) {
            this.playSound(net.minecraft.sounds.SoundEvents.WOOD_PLACE, 0.6f, 0.8f + this.random.nextFloat() * 0.3f);
        }
    }

    /** Client-side wake, hull sounds and damage smoke/flames. */
    private void tickClientEffects() {
        double surface = getWaterSurfaceSafe();
        float yaw = this.getYRot() * 0.017453292f;
        if (this.isInWater()) {
            // Wake: bow splash plus bubbles at the stern; speed-scaled so
            // resting ships sit calm.
            double speed = this.getDeltaMovement().horizontalDistance();
            // The chance scales with speed. At 0.1 blocks per tick, splashes spawn on 70% of
            // ticks; from about 0.143 upward, on every tick.
            if (speed > 0.04 && this.random.nextFloat() < speed * 7.0) {
                double bx = this.getX() - Math.sin(yaw) * this.getBbWidth() * 0.9;
                double bz = this.getZ() + Math.cos(yaw) * this.getBbWidth() * 0.9;
                this.level().addParticle(net.minecraft.core.particles.ParticleTypes.SPLASH,
                        bx + this.random.nextGaussian() * 0.3, surface + 0.1,
                        bz + this.random.nextGaussian() * 0.3, 0.0, 0.1, 0.0);
                // Bubbles aft.
                double sx = this.getX() + Math.sin(yaw) * this.getBbWidth() * 0.9;
                double sz = this.getZ() - Math.cos(yaw) * this.getBbWidth() * 0.9;
                this.level().addParticle(net.minecraft.core.particles.ParticleTypes.BUBBLE_POP,
                        sx + this.random.nextGaussian() * 0.4, surface + 0.05,
                        sz + this.random.nextGaussian() * 0.4, 0.0, 0.0, 0.0);
            }
            // Occasional paddle splash while moving.
            if (speed > 0.05 && this.random.nextFloat() < 0.012f) {
                this.level().playLocalSound(this.getX(), this.getY(), this.getZ(),
                        net.minecraft.sounds.SoundEvents.BOAT_PADDLE_WATER,
                        net.minecraft.sounds.SoundSource.NEUTRAL,
                        0.5f, 0.7f + this.random.nextFloat() * 0.2f, false);
            }
            // Occasional hull creak.
            if (speed > 0.02 && this.random.nextFloat() < 0.004f) {
                this.level().playLocalSound(this.getX(), this.getY(), this.getZ(),
                        net.minecraft.sounds.SoundEvents.WOODEN_TRAPDOOR_OPEN,
                        net.minecraft.sounds.SoundSource.NEUTRAL,
                        0.35f, 0.45f + this.random.nextFloat() * 0.1f, false);
            }
        }
        // Battle damage: smoke below half health, flames below a quarter;
        // scales with lost hull.
        float hp = this.getHealth() / this.getMaxHealth();
        // Smoke grows with lost hull. At 40% health the chance is 0.12 per tick; at 10% it is 0.3.
        if (hp < 0.5f && this.random.nextFloat() < (0.6f - hp) * 0.6f) {
            this.level().addParticle(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                    this.getX() + this.random.nextGaussian() * this.getBbWidth() * 0.35,
                    this.getY() + this.getBbHeight() * 0.6,
                    this.getZ() + this.random.nextGaussian() * this.getBbWidth() * 0.35,
                    0.0, 0.05, 0.0);
        }
        if (hp < 0.25f && this.random.nextFloat() < 0.25f) {
            this.level().addParticle(net.minecraft.core.particles.ParticleTypes.FLAME,
                    this.getX() + this.random.nextGaussian() * this.getBbWidth() * 0.3,
                    this.getY() + this.getBbHeight() * 0.45,
                    this.getZ() + this.random.nextGaussian() * this.getBbWidth() * 0.3,
                    0.0, 0.02, 0.0);
        }
    }

    /** Gentle separation: nudges apart living ships whose hulls are nearly
     *  touching. */
    private void keepClearOfOtherShips() {
        net.minecraft.world.phys.AABB area =
                this.getBoundingBox().inflate(0.5, 0.0, 0.5);
        for (ShipUnit other : this.level().getEntitiesOfClass(
                ShipUnit.class, area, s -> s != this && s.isAlive())) {
            double dx = this.getX() - other.getX();
            double dz = this.getZ() - other.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            // The hulls must be at least their half-widths plus 0.4 apart. Two ships 3 wide need
            // 3.4 blocks between centres.
            double minDist = (this.getBbWidth() + other.getBbWidth()) * 0.5 + 0.4;
            if (dist >= minDist) continue;
            // Ships at the same spot get a random direction, which avoids dividing by a near-zero
            // distance.
            if (dist < 0.01) { dx = this.random.nextDouble() - 0.5; dz = this.random.nextDouble() - 0.5; dist = Math.sqrt(dx * dx + dz * dz); }
            // Pushes 4% of the overlap per tick. At distance 2.4 against a minimum of 3.4, that is
            // 0.04. Each ship pushes only itself; the other ship does the same on its own tick.
            double push = (minDist - dist) * 0.04; // spring, not teleport
            this.setDeltaMovement(this.getDeltaMovement().add(dx / dist * push, 0.0, dz / dist * push));
        }
    }

    /** Near one of the owner's built shipyards, the hull is patched a little,
     *  with particles for the player to see. */
    private void repairAtShipyard() {
        for (com.britenix.reignofnether.building.Building b :
                com.britenix.reignofnether.building.BuildingServerEvents.getBuildings()) {
            if (!(b instanceof com.britenix.reignofnether.building.buildings.nations.Shipyard)
                    || !b.isBuilt || !b.ownerName.equals(this.getOwnerName())) continue;
            // Compares squared distances: 400, which is 20 blocks from the shipyard centre.
            if (b.centrePos.distSqr(this.blockPosition()) > (double) SHIPYARD_REPAIR_RANGE * SHIPYARD_REPAIR_RANGE) continue;
            this.heal(SHIPYARD_REPAIR_AMOUNT); // clamps at max health
            ((net.minecraft.server.level.ServerLevel) this.level()).sendParticles(
                    net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                    this.getX(), this.getY() + this.getBbHeight() * 0.7, this.getZ(),
                    4, this.getBbWidth() * 0.3, 0.3, this.getBbWidth() * 0.3, 0.0);
            // Heals at most once per interval, however many shipyards are in range.
            return;
        }
    }

    // -------------------------------------------------------------------------
    // Damage feedback: a wood-debris burst sized to the damage taken.
    // -------------------------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Any accepted hit restarts the crew's repair delay, even one under 1 HP.
        if (hurt) lastHurtTick = this.tickCount; // crew gets back to work once it quiets
        // The debris count is 3 plus half the damage, with integer division, capped at 14. Ten
        // damage gives 8 pieces; 22 or more gives the full 14.
        if (hurt && !this.level().isClientSide() && amount >= 1.0f) {
            ((ServerLevel) this.level()).sendParticles(
                    new net.minecraft.core.particles.ItemParticleOption(
                            net.minecraft.core.particles.ParticleTypes.ITEM,
                            net.minecraft.world.item.Items.DARK_OAK_PLANKS),
                    this.getX(), this.getY() + this.getBbHeight() * 0.6, this.getZ(),
                    Math.min(14, 3 + (int) amount / 2),
                    this.getBbWidth() * 0.3, 0.25, this.getBbWidth() * 0.3, 0.15);
        }
        return hurt;
    }

    // -------------------------------------------------------------------------
    // Combat: ships are not damaged by drowning, suffocation, cramming or
    // falling.
    // -------------------------------------------------------------------------

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return source.is(DamageTypes.DROWN)
                || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.FALL)
                || super.isInvulnerableTo(level, source);
    }

    public static final float CREW_DROWN_DAMAGE = 0.4F;

    @Override
    public void die(DamageSource source) {
        // Read before super.die, which can mark the entity dead, so repeated die calls do not
        // replay the effects.
        boolean wasAlive = !this.isRemoved() && !this.dead; // only a real death counts
        super.die(source);
        if (!this.level().isClientSide() && wasAlive) {
            ServerLevel serverLevel = (ServerLevel) this.level();
            // Crew that were riding get dumped into the water around the wreck.
            double surface = getWaterSurfaceSafe();
            java.util.List<net.minecraft.world.entity.Entity> passengers =
                    new java.util.ArrayList<>(this.getPassengers());
            for (net.minecraft.world.entity.Entity p : passengers) {
                p.stopRiding();
                // Disembark to a random point AROUND the wreck.
                double a = this.random.nextDouble() * Math.PI * 2;
                double r = this.getBbWidth() * 0.5 + 0.8 + this.random.nextDouble();
                // Puts each rider on the water surface at 0.8 to 1.8 blocks beyond the hull's
                // half-width.
                p.teleportTo(this.getX() + Math.cos(a) * r, surface, this.getZ() + Math.sin(a) * r);
                if (p instanceof net.minecraft.world.entity.LivingEntity le) {
                    // Dumped crew take drowning damage.
                    le.hurt(com.britenix.reignofnether.compat.Compat.sources().drown(),
                             le.getMaxHealth() * 0.4f);
                }
            }
            // Crash sound and wake-spray.
            this.playSound(net.minecraft.sounds.SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, 2.0f, 0.55f);
            this.playSound(net.minecraft.sounds.SoundEvents.GENERIC_SPLASH, 2.0f, 0.7f);
            serverLevel.sendParticles(
                    new net.minecraft.core.particles.ItemParticleOption(
                            net.minecraft.core.particles.ParticleTypes.ITEM,
                            net.minecraft.world.item.Items.DARK_OAK_PLANKS),
                    this.getX(), this.getY() + this.getBbHeight() * 0.6, this.getZ(),
                    40, this.getBbWidth() * 0.4, 0.4, this.getBbWidth() * 0.4, 0.25);
            serverLevel.sendParticles(
                    net.minecraft.core.particles.ParticleTypes.SPLASH,
                    this.getX(), surface + 0.2, this.getZ(),
                    60, this.getBbWidth() * 0.6, 0.2, this.getBbWidth() * 0.6, 0.3);
            // Tell the owner the ship was lost.
            net.minecraft.server.level.ServerPlayer owner = com.britenix.reignofnether.nation.NationServerEvents.getPlayer(this.getOwnerName());
            // The owner may be offline, in which case no message is sent.
            if (owner != null) {
                owner.sendOverlayMessage(
                        net.minecraft.network.chat.Component.translatable(
                                "units.nations.reignofnether.ship_sunk",
                                net.minecraft.network.chat.Component.translatable(getNameKey())));
            }
        }
    }

    public static final int SINK_TICKS = 100;

    @Override
    protected void tickDeath() {
        // 100-tick sinking animation.
        this.deathTime++;
        // t runs from 0 to 1 over 100 ticks. Sinking speed grows from 0.005 to 0.035 per tick,
        // about 2 blocks in all.
        float t = this.deathTime / 100.0f;
        // Clears velocity so leftover motion does not carry the wreck while it is lowered by
        // setPos.
        this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        this.setPos(this.getX(), this.getY() - (0.005 + 0.03 * t), this.getZ());

        if (this.level().isClientSide()) {
            double surface = getWaterSurfaceSafe();
            float w = this.getBbWidth();
            // Rising bubble trail.
            for (int i = 0; i < 3; i++) {
                this.level().addParticle(net.minecraft.core.particles.ParticleTypes.BUBBLE,
                        this.getX() + this.random.nextGaussian() * w * 0.4,
                        surface - 0.3 - this.random.nextDouble(),
                        this.getZ() + this.random.nextGaussian() * w * 0.4,
                        0.0, 0.15, 0.0);
            }
            if (this.random.nextFloat() < 0.7f) {
                this.level().addParticle(net.minecraft.core.particles.ParticleTypes.SPLASH,
                        this.getX() + this.random.nextGaussian() * w * 0.5, surface + 0.1,
                        this.getZ() + this.random.nextGaussian() * w * 0.5,
                        0.0, 0.12, 0.0);
            }
            // Drifting smoke for most of the descent.
            if (t < 0.6f && this.random.nextFloat() < 0.5f) {
                this.level().addParticle(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                        this.getX() + this.random.nextGaussian() * w * 0.3,
                        this.getY() + this.getBbHeight() * 0.7,
                        this.getZ() + this.random.nextGaussian() * w * 0.3,
                        0.0, 0.06, 0.0);
            }
            if (this.deathTime % 4 == 0) {
                this.level().addParticle(net.minecraft.core.particles.ParticleTypes.BUBBLE_COLUMN_UP,
                        this.getX() + this.random.nextGaussian() * w * 0.3,
                        surface - 1.0, this.getZ() + this.random.nextGaussian() * w * 0.3,
                        0.0, 0.3, 0.0);
            }
        } else {
            // Sinking sounds partway down, then removal once fully sunk.
            if (this.deathTime == 35) this.playSound(net.minecraft.sounds.SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.5f, 0.8f);
            if (this.deathTime == 60) this.playSound(net.minecraft.sounds.SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, 1.2f, 0.4f);
            // Removal happens only on the server, after the full 100-tick descent.
            if (this.deathTime >= 100) {
                this.level().broadcastEntityEvent(this, (byte) 60);
                this.remove(net.minecraft.world.entity.Entity.RemovalReason.KILLED);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Rendering hooks: culling box widened beyond the AABB.
    // -------------------------------------------------------------------------

    /** Culling box: the AABB widened by getCullingReach() and raised by
     *  getCullingHeight(). */
    public AABB getBoundingBoxForCulling() {
        // Widens the box only for culling, so masts and sails outside the hitbox are not culled
        // early.
        return this.getBoundingBox().inflate(getCullingReach(), 0.0, getCullingReach()).expandTowards(0.0, getCullingHeight(), 0.0);
    }

    /** Horizontal culling reach beyond the AABB, in blocks. */
    protected double getCullingReach() { return 2.5; }

    /** Vertical culling reach above the AABB, e.g. for masts. */
    protected double getCullingHeight() { return 5.0; }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;      // currents shouldn't push a warship around
    }

    @Override
    public boolean causeFallDamage(double distance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean isPushable() {
        // With this and the ignored fluid push, the ship's own controller is the only source of
        // movement, apart from the separation nudge.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;      // never despawn
    }

    @Override
    protected void pickUpItem(ServerLevel level, ItemEntity itemEntity) {
        // ships can't pick up loose items.
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WOOD_BREAK;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // no feet to step with.
    }

    @Override
    public int getMaxHeadYRot() {
        // Allows the head to face any direction relative to the hull.
        return 180;
    }

    // -------------------------------------------------------------------------
    // Spawn: no vanilla spawn setup.
    // -------------------------------------------------------------------------

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
                                                  DifficultyInstance difficulty,
                                                  EntitySpawnReason reason,
                                                  @Nullable SpawnGroupData spawnData) {
        // Returns the incoming data unchanged and skips the vanilla spawn setup.
        return spawnData;
    }
}
