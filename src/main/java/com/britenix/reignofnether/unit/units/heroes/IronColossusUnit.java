/*
 * Defines a hero unit that reuses the Iron Golem unit, giving it fixed stats, two abilities (a
 * ground slam and a rallying cry) and server-side visual effects. The constructor registers both
 * abilities on client and server, but adds their buttons only on the client. startSlam arms a
 * countdown in slamTicks, and each server tick counts it down, calling slam once it drops below
 * zero. slam damages, slows and knocks back enemies, then spawns shockwave particles and sounds.
 * rally buffs nearby allies, and die announces the hero's death and bursts particles only on the
 * first real death.
 */
package com.britenix.reignofnether.unit.units.heroes;

import com.britenix.reignofnether.ability.abilities.GroundSlam;
import com.britenix.reignofnether.ability.abilities.RallyingCry;
import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.villagers.IronGolemUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Iron Colossus — a giant Iron Golem hero.
 * Reuses the Iron Golem model/animation at 1.35x.
 */
public class IronColossusUnit extends IronGolemUnit implements HeroUnit {

    public static final String NAME_KEY = "units.heroes.reignofnether.iron_colossus";
    /**
     * Returned by getRenderScale so the renderer draws the golem model at this size.
     */
    public static final float SCALE = 1.35f;
    public static final float HITBOX_HEIGHT = 2.95f;

    /**
     * These stat fields feed both createAttributes and the matching getter overrides below, so a
     * change here updates both.
     */
    public static final float attackDamage = 24.0f;
    public static final float attacksPerSecond = 0.5f;
    public static final float maxHealth = 600.0f;
    public static final float armorValue = 10.0f;
    public static final float movementSpeed = 0.24f;
    public static final float aggroRange = 12.0f;

    /**
     * SLAM_STUN_TICKS is applied as Slowness amplifier 3 (level IV), which is 2.5 seconds at 20
     * ticks per second.
     */
    public static final float SLAM_RADIUS = 5.0f;
    public static final float SLAM_DAMAGE = 25.0f;
    public static final int SLAM_STUN_TICKS = 50;
    // Client-synced animation start (entity event) and server resolution.
    private static final int SLAM_WINDUP_TICKS = 9; // 0.45 s to ground
    /**
     * RALLY_TICKS of 240 gives each buff 12 seconds at 20 ticks per second.
     */
    public static final float RALLY_RADIUS = 12.0f;
    public static final int RALLY_TICKS = 240;

    /**
     * ARGB.colorFromFloat takes alpha first, so both dusts are fully opaque, and the second
     * argument of DustParticleOptions is the particle scale.
     */
    private static final DustParticleOptions RUNE_DUST =
            new DustParticleOptions(ARGB.colorFromFloat(1, 0.35f, 0.95f, 1.0f), 1.4f);
    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(ARGB.colorFromFloat(1, 1.0f, 0.82f, 0.3f), 1.6f);

    /**
     * -1 means no slam is pending; 0 or above means a windup is counting down. Both startSlam and
     * isSlamming read this.
     */
    private int slamTicks = -1;

    /**
     * Abilities are added on both sides so the lists match, while buttons are only built where key
     * bindings exist, on the client.
     */
    public IronColossusUnit(EntityType<? extends IronGolem> entityType, Level level) {
        super(entityType, level);

        GroundSlam slam = new GroundSlam(this);
        RallyingCry rally = new RallyingCry(this);
        getAbilities().add(slam);
        getAbilities().add(rally);
        if (level.isClientSide()) {
            getAbilityButtons().add(slam.getButton(Keybindings.keyQ));
            getAbilityButtons().add(rally.getButton(Keybindings.keyW));
        }
    }

