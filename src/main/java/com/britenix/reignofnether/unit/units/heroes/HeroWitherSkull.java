/*
 * A hero's wither skull that flies in a straight, slowly damped line and explodes where it hits
 * anything, or vanishes unexploded after its lifetime. The static create factory copies the
 * shooter's blast settings into instance fields, which explode reads to hurt living entities near
 * the impact and to break blocks of nearby buildings. canHitEntity filters what can trigger the
 * blast, and explode repeats the same filters for each victim. The blast settings and owner name
 * are written to and read back from save data so a reloaded skull keeps them.
 */
package com.britenix.reignofnether.unit.units.heroes;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.building.buildings.shared.AbstractBridge;
import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.SaveTags;
import com.britenix.reignofnether.nation.DiplomacyServerEvents;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A configurable hero wither skull that goes off like a mini-creeper: on
 * impact it explodes, damaging all enemy units and buildings in its radius
 * with full damage at the centre, falling off linearly to 50% at the edge,
 * and applying wither. Cannot damage its owner, units its owner may not harm
 * or players in creative/spectator mode.
 */
public class HeroWitherSkull extends WitherSkull {

    /**
     * Counted in ticks, which at 20 per second is five seconds; checked in tick against tickCount.
     */
    private static final int LIFETIME_TICKS = 100; // ~5 seconds

    /**
     * The field defaults apply only to skulls built with the plain constructor that never pass
     * through create or a save load.
     */
    private float damage = 10f;
    private float radius = 2.5f;
    private int buildingDamage = 8;
    private int witherTicks = 60;
    /**
     * The nation name given to every harm check, kept apart from the owning entity so checks still
     * work if that entity is gone.
     */
    private String ownerName = "";

    public HeroWitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    public static HeroWitherSkull create(Level level, LivingEntity shooter, String ownerName, Vec3 from, Vec3 dir,
                                         float damage, float radius, int buildingDamage, int witherTicks) {
        HeroWitherSkull skull = new HeroWitherSkull(EntityRegistrar.HERO_WITHER_SKULL.get(), level);
        skull.setOwner(shooter);
        skull.ownerName = ownerName;
        skull.damage = damage;
        skull.radius = radius;
        skull.buildingDamage = buildingDamage;
        skull.witherTicks = witherTicks;
        // A near-zero direction cannot be normalised, so the skull falls straight down instead;
        // otherwise the velocity is a unit vector.
        Vec3 d = (dir.lengthSqr() < 1.0e-6) ? new Vec3(0, -1, 0) : dir.normalize();
        skull.snapTo(from.x, from.y, from.z, shooter.getYRot(), shooter.getXRot());
        // slow, steady travel like a vanilla wither skull
        skull.accelerationPower = 0.1;
        skull.setDeltaMovement(d.scale(1.0));
        return skull;
    }

    @Override
    protected float getInertia() {
        // Handed to the base projectile as its per-tick velocity factor, giving the steady, damped
        // flight noted in create.
        return 0.95f;
    }

    @Override
    protected ParticleOptions getTrailParticle() {
        // Dangerous skulls leave soul-fire flames, others smoke; explode makes the same split for
        // its burst.
        return this.isDangerous() ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.SMOKE;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs only on the server; a skull past its lifetime is removed without exploding or
        // dealing damage.
        if (!level().isClientSide() && isAlive() && tickCount > LIFETIME_TICKS)
            discard();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Base-class rules come first; non-Unit entities skip the nation check and can trigger the
        // blast.
        if (!super.canHitEntity(entity))
            return false;
        // spectators and creative-mode players can never be damaged
        if (entity instanceof Player p && (p.isCreative() || p.isSpectator()))
            return false;
        // only hit units the owner is allowed to harm
        if (entity instanceof Unit && !NationUtil.canHarm(level(), ownerName, entity))
            return false;
        // never collide with another skull
        return !(entity instanceof HeroWitherSkull);
    }

