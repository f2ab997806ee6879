// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Flies without gravity, pushed along its heading by accelerationPower and slowed by inertia. */
public abstract class AbstractHurtingProjectile extends Projectile {
    public static final double INITIAL_ACCELERATION_POWER = 0.1;
    public double accelerationPower = INITIAL_ACCELERATION_POWER;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z,
                                        Vec3 direction, Level level) {
        this(type, level);
        snapTo(x, y, z, getYRot(), getXRot());
        assignDirectionalMovement(direction, accelerationPower);
    }

    protected void assignDirectionalMovement(Vec3 direction, double power) {
        setDeltaMovement(direction.normalize().scale(power));
        needsSync = true;
    }

    protected float getInertia() { return 0.95F; }

    protected float getLiquidInertia() { return 0.8F; }

    protected @Nullable ParticleOptions getTrailParticle() { return ParticleTypes.SMOKE; }

    protected boolean shouldBurn() { return true; }

    /**
     * Unlike the game's tick, this one never reads getTrailParticle or shouldBurn, so the
     * projectile leaves no trail particles and never sets itself alight.
     */
    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        hitWhatItMeets();
        if (isRemoved()) return;
        Vec3 d = getDeltaMovement();
        setPos(getX() + d.x, getY() + d.y, getZ() + d.z);
        float inertia = isInWater() ? getLiquidInertia() : getInertia();
        Vec3 push = d.lengthSqr() > 0.0 ? d.normalize().scale(accelerationPower) : Vec3.ZERO;
        setDeltaMovement(d.add(push).scale(inertia));
    }
}