    /**
     * A knockback resistance of 1.0 means full immunity to knockback.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MOVEMENT_SPEED, movementSpeed)
                .add(Attributes.ATTACK_DAMAGE, attackDamage)
                .add(Attributes.ARMOR, armorValue)
                .add(Attributes.MAX_HEALTH, maxHealth)
                .add(Attributes.FOLLOW_RANGE, Unit.getFollowRange())
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0f);
    }

    @Override public String getHeroNameKey() { return NAME_KEY; }
    @Override public float getRenderScale() { return SCALE; }

    // 40 ticks between attacks, matching attacksPerSecond.
    @Override public int getAttackCooldown() { return 40; }
    @Override public float getAttacksPerSecond() { return attacksPerSecond; }
    @Override public float getAggroRange() { return aggroRange; }
    @Override public float getAttackRange() { return 3.5f; }
    @Override public float getUnitAttackDamage() { return attackDamage; }
    @Override public float getMovementSpeed() { return movementSpeed; }
    @Override public float getUnitMaxHealth() { return maxHealth; }
    @Override public float getUnitArmorValue() { return armorValue; }
    /**
     * Every hero shares the single HeroUnit.COST.
     */
    @Override @Nullable public ResourceCost getCost() { return HeroUnit.COST; }

    @Override
    public void tick() {
        // The parent tick and the hero tick run on both sides; everything after the early return
        // runs only on a live server entity.
        super.tick();
        HeroUnit.tickHero(this);
        if (level().isClientSide() || !isAlive()) return;

        // Predecrement trace: startSlam sets 9, then ticks take it 9→8…1→0, and on the tenth tick
        // 0→-1 fires slam. That leaves slamTicks at -1, which ends isSlamming and allows another
        // slam.
        if (slamTicks >= 0 && --slamTicks < 0) {
            slam(); // landing frame
        }

        // Ambient rune sparkle every 30 ticks, with 2 particles near 60% of body height. The
        // ServerLevel cast is valid because client-side ticks have already returned.
        if (tickCount % 30 == 0) {
            AstralServerEvents.particles((ServerLevel) level(), RUNE_DUST,
                    getX(), getY() + getBbHeight() * 0.6, getZ(),
                    2, getBbWidth() * 0.35, getBbHeight() * 0.25, getBbWidth() * 0.35, 0D);
        }
    }

    public boolean isSlamming() { return slamTicks >= 0; }

    /** Begin the lift-and-slam; impact (damage/shockwave) resolves after the windup. */
    public void startSlam() {
        // Ignores repeat triggers during a windup so the countdown is not restarted.
        if (slamTicks >= 0) return;
        slamTicks = SLAM_WINDUP_TICKS;
        // Halts pathing so the colossus stays put while winding up; the impact uses its position
        // when the countdown ends.
        getNavigation().stop();
        // Entity event 4 -> clients play the golem's attack animation.
        level().broadcastEntityEvent(this, (byte) 4);
        playSound(SoundEvents.IRON_GOLEM_REPAIR, 2.0f, 0.5f);
    }

