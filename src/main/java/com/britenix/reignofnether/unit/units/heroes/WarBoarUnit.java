/*
 * A hero hoglin unit that swaps its inherited abilities for a charge and a frenzy, and runs both
 * from a server-side tick. The frenzy is timed by a server-only counter and shown to clients
 * through a synced boolean. That flag shortens the attack cooldown, makes clients draw blood
 * particles and turns on lifesteal in doHurtTarget. A transient speed modifier is added when the
 * frenzy starts and removed when the counter reaches zero. orderCharge records a target, a
 * direction and a windup. tickCharge then runs the windup, followed by a rush that hurts each
 * enemy at most once and ends when its tick budget runs out or it hits a wall.
 */
package com.britenix.reignofnether.unit.units.heroes;

import com.britenix.reignofnether.ability.abilities.BloodFrenzy;
import com.britenix.reignofnether.ability.abilities.BoarCharge;
import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.piglins.HoglinUnit;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

// Hero hoglin with a trampling charge and a lifestealing blood frenzy
public class WarBoarUnit extends HoglinUnit implements HeroUnit {

    public static final String NAME_KEY = "units.heroes.reignofnether.war_boar";

    public static final float SCALE = 1.4f;

    public static final float attackDamage = 20.0f;
    public static final float attacksPerSecond = 0.55f;
    public static final float maxHealth = 650.0f;
    public static final float armorValue = 6.0f;
    public static final float movementSpeed = 0.32f;
    public static final float aggroRange = 12.0f;

    // The Boar's Charge: a telegraphed, straight-line rush that tramples
    // everything in its path
    public static final int CHARGE_RANGE = 16;
    public static final float CHARGE_DAMAGE = 22.0f;
    /**
     * Horizontal blocks moved per rush tick, so a full 16-block charge takes ceil(16 / 0.95) = 17
     * ticks.
     */
    private static final double CHARGE_SPEED = 0.95;
    /**
     * The boar stands still for this many ticks before the rush begins.
     */
    private static final int CHARGE_WINDUP_TICKS = 8;

    // Blood Frenzy: faster strikes, a slice of life stolen from every hit,
    // and a surge of speed
    public static final int FRENZY_TICKS = 200;
    public static final float FRENZY_ATTACK_SPEED_MULT = 1.80f;
    public static final float FRENZY_LIFESTEAL = 0.40f;
    /**
     * Applied with ADD_MULTIPLIED_TOTAL, so with no other modifiers the base speed of 0.32 becomes
     * 0.32 * 1.3 = 0.416.
     */
    public static final float FRENZY_SPEED_BONUS = 0.30f;

    /**
     * The fixed id lets startFrenzy see whether the modifier is already present and lets
     * tickFrenzy remove exactly that modifier.
     */
    private static final Identifier FRENZY_SPEED_UUID = Compat.modifierId("FRENZY_SPEED");

    private static final DustParticleOptions BLOOD =
            new DustParticleOptions(ARGB.colorFromFloat(1.0f, 0.75f, 0.05f, 0.05f), 1.5f);

    /**
     * Synced so clients, which never run tickFrenzy, still know about the frenzy for particles and
     * for getAttackCooldown.
     */
    private static final EntityDataAccessor<Boolean> FRENZIED =
            SynchedEntityData.defineId(WarBoarUnit.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server-only countdown of the remaining frenzy ticks; 0 means no frenzy is running.
     */
    private int frenzyTicks = 0;

    // charge state — chargeTarget is null when idle; chargeWindup counts the
    // telegraph, chargeTicksLeft counts the rush itself
    private @Nullable Vec3 chargeTarget = null;
    /**
     * Unit-length horizontal direction of the current charge; only meaningful while chargeTarget
     * is set.
     */
    private Vec3 chargeDir = Vec3.ZERO;
    private int chargeWindup = 0;
    private int chargeTicksLeft = 0;
    /**
     * Ids of entities already trampled in the current charge; cleared by each new orderCharge so
     * every victim is hit at most once per charge.
     */
    private final Set<Integer> chargeHit = new HashSet<>();

    public WarBoarUnit(EntityType<? extends Hoglin> entityType, Level level) {
        super(entityType, level);
        // The lists inherited from HoglinUnit are emptied so that only the two hero abilities
        // remain.
        this.getAbilities().clear();
        this.getAbilityButtons().clear();

        BoarCharge charge = new BoarCharge(this);
        BloodFrenzy frenzy = new BloodFrenzy(this);
        this.getAbilities().add(charge);
        this.getAbilities().add(frenzy);

        // Buttons are only built on the client; the server gets the abilities alone.
        if (level.isClientSide()) {
            this.getAbilityButtons().add(charge.getButton(Keybindings.keyQ));
            this.getAbilityButtons().add(frenzy.getButton(Keybindings.keyW));
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FRENZIED, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.ATTACK_DAMAGE, attackDamage)
                .add(Attributes.MOVEMENT_SPEED, movementSpeed)
                .add(Attributes.MAX_HEALTH, maxHealth)
                .add(Attributes.FOLLOW_RANGE, Unit.getFollowRange())
                .add(Attributes.ARMOR, armorValue)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D);
    }

