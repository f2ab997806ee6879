package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.building.buildings.shared.AbstractBridge;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/*
 * CannonballEntity — heavy iron shot that explodes on impact.
 *
 *   ▸ On ENTITY hit   → detonate centred on the victim's mid-body.
 *   ▸ On BLOCK hit    → detonate in place: explosion, smoke and debris
 *                        particles, radius damage with knockback, and
 *                        block damage to nearby buildings.
 *   ▸ On WATER touch  → water eruption column + steam cloud + bubbles.
 *                        Shots that enter water also detonate.
 *
 * Physics is ballistic: gravity (0.05) per tick + slight drag, giving a
 * smooth parabolic arc.  A leading helper predicts where a moving target
 * will be so the caller can aim the launch velocity at it.
 */
public class CannonballEntity extends ThrowableProjectile {

	/**
	 * Besides driving the flight through getDefaultGravity, solveLaunchVelocity uses this same
	 * value, so changing it re-aims every shot the solver computes.
	 */
	public static final float GRAVITY      = 0.05f;
	/**
	 * solveLaunchVelocity assumes this per-tick speed factor. Its aim only lands where intended if
	 * the flight slows by the same factor each tick.
	 */
	private static final float DRAG        = 0.99f;
	public static final float SHIP_DAMAGE_MULT = 1.5f;

	/*
	 * How eagerly the cannonball leads a moving target: the fraction of the
	 * target's predicted horizontal movement over the flight time that is
	 * added to the aim point. 0 = aim at current pos, 1 = 1:1 lead.
	 */
	private static final double LEAD_FACTOR = 0.85;
	// Maximum lead distance (in blocks) — prevents wildly off-target
	// shots when a target moves very fast.
	private static final double MAX_LEAD = 8.0;

	// Size factor — synced to the client.
	private static final EntityDataAccessor<Float> SIZE =
			SynchedEntityData.defineId(CannonballEntity.class, EntityDataSerializers.FLOAT);

	private float damage = 20.0f;
	private float radius = 3.0f;
	private int   buildingDamage = 20;
	private String ownerName = "";

	public CannonballEntity(EntityType<? extends CannonballEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * ownerName, not the shooter entity, decides nation checks for both hits and splash damage.
	 * The shooter is only excluded from the splash.
	 */
	public static CannonballEntity create(Level level, LivingEntity shooter, String ownerName,
										  float damage, float radius, int buildingDamage,
										  float size) {
		CannonballEntity ball = new CannonballEntity(EntityRegistrar.CANNONBALL.get(), level);
		ball.setOwner(shooter);
		ball.ownerName = ownerName;
		ball.damage = damage;
		ball.radius = radius;
		ball.buildingDamage = buildingDamage;
		// SIZE is synced, so clients read it for the trail. The server reads it to scale particle
		// counts and the water column.
		ball.entityData.set(SIZE, size);
		return ball;
	}

	public float getSize() { return this.entityData.get(SIZE); }

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// Default for balls not built through create, and also the load fallback.
		builder.define(SIZE, 1.0f);
	}

	@Override
	protected double getDefaultGravity() { return GRAVITY; }

	/**
	 * Solve a ballistic launch velocity (in blocks/tick) that gets a
	 * cannonball from {@code from} to {@code to} in {@code flightTicks}
	 * game ticks, given the projectile's drag + gravity model.
	 *
	 * Horizontal travel is the launch speed times the geometric sum of the
	 * per-tick drag factors; the vertical component additionally makes up
	 * for the accumulated gravity drop, g / (1 − d) · (t − sumD).
	 * Returns a Vec3 velocity.
	 */
	public static Vec3 solveLaunchVelocity(Vec3 from, Vec3 to, int flightTicks) {
		// Sum of d^k for k=0..t-1
		double drag  = DRAG;
		// Geometric sum of d^k. For d = 0.99 and t = 20: (1 − 0.8179) / 0.01 ≈ 18.21. flightTicks
		// must be positive; at 0, sumD is 0 and every component divides by zero.
		double sumD  = (1 - Math.pow(drag, flightTicks)) / (1 - drag);

		double dx = to.x - from.x;
		double dy = to.y - from.y;
		double dz = to.z - from.z;

		// vx, vz reach (displacement) required over the full flight:
		//   pos_x_after = pos_x_0 + vx * sumD
		double vx = dx / sumD;
		// Example: dx = 36.42 over 20 ticks gives vx = 36.42 / 18.21 = 2.0 blocks/tick.
		double vz = dz / sumD;

		// For y: pos_y_after = pos_y_0 + vy * sumD - GRAVITY / (1 - drag) * (t - sumD)
		double t  = flightTicks;
		// Example: dy = 0, t = 20 gives 0.05 / 0.01 · (20 − 18.21) ≈ 8.95, so vy ≈ 8.95 / 18.21 ≈
		// 0.49 upward.
		double vy = (dy + GRAVITY / (1 - drag) * (t - sumD)) / sumD;

		return new Vec3(vx, vy, vz);
	}