    /**
     * Empty so the base skull's own entity-hit damage never runs; all damage comes from explode
     * via onHit.
     */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        // detonate regardless of what was hit; onHit explodes
    }

    @Override
    protected void onHit(HitResult result) {
        if (level().isClientSide())
            return;
        Vec3 center = result.getLocation();
        // For entity hits the blast centre moves to mid-body, so for a 2-block-tall mob it sits 1
        // block above its feet; block hits use the raw hit point.
        if (result instanceof EntityHitResult entityresult) {
            // centre the explosion on the middle of the struck entity's body
            center = entityresult.getEntity().position()
                    .add(0, entityresult.getEntity().getBbHeight() / 2f, 0);
        }
        explode(center);
        // The skull is removed right after exploding so it cannot hit again.
        discard();
    }

    private void explode(Vec3 center) {
        ServerLevel sl = (ServerLevel) level();
        // visuals: a poof of explosion/smoke scaled with the radius, plus a blast sound
        sl.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 1, 0, 0, 0, 0);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y + 0.2, center.z, 8,
                radius * 0.3, 0.2, radius * 0.3, 0.02);
        sl.sendParticles(this.isDangerous() ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.SOUL,
                center.x, center.y + 0.3, center.z, 10, radius * 0.3, 0.3, radius * 0.3, 0.03);
        sl.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE,
                1.0f, 1.2f + random.nextFloat() * 0.3f);
        Entity owner = getOwner();
        DamageSource source = Compat.modDamage(level(), "wither_skull", this, owner);

        // linear damage falloff from full at the centre to 50% at the edge of
        // the blast radius, plus wither where the blast reached
        AABB box = new AABB(center, center).inflate(radius + 1);
        for (LivingEntity le : level().getEntitiesOfClass(LivingEntity.class, box)) {
            if (!le.isAlive() || le == owner)
                continue;
            if (le instanceof Player p && (p.isCreative() || p.isSpectator()))
                continue;
            if (le instanceof Unit && !NationUtil.canHarm(level(), ownerName, le))
                continue;
            // Distance runs from mid-body to the centre minus half the entity's width, floored at
            // zero, so touching the blast counts as distance zero.
            double dist = Math.max(0, le.position().add(0, le.getBbHeight() / 2f, 0).distanceTo(center)
                    - le.getBbWidth() / 2f);
            if (dist > radius)
                continue;
            // With damage 10 and radius 2.5, distance 0 gives 10, 1.25 gives 7.5 and 2.5 gives 5.
            float dmg = damage * (float) (1.0 - 0.5 * (dist / radius));
            le.hurt(source, dmg);
            // Wither is applied at amplifier 1 and credited to the owner; a witherTicks of zero or
            // less skips it.
            if (witherTicks > 0)
                le.addEffect(new MobEffectInstance(MobEffects.WITHER, witherTicks, 1), owner);
        }
        // damage buildings caught in the blast
        Set<Building> struck = new HashSet<>();
        // Probes the 27 blocks of a 3x3x3 cube around the impact block; the set keeps a building
        // spanning several probed blocks from being hit twice.
        BlockPos centerPos = BlockPos.containing(center);
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Building b = BuildingUtils.findBuilding(false, centerPos.offset(x, y, z));
                    if (b != null)
                        struck.add(b);
                }
            }
        }
        for (Building b : struck) {
            if (b.invulnerable || !NationUtil.canHarmBuilding(level(), ownerName, b.ownerName))
                continue;
            // The incident between the two nations is recorded before any damage is dealt.
            DiplomacyServerEvents.onIncident(ownerName, b.ownerName);
            // Bridges take half, using integer division, so 8 becomes 4 and 7 becomes 3.
            int dmg = b instanceof AbstractBridge ? buildingDamage / 2 : buildingDamage;
            if (b instanceof GarrisonableBuilding gb) {
                // Each occupant of a struck garrison takes a flat third of the skull's damage with
                // no falloff, e.g. 10 gives about 3.33.
                for (LivingEntity occupant : gb.getOccupants())
                    occupant.hurt(source, damage / 3f);
            }
            b.destroyRandomBlocks(dmg);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // All blast settings go into one compound under keys prefixed with hs, passed to SaveTags
        // alongside the base data.
        CompoundTag tag = new CompoundTag();
        tag.putFloat("hsDamage", damage);
        tag.putFloat("hsRadius", radius);
        tag.putInt("hsBuildingDamage", buildingDamage);
        tag.putInt("hsWitherTicks", witherTicks);
        tag.putString("hsOwner", ownerName);
        SaveTags.write(output, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        CompoundTag tag = SaveTags.read(input);
        // Missing keys read as zero or an empty name, not the field defaults.
        damage = tag.getFloatOr("hsDamage", 0f);
        radius = tag.getFloatOr("hsRadius", 0f);
        buildingDamage = tag.getIntOr("hsBuildingDamage", 0);
        witherTicks = tag.getIntOr("hsWitherTicks", 0);
        ownerName = tag.getStringOr("hsOwner", "");
    }
}