    @Override
    public String getHeroNameKey() {
        return NAME_KEY;
    }

    @Override
    public float getRenderScale() {
        return SCALE;
    }

    public boolean isFrenzied() {
        return entityData.get(FRENZIED);
    }

    @Override
    public int getAttackCooldown() {
        // Converts attacks per second into ticks: 20 / 0.55 = 36.4 gives 36 ticks, while frenzied
        // 20 / (0.55 * 1.8) = 20.2 gives 20 ticks.
        float aps = isFrenzied() ? attacksPerSecond * FRENZY_ATTACK_SPEED_MULT : attacksPerSecond;
        return (int) (20.0f / aps);
    }

    @Override
    public float getAttacksPerSecond() {
        // Always returns the base rate; the frenzy bonus shows up only in getAttackCooldown.
        return attacksPerSecond;
    }

    @Override
    public float getAggroRange() {
        return aggroRange;
    }

    @Override
    public float getAttackRange() {
        return 2.5f;
    }

    @Override
    public float getUnitAttackDamage() {
        return attackDamage;
    }

    @Override
    public float getMovementSpeed() {
        return movementSpeed;
    }

    @Override
    public float getUnitMaxHealth() {
        return maxHealth;
    }

    @Override
    public float getUnitArmorValue() {
        return armorValue;
    }

    @Override
    public @Nullable ResourceCost getCost() {
        return HeroUnit.COST;
    }

    @Override
    public void tick() {
        super.tick();
        HeroUnit.tickHero(this);
        if (this.level().isClientSide()) {
            // Clients emit one blood particle every third tick while the synced flag is set, then
            // return so that none of the server logic runs.
            if (isFrenzied() && tickCount % 3 == 0) {
                this.level().addParticle(BLOOD, getRandomX(0.6), getY() + getBbHeight() * (0.4 + random.nextDouble() * 0.6), getRandomZ(0.6), 0, 0, 0);
            }
            return;
        }
        // A dead boar neither counts down its frenzy nor keeps charging.
        if (!isAlive()) return;
        tickFrenzy();
        tickCharge();
    }

