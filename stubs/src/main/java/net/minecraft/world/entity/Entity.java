// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * Position, movement with block collision, bounding box, identity, passengers, synched data and
 * the save hooks. Ticked by the level it is in.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public int tickCount;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean minorHorizontalCollision;
    public double fallDistance;
    public boolean noPhysics;
    public boolean hasImpulse;
    public boolean needsSync;
    protected boolean onGround;
    protected boolean wasTouchingWater;
    public int invulnerableTime;
    private int remainingFireTicks;
    private boolean invulnerable;
    private boolean silent;
    private boolean noGravity;
    private boolean invisible;
    private boolean glowing;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private @Nullable Component customName;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private @Nullable Entity vehicle;
    private @Nullable RemovalReason removalReason;
    private int portalCooldown;
    private final java.util.Map<DataComponentType<?>, Object> components = new java.util.HashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public SynchedEntityData getEntityData() { return entityData; }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}

    // ---- identity ----

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public @Nullable MinecraftServer getServer() { return level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public RandomSource getRandom() { return random; }
    /**
     * One static factory shared by all entities, while the game returns the level's damage
     * sources.
     */
    public DamageSources damageSources() { return DAMAGE_SOURCES; }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }
    protected Component getTypeName() { return type.getDescription(); }
    /**
     * Just the name in this stub, while the game adds team formatting, a hover event and the UUID
     * as insertion text.
     */
    public Component getDisplayName() { return getName(); }
    public @Nullable Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    /**
     * Ignores its argument in this stub, while the game stores the flag in synched data so the
     * name is shown.
     */
    public void setCustomNameVisible(boolean visible) {}
    public String getScoreboardName() { return getStringUUID(); }
    /** Messages to a plain entity go nowhere; players override this. */
    public void sendSystemMessage(Component message) {}

    public Set<String> getTags() { return tags; }
    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // ---- position ----

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getRandomY() { return getY(random.nextDouble()); }
    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }
    public final Vec3 position() { return position; }
    public Vec3 getPosition(float partialTicks) {
        return new Vec3(Mth.lerp(partialTicks, xo, getX()), Mth.lerp(partialTicks, yo, getY()), Mth.lerp(partialTicks, zo, getZ()));
    }
    public BlockPos blockPosition() { return blockPosition; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition); }
    /** The block the entity stands on. */
    public BlockPos getOnPos() { return BlockPos.containing(getX(), getY() - 0.2, getZ()); }
    public BlockPos getBlockPosBelowThatAffectsMyMovement() { return BlockPos.containing(getX(), getY() - 0.5, getZ()); }
    public BlockState getInBlockState() { return level.getBlockState(blockPosition); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public final Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public final Vec3 getEyePosition(float partialTicks) {
        return new Vec3(Mth.lerp(partialTicks, xo, getX()), Mth.lerp(partialTicks, yo, getY()) + getEyeHeight(),
                Mth.lerp(partialTicks, zo, getZ()));
    }
    public Vec3 getBoundingBoxCenter() { return new Vec3(getX(), getY() + getBbHeight() / 2.0, getZ()); }

    public void setPos(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) position = new Vec3(x, y, z);
        int bx = Mth.floor(x), by = Mth.floor(y), bz = Mth.floor(z);
        if (bx != blockPosition.getX() || by != blockPosition.getY() || bz != blockPosition.getZ())
            blockPosition = new BlockPos(bx, by, bz);
        this.bb = makeBoundingBox();
    }
    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    /**
     * Also rebuilds the bounding box here, because it goes through setPos, while in the game
     * setPosRaw moves the position without touching the box.
     */
    public void setPosRaw(double x, double y, double z) { setPos(x, y, z); }

    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
        setOldPos();
    }
    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z); }
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        snapTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }
    public void snapTo(BlockPos pos, float yRot, float xRot) { snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    public void absSnapTo(double x, double y, double z) { snapTo(x, y, z); }
    public void absSnapTo(double x, double y, double z, float yRot, float xRot) { snapTo(x, y, z, yRot, xRot); }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, getYRot(), getXRot());
        for (Entity p : passengers) positionRider(p);
    }

    protected void setOldPos() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    public float getVisualRotationYInDegrees() { return getYRot(); }
    /**
     * Interpolates yaw linearly, so going from 170 to -170 at half a tick gives 0, while the game
     * uses Mth.rotLerp for yaw, which takes the short way round and gives 180.
     */
    public float getViewYRot(float partialTicks) { return partialTicks == 1.0F ? getYRot() : Mth.lerp(partialTicks, yRotO, getYRot()); }
    public float getViewXRot(float partialTicks) { return partialTicks == 1.0F ? getXRot() : Mth.lerp(partialTicks, xRotO, getXRot()); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    public Vec3 getViewVector(float partialTicks) { return calculateViewVector(getViewXRot(partialTicks), getViewYRot(partialTicks)); }
    public Vec3 getForward() { return getLookAngle(); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180F);
        float g = -yRot * ((float) Math.PI / 180F);
        float h = Mth.cos(g), i = Mth.sin(g), j = Mth.cos(f), k = Mth.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    // ---- size ----

    public final float getBbWidth() { return dimensions.width(); }
    public final float getBbHeight() { return dimensions.height(); }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public void refreshDimensions() {
        // Always takes the standing size, while the game uses the current pose and also nudges the
        // entity free of blocks when it grows.
        this.dimensions = getDimensions(Pose.STANDING);
        this.bb = makeBoundingBox();
    }
    public final AABB getBoundingBox() { return bb; }
    public final void setBoundingBox(AABB bb) { this.bb = bb; }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(getX(), getY(), getZ()); }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }

    public float distanceTo(Entity other) {
        double dx = getX() - other.getX(), dy = getY() - other.getY(), dz = getZ() - other.getZ();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public boolean closerThan(Entity other, double distance) { return distanceToSqr(other) < distance * distance; }

    // ---- movement ----

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 add) { setDeltaMovement(deltaMovement.add(add)); }
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX(), dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        max = Math.sqrt(max);
        dx /= max;
        dz /= max;
        double s = Math.min(1.0, 1.0 / max) * 0.05;
        dx *= s;
        dz *= s;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
    }
    public boolean isPushable() { return false; }
    public boolean isPushedByFluid() { return true; }
    public boolean canBeCollidedWith(@Nullable Entity other) { return false; }
    public boolean isPickable() { return false; }
    public float getPickRadius() { return 0.0F; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }
    public float maxUpStep() { return 0.0F; }

    /** Moves by delta, stopped by blocks with a collision shape (taken as full cubes); steps up maxUpStep. */
    public void move(MoverType mover, Vec3 delta) {
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            horizontalCollision = verticalCollision = false;
            return;
        }
        Vec3 moved = collide(delta);
        setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        boolean xBlocked = !Mth.equal(delta.x, moved.x), zBlocked = !Mth.equal(delta.z, moved.z);
        horizontalCollision = xBlocked || zBlocked;
        verticalCollision = delta.y != moved.y;
        minorHorizontalCollision = false;
        onGround = verticalCollision && delta.y < 0.0;
        if (onGround) {
            if (fallDistance > 0.0) checkFallDamage(fallDistance);
            fallDistance = 0.0;
        } else if (moved.y < 0.0) fallDistance -= moved.y;
        if (horizontalCollision)
            setDeltaMovement(xBlocked ? 0.0 : deltaMovement.x, deltaMovement.y, zBlocked ? 0.0 : deltaMovement.z);
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
        if (isInWater()) fallDistance = 0.0;
    }

    /**
     * Empty here and given only the distance, while the game's hook gets the landing block state
     * and position and lets that block handle the fall.
     */
    protected void checkFallDamage(double distance) {}

    private Vec3 collide(Vec3 delta) {
        AABB box = getBoundingBox();
        Vec3 moved = collideBox(box, delta);
        float step = maxUpStep();
        boolean blockedH = moved.x != delta.x || moved.z != delta.z;
        boolean grounded = onGround || (delta.y != moved.y && delta.y < 0.0);
        if (step > 0.0F && blockedH && grounded) {
            Vec3 up = collideBox(box, new Vec3(0.0, step, 0.0));
            AABB raised = box.move(0.0, up.y, 0.0);
            Vec3 across = collideBox(raised, new Vec3(delta.x, 0.0, delta.z));
            AABB over = raised.move(across.x, 0.0, across.z);
            Vec3 down = collideBox(over, new Vec3(0.0, -up.y + Math.min(0.0, delta.y), 0.0));
            Vec3 stepped = new Vec3(across.x, up.y + down.y, across.z);
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr()) return stepped;
        }
        return moved;
    }

    /** Axis by axis (y, x, z) clipping of delta against solid blocks. */
    private Vec3 collideBox(AABB box, Vec3 delta) {
        double dy = delta.y, dx = delta.x, dz = delta.z;
        if (dy != 0.0) {
            dy = clipAxis(box, 1, dy);
            box = box.move(0.0, dy, 0.0);
        }
        if (dx != 0.0) {
            dx = clipAxis(box, 0, dx);
            box = box.move(dx, 0.0, 0.0);
        }
        if (dz != 0.0) dz = clipAxis(box, 2, dz);
        return new Vec3(dx, dy, dz);
    }

    private double clipAxis(AABB box, int axis, double d) {
        double eps = 1.0E-7;
        double minX = box.minX, minY = box.minY, minZ = box.minZ, maxX = box.maxX, maxY = box.maxY, maxZ = box.maxZ;
        switch (axis) {
            case 0 -> { if (d > 0) maxX += d; else minX += d; }
            case 1 -> { if (d > 0) maxY += d; else minY += d; }
            default -> { if (d > 0) maxZ += d; else minZ += d; }
        }
        int x0 = Mth.floor(minX + eps), x1 = Mth.floor(maxX - eps);
        int y0 = Mth.floor(minY + eps), y1 = Mth.floor(maxY - eps);
        int z0 = Mth.floor(minZ + eps), z1 = Mth.floor(maxZ - eps);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    p.set(x, y, z);
                    if (!isSolidAt(p)) continue;
                    // the block cube [x,x+1] x [y,y+1] x [z,z+1] overlaps the other two axes of box
                    if (axis != 0 && (x + 1 <= box.minX + eps || x >= box.maxX - eps)) continue;
                    if (axis != 1 && (y + 1 <= box.minY + eps || y >= box.maxY - eps)) continue;
                    if (axis != 2 && (z + 1 <= box.minZ + eps || z >= box.maxZ - eps)) continue;
                    double lo = axis == 0 ? x : axis == 1 ? y : z;
                    double bmin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
                    double bmax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
                    if (d > 0 && lo >= bmax - eps) d = Math.min(d, lo - bmax);
                    else if (d < 0 && lo + 1 <= bmin + eps) d = Math.max(d, lo + 1 - bmin);
                }
        return d;
    }

    private boolean isSolidAt(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && !state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Checks only solid blocks, while the game's isFree also fails on entity collision shapes and
     * on any liquid in the box.
     */
    public boolean isFree(double dx, double dy, double dz) {
        AABB box = getBoundingBox().move(dx, dy, dz);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7)))
            if (isSolidAt(p)) return false;
        return true;
    }

    // ---- fluids, fire ----

    public boolean isInWater() { return wasTouchingWater; }
    public boolean isUnderWater() { return level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(FluidTags.WATER); }
    public boolean isInLava() { return touches(FluidTags.LAVA); }
    public boolean isInLiquid() { return isInWater() || isInLava(); }
    /**
     * Only water counts here, while the game also counts rain at the entity's position and bubble
     * columns.
     */
    public boolean isInWaterOrRain() { return isInWater(); }
    /**
     * Only records whether the entity touches water, while the game's update also pushes the
     * entity along with the current and puts out fire.
     */
    protected void updateInWaterState() { wasTouchingWater = touches(FluidTags.WATER); }

    private boolean touches(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        AABB box = getBoundingBox().deflate(0.001);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            if (level.getFluidState(p).is(fluid)) return true;
        return false;
    }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20.0F)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public boolean fireImmune() { return type.fireImmune(); }

    // ---- flags ----

    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isCurrentlyGlowing() { return glowing; }
    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    /**
     * Follows the shift key here, while the game tests for the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSpectator() { return false; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isAttackable() { return true; }
    public int getPortalCooldown() { return portalCooldown; }
    public void setPortalCooldown(int ticks) { this.portalCooldown = ticks; }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    // ---- life cycle ----

    public void tick() { baseTick(); }

    public void baseTick() {
        setOldPos();
        if (portalCooldown > 0) --portalCooldown;
        updateInWaterState();
        if (remainingFireTicks > 0) {
            if (isInWater() || fireImmune()) remainingFireTicks = 0;
            else {
                // This can deal on-fire damage while in lava too, while the game skips on-fire
                // damage in lava, where lava damage applies instead.
                if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel sl) hurtServer(sl, damageSources().onFire(), 1.0F);
                --remainingFireTicks;
            }
        }
        if (isInLava() && !fireImmune()) {
            igniteForSeconds(15.0F);
            if (level instanceof ServerLevel sl) hurtServer(sl, damageSources().lava(), 4.0F);
        }
        if (getY() < level.getMinY() - 64) onBelowWorld();
        ++tickCount;
    }

    protected void onBelowWorld() { discard(); }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    public boolean isAlive() { return !isRemoved(); }
    public final boolean isRemoved() { return removalReason != null; }
    public @Nullable RemovalReason getRemovalReason() { return removalReason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /**
     * Passengers are dropped only when the given reason destroys the entity, while the game makes
     * passengers dismount on every removal and also notifies the level.
     */
    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
    }
    public void onClientRemoval() {}
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }

    /** Entity-to-entity damage on the server; false when nothing happened. */
    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public final boolean hurtOrSimulate(DamageSource source, float amount) {
        return level instanceof ServerLevel sl ? hurtServer(sl, source, amount) : false;
    }

    /** Old-style damage entry: server-side it is hurtServer. */
    public boolean hurt(DamageSource source, float amount) { return hurtOrSimulate(source, amount); }

    /**
     * Lacks two of the game's cases: fire-type damage to a fire-immune entity, and fall damage to
     * a type that is immune to falls.
     */
    public boolean isInvulnerableToBase(DamageSource source) {
        return isRemoved() || (invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !source.isCreativePlayer());
    }
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isInvulnerableToBase(source); }

    public void handleEntityEvent(byte event) {}

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    public void playSound(SoundEvent sound) { playSound(sound, 1.0F, 1.0F); }

    /**
     * Always true here, while the game compares the distance to the viewer with a limit derived
     * from the box size.
     */
    public boolean shouldRender(double x, double y, double z) { return true; }
    /**
     * Any removal or riding gives false here, while the game still saves an entity removed for a
     * reason whose shouldSave is true, such as UNLOADED_TO_CHUNK, and skips a vehicle that carries
     * exactly one player.
     */
    public boolean shouldBeSaved() { return !isRemoved() && !isPassenger(); }

    // ---- passengers ----

    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public @Nullable Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity entity) { return passengers.contains(entity); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    public @Nullable Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }
    public @Nullable LivingEntity getControllingPassenger() { return null; }
    public boolean hasControllingPassenger() { return getControllingPassenger() != null; }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false, true); }
    public boolean startRiding(Entity vehicle, boolean force) { return startRiding(vehicle, force, true); }
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        if (vehicle == this.vehicle) return false;
        for (Entity e = vehicle; e != null; e = e.vehicle) if (e == this) return false;
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }
    /**
     * No boarding cooldown here, while the game also refuses while its boardingCooldown is above
     * zero.
     */
    protected boolean canRide(Entity vehicle) { return !isShiftKeyDown(); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        // Always appends, while on the server the game puts a new player passenger first when the
        // current first passenger is not a player.
        passengers.add(passenger);
    }
    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }
    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }
    public void stopRiding() { removeVehicle(); }
    public void ejectPassengers() {
        for (int i = passengers.size() - 1; i >= 0; --i) passengers.get(i).stopRiding();
    }
    public final void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }
    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (!hasPassenger(passenger)) return;
        Vec3 at = getPassengerRidingPosition(passenger);
        Vec3 offset = passenger.getVehicleAttachmentPoint(this);
        moveFunction.accept(passenger, at.x - offset.x, at.y - offset.y, at.z - offset.z);
    }
    public Vec3 getPassengerRidingPosition(Entity passenger) { return new Vec3(getX(), getY() + getBbHeight(), getZ()); }
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) { return Vec3.ZERO; }
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) { return new Vec3(getX(), getBoundingBox().maxY, getZ()); }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> void setComponent(DataComponentType<T> type, @Nullable T value) {
        if (value == null) components.remove(type);
        else components.put(type, value);
    }

    // ---- saving ----

    protected void addAdditionalSaveData(ValueOutput output) {}
    protected void readAdditionalSaveData(ValueInput input) {}

    /** Writes position, motion, rotation, flags and the subclass data. */
    public void saveWithoutId(ValueOutput output) {
        // Uses flat keys and a newline-joined Tags string, while the game saves Pos, Motion and
        // Rotation as lists, the UUID as an int array and Tags as a list, plus more fields such as
        // CustomName and PortalCooldown.
        output.putDouble("PosX", getX());
        output.putDouble("PosY", getY());
        output.putDouble("PosZ", getZ());
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", getYRot());
        output.putFloat("Pitch", getXRot());
        output.putInt("Fire", remainingFireTicks);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Invulnerable", invulnerable);
        output.putBoolean("Silent", silent);
        output.putBoolean("NoGravity", noGravity);
        output.putString("UUID", uuid.toString());
        if (!tags.isEmpty()) output.putString("Tags", String.join("\n", tags));
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        snapTo(input.getDoubleOr("PosX", 0.0), input.getDoubleOr("PosY", 0.0), input.getDoubleOr("PosZ", 0.0),
                input.getFloatOr("Yaw", 0.0F), input.getFloatOr("Pitch", 0.0F));
        setDeltaMovement(input.getDoubleOr("MotionX", 0.0), input.getDoubleOr("MotionY", 0.0), input.getDoubleOr("MotionZ", 0.0));
        remainingFireTicks = input.getIntOr("Fire", 0);
        onGround = input.getBooleanOr("OnGround", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        silent = input.getBooleanOr("Silent", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        String u = input.getStringOr("UUID", "");
        if (!u.isEmpty()) uuid = UUID.fromString(u);
        tags.clear();
        String t = input.getStringOr("Tags", "");
        if (!t.isEmpty()) tags.addAll(List.of(t.split("\n")));
        readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(),
                getName().getString(), id, getX(), getY(), getZ());
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
