// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** A flying entity with an owner; each tick it moves by its motion and hits the first block or entity in the way. */
public abstract class Projectile extends Entity {
    private @Nullable UUID ownerUUID;
    private @Nullable Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    public @Nullable Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel sl) {
            cachedOwner = sl.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override
    public boolean isPickable() { return false; }

    /** Sets the motion toward (x, y, z) at the given speed, spread by inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // Spreads each axis by a Gaussian of 0.0075 times inaccuracy here, while Minecraft draws
        // the spread from a triangular distribution.
        Vec3 dir = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(dir);
        double h = dir.horizontalDistance();
        setYRot((float) (Mth.atan2(dir.x, dir.z) * (180.0 / Math.PI)));
        setXRot((float) (Mth.atan2(dir.y, h) * (180.0 / Math.PI)));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        float f = -Mth.sin(yRot * ((float) Math.PI / 180F)) * Mth.cos(xRot * ((float) Math.PI / 180F));
        float g = -Mth.sin((xRot + zOffset) * ((float) Math.PI / 180F));
        float h = Mth.cos(yRot * ((float) Math.PI / 180F)) * Mth.cos(xRot * ((float) Math.PI / 180F));
        shoot(f, g, h, velocity, inaccuracy);
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.isAlive() || !target.isPickable() || target.isSpectator()) return false;
        Entity owner = getOwner();
        return owner == null || leftOwner || !owner.isPassengerOfSameVehicle(target) && owner != target;
    }

    /** Hands the hit to onHitEntity / onHitBlock. */
    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) result);
        else if (result.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) result);
    }

    protected void onHitEntity(EntityHitResult result) {}

    protected void onHitBlock(BlockHitResult result) {}

    @Override
    public void tick() {
        if (!leftOwner) leftOwner = checkLeftOwner();
        super.tick();
    }

    private boolean checkLeftOwner() {
        Entity owner = getOwner();
        if (owner == null) return true;
        AABB box = getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0);
        return !owner.getBoundingBox().intersects(box);
    }

    /** On the server: hits the first thing the move from here by the current motion meets. */
    protected void hitWhatItMeets() {
        HitResult hit = findHit();
        if (hit != null && hit.getType() != HitResult.Type.MISS && !level().isClientSide()) onHit(hit);
    }

    /** The first thing the move from here by the current motion would hit, or null. */
    protected @Nullable HitResult findHit() {
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        BlockHitResult block = clipBlocks(from, to);
        if (block != null) to = block.getLocation();
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(level(), this, from, to,
                getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0), this::canHitEntity, 0.3F);
        if (entity != null) return entity;
        return block;
    }

    /** Steps along the segment and returns the first block with collision, or null. */
    protected @Nullable BlockHitResult clipBlocks(Vec3 from, Vec3 to) {
        // Minecraft ray-casts against exact block shapes, but this samples four points per block
        // of travel, so a corner that falls between samples is not met, and it reports the last
        // sample before the block rather than the surface point.
        double dist = from.distanceTo(to);
        int steps = Math.max(1, (int) Math.ceil(dist * 4.0));
        BlockPos last = null;
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.lerp(to, (double) i / steps);
            BlockPos bp = BlockPos.containing(p.x, p.y, p.z);
            if (bp.equals(last)) continue;
            last = bp;
            BlockState s = level().getBlockState(bp);
            if (!s.isAir() && !s.getCollisionShape(level(), bp).isEmpty()) {
                Vec3 d = to.subtract(from);
                Direction face = Direction.getApproximateNearest(-d.x, -d.y, -d.z);
                return new BlockHitResult(from.lerp(to, (double) (i - 1) / steps), face, bp, false);
            }
        }
        return null;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Writes the owner as a UUID string here, while Minecraft stores it as an int-array UUID.
        if (ownerUUID != null) output.putString("Owner", ownerUUID.toString());
        output.putBoolean("LeftOwner", leftOwner);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        String o = input.getStringOr("Owner", "");
        ownerUUID = o.isEmpty() ? null : UUID.fromString(o);
        cachedOwner = null;
        leftOwner = input.getBooleanOr("LeftOwner", false);
    }
}