	/**
	 * Helper for AI: given a *target entity* and the aim position,
	 * return a predicted world position the shot should aim at so a
	 * moving target takes the shot.
	 *
	 * If the target is null or not alive, returns the unmodified
	 * {@code aim} position.
	 */
	public static Vec3 leadTarget(@Nullable Entity target, Vec3 aim, int flightTicks) {
		// A null or dead target gets no lead at all.
		if (target == null || !target.isAlive()) return aim;
		// Position minus the previous tick's position (xo) is the per-tick velocity. Example: 0.2
		// blocks/tick · 20 ticks · 0.85 = 3.4 blocks of lead.
		double vx = (target.getX() - target.xo) * flightTicks * LEAD_FACTOR;
		double vz = (target.getZ() - target.zo) * flightTicks * LEAD_FACTOR;
		double horiz = Math.sqrt(vx * vx + vz * vz);
		// The clamp keeps direction but caps length. Example: 0.6/tick over 20 ticks is 10.2
		// blocks, scaled down to 8. Y is never led.
		if (horiz > MAX_LEAD) {
			vx *= MAX_LEAD / horiz;
			vz *= MAX_LEAD / horiz;
		}
		return aim.add(vx, 0, vz);
	}

	@Override
	public void tick() {
		super.tick();
		// Clients only draw the trail. Water detonation and the lifetime cap run on the server
		// alone.
		if (this.level().isClientSide()) {
			// Subtle grey smoke trail so the shot is visible. Larger
			// balls get a faint extra smoke puff.
			float size = getSize();
			this.level().addParticle(ParticleTypes.SMOKE,
					getX(), getY() + 0.1, getZ(),
					0, 0.01, 0);
			if (size > 1.2f && this.tickCount % 2 == 0) {
				this.level().addParticle(ParticleTypes.LARGE_SMOKE,
						getX(), getY() + 0.1, getZ(),
						0, 0.02, 0);
			}
		} else if (this.isAlive() && this.isInWater()) {
			// Water detonation — let the explosion fire underwater so
			// the splash visual still reads.
			explode(this.position());
			// super.tick() may already have hit and discarded the ball this tick. The isAlive
			// check keeps that ball from detonating a second time in water.
			this.discard();
		} else if (this.tickCount > 300) {
			// 300 ticks is 15 seconds at 20 ticks per second.
			this.discard();                 // safety: never linger
		}
	}

	@Override
	protected boolean canHitEntity(Entity entity) {
		if (!super.canHitEntity(entity)) return false;
		// Creative / spectator players are unhittable.
		if (entity instanceof net.minecraft.world.entity.player.Player p
				&& (p.isCreative() || p.isSpectator())) {
			return false;
		}
		// Units the owner's nation may not harm let the ball pass through rather than stopping it.
		if (entity instanceof Unit && !NationUtil.canHarm(level(), ownerName, entity)) return false;
		// Cannonballs never collide with each other.
		if (entity instanceof CannonballEntity) return false;
		return true;
	}

	@Override
	protected void onHit(HitResult result) {
		super.onHit(result);
		// Detonation is server-only. explode() casts to ServerLevel and relies on this return and
		// on the server-side tick branch.
		if (this.level().isClientSide()) return;

		Vec3 pos = result.getLocation();
		if (result instanceof net.minecraft.world.phys.EntityHitResult ehr) {
			// For entity hits, detonate centred on the entity's mid-mass
			// so the explosion lines up with the body, not the
			// (often-feet) collision point.
			pos = ehr.getEntity().position().add(0, ehr.getEntity().getBbHeight() / 2.0f, 0);
		}
		explode(pos);
		this.discard();
	}

