package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.ability.AbilityClientboundPacket;
import com.britenix.reignofnether.ability.abilities.GrandSalvo;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.building.ProductionItem;
import com.britenix.reignofnether.fogofwar.FogOfWarClientboundPacket;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

// Flagship — a heavily armoured warship with an eight-gun broadside, a second battery that engages
// a target on the opposite flank, an aura that inspires nearby friendly ships, and the Grand Salvo
// ability (three scattered rounds on a marked spot).
public class FlagshipUnit extends WarshipUnit {
    public static final float attackDamage = 9.0f;
    public static final float attacksPerSecond = 0.2f;
    public static final float attackRange = 34f;
    public static final float aggroRange = 32f;
    public static final float maxHealth = 520f;
    public static final float armorValue = 12f;
    public static final float movementSpeed = 0.170f;

    // ---- Crew aura ----
    // Friendly ships inside this radius are kept inspired while the flagship is near.
    public static final float AURA_RANGE = 20f;
    public static final float AURA_DAMAGE_BONUS = 0.2f;
    private static final int AURA_TICKS = 30;

    // ---- Grand Salvo (Q → FLAGSHIP_SALVO) ----
    // Three rounds of scattershot on the marked spot; the hull holds its broadside on it while firing.
    public static final int SALVO_RANGE = 36;
    // Balls scatter over this radius around the marked spot
    public static final float SALVO_RADIUS = 6.0f;
    public static final int SALVO_ROUNDS = 3;
    public static final float SALVO_DAMAGE = 10.0f;
    private static final int SALVO_BUILDING_DAMAGE = 10;
    private static final int SALVO_STAGGER = 2;          // ticks between guns within a round
    private static final int SALVO_ROUND_PAUSE = 8;      // beat between rounds
    private static final int SALVO_AIM_TICKS_MAX = 60;
    private static final float SALVO_ARC = 20f;
    private static final int SALVO_APPROACH_TICKS_MAX = 800;

    // Gun positions along the hull
    private static final double[] GUN_ALONG = {2.5, 1.875, 1.25, 0.625, 0.0, -0.625, -1.25, -1.875};

    // ---- Grand Salvo state ----
    private final GrandSalvo salvoAbility;
    private @Nullable Vec3 salvoTarget = null;
    private @Nullable BlockPos salvoTargetBp = null;
    private int salvoAimTicks = 0;
    private int salvoApproachTicks = 0;
    private int salvoStuckTicks = 0;
    /**
     * Counts 0 to 71. A round is 8 guns × 2 ticks + 8 pause = 24 ticks, and 3 rounds make 72.
     * Reaching 72 ends the salvo.
     */
    private int salvoTicks = -1;   // -1 = not firing, else 0..(3 rounds × round length)
    // Side (port/starboard) the salvo is fired from, fixed when it starts
    private int salvoSide = 1;

    // ---- Second battery state ----
    private @Nullable LivingEntity secondTarget = null;
    private int secondSide = -1;
    /**
     * With a stagger of 2 it counts 0 to 17. Guns fire on the odd ticks 1 to 15.
     */
    private int secondTicks = -1;   // -1 idle; else 0..(8 guns × stagger + 1)

    @Override public float getMovementSpeed() { return movementSpeed; }
    @Override public float getUnitMaxHealth() { return maxHealth; }
    @Override public float getUnitArmorValue() { return armorValue; }

    @Override
    public @Nullable ResourceCost getCost() {
        return FlagshipProd.cost;
    }

    @Override
    public int getAttackCooldown() {
        // 100 ticks is 5 s at 20 ticks per second, which matches attacksPerSecond of 0.2.
        return 100;
    }

    @Override public float getAttacksPerSecond() { return attacksPerSecond; }
    @Override public float getAggroRange() { return aggroRange; }
    @Override public float getAttackRange() { return attackRange; }
    @Override public float getUnitAttackDamage() { return attackDamage; }

    public FlagshipUnit(EntityType<? extends PathfinderMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        salvoAbility = new GrandSalvo(this);
        // Grand Salvo goes first, ahead of the heavy bombardment
        abilities.add(0, salvoAbility);
        // Buttons are built only on the client, but the ability itself exists on both sides.
        if (pLevel.isClientSide())
            abilityButtons.add(0, salvoAbility.getButton(Keybindings.keyQ));
    }