    public void startFrenzy() {
        // Calling this again during a frenzy resets the full duration, and the modifier check
        // stops the same id from being added twice.
        this.frenzyTicks = FRENZY_TICKS;
        this.entityData.set(FRENZIED, true);
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.getModifier(FRENZY_SPEED_UUID) == null) {
            speed.addTransientModifier(new AttributeModifier(FRENZY_SPEED_UUID, FRENZY_SPEED_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        this.level().broadcastEntityEvent(this, (byte) 4);
        this.playSound(SoundEvents.HOGLIN_ANGRY, 3.0f, 0.6f);
        this.playSound(SoundEvents.RAVAGER_ROAR, 1.5f, 1.2f);
        // The cast assumes this is only called on the server.
        AstralServerEvents.particles((ServerLevel) this.level(), ParticleTypes.ANGRY_VILLAGER,
                getX(), getY() + getBbHeight() + 0.3, getZ(), 6, 0.5, 0.3, 0.5, 0);
        AstralServerEvents.particles((ServerLevel) this.level(), BLOOD,
                getX(), getY() + getBbHeight() / 2.0f, getZ(), 30, getBbWidth() / 2.0f, getBbHeight() / 3.0f, getBbWidth() / 2.0f, 0);
    }

    private void tickFrenzy() {
        if (frenzyTicks <= 0) return;
        // The modifier and flag are cleared on the tick the counter reaches zero, 200 ticks after
        // the start, which is 10 seconds at 20 ticks per second.
        if (--frenzyTicks == 0) {
            this.entityData.set(FRENZIED, false);
            AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.removeModifier(FRENZY_SPEED_UUID);
            }
        }
    }

    // while frenzied, a share of the damage actually dealt heals the boar
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Health is read before the attack so the heal is based on the real drop in health rather
        // than the nominal damage.
        float before = target instanceof LivingEntity le ? le.getHealth() : 0.0f;
        boolean hit = super.doHurtTarget(level, target);
        if (hit && isFrenzied() && target instanceof LivingEntity le) {
            // For example, a target going from 100 to 82 health gives dealt 18 and heals 7.2;
            // overkill is capped because health stops at zero.
            float dealt = Math.max(0.0f, before - le.getHealth());
            if (dealt > 0.0f) {
                this.heal(dealt * FRENZY_LIFESTEAL);
                AstralServerEvents.particles((ServerLevel) this.level(), ParticleTypes.HEART,
                        getX(), getY() + getBbHeight() + 0.2, getZ(), 1, 0.3, 0.1, 0.3, 0);
            }
        }
        return hit;
    }

    // ===== The Boar's Charge =====

    public boolean isCharging() {
        return chargeTarget != null;
    }

    public void orderCharge(BlockPos bp) {
        // Aims at the horizontal centre of the clicked block, one block above it.
        Vec3 target = new Vec3(bp.getX() + 0.5, bp.getY() + 1, bp.getZ() + 0.5);
        Vec3 delta = new Vec3(target.x - getX(), 0, target.z - getZ());
        // Orders closer than 1.5 blocks are dropped without changing any charge state.
        if (delta.horizontalDistance() < 1.5) {
            return; // too close to charge
        }
        if (delta.horizontalDistance() > CHARGE_RANGE) {
            // Longer orders are cut to 16 blocks along the same line, measured from the boar's own
            // position, so the target takes the boar's Y.
            target = position().add(delta.normalize().scale(CHARGE_RANGE));
        }
        this.chargeTarget = target;
        this.chargeDir = delta.normalize();
        this.chargeWindup = CHARGE_WINDUP_TICKS;
        // The rush length is filled in only when the windup ends, from the distance still left at
        // that moment.
        this.chargeTicksLeft = 0;
        this.chargeHit.clear();
        this.getNavigation().stop();
        this.level().broadcastEntityEvent(this, (byte) 4);
        this.playSound(SoundEvents.HOGLIN_ANGRY, 3.0f, 0.5f);
    }

