// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Flies by its motion under gravity with air drag, and hits what it meets. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    @Override
    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        hitWhatItMeets();
        if (isRemoved()) return;
        Vec3 d = getDeltaMovement();
        Vec3 next = position().add(d);
        updateRotation();
        float drag = isInWater() ? 0.8F : 0.99F;
        setDeltaMovement(d.scale(drag));
        applyGravity();
        setPos(next.x, next.y, next.z);
    }

    protected void updateRotation() {
        Vec3 d = getDeltaMovement();
        double h = d.horizontalDistance();
        setYRot((float) (Math.atan2(d.x, d.z) * (180.0 / Math.PI)));
        setXRot((float) (Math.atan2(d.y, h) * (180.0 / Math.PI)));
    }
}