    // The Grand Salvo owns Q, so the heavy bombard moves to W.
    @Override
    protected Keybinding getBombardHotkey() { return Keybindings.keyW; }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MOVEMENT_SPEED, movementSpeed)
            .add(Attributes.MAX_HEALTH, maxHealth)
            .add(Attributes.ARMOR, armorValue)
            .add(Attributes.ATTACK_DAMAGE, attackDamage)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)   // ships can't be shoved
            .add(Attributes.FOLLOW_RANGE, Unit.getFollowRange());
    }

    // ---- ShipUnit customization ----
    @Override protected float getDraft() { return 0.60f; }       // deep hull
    @Override public float getTurnRate() { return 2.2f; }
    @Override protected int getHullClearance() { return 1; }
    @Override public String getNameKey() { return "units.nations.reignofnether.flagship"; }
    // A wider/taller culling box for the bigger hull
    @Override protected double getCullingReach() { return 6.0; }
    @Override protected double getCullingHeight() { return 7.5; }

    @Override protected double[] getGunAlong() { return GUN_ALONG; }
    @Override protected double getGunHeight(int gun) { return (gun % 2 == 0) ? 1.10 : 1.60; }
    @Override protected double getGunOutboard() { return 1.55; }
    // Two ticks between successive guns of a volley
    @Override protected int getGunStagger() { return 2; }
    @Override protected float getCannonballSize() { return 1.2f; }
    // A pending or firing salvo locks the heading.
    @Override protected boolean isHeadingLocked() { return salvoTarget != null; }
    // No regular volley while the Grand Salvo is firing.
    @Override protected boolean canStartVolley() { return salvoTicks < 0; }

    // Whether the player has a living flagship or one queued in a production building (server side).
    public static boolean hasFlagshipServer(String ownerName) {
        // A dead flagship does not count, but one still in a production queue does. This lets the
        // caller treat queued and living flagships the same.
        for (LivingEntity e : UnitServerEvents.getAllUnits()) {
            if (e instanceof FlagshipUnit ship && ship.isAlive() && ship.getOwnerName().equals(ownerName))
                return true;
        }
        for (Building b : BuildingServerEvents.getBuildings()) {
            if (!(b instanceof ProductionBuilding pb) || !b.ownerName.equals(ownerName))
                continue;
            for (ProductionItem item : pb.productionQueue)
                if (item instanceof FlagshipProd) return true;
        }
        return false;
    }

    // Client overload — the local player's units and buildings.
    public static boolean hasFlagshipClient() {
        for (LivingEntity e : UnitClientEvents.getAllUnits()) {
            if (e instanceof FlagshipUnit ship && ship.isAlive()
                && UnitClientEvents.getPlayerToEntityRelationship(ship) == Relationship.OWNED)
                return true;
        }
        for (Building b : BuildingClientEvents.getBuildings()) {
            if (!(b instanceof ProductionBuilding pb)
                || BuildingClientEvents.getPlayerToBuildingRelationship(b) != Relationship.OWNED)
                continue;
            for (ProductionItem item : pb.productionQueue)
                if (item instanceof FlagshipProd) return true;
        }
        return false;
    }

    // Every 20 ticks the aura refreshes every friendly ShipUnit within AURA_RANGE.
    @Override
    public void tick() {
        super.tick();
        // Aura, second battery and salvo all run only on the server while the ship is alive.
        if (level().isClientSide() || !isAlive()) return;

        // AURA_TICKS (30) outlasts the 20-tick refresh, so nearby ships stay inspired without
        // gaps. A ship that leaves keeps the effect for up to 30 ticks.
        if (tickCount % 20 == 0)
            tickAura();
        tickSecondBattery();
        tickSalvo();
    }

    private void tickAura() {
        ServerLevel serverLevel = (ServerLevel) level();
        // This is only reached on multiples of 20, so the check is true on every second refresh
        // (every 40 ticks).
        boolean sparkle = tickCount % 40 == 0;
        // The inflated box is a cube. The distance test trims it to a true radius of AURA_RANGE.
        for (ShipUnit ship : level().getEntitiesOfClass(ShipUnit.class, getBoundingBox().inflate(AURA_RANGE),
            s -> s != this && s.isAlive() && s.getOwnerName().equals(getOwnerName())
                && s.distanceToSqr(this) <= AURA_RANGE * AURA_RANGE)) {
            ship.inspire(AURA_TICKS);
            if (sparkle)
                serverLevel.sendParticles(ParticleTypes.WAX_ON, ship.getX(), ship.getY() + ship.getBbHeight() + 0.4,
                    ship.getZ(), 2, ship.getBbWidth() * 0.3, 0.3, ship.getBbWidth() * 0.3, 0.0);
        }
    }

    @Override
    protected void onVolleyStart(int side) {
        // The second battery picks the closest hostile unit on the opposite flank, other than the
        // main target, and fires at it alongside the main volley.
        LivingEntity main = getTarget();
        LivingEntity best = null;
        // A hostile must be strictly closer than 34 blocks to be picked.
        double bestDist = 1156.0;   // 34² — same reach as the main battery
        for (LivingEntity e : level().getEntitiesOfClass(
            LivingEntity.class, getBoundingBox().inflate(34.0),
            en -> en != main && en != this && en.isAlive() && en instanceof Unit
                && UnitServerEvents.getUnitToEntityRelationship(this, en) == Relationship.HOSTILE)) {
            // Skips anything not on the flank opposite the main volley's side.
            if (sideTowards(e.position()) != -side) continue;
            double d = distanceToSqr(e);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        if (best != null) {
            secondTarget = best;
            secondSide = -side;
            secondTicks = 0;
            // The chosen target's owner gets the flagship revealed to them.
            FogOfWarClientboundPacket.revealRangedUnit(((Unit) best).getOwnerName(), getId());
        }
    }

    // Fires the second battery's guns one by one at the stagger rate until the volley is done.
    private void tickSecondBattery() {
        if (secondTicks < 0) return;
        int stagger = getGunStagger();
        int guns = GUN_ALONG.length;
        // Fires on odd ticks. For example, tick 5 / 2 gives gun 2. If the target dies, the
        // remaining guns stay silent, but the counter still runs out.
        if (secondTicks % stagger == 1 && secondTarget != null && secondTarget.isAlive()) {
            int gun = secondTicks / stagger;
            // Tick 17 gives gun 8, which is past the last gun, so it is skipped.
            if (gun < guns)
                fireGun(gun, secondSide, aimPoint(secondTarget), secondTarget, getCannonDamage(), getBuildingDamage());
        }
        // Ends after tick 17 (2 × 8 + 1), then clears the target.
        if (++secondTicks > stagger * guns + 1) {
            secondTicks = -1;
            secondTarget = null;
        }
    }

    private static Vec3 aimPoint(LivingEntity e) {
        return new Vec3(e.getX(), e.getY() + e.getBbHeight() * 0.3, e.getZ());
    }

    public boolean isSalvoPending() { return salvoTarget != null; }

    public void orderSalvo(BlockPos bp) {
        salvoTargetBp = bp;
        // Aims at the centre of the block's top face.
        salvoTarget = new Vec3(bp.getX() + 0.5, bp.getY() + 1, bp.getZ() + 0.5);
        salvoAimTicks = 0;
        salvoApproachTicks = 0;
        salvoStuckTicks = 0;
        salvoTicks = -1;
    }

    private boolean inSalvoRange() {
        if (salvoTarget == null) return false;
        double dx = salvoTarget.x - getX(), dz = salvoTarget.z - getZ();
        // Range is horizontal only. Height differences are ignored.
        return dx * dx + dz * dz <= (double) SALVO_RANGE * SALVO_RANGE;
    }

    private void cancelSalvo() {
        salvoTarget = null;
        salvoTargetBp = null;
        salvoTicks = -1;
    }

    private void tickSalvo() {
        if (salvoTarget == null) return;

        if (salvoTicks < 0) {
            // ---- Approach + aim phase ----
            if (!inSalvoRange()) {
                // Only ticks spent out of range count, and only orderSalvo resets this. After 800
                // such ticks the order is dropped.
                if (++salvoApproachTicks > SALVO_APPROACH_TICKS_MAX) {
                    cancelSalvo();
                    warnOutOfReach();
                    return;
                }
                // While holding position the ship never moves, so the approach timer eventually
                // cancels the order.
                if (getHoldPosition()) return;
                if (getNavigation() instanceof ShipNavigation shipNav)
                    shipNav.moveToFiringRange(salvoTarget, 32.0f, 1.0D);
                // Cancels once navigation has been done but the ship still out of range for more
                // than 60 ticks.
                if (getNavigation().isDone() && ++salvoStuckTicks > 60) {
                    cancelSalvo();
                    warnOutOfReach();
                }
                return;
            }
            // Being in range resets the stuck counter, so the 60 ticks must be consecutive.
            salvoStuckTicks = 0;
            if (!getNavigation().isDone())
                getNavigation().stop();
            // Bring the broadside to bear before firing
            turnBroadsideTo(salvoTarget);
            float offBeam = Math.abs(Mth.wrapDegrees(broadsideYaw(salvoTarget) - getYRot()));
            // Fires once within 20° of abeam, or after 60 aim ticks whatever the heading. This
            // keeps a slow turn from stalling the salvo forever.
            if (offBeam < SALVO_ARC || ++salvoAimTicks > SALVO_AIM_TICKS_MAX)
                startSalvo();
            return;
        }

        // ---- Firing: one gun every SALVO_STAGGER ticks, a pause between rounds ----
        turnBroadsideTo(salvoTarget);
        int guns = GUN_ALONG.length;
        int roundLength = guns * SALVO_STAGGER + SALVO_ROUND_PAUSE;
        int round = salvoTicks / roundLength;
        int within = salvoTicks % roundLength;
        // Guns fire at within = 0, 2 … 14. For example, within 6 gives gun 3. Ticks 16 to 23 are
        // the pause between rounds.
        if (round < SALVO_ROUNDS && within % SALVO_STAGGER == 0 && within / SALVO_STAGGER < guns) {
            double angle = random.nextDouble() * Math.PI * 2;
            // The square root spreads hits evenly over the disc's area. Without it they would
            // bunch toward the centre.
            double r = SALVO_RADIUS * Math.sqrt(random.nextDouble());
            // The scatter is flat, so every ball aims at the marked spot's height.
            Vec3 aim = salvoTarget.add(Math.cos(angle) * r, 0, Math.sin(angle) * r);
            // There is no entity target. Each ball is aimed at a ground point.
            fireGun(within / SALVO_STAGGER, salvoSide, aim, null, SALVO_DAMAGE, SALVO_BUILDING_DAMAGE);
        }
        // Clearing the target afterwards unlocks the heading and lets regular volleys resume.
        if (++salvoTicks >= SALVO_ROUNDS * roundLength)
            cancelSalvo();
    }

    // Rotates the hull toward the heading that puts the target abeam, rate-limited.
    private void turnBroadsideTo(Vec3 target) {
        // Turns at 80% of the normal turn rate.
        float yaw = Mth.approachDegrees(getYRot(), broadsideYaw(target), getTurnRate() * 0.8f);
        setYRot(yaw);
        setYBodyRot(yaw);
    }

    private void startSalvo() {
        salvoTicks = 0;
        // Fixed once, so the guns keep firing from this side even if the hull swings during the
        // salvo.
        salvoSide = sideTowards(salvoTarget);
        // The cooldown starts when firing begins, not when the salvo is ordered. A cancelled
        // approach costs nothing.
        salvoAbility.setToMaxCooldown();
        AbilityClientboundPacket.sendSetCooldownPacket(
            getId(), UnitAction.FLAGSHIP_SALVO, salvoAbility.cooldownMax);
        playSound(SoundEvents.BELL_BLOCK, 3.0f, 0.6f);
        playSound(SoundEvents.BELL_RESONATE, 1.5f, 0.8f);
        // Reveal the flagship to other players with units near the marked spot
        Set<String> revealed = new HashSet<>();
        for (LivingEntity e : level().getEntitiesOfClass(
            LivingEntity.class,
            new AABB(salvoTarget, salvoTarget).inflate(10, 8, 10),
            en -> en instanceof Unit)) {
            String owner = ((Unit) e).getOwnerName();
            // Units with an empty owner are skipped. The set sends each player at most one reveal.
            if (!owner.isEmpty() && !owner.equals(getOwnerName()) && revealed.add(owner))
                FogOfWarClientboundPacket.revealRangedUnit(owner, getId());
        }
    }

    @Override
    public void resetBehaviours() {
        // A new order cancels a pending salvo; one already firing finishes.
        super.resetBehaviours();
        // A salvo already firing runs to completion despite new orders.
        if (salvoTicks < 0)   // not mid-volley
            cancelSalvo();
    }

    // ---- Death: explosion, fire and smoke amidships ----
    @Override
    public void die(DamageSource source) {
        // This is captured before super.die may mark the ship dead. Repeat die calls then add no
        // second explosion.
        boolean wasAlive = !isRemoved() && !dead;
        super.die(source);
        if (level().isClientSide() || !wasAlive) return;
        ServerLevel sl = (ServerLevel) level();
        double cy = getY() + getBbHeight() * 0.6;
        sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), cy, getZ(), 1, 0, 0, 0, 0);
        sl.sendParticles(ParticleTypes.EXPLOSION, getX(), cy, getZ(), 12, 1.6, 0.8, 1.6, 0);
        sl.sendParticles(ParticleTypes.FLAME, getX(), cy, getZ(), 60, 1.4, 0.8, 1.4, 0.15);
        sl.sendParticles(ParticleTypes.LAVA, getX(), cy, getZ(), 20, 1.2, 0.5, 1.2, 0.0);
        sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), cy + 1, getZ(), 30, 1.5, 1.0, 1.5, 0.03);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 5.0f, 0.45f);
        playSound(SoundEvents.LIGHTNING_BOLT_THUNDER, 2.0f, 0.6f);
    }
}