    private void tickCharge() {
        if (chargeTarget == null) return;
        ServerLevel serverLevel = (ServerLevel) this.level();
        // Navigation is stopped every tick so pathfinding cannot steer against the scripted
        // movement.
        this.getNavigation().stop();

        // face the rush direction
        float yaw = (float) (Math.toDegrees(Math.atan2(chargeDir.z, chargeDir.x)) - 90.0);
        this.setYRot(yaw);
        this.setYBodyRot(yaw);
        this.setYHeadRot(yaw);

        if (chargeWindup > 0) {
            // the telegraph: stand still and puff smoke behind
            this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
            AstralServerEvents.particles(serverLevel, ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    getX() - chargeDir.x, getY() + 0.1, getZ() - chargeDir.z, 1, 0.3, 0.05, 0.3, 0.01);
            if (--chargeWindup == 0) {
                // rush length in ticks, from the remaining distance
                double dist = new Vec3(chargeTarget.x - getX(), 0, chargeTarget.z - getZ()).horizontalDistance();
                // For example, 10 blocks left gives ceil(10 / 0.95) = 11 ticks, and even very
                // short charges get at least 3.
                this.chargeTicksLeft = Math.max(3, (int) Math.ceil(dist / CHARGE_SPEED));
                this.playSound(SoundEvents.RAVAGER_ROAR, 2.0f, 1.4f);
                this.playSound(SoundEvents.HOGLIN_ATTACK, 2.0f, 0.6f);
            }
            return;
        }

        // the rush: shoved hard along the facing, no steering, no jumping
        double vy = this.onGround() ? 0.05 : this.getDeltaMovement().y;
        this.setDeltaMovement(chargeDir.x * CHARGE_SPEED, vy, chargeDir.z * CHARGE_SPEED);
        // Marks the velocity for syncing so clients see the forced movement.
        this.needsSync = true;
        this.fallDistance = 0;

        // trample: each enemy touching the inflated hitbox takes the hit, once
        for (LivingEntity victim : this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(0.8, 0.3, 0.8), v -> HeroUnit.isEnemy(this, v))) {
            // Set.add returns false for an id already hit, which skips repeat damage in later rush
            // ticks.
            if (!chargeHit.add(victim.getId())) continue;
            victim.hurt(this.damageSources().mobAttack(this), CHARGE_DAMAGE);
            Vec3 side = new Vec3(-chargeDir.z, 0, chargeDir.x);
            // side starts as a perpendicular to the charge and is flipped toward the victim, so
            // with chargeDir (1,0,0) a victim at lower Z gets side (0,0,-1) and is thrown off that
            // flank.
            if ((victim.getX() - getX()) * side.x + (victim.getZ() - getZ()) * side.z < 0) {
                side = side.scale(-1);
            }
            // Each victim is pushed 0.8 sideways, 0.4 forward and 0.6 upward.
            victim.push(side.x * 0.8 + chargeDir.x * 0.4, 0.6, side.z * 0.8 + chargeDir.z * 0.4);
            victim.needsSync = true;
            AstralServerEvents.particles(serverLevel, ParticleTypes.CRIT,
                    victim.getX(), victim.getY() + 1.0, victim.getZ(), 12, 0.3, 0.4, 0.3, 0.3);
            AstralServerEvents.particles(serverLevel, BLOOD,
                    victim.getX(), victim.getY() + 1.0, victim.getZ(), 8, 0.3, 0.3, 0.3, 0);
            this.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    SoundEvents.HOGLIN_ATTACK, SoundSource.NEUTRAL, 1.6f, 0.8f);
        }

        // dust cloud under the hooves
        AstralServerEvents.particles(serverLevel, ParticleTypes.CLOUD,
                getX(), getY() + 0.2, getZ(), 2, 0.4, 0.05, 0.4, 0.02);
        AstralServerEvents.particles(serverLevel, ParticleTypes.CAMPFIRE_COSY_SMOKE,
                getX(), getY() + 0.2, getZ(), 1, 0.3, 0.05, 0.3, 0.01);

        // The rush ends when its tick budget is used up or a wall blocks horizontal movement,
        // whichever comes first.
        if (--chargeTicksLeft <= 0 || this.horizontalCollision) {
            if (this.horizontalCollision) {
                this.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 1.5f, 0.7f);
            }
            // Leaves only a tenth of the charge direction as velocity so the boar does not keep
            // sliding after the rush.
            this.setDeltaMovement(chargeDir.x * 0.1, this.getDeltaMovement().y, chargeDir.z * 0.1);
            // Clearing the target alone ends the charge; the other fields are overwritten by the
            // next orderCharge.
            this.chargeTarget = null;
        }
    }

    @Override
    public void resetBehaviours() {
        super.resetBehaviours();
        // Only a charge still winding up is cancelled; once the rush has started it keeps going.
        if (chargeWindup > 0) {
            this.chargeTarget = null; // cancel a charge that is still winding up
        }
    }

    @Override
    public void die(DamageSource source) {
        // Captured before super.die so that a repeated call, or a call on a removed entity, skips
        // the announcement and the effects.
        boolean wasAlive = !this.isRemoved() && !this.dead;
        super.die(source);
        if (this.level().isClientSide() || !wasAlive) return;
        HeroUnit.announceDeath(this);
        AstralServerEvents.particles((ServerLevel) this.level(), BLOOD,
                getX(), getY() + getBbHeight() / 2.0f, getZ(), 50, getBbWidth() / 2.0f, getBbHeight() / 3.0f, getBbWidth() / 2.0f, 0);
        this.playSound(SoundEvents.HOGLIN_DEATH, 3.0f, 0.5f);
    }
}
