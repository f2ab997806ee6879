// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * Health, attributes, effects, equipment, damage and death (ServerLivingEntityEvents.ALLOW_DEATH
 * may veto a death), walking physics (travel) and the AI step hook.
 */
public abstract class LivingEntity extends Entity {
    private static final Identifier SPEED_EFFECT = Identifier.withDefaultNamespace("effect.speed");
    private static final Identifier SLOWNESS_EFFECT = Identifier.withDefaultNamespace("effect.slowness");
    private static final Identifier STRENGTH_EFFECT = Identifier.withDefaultNamespace("effect.strength");

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public boolean dead;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    protected int noJumpDelay;
    private float speed;
    protected float lastHurt;
    protected int noActionTime;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float attackAnim;
    public float oAttackAnim;
    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private @Nullable LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private @Nullable DamageSource lastDamageSource;
    private long lastDamageStamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(supplierFor(type, getClass()));
        this.health = getMaxHealth();
        this.yHeadRot = this.yBodyRot = getYRot();
    }

    /** The type's registered defaults, else the class's own static createAttributes(), else the living defaults. */
    private static AttributeSupplier supplierFor(EntityType<? extends LivingEntity> type, Class<?> cls) {
        AttributeSupplier s = DefaultAttributes.getSupplier(type);
        if (s != null) return s;
        for (Class<?> c = cls; c != null && c != LivingEntity.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("createAttributes");
                if (Modifier.isStatic(m.getModifiers()) && AttributeSupplier.Builder.class.isAssignableFrom(m.getReturnType())) {
                    m.setAccessible(true);
                    return ((AttributeSupplier.Builder) m.invoke(null)).build();
                }
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException | RuntimeException e) {
                break;
            }
        }
        return createLivingAttributes().build();
    }

    /**
     * Vanilla's living defaults hold more attributes than these ten, among them MAX_ABSORPTION and
     * FALL_DAMAGE_MULTIPLIER.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() { return attributes; }
    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }
    /** The ARMOR attribute plus the points of the armour worn (read through getItemBySlot). */
    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR) + wornArmor(false)); }
    /**
     * Item armour and toughness are summed straight from the slots and added on top of the
     * attributes. In vanilla, worn armour feeds the ARMOR and ARMOR_TOUGHNESS attributes through
     * modifiers instead.
     */
    private float wornArmor(boolean toughness) {
        float sum = 0.0F;
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (slot.isArmor()) sum += getItemBySlot(slot).getItem().getArmor(slot, toughness);
        return sum;
    }
    @Override
    public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }
    @Override
    protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }

    // ---- health ----

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) {
        float h = getHealth();
        if (h > 0.0F) setHealth(h + amount);
    }
    public float getAbsorptionAmount() { return absorptionAmount; }
    /**
     * Only floored at zero; vanilla also caps absorption at the MAX_ABSORPTION attribute.
     */
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }
    public boolean canBreatheUnderwater() { return false; }
    public boolean isBaby() { return false; }
    public boolean isSleeping() { return false; }
    public Direction getBedOrientation() { return null; }
    public boolean onClimbable() { return false; }
    public boolean isUsingItem() { return false; }
    public ItemStack getUseItem() { return ItemStack.EMPTY; }
    public boolean isAffectedByPotions() { return true; }
    public boolean isInvertedHealAndHarm() { return false; }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator() && !onClimbable(); }
    @Override
    public boolean isPickable() { return !isRemoved(); }
    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) { return false; }

    // ---- damage and death ----

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        noActionTime = 0;
        if (amount < 0.0F) amount = 0.0F;
        boolean fresh = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity le) setLastHurtByMob(le);
        if (fresh) {
            level.broadcastEntityEvent(this, (byte) 2);
            Entity direct = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
            if (direct != null && direct != this) {
                double dx = direct.getX() - getX(), dz = direct.getZ() - getZ();
                knockback(0.4, dx, dz);
            }
        }
        lastDamageSource = source;
        lastDamageStamp = level.getGameTime();
        if (isDeadOrDying()) {
            // Vanilla also tries a totem of undying before the entity dies; this stub consults
            // only the Fabric ALLOW_DEATH event.
            if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                SoundEvent death = getDeathSound();
                if (death != null) playSound(death, getSoundVolume(), getVoicePitch());
                die(source);
            } else if (isDeadOrDying()) {
                setHealth(1.0F); // the death was vetoed and no listener healed it: keep it alive
            }
        } else if (fresh) {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) playSound(hurt, getSoundVolume(), getVoicePitch());
        }
        return fresh;
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float absorbed = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        amount -= absorbed;
        if (amount != 0.0F) setHealth(getHealth() - amount);
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        // Vanilla skips armour for sources tagged BYPASSES_ARMOR; this stub tests
        // BYPASSES_INVULNERABILITY instead, and no enchantment changes armour effectiveness.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS) + wornArmor(true);
        float f = 2.0F + toughness / 4.0F;
        float g = Mth.clamp(armor - amount / f, armor * 0.2F, 20.0F);
        return amount * (1.0F - g / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        MobEffectInstance res = getEffect(MobEffects.RESISTANCE);
        // Vanilla exempts sources tagged BYPASSES_EFFECTS or BYPASSES_RESISTANCE and then applies
        // protection enchantments; here only BYPASSES_INVULNERABILITY exempts, and there is no
        // enchantment step.
        if (res != null && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            amount = Math.max(0.0F, amount * (1.0F - 0.2F * (res.getAmplifier() + 1)));
        return amount;
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        needsSync = true;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) return;
        Vec3 d = getDeltaMovement();
        double kx = x / len * strength, kz = z / len * strength;
        setDeltaMovement(d.x / 2.0 - kx, onGround() ? Math.min(0.4, d.y / 2.0 + strength) : d.y, d.z / 2.0 - kz);
    }

    /** Knockback from a hit; the source and damage don't change it here. */
    public void knockback(double strength, double x, double z, DamageSource source, float damage) { knockback(strength, x, z); }

    /**
     * Unlike vanilla, no loot or experience is dropped here; only the dead flag, the killer's
     * last-hurt mob and entity event 3 are set.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        Entity killer = source.getEntity();
        dead = true;
        if (killer instanceof LivingEntity le) le.setLastHurtMob(this);
        if (level() instanceof ServerLevel sl) sl.broadcastEntityEvent(this, (byte) 3);
    }

    /** Runs while dying; the body stays 20 ticks before it is removed. */
    protected void tickDeath() {
        ++deathTime;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

    public @Nullable DamageSource getLastDamageSource() {
        if (lastDamageSource != null && level().getGameTime() - lastDamageStamp > 40L) lastDamageSource = null;
        return lastDamageSource;
    }
    public @Nullable LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }
    public @Nullable LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }
    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity le ? le : null;
        this.lastHurtMobTimestamp = tickCount;
    }
    public @Nullable LivingEntity getKillCredit() { return lastHurtByMob; }
    public void setInvulnerableTime(int ticks) { this.invulnerableTime = ticks; }

    protected @Nullable SoundEvent getHurtSound(DamageSource source) { return null; }
    protected @Nullable SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F; }
    protected void playStepSound(BlockPos pos, BlockState state) {}

    /**
     * Vanilla also scales this by the FALL_DAMAGE_MULTIPLIER attribute, skips fall-immune types
     * and plays the landing sound; this stub does none of those.
     */
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int dmg = Mth.ceil((fallDistance - getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * multiplier);
        if (dmg <= 0) return false;
        if (level() instanceof ServerLevel sl) hurtServer(sl, source, dmg);
        return true;
    }

    @Override
    protected void checkFallDamage(double distance) {
        if (!level().isClientSide()) causeFallDamage(distance, 1.0F, damageSources().fall());
    }

    // ---- effects ----

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean canBeAffected(MobEffectInstance effect) { return isAffectedByPotions(); }
    public final boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            // Stores a copy, whereas vanilla stores the given instance itself, so a caller's later
            // changes to that instance reach the entity there but not here.
            activeEffects.put(effect.getEffect(), new MobEffectInstance(effect));
            updateEffectModifiers();
            return true;
        }
        boolean changed = old.update(effect);
        if (changed) updateEffectModifiers();
        return changed;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        boolean removed = activeEffects.remove(effect) != null;
        if (removed) updateEffectModifiers();
        return removed;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        activeEffects.clear();
        updateEffectModifiers();
        return true;
    }

    /**
     * Only speed, slowness and strength touch attributes in this stub; vanilla applies each
     * effect's own modifiers, so effects such as haste, weakness or health boost change nothing
     * here.
     */
    private void updateEffectModifiers() {
        setEffectModifier(Attributes.MOVEMENT_SPEED, SPEED_EFFECT, MobEffects.SPEED, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setEffectModifier(Attributes.MOVEMENT_SPEED, SLOWNESS_EFFECT, MobEffects.SLOWNESS, -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setEffectModifier(Attributes.ATTACK_DAMAGE, STRENGTH_EFFECT, MobEffects.STRENGTH, 3.0, AttributeModifier.Operation.ADD_VALUE);
    }

    private void setEffectModifier(Holder<Attribute> attr, Identifier id, Holder<MobEffect> effect, double perLevel,
                                   AttributeModifier.Operation op) {
        AttributeInstance inst = getAttribute(attr);
        if (inst == null) return;
        inst.removeModifier(id);
        MobEffectInstance e = activeEffects.get(effect);
        if (e != null) inst.addTransientModifier(new AttributeModifier(id, perLevel * (e.getAmplifier() + 1), op));
    }

    protected void tickEffects() {
        if (activeEffects.isEmpty()) return;
        boolean changed = false;
        for (MobEffectInstance e : new ArrayList<>(activeEffects.values())) {
            applyEffectTick(e);
            if (!e.tick()) {
                activeEffects.remove(e.getEffect());
                changed = true;
            }
        }
        if (changed) updateEffectModifiers();
    }

    private void applyEffectTick(MobEffectInstance e) {
        int amp = e.getAmplifier();
        Holder<MobEffect> h = e.getEffect();
        if (h == MobEffects.REGENERATION) {
            int every = 50 >> amp;
            if (every <= 0 || e.getDuration() % every == 0) heal(1.0F);
        } else if (h == MobEffects.WITHER) {
            int every = 40 >> amp;
            if ((every <= 0 || e.getDuration() % every == 0) && level() instanceof ServerLevel sl)
                hurtServer(sl, damageSources().wither(), 1.0F);
        } else if (h == MobEffects.LEVITATION) {
            Vec3 d = getDeltaMovement();
            setDeltaMovement(d.x, d.y + (0.05 * (amp + 1) - d.y) * 0.2, d.z);
            fallDistance = 0.0;
        } else if (h == MobEffects.SLOW_FALLING) {
            // Vanilla's slow falling caps gravity at 0.01 while descending rather than clamping
            // fall speed to -0.05.
            Vec3 d = getDeltaMovement();
            if (d.y < -0.05) setDeltaMovement(d.x, -0.05, d.z);
            fallDistance = 0.0;
        }
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public boolean isHolding(net.minecraft.world.item.Item item) { return getMainHandItem().is(item) || getOffhandItem().is(item); }

    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * updateSelf and the animation are ignored; on the server, vanilla also broadcasts the swing
     * to tracking clients.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }
    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) { swing(hand, updateSelf); }
    /**
     * Fixed at 6; vanilla shortens it with haste and lengthens it with mining fatigue.
     */
    protected int getCurrentSwingDuration() { return 6; }
    protected void updateSwingTime() {
        int duration = getCurrentSwingDuration();
        if (swinging) {
            if (++swingTime >= duration) {
                swingTime = 0;
                swinging = false;
            }
        } else swingTime = 0;
        attackAnim = (float) swingTime / duration;
    }
    public float getAttackAnim(float partialTicks) {
        float d = attackAnim - oAttackAnim;
        if (d < 0.0F) ++d;
        return oAttackAnim + d * partialTicks;
    }
    public float getSwingAnimation(float partialTicks) { return getAttackAnim(partialTicks); }

    // ---- rotation ----

    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    @Override
    public void setYBodyRot(float rot) { this.yBodyRot = rot; }
    public float getYBodyRot() { return yBodyRot; }
    public void calculateEntityAnimation(boolean flying) {}

    // ---- sight ----

    /** True when no solid block lies on the straight line between the two eye positions. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        double dist = from.distanceTo(to);
        if (dist > 128.0) return false;
        // Vanilla ray-traces with level.clip against collision shapes; this stub samples four
        // points per block of distance, so a block corner between samples can be missed.
        int steps = Math.max(1, (int) Math.ceil(dist * 4.0));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            p.set(Mth.floor(Mth.lerp(t, from.x, to.x)), Mth.floor(Mth.lerp(t, from.y, to.y)), Mth.floor(Mth.lerp(t, from.z, to.z)));
            BlockState state = level().getBlockState(p);
            if (!state.isAir() && !state.getCollisionShape(level(), p).isEmpty()) return false;
        }
        return true;
    }

    // ---- ticking and movement ----

    @Override
    public void baseTick() {
        oAttackAnim = attackAnim;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (isDeadOrDying() && level() instanceof ServerLevel) tickDeath();
        if (hurtTime > 0) --hurtTime;
        if (invulnerableTime > 0) --invulnerableTime;
        if (isAlive()) tickEffects();
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        if (lastHurtMob != null && !lastHurtMob.isAlive()) lastHurtMob = null;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        aiStep();
        updateSwingTime();
        tickHeadTurn();
        for (Entity p : getPassengers()) positionRider(p);
    }

    protected void tickHeadTurn() {
        Vec3 d = getDeltaMovement();
        if (d.horizontalDistanceSqr() > 0.0025) {
            float moveYaw = (float) (Mth.atan2(d.z, d.x) * (180.0 / Math.PI)) - 90.0F;
            yBodyRot += Mth.wrapDegrees(moveYaw - yBodyRot) * 0.3F;
        }
        float diff = Mth.wrapDegrees(getYRot() - yBodyRot);
        if (Math.abs(diff) > 50.0F) yBodyRot += diff - Math.signum(diff) * 50.0F;
    }

    public void aiStep() {
        if (noJumpDelay > 0) --noJumpDelay;
        Vec3 d = getDeltaMovement();
        setDeltaMovement(Math.abs(d.x) < 0.003 ? 0.0 : d.x, Math.abs(d.y) < 0.003 ? 0.0 : d.y, Math.abs(d.z) < 0.003 ? 0.0 : d.z);
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        if (jumping && isAffectedByFluids()) {
            if (isInWater() || isInLava()) setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
            else if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else noJumpDelay = 0;
        xxa *= 0.98F;
        zza *= 0.98F;
        if (!isPassenger() && !level().isClientSide()) travel(new Vec3(xxa, yya, zza));
        ++noActionTime;
    }

    protected boolean isImmobile() { return isDeadOrDying(); }
    public boolean isAffectedByFluids() { return true; }
    protected void serverAiStep() {}

    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void setXxa(float v) { this.xxa = v; }
    public void setYya(float v) { this.yya = v; }
    public void setZza(float v) { this.zza = v; }
    protected float getJumpPower() { return (float) getAttributeValue(Attributes.JUMP_STRENGTH); }
    public void jumpFromGround() {
        Vec3 d = getDeltaMovement();
        setDeltaMovement(d.x, Math.max(getJumpPower(), d.y), d.z);
        hasImpulse = true;
    }

    /** Walks, swims or falls by the input (strafe, up, forward) relative to the body's yaw. */
    public void travel(Vec3 input) {
        if (isInWater() || isInLava()) {
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 d = getDeltaMovement().scale(isInWater() ? 0.8 : 0.5);
            double g = getGravity();
            setDeltaMovement(d.x, d.y - (g != 0.0 ? g / 16.0 : 0.0), d.z);
            if (horizontalCollision && isFree(d.x, d.y + 0.6, d.z)) setDeltaMovement(d.x, 0.3, d.z);
            return;
        }
        // Every ground block counts as slipperiness 0.6 here, where vanilla reads the friction of
        // the block below, e.g. 0.98 for ice.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float accel = onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F;
        moveRelative(accel, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 d = getDeltaMovement();
        double dy = d.y;
        if (!hasEffect(MobEffects.LEVITATION)) dy -= getGravity();
        setDeltaMovement(d.x * friction, dy * 0.98, d.z * friction);
    }

    public void moveRelative(float amount, Vec3 input) {
        double len2 = input.lengthSqr();
        if (len2 < 1.0E-7) return;
        Vec3 v = (len2 > 1.0 ? input.normalize() : input).scale(amount);
        float sin = Mth.sin(getYRot() * ((float) Math.PI / 180F));
        float cos = Mth.cos(getYRot() * ((float) Math.PI / 180F));
        setDeltaMovement(getDeltaMovement().add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Vanilla also saves absorption, active effects, attributes and equipment; only health,
        // hurt time and death time persist here.
        output.putFloat("Health", getHealth());
        output.putShort("HurtTime", (short) hurtTime);
        output.putShort("DeathTime", (short) deathTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        hurtTime = input.getShortOr("HurtTime", (short) 0);
        deathTime = input.getShortOr("DeathTime", (short) 0);
    }
}
