// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Hits for 8 (plus wither on living targets) and goes off in a small explosion. */
public class WitherSkull extends AbstractHurtingProjectile {
    private boolean dangerous;

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) { super(type, level); }

    public WitherSkull(Level level, LivingEntity owner, Vec3 direction) {
        super(EntityTypes.WITHER_SKULL, owner.getX(), owner.getEyeY(), owner.getZ(), direction, level);
        setOwner(owner);
    }

    public boolean isDangerous() { return dangerous; }
    public void setDangerous(boolean dangerous) { this.dangerous = dangerous; }

    @Override
    protected float getInertia() { return dangerous ? 0.73F : super.getInertia(); }

    @Override
    public boolean isOnFire() { return false; }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (!(level() instanceof ServerLevel sl)) return;
        Entity target = result.getEntity();
        Entity owner = getOwner();
        // This always deals 8 damage and 200 ticks of wither. The game deals 5 magic damage when
        // there is no living owner, heals the owner on a kill, and sets the wither length by
        // difficulty.
        boolean hurt = target.hurtServer(sl, damageSources().witherSkull(this, owner), 8.0F);
        if (hurt && target instanceof LivingEntity le) le.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1), owner);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide()) {
            level().explode(this, getX(), getY(), getZ(), 1.0F, false, Level.ExplosionInteraction.MOB);
            discard();
        }
    }
}