    private void slam() {
        ServerLevel serverLevel = (ServerLevel) level();
        Vec3 centre = position();
        // Enemies are gathered around the landing position, not the position at startSlam.
        for (LivingEntity enemy : HeroUnit.enemiesAround(this, centre, SLAM_RADIUS)) {
            enemy.hurt(damageSources().mobAttack(this), SLAM_DAMAGE);
            enemy.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, SLAM_STUN_TICKS, 3), this);
            // Radial knockback.
            Vec3 away = enemy.position().subtract(centre).multiply(1, 0, 1);
            // Only the horizontal offset is kept. Within 0.1 blocks (lengthSqr < 0.01) it becomes
            // zero instead of normalizing a near-zero vector; otherwise it is scaled to 0.45. For
            // example, an enemy 3 blocks east gets (0.45, 0.55, 0).
            away = away.lengthSqr() < 1.0e-2 ? new Vec3(0, 0, 0) : away.normalize().scale(0.45);
            enemy.push(away.x, 0.55, away.z);
            enemy.needsSync = true;
        }

        // Shockwave particles + block cracks.
        BlockPos below = getOnPos();
        // The block state under the colossus supplies the crack particles, which are skipped when
        // it is air.
        BlockState ground = level().getBlockState(below);
        for (int i = 0; i < 20; i++) {
            double ang = i * Math.PI * 2 / 20;
            // Radii 1.5, 3.25 and 5.0 (the next step, 6.75, exceeds SLAM_RADIUS) over 20 angles
            // give 60 ring points.
            for (double r = 1.5; r <= SLAM_RADIUS; r += 1.75) {
                double x = getX() + Math.cos(ang) * r;
                double z = getZ() + Math.sin(ang) * r;
                if (!ground.isAir()) {
                    AstralServerEvents.particles(serverLevel,
                            new BlockParticleOption(ParticleTypes.BLOCK, ground), x, getY() + 0.2, z,
                            4, 0.2, 0.1, 0.2, 0.3);
                }
                // Gold dust is spawned at every ring point, whatever the ground.
                AstralServerEvents.particles(serverLevel, GOLD_DUST, x, getY() + 0.3, z, 1, 0.1, 0.05, 0.1, 0D);
            }
        }
        AstralServerEvents.particles(serverLevel, ParticleTypes.EXPLOSION,
                getX(), getY() + 0.3, getZ(), 3, 1.2, 0.1, 1.2, 0D);
        // Dust/smoke covering the impact zone.
        AstralServerEvents.particles(serverLevel, ParticleTypes.CAMPFIRE_COSY_SMOKE,
                getX(), getY() + 0.2, getZ(), 6, 1.8, 0.10, 1.8, 0.02D);
        // A null player argument means no player is left out of hearing the sound.
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE,
                SoundSource.NEUTRAL, 2.0f, 0.55f);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.ANVIL_LAND,
                SoundSource.NEUTRAL, 1.5f, 0.5f);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.IRON_GOLEM_DAMAGE,
                SoundSource.NEUTRAL, 2.0f, 0.6f);
    }

    /** Rallying Cry: a commanding horn-blast that buffs every nearby ally. */
    public void rally() {
        // Must only be called server-side, since level() is cast to ServerLevel without a check.
        ServerLevel serverLevel = (ServerLevel) level();
        for (LivingEntity ally : HeroUnit.alliesAround(this, RALLY_RADIUS)) {
            // All three buffs are amplifier 0 (level I) and are credited to the colossus as their
            // source.
            ally.addEffect(new MobEffectInstance(MobEffects.STRENGTH, RALLY_TICKS, 0), this);
            ally.addEffect(new MobEffectInstance(MobEffects.SPEED, RALLY_TICKS, 0), this);
            ally.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, RALLY_TICKS, 0), this);
            AstralServerEvents.particles(serverLevel, GOLD_DUST,
                    ally.getX(), ally.getY() + ally.getBbHeight() + 0.3, ally.getZ(),
                    6, 0.3, 0.2, 0.3, 0D);
        }

        // Ring of rune dust around the Colossus.
        for (int i = 0; i < 32; i++) {
            // 32 points on a ring of radius RALLY_RADIUS × 0.5 = 6 blocks, so the visual ring is
            // half the real buff radius.
            double ang = i * Math.PI * 2 / 32;
            AstralServerEvents.particles(serverLevel, RUNE_DUST,
                    getX() + Math.cos(ang) * RALLY_RADIUS * 0.5, getY() + 0.5, getZ() + Math.sin(ang) * RALLY_RADIUS * 0.5,
                    2, 0.2, 0.2, 0.2, 0D);
        }
        AstralServerEvents.particles(serverLevel, ParticleTypes.END_ROD,
                getX(), getY() + getBbHeight(), getZ(), 20, 0.6, 0.6, 0.6, 0.1D);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.RAID_HORN,
                SoundSource.NEUTRAL, 3.0f, 1.1f);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.BELL_BLOCK,
                SoundSource.NEUTRAL, 2.0f, 0.7f);
    }

    @Override
    public void die(DamageSource cause) {
        // Captured before super.die, which sets dead, so that repeat die calls do not announce or
        // burst particles again.
        boolean wasAlive = !this.isRemoved() && !this.dead;
        super.die(cause);
        if (!level().isClientSide() && wasAlive) {
            HeroUnit.announceDeath(this);
            ServerLevel serverLevel = (ServerLevel) level();
            // 60 gold and 40 rune particles spread across the body box mark the death.
            AstralServerEvents.particles(serverLevel, GOLD_DUST,
                    getX(), getY() + getBbHeight() / 2.0f, getZ(),
                    60, getBbWidth() / 2.0f, getBbHeight() / 3.0f, getBbWidth() / 2.0f, 0D);
            AstralServerEvents.particles(serverLevel, RUNE_DUST,
                    getX(), getY() + getBbHeight() / 2.0f, getZ(),
                    40, getBbWidth() / 2.0f, getBbHeight() / 3.0f, getBbWidth() / 2.0f, 0D);
            playSound(SoundEvents.IRON_GOLEM_DEATH, 3.0f, 0.5f);
        }
    }
}