	// ── Explosion volley ────────────────────────────────────────────────

	private void explode(Vec3 pos) {
		ServerLevel serverLevel = (ServerLevel) this.level();
		float size = getSize();

		// ── Pick the visual style based on the impact medium ────────────
		boolean inWater = this.level().getFluidState(net.minecraft.core.BlockPos.containing(pos))
				.is(net.minecraft.tags.FluidTags.WATER);
		if (inWater) {
			// Tall water eruption, scaled with cannonball size.
			serverLevel.sendParticles(ParticleTypes.SPLASH,
					pos.x, pos.y + 0.5, pos.z,
					(int) (70 * size), 0.5 * size, 0.6, 0.5 * size, 0.40);
			serverLevel.sendParticles(ParticleTypes.CLOUD,
					pos.x, pos.y + 0.8, pos.z,
					(int) (8 * size), 0.3, 0.6, 0.3, 0.05);
			serverLevel.sendParticles(ParticleTypes.BUBBLE,
					pos.x, pos.y - 0.5, pos.z,
					20, 0.6, 0.4, 0.6, 0.10);
			// Cresting column — a vertical stack of cloud puffs at
			// multiple Y offsets, topped with falling water, so the
			// column reads as a tall plume.
			int height = (int) (6 * size);
			// At size 1 this makes 6 puffs, the top one at y + 2.4. The falling water below sits
			// one step higher, at y + 2.8.
			for (int i = 0; i < height; ++i) {
				serverLevel.sendParticles(ParticleTypes.CLOUD,
						pos.x, pos.y + 0.4 + i * 0.4, pos.z,
						3, 0.12 + i * 0.03, 0.1, 0.12 + i * 0.03, 0.01);
			}
			serverLevel.sendParticles(ParticleTypes.FALLING_WATER,
					pos.x, pos.y + 0.4 + height * 0.4, pos.z,
					(int) (25 * size), 0.7, 0.3, 0.7, 0.0);
			serverLevel.playSound(null, pos.x, pos.y, pos.z,
					net.minecraft.sounds.SoundEvents.GENERIC_SPLASH,
					net.minecraft.sounds.SoundSource.HOSTILE,
					1.8f, 0.6f + random.nextFloat() * 0.2f);
			serverLevel.playSound(null, pos.x, pos.y, pos.z,
					net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE,
					net.minecraft.sounds.SoundSource.HOSTILE,
					0.7f, 1.4f);
		} else {
			// ── Land explosion ──────────────────────────────────────────
			serverLevel.sendParticles(ParticleTypes.EXPLOSION,
					pos.x, pos.y, pos.z, (int) (2 * size), 0.4 * size, 0.2, 0.4 * size, 0.0);
			serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
					pos.x, pos.y + 0.3, pos.z, (int) (10 * size), 0.6 * size, 0.3, 0.6 * size, 0.02);
			serverLevel.sendParticles(ParticleTypes.LAVA,
					pos.x, pos.y, pos.z, 3, 0.3, 0.1, 0.3, 0.0);
			serverLevel.sendParticles(
					net.minecraft.core.particles.ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
					pos.x, pos.y + 0.3, pos.z, 1, 0.0, 0.0, 0.0, 0.0);

			// Debris from the struck block, or the one beneath it if the
			// impact point sits just above the ground.
			BlockPos below = BlockPos.containing(pos.x, pos.y - 0.2, pos.z);
			BlockState struck = level().getBlockState(below);
			// Only two blocks down are checked. If both are air, no debris is sent.
			if (struck.isAir())
				struck = level().getBlockState(below.below());
			if (!struck.isAir()) {
				serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, struck),
						pos.x, pos.y + 0.2, pos.z, (int) (30 * size), 0.5 * size, 0.3, 0.5 * size, 0.35);
			}

			// Lingering smoke so the impact reads even after the
			// initial puff fades.
			serverLevel.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
					pos.x, pos.y + 0.2, pos.z, 2, 0.4, 0.1, 0.4, 0.01);

			// Heavy THUMP — single punchy explosion fires only here.
			// The water branch above plays its own sounds, so this
			// stays under !inWater.  Volume 1.6 / pitch 0.9 — a
			// muscular boom, not a balloon pop.
			serverLevel.playSound(null, pos.x, pos.y, pos.z,
					net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE,
					net.minecraft.sounds.SoundSource.HOSTILE,
					1.6f, 0.9f + random.nextFloat() * 0.3f);
		}

		// ── AoE damage ──────────────────────────────────────────────────
		Entity owner = this.getOwner();
		net.minecraft.world.damagesource.DamageSource source =
				com.britenix.reignofnether.compat.Compat.modDamage(
						this.level(), "cannonball", this, owner);
		// The box is a cube, and the distance check below trims it to a sphere measured from each
		// entity's mid-body.
		AABB area = new AABB(pos, pos).inflate(radius);
		for (LivingEntity le : this.level().getEntitiesOfClass(LivingEntity.class, area)) {
			// These filters mirror canHitEntity, plus the owner, so the splash spares whatever the
			// direct hit would.
			if (!le.isAlive() || le == owner) continue;
			// Creative / spectator players are not hurt by the splash.
			if (le instanceof net.minecraft.world.entity.player.Player p
					&& (p.isCreative() || p.isSpectator())) continue;
			if (le instanceof Unit && !NationUtil.canHarm(level(), ownerName, le)) continue;
			double d = le.position().add(0, le.getBbHeight() / 2.0f, 0).distanceTo(pos);
			if (d > radius) continue;
			// Linear falloff from full damage at the centre down to
			// 40 % at the edge of the radius.
			float falloff = (float) (1.0 - 0.6 * (d / radius));
			float dmg = damage * falloff;
			// Ships take extra damage.
			if (le instanceof ShipUnit)
				dmg *= SHIP_DAMAGE_MULT;
			le.hurt(source, dmg);
			// Knockback radially outward from the impact centre.
			Vec3 push = le.position().subtract(pos).normalize().scale(0.25);
			le.push(push.x, 0.15, push.z);
		}

		// ── Block / building damage ─────────────────────────────────────
		// Collect every building touching the 3x3x3 block cube around the
		// impact, then damage each one once.
		Set<Building> hit = new HashSet<>();
		net.minecraft.core.BlockPos centre = net.minecraft.core.BlockPos.containing(pos);
		for (int x = -1; x <= 1; ++x)
			for (int y = -1; y <= 1; ++y)
				for (int z = -1; z <= 1; ++z) {
					Building b = BuildingUtils.findBuilding(false, centre.offset(x, y, z));
					if (b != null) hit.add(b);
				}
		for (Building b : hit) {
			if (b.invulnerable) continue;
			if (!NationUtil.canHarmBuilding(level(), ownerName, b.ownerName)) continue;
			// The incident is reported for each harmable building before damage is applied, even
			// if the destroy call removes nothing.
			com.britenix.reignofnether.nation.DiplomacyServerEvents.onIncident(ownerName, b.ownerName);
			// Integer halving: 20 becomes 10, 21 also becomes 10.
			int dmg = (b instanceof AbstractBridge) ? buildingDamage / 2 : buildingDamage;
			if (b instanceof GarrisonableBuilding garr) {
				// Occupants take a flat third of direct damage (20 → about 6.67), with no distance
				// or nation check.
				for (LivingEntity occupant : garr.getOccupants())
					occupant.hurt(source, damage / 3.0f);
			}
			b.destroyRandomBlocks(dmg);
		}
	}

	// ── Persistence ─────────────────────────────────────────────────────

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// These keys must match readAdditionalSaveData exactly.
		CompoundTag tag = new CompoundTag();
		tag.putFloat ("cbDamage",         damage);
		tag.putFloat ("cbRadius",         radius);
		tag.putInt   ("cbBuildingDamage", buildingDamage);
		tag.putString("cbOwner",          ownerName);
		tag.putFloat ("cbSize",           getSize());
		com.britenix.reignofnether.compat.SaveTags.write(output, tag);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		CompoundTag tag = com.britenix.reignofnether.compat.SaveTags.read(input);
		// A missing key loads damage, radius and building damage as 0, and size as 1.0.
		damage         = tag.getFloatOr("cbDamage",         0);
		radius         = tag.getFloatOr("cbRadius",         0);
		buildingDamage = tag.getIntOr  ("cbBuildingDamage", 0);
		ownerName      = tag.getStringOr("cbOwner",         "");
		this.entityData.set(SIZE, tag.getFloatOr("cbSize", 1.0f));
	}
}
