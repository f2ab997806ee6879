package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.ability.abilities.ShipBombard;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.fogofwar.FogOfWarClientboundPacket;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.UnitStance;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.goals.RangedAttackBuildingGoal;
import com.britenix.reignofnether.unit.goals.SelectedTargetGoal;
import com.britenix.reignofnether.unit.goals.UnitBowAttackGoal;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.RangedAttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class WarshipUnit extends ShipUnit implements AttackerUnit, RangedAttackerUnit {

    // ====================== Warship tunables ======================

    public static final float attackDamage = 9.0f;
    public static final float attacksPerSecond = 0.2f;
    public static final float attackRange = 30.0f;
    public static final float aggroRange = 28.0f;
    public static final boolean willRetaliate = true;
    public static final boolean aggressiveWhenIdle = true;
    public static final float maxHealth = 220.0f;
    public static final float armorValue = 8.0f;
    public static final float movementSpeed = 0.20f;
    public static final float SPLASH_RADIUS = 3.0f;
    public static final int BUILDING_DAMAGE = 12;

    // ====================== Cannon tunables ======================

    /** Splash radius of a cannonball. */
    protected float getSplashRadius() { return 3.0f; }
    /** Flat damage dealt to buildings on a hit. */
    protected int getBuildingDamage() { return 12; }
    /** Warship balls are big. */
    protected float getCannonballSize() { return 1.1f; }
    /** Damage of one shot, boosted while inspired. */
    public float getCannonDamage() { return getUnitAttackDamage() * (isInspired() ? 1.20f : 1f); }

    // ====================== Broadside state ======================

    public int recoilTicks = 0;
    public int recoilTicksPort = 0;
    public static final int RECOIL_TICKS_MAX = 10;
    /** Ticks of roll remaining after a broadside. */
    public int heelTicks = 0;
    /** +1 when the starboard batteries fired (rolls to port), -1 for port volleys. */
    public int heelSide = 1;
    public static final int HEEL_TICKS_MAX = 24;

    /** Half-arc (degrees) off the beam within which the guns can bear on a target. */
    private static final float BROADSIDE_ARC = 35f;
    /** If the ship can't get a shot lined up after this long, it just fires. */
    private static final int MAX_AIM_WAIT = 50;
    /** Ticks between successive guns in a volley - the cannons go off one after another. */
    private static final int GUN_STAGGER = 3;
    /** How long the aim is kept after the ship loses its target. */
    private static final int AIM_MEMORY_TICKS = 60;

    /** Position the guns are laid on. */
    private @Nullable Vec3 aimPos = null;
    /** Ticks until aimPos is forgotten - counts down while there is no live target. */
    private int aimTicks = 0;
    /** Waiting to swing the beam onto {@link #aimPos} before the volley starts. */
    private boolean pendingVolley = false;
    private int pendingTicks = 0;
    private @Nullable String pendingOwner = null;
    /** Ticks since the volley began; -1 when no volley is in progress. */
    private int volleyTicks = -1;
    private int volleySide = 1;
    private Vec3 volleyTarget = Vec3.ZERO;

    /** Along-ship offset of every gun, fore to aft. */
    protected double[] getGunAlong() { return GUN_ALONG; }
    /** Height of a gun above the hull origin. */
    protected double getGunHeight(int gun) { return 1.2; }
    /** Distance from the centreline to the guns. */
    protected double getGunOutboard() { return 1.5; }
    /** Ticks between successive guns in a volley - they go off one after another, not at once. */
    protected int getGunStagger() { return GUN_STAGGER; }
    /** Whether the hull must not be turned to bring its guns to bear. */
    protected boolean isHeadingLocked() { return false; }
    /** Whether this hull can start a volley now. */
    protected boolean canStartVolley() { return true; }

    /** Hook called when a volley starts. */
    protected void onVolleyStart(int side) {}

    private static final double[] GUN_ALONG = {1.875, 0.875, -0.125, -1.125};

    // =======================================================================

    private UnitBowAttackGoal<? extends LivingEntity> attackGoal;
    private RangedAttackBuildingGoal<? extends LivingEntity> attackBuildingGoal;
    private BlockPos attackMoveTarget = null;
    public int fogRevealDuration = 0;

    @Override public int getFogRevealDuration() { return fogRevealDuration; }
    @Override public void setFogRevealDuration(int i) { this.fogRevealDuration = i; }

    @Override public float getMovementSpeed() { return movementSpeed; }
    @Override public float getUnitMaxHealth() { return maxHealth; }
    @Override public float getUnitArmorValue() { return armorValue; }
    @Override public @Nullable ResourceCost getCost() { return WarshipProd.cost; }
    @Override public boolean getWillRetaliate() { return willRetaliate; }
    /**
     * At 0.2 attacks per second this gives 100 ticks; a rate of zero would divide by zero.
     */
    @Override public int getAttackCooldown() { return (int)(20 / attacksPerSecond); }
    @Override public float getAttacksPerSecond() { return attacksPerSecond; }
    @Override public float getAggroRange() { return aggroRange; }
    @Override public boolean getAggressiveWhenIdle() { return aggressiveWhenIdle; }
    @Override public float getAttackRange() { return attackRange; }
    @Override public float getUnitAttackDamage() { return attackDamage; }

    @Override public BlockPos getAttackMoveTarget() { return attackMoveTarget; }
    @Override public boolean canAttackBuildings() { return getAttackBuildingGoal() != null; }
    @Override public Goal getAttackGoal() { return attackGoal; }
    @Override public Goal getAttackBuildingGoal() { return attackBuildingGoal; }

    @Override
    public void setAttackMoveTarget(@Nullable BlockPos bp) { this.attackMoveTarget = bp; }

    // Bombardment target, set by the bombard ability.
    private @Nullable Vec3 bombardPos = null;
    /** How long the current combat target has been out of reach - see {@link #checkReach()}. */
    private int outOfReachTicks = 0;
    /** When we last warned the owner about something being out of reach - see {@link #warnOutOfReach()}. */
    private int lastReachWarningTick = -1000;

    /** How long a target may stay out of reach before the attack order is given up on. */
    private static final int GIVE_UP_TICKS = 60;

    public WarshipUnit(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        ShipBombard bombard = new ShipBombard(this);
        this.abilities.add(bombard);
        if (level.isClientSide())
            this.abilityButtons.add(bombard.getButton(getBombardHotkey()));
    }

    /** Hotkey slot for bombard. */
    protected Keybinding getBombardHotkey() {
        return Keybindings.keyQ;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MOVEMENT_SPEED, movementSpeed)
            .add(Attributes.MAX_HEALTH, maxHealth)
            .add(Attributes.ARMOR, armorValue)
            .add(Attributes.ATTACK_DAMAGE, attackDamage)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0f)
            .add(Attributes.FOLLOW_RANGE, Unit.getFollowRange());
    }

    @Override protected float getDraft() { return 0.5f; }
    @Override public float getTurnRate() { return 3f; }

    @Override protected int getHullClearance() { return 1; }

    @Override public String getNameKey() { return "units.nations.reignofnether.warship"; }

    @Override
    protected void registerGoals() {
        initialiseGoals();
        this.goalSelector.addGoal(2, this.attackGoal);
        this.goalSelector.addGoal(2, this.attackBuildingGoal);
        this.targetSelector.addGoal(2, this.targetGoal);
        this.goalSelector.addGoal(3, this.moveGoal);
    }

    @Override
    public void initialiseGoals() {
        this.moveGoal = new MoveToTargetBlockGoal(this, false, 2);
        this.targetGoal = new SelectedTargetGoal<>(this, true, false);
        this.attackGoal = new UnitBowAttackGoal<>(this);
        this.attackBuildingGoal = new RangedAttackBuildingGoal<>(this, attackGoal);
    }

    @Override
    public void tick() {
        super.tick();
        AttackerUnit.tick(this);
        if (!this.level().isClientSide()) {
            if (isAlive()) {
                tickBroadside();
                tickBombard();
                if (tickCount % 20 == 0)
                    preferEnemyShips();
                if (tickCount % 10 == 0)
                    checkReach();
            }
        } else {
            // These are client-side animation counters only. The server never decrements them.
            if (recoilTicks > 0) recoilTicks--;
            if (recoilTicksPort > 0) recoilTicksPort--;
            if (heelTicks > 0) heelTicks--;
        }
    }

    // ====================== Bombardment ======================

    /** Sends the hull in to shell a position. It closes the gap itself; once inside range it
     *  fires, and keeps at it until the order is replaced, reset or given up as out of reach. */
    public void orderBombard(BlockPos target) {
        // The target is the block's centre, one above its base, so shells land on its top face.
        this.bombardPos = new Vec3(target.getX() + 0.5, target.getY() + 1, target.getZ() + 0.5);
        this.outOfReachTicks = 0;
    }

    /** True while a bombardment order stands. */
    public boolean isBombarding() { return bombardPos != null; }

    /** A hull with a bombardment order is never idle. */
    @Override
    public boolean isIdle() {
        return bombardPos == null && getMoveGoal().getMoveTarget() == null
            && getFollowTarget() == null && getAttackMoveTarget() == null
            && !hasLivingTarget();
    }

    /** With no other target, moves into range of the bombard position and fires when the guns are ready. */
    private void tickBombard() {
        // Bombardment only drives the ship when it has neither an entity nor a building target;
        // those take precedence.
        if (bombardPos != null && getTarget() == null && attackBuildingGoal.getBuildingTarget() == null) {
            float range = getAttackRange();
            // The ship closes to one block inside range, so it does not stop right at the edge and
            // drift out.
            if (distanceToSqr(bombardPos) > (range - 1f) * (range - 1f)) {
                if (!this.getHoldPosition() && getNavigation() instanceof ShipNavigation shipNav)
                    shipNav.moveToFiringRange(bombardPos,
                        ShipNavigation.firingReach(this, bombardPos, range), 1.0D);
                return;
            }
            if (!this.getNavigation().isDone())
                this.getNavigation().stop();
            if (attackGoal.getAttackCooldown() <= 0 && canStartVolley()) {
                broadside(bombardPos, null);
                // The cooldown is set here by hand, because the attack goal does not drive bombard
                // shots. At 0.2 attacks per second that is 100 ticks.
                attackGoal.setToMaxAttackCooldown();
                // Ships near the impact point learn where the shooter is, over the splash radius
                // plus 4.
                revealTo(bombardPos, getSplashRadius() + 4f);
            }
            return;
        }
    }

    /** Reveals this ship to every other player that has a unit near the given point. */
    protected void revealTo(Vec3 point, double radius) {
        Set<String> revealed = new HashSet<>();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                new AABB(point, point).inflate(radius, 8, radius),
                e -> e instanceof Unit)) {
            String owner = ((Unit) e).getOwnerName();
            // Units with no owner, our own units, and owners already revealed are skipped. Each
            // owner gets one packet per call.
            if (!owner.isEmpty() && !owner.equals(getOwnerName())
                    && revealed.add(owner))
                FogOfWarClientboundPacket.revealRangedUnit(owner, getId());
        }
    }

    /** Gives up a target, building or bombard order that has stayed out of reach (or out of
     *  line of fire) while the ship is stopped, and warns the owner if the order was theirs. */
    private void checkReach() {
        LivingEntity target = getTarget();
        Building building = attackBuildingGoal.getBuildingTarget();
        boolean clear = true;
        double distSqr;
        if (target != null && target.isAlive()) {
            distSqr = distanceToSqr(target);
            // Range alone is not enough without line of fire.
            clear = hasLineOfFire(target);
        } else if (building != null) {
            // This is the horizontal gap to the building's footprint; it is zero when the ship is
            // over it. maxCorner is inclusive, hence the -1. Height is measured to the building's
            // base only.
            double dx = Math.max(0, Math.max(
                    building.minCorner.getX() - getX(), getX() - building.maxCorner.getX() - 1));
            double dz = Math.max(0, Math.max(
                    building.minCorner.getZ() - getZ(), getZ() - building.maxCorner.getZ() - 1));
            double dy = building.minCorner.getY() - getY();
            distSqr = dx * dx + dy * dy + dz * dz;
        } else if (bombardPos != null) {
            distSqr = distanceToSqr(bombardPos);
        } else {
            outOfReachTicks = 0;
            return;
        }

        float range = getAttackRange();
        // Being in range without line of fire still counts as out of reach for an entity target.
        // Moving or holding position resets the counter instead.
        if ((distSqr <= range * range && clear)
                // Still moving - it is on its way. A hold-position order is never given up.
                || !this.getNavigation().isDone()
                || this.getHoldPosition()) {
            outOfReachTicks = 0;
            return;
        }

        // This runs every 10 ticks, so after 6 stationary checks, 60 ticks or 3 seconds, the order
        // is dropped.
        outOfReachTicks += 10;
        if (outOfReachTicks < GIVE_UP_TICKS)
            return;
        outOfReachTicks = 0;

        // This must be captured before the target and orders are cleared below.
        boolean ordered = (target != null && targetGoal.forced) || building != null || bombardPos != null;
        if (target != null) {
            this.ignoreTarget(target);
            setUnitAttackTarget(null);
        }
        if (building != null)
            attackBuildingGoal.stop();
        // Any bombard order is dropped, even when it was a live target that was out of reach.
        this.bombardPos = null;
        // Owner orders only. A standing order merely finding nothing worth shooting is not news.
        if (ordered)
            warnOutOfReach();
    }

    /** Tells the owner the hull cannot get in range. Rate-limited to once every 100 ticks per ship. */
    protected void warnOutOfReach() {
        // lastReachWarningTick starts at -1000, so the first warning is never suppressed.
        if (tickCount - lastReachWarningTick < 100)
            return;
        lastReachWarningTick = tickCount;
        ServerPlayer owner = NationServerEvents.getPlayer(getOwnerName());
        if (owner != null)
            owner.sendOverlayMessage(Component.translatable(
                "units.nations.reignofnether.ship_out_of_reach",
                Component.translatable(getNameKey())));
    }

    /** Switches an automatic target that is not a ship onto the nearest hostile ship in aggro
     *  range. Forced targets and the hold-fire stance are left alone. */
    private void preferEnemyShips() {
        LivingEntity current = targetGoal.getTarget();
        // Only automatic targets that are not ships get switched. A forced order or the hold-fire
        // stance is never overridden.
        if (current instanceof ShipUnit || current == null || targetGoal.forced
                || UnitStance.get(this) == UnitStance.HOLD_FIRE)
            return;
        ShipUnit nearest = null;
        float range = getAggroRange();
        // Only ships strictly closer than the aggro range, squared, qualify. The bounding-box
        // search alone would let corner ships up to √2 times that distance in.
        double nearestDist = range * range;
        for (ShipUnit s : level().getEntitiesOfClass(ShipUnit.class, getBoundingBox().inflate(range),
                s -> s != this && s.isAlive()
                    && UnitServerEvents.getUnitToEntityRelationship(this, s) == Relationship.HOSTILE)) {
            double d = distanceToSqr(s);
            if (d < nearestDist) { nearestDist = d; nearest = s; }
        }
        if (nearest != null)
            setUnitAttackTarget(nearest);
    }

    // ====================== Broadside gunnery ======================
    //
    // Broadside combat rules:
    // - Each gun is stationary relative to the ship and fires perpendicular to the hull.
    // - The ship turns to bring its battery to bear on the aim point, then lets the
    //   guns go off one after another.
    // - The side of the ship the target is on is LOCKED for the whole volley.

    /** Lays the guns on a target position and queues a volley unless one is already firing. Server only. */
    private void broadside(Vec3 target, @Nullable String targetOwner) {
        if (this.level().isClientSide())
            return;
        this.aimPos = target;
        this.aimTicks = AIM_MEMORY_TICKS;
        // A volley in progress keeps its side; a new one is only queued when idle.
        if (volleyTicks < 0) {
            this.pendingVolley = true;
            this.pendingTicks = 0;
            this.pendingOwner = targetOwner;
        }
    }

    /** +1 for a target off the starboard batteries, -1 for one off the port, by the hull's
     *  present orientation. A volley commits to this sign when it starts. */
    protected int sideTowards(Vec3 at) {
        // Right of the heading (-sin, cos).
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        // Yaw is Minecraft's convention, forward being (-sin, cos), so starboard works out to
        // (-cos, -sin). A dot product of zero, meaning dead ahead or astern, counts as starboard.
        double rightX = -Math.cos(yaw);
        double rightZ = -Math.sin(yaw);
        return ((at.x - getX()) * rightX + (at.z - getZ()) * rightZ >= 0) ? 1 : -1;
    }

    /** The heading that puts the target abeam, on whichever side needs the smaller turn from now. */
    protected float broadsideYaw(Vec3 target) {
        // Converts radians to degrees and subtracts 90 to match Minecraft yaw. Both beam headings,
        // bearing plus or minus 90, put the target abeam. One leaves it to starboard and the other
        // to port, and the smaller turn from the current yaw wins.
        float bearing = (float) (Mth.atan2(target.z - getZ(), target.x - getX()) * 57.29577951308232) - 90f;
        float a = bearing + 90f, b = bearing - 90f;
        return Math.abs(Mth.wrapDegrees(a - getYRot())) < Math.abs(Mth.wrapDegrees(b - getYRot())) ? a : b;
    }

    /** Slews the ship towards a waiting broadside, then walks the guns in, one by one. */
    private void tickBroadside() {
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            this.aimPos = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.3, target.getZ());
            this.aimTicks = AIM_MEMORY_TICKS;
        } else if (aimTicks > 0 && --aimTicks == 0) {
            this.aimPos = null;
        }

        float range = getAttackRange();
        // The ship only turns in place once navigation is idle, no volley is firing, and the aim
        // is within range plus 4. Turning during a volley would swing guns that have already
        // committed to a side.
        if (aimPos != null && this.getNavigation().isDone() && volleyTicks < 0 && !isHeadingLocked()
                && distanceToSqr(aimPos) < (range + 4f) * (range + 4f)) {
            // Turn in place towards the beam heading; the body yaw follows so the model turns too.
            float yaw = Mth.approachDegrees(getYRot(), broadsideYaw(aimPos), getTurnRate() * 0.8f);
            this.setYRot(yaw);
            this.setYBodyRot(yaw);
        }

        if (pendingVolley && aimPos != null) {
            float offBeam = Math.abs(Mth.wrapDegrees(broadsideYaw(aimPos) - getYRot()));
            // pendingTicks only advances while the ship is off the beam. After 50 such ticks the
            // volley fires from whatever side the target is on. Without this a heading-locked hull
            // would never fire.
            if (canStartVolley() && (offBeam < BROADSIDE_ARC || ++pendingTicks > MAX_AIM_WAIT)) {
                this.pendingVolley = false;
                this.volleyTicks = 0;
                this.volleySide = sideTowards(aimPos);
                this.volleyTarget = aimPos;
                // Fog reveal goes to the target's owner at volley start rather than when the shot
                // was requested.
                if (pendingOwner != null)
                    FogOfWarClientboundPacket.revealRangedUnit(pendingOwner, this.getId());
                onVolleyStart(volleySide);
            }
        } else if (pendingVolley) {
            // With no aim to bring it on, a waiting volley would hang forever.
            this.pendingVolley = false;
        }

        if (volleyTicks >= 0) {
            int stagger = getGunStagger(), guns = getGunAlong().length;
            // Guns fire on ticks 0, stagger, 2*stagger and so on. With stagger 3 and four guns
            // they fire at ticks 0, 3, 6 and 9, and the volley ends once volleyTicks passes 12. A
            // stagger of zero would divide by zero here.
            if (volleyTicks % stagger == 0) {
                int gun = volleyTicks / stagger;
                if (gun < guns) {
                    // Follow the current aim; fall back to where the volley started once it is forgotten.
                    Vec3 aim = aimPos != null ? aimPos : volleyTarget;
                    fireGun(gun, volleySide, aim, getTarget(), getCannonDamage(), getBuildingDamage());
                }
            }
            // The volley returns to -1 only after every gun slot has passed. Until then
            // broadside() queues no new volley, so the side cannot flip mid-volley.
            if (++volleyTicks > stagger * guns)
                volleyTicks = -1;
        }
    }

    /** Looses one ball from one gun at a spot - jittered enough that a salvo is a
     *  pattern rather than a point - with flash, smoke and sound. */
    protected void fireGun(int gun, int side, Vec3 target, @Nullable LivingEntity leadEnemy,
                           float damage, int buildingDamage) {
        ServerLevel serverLevel = (ServerLevel) this.level();
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        // These are forward and right unit vectors from the yaw. Multiplying by side points "out"
        // toward the firing side, plus one for starboard and minus one for port.
        double fwdX = -Math.sin(yaw), fwdZ = Math.cos(yaw);
        double rightX = -fwdZ, rightZ = fwdX;
        double outX = rightX * side, outZ = rightZ * side;
        double along = getGunAlong()[gun], outboard = getGunOutboard();
        Vec3 muzzle = new Vec3(
            getX() + outX * outboard + fwdX * along,
            getY() + getGunHeight(gun),
            getZ() + outZ * outboard + fwdZ * along);

        double dist = muzzle.distanceTo(target);
        // The spread widens with range: tight at point blank, loose at the horizon.
        double spread = 0.6 + dist * 0.05;
        Vec3 aimAt = target.add(
            (random.nextDouble() - 0.5) * spread, 0,
            (random.nextDouble() - 0.5) * spread);
        // Flight time is chosen first; the launch velocity is solved from it. An enemy close
        // to the aim point is led by its motion over that time.
        int flightTicks = (int) Math.max(10, 12 + dist * 0.9) + random.nextInt(3);
        LivingEntity enemy = leadEnemy;
        if (enemy != null) {
            double tdx = enemy.getX() - aimAt.x, tdz = enemy.getZ() - aimAt.z;
            // An enemy is only led if it is within spread plus 3 of the jittered point. That
            // avoids leading a target the shot isn't meant for, such as during bombardment.
            if (tdx * tdx + tdz * tdz <= (spread + 3.0) * (spread + 3.0))
                aimAt = CannonballEntity.leadTarget(enemy, aimAt, flightTicks);
        }

        CannonballEntity ball = CannonballEntity.create(level(), this, getOwnerName(),
            damage, getSplashRadius(), buildingDamage, getCannonballSize());
        ball.setPos(muzzle.x, muzzle.y, muzzle.z);
        ball.setDeltaMovement(CannonballEntity.solveLaunchVelocity(muzzle, aimAt, flightTicks));
        level().addFreshEntity(ball);

        double fx = muzzle.x + outX * 0.4, fz = muzzle.z + outZ * 0.4;
        serverLevel.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
            fx, muzzle.y, fz, 1, 0, 0, 0, 0);
        serverLevel.sendParticles(ParticleTypes.FLAME, fx, muzzle.y, fz, 6, 0.08, 0.08, 0.08, 0.04);
        // Sent with count 0, each smoke particle takes the given offsets as its velocity,
        // so the smoke blows outward from the fired side.
        for (int i = 0; i < 10; i++) {
            double v = 0.12 + random.nextDouble() * 0.25;
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                fx, muzzle.y, fz, 0,
                outX * v + random.nextGaussian() * 0.03, 0.02 + random.nextDouble() * 0.04,
                outZ * v + random.nextGaussian() * 0.03, 1.0);
        }
        serverLevel.sendParticles(ParticleTypes.POOF, fx + outX * 1.2, muzzle.y, fz + outZ * 1.2,
            8, 0.4, 0.2, 0.4, 0.02);
        serverLevel.sendParticles(ParticleTypes.SPLASH, fx + outX * 0.8, getWaterSurfaceSafe() + 0.1,
            fz + outZ * 0.8, 12, 0.5, 0.05, 0.5, 0.2);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 2.4f, 0.55f + random.nextFloat() * 0.2f);
        // Thunder only on the first gun of a volley.
        if (gun == 0)
            playSound(SoundEvents.LIGHTNING_BOLT_THUNDER, 0.5f, 1.6f);

        // Push the hull away from the fired side.
        Vec3 r = getDeltaMovement();
        // The recoil impulse is 0.03 per gun, so a four-gun volley pushes the hull 0.12 sideways
        // away from the firing side.
        setDeltaMovement(r.add(-outX * 0.03, 0, -outZ * 0.03));

        // Tells clients which side fired, for the recoil and heel animation.
        level().broadcastEntityEvent(this, side > 0 ? BROADSIDE_EVENT : BROADSIDE_EVENT_PORT);
    }

    /** Drives the fired side's recoil pose - same channel, opposite ways. */
    @Override
    public void handleEntityEvent(byte id) {
        if (id == BROADSIDE_EVENT || id == BROADSIDE_EVENT_PORT) {
            if (id == BROADSIDE_EVENT) recoilTicks = RECOIL_TICKS_MAX;
            else recoilTicksPort = RECOIL_TICKS_MAX;
            // The hull rolls away from the recoil: starboard fire heels to port.
            heelTicks = HEEL_TICKS_MAX;
            heelSide = id == BROADSIDE_EVENT ? 1 : -1;
        } else {
            super.handleEntityEvent(id);
        }
    }

    /**
     * These IDs must stay distinct from the entity event bytes the base classes use. Otherwise
     * super would no longer receive its own events.
     */
    public static final byte BROADSIDE_EVENT = 72;
    public static final byte BROADSIDE_EVENT_PORT = 73;

    @Override
    public void resetBehaviours() {
        if (this.attackBuildingGoal != null) this.attackBuildingGoal.stop();
        this.bombardPos = null;
        this.outOfReachTicks = 0;
    }

    @Override
    public void setupEquipmentAndUpgradesServer() {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        setDropChance(EquipmentSlot.MAINHAND, 0f);
    }

    @Override
    public void performUnitRangedAttack(LivingEntity target, float dmg) {
        broadside(new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.3, target.getZ()),
            target instanceof Unit u ? u.getOwnerName() : null);
    }

    @Override
    public void performUnitRangedAttack(double x, double y, double z, float dmg) {
        broadside(new Vec3(x, y, z), null);
    }
}
