/*
 * Makes a flying wither-bodied hero that fills the unit, attacker, ranged attacker and hero
 * interfaces. Fixed stat constants and per-unit fields back the interface getters, and
 * registerGoals builds the goals from inside the WitherBoss constructor. tick runs the shared
 * unit, attacker and hero ticks on both sides, then the server-only birth hold and skull barrage.
 * Every shot, single or barrage, goes through shootSkull, which spawns a HeroWitherSkull aimed
 * from near the top of the body at a point.
 */
package com.britenix.reignofnether.unit.units.heroes;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.ability.abilities.SkullBarrage;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.Checkpoint;
import com.britenix.reignofnether.unit.goals.FlyingMoveToTargetGoal;
import com.britenix.reignofnether.unit.goals.GarrisonGoal;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.goals.RangedAttackBuildingGoal;
import com.britenix.reignofnether.unit.goals.ReturnResourcesGoal;
import com.britenix.reignofnether.unit.goals.SelectedTargetGoal;
import com.britenix.reignofnether.unit.goals.UnitBowAttackGoal;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.RangedAttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The Wither hero, risen from the Crypt of Rebirth: flies, and rains wither skulls on an area. */
public class WitherHeroUnit extends WitherBoss implements Unit, AttackerUnit, RangedAttackerUnit, HeroUnit {

    // ===================== Stats =====================

    public static final float attackDamage = 10.0f;
    /**
     * Gives an attack cooldown of 20 / 0.5 = 40 ticks in getAttackCooldown.
     */
    public static final float attacksPerSecond = 0.5f;
    public static final float attackRange = 14.0f;
    public static final float aggroRange = 14.0f;
    public static final boolean willRetaliate = true;
    public static final boolean aggressiveWhenIdle = true;
    /**
     * These values also feed getUnitMaxHealth and getUnitArmorValue, so the attributes and the
     * reported stats come from one constant.
     */
    public static final float maxHealth = 500.0f;
    public static final float armorValue = 6.0f;
    public static final float movementSpeed = 0.3f;
    /**
     * The hero has no carrying capacity, and returnResourcesGoal stays null to match.
     */
    public static final int maxResources = 0;

    /** The owner is synced to clients; "" means unowned. */
    public static final EntityDataAccessor<String> ownerDataAccessor =
        SynchedEntityData.defineId(WitherHeroUnit.class, EntityDataSerializers.STRING);

    // ===================== Unit state =====================

    private BlockPos anchorPos = new BlockPos(0, 0, 0);
    /**
     * The getters hand out these lists themselves, so callers change the unit's own lists.
     */
    private final ArrayList<Checkpoint> checkpoints = new ArrayList<>();
    private final List<AbilityButton> abilityButtons = new ArrayList<>();
    private final List<Ability> abilities = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private @Nullable LivingEntity followTarget = null;
    private boolean holdPosition = false;

    // The goals are built by registerGoals, which runs inside the superclass constructor, so
    // these fields must have no initialisers (one would reset them afterwards).
    private MoveToTargetBlockGoal moveGoal;
    private SelectedTargetGoal<? extends LivingEntity> targetGoal;
    private ReturnResourcesGoal returnResourcesGoal;
    private @Nullable BlockPos attackMoveTarget = null;
    private UnitBowAttackGoal<? extends LivingEntity> attackGoal;
    private RangedAttackBuildingGoal<? extends LivingEntity> attackBuildingGoal;
    /**
     * Set through setFogRevealDuration; this class only stores the value.
     */
    private int fogRevealDuration = 0;

    /**
     * The barrage ability is added on both sides, but its HUD button, bound to keyQ, is added only
     * on the client side.
     */
    public WitherHeroUnit(EntityType<? extends WitherBoss> entityType, Level level) {
        super(entityType, level);
        SkullBarrage barrage = new SkullBarrage(this);
        this.getAbilities().add(barrage);
        if (level.isClientSide())
            this.getAbilityButtons().add(barrage.getButton(Keybindings.keyQ));
    }

    /**
     * Starts from the plain mob attributes and sets the stat constants on top of them; the follow
     * range comes from the value shared by all units.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MOVEMENT_SPEED, movementSpeed)
            .add(Attributes.MAX_HEALTH, maxHealth)
            .add(Attributes.ARMOR, armorValue)
            .add(Attributes.ATTACK_DAMAGE, attackDamage)
            .add(Attributes.FOLLOW_RANGE, Unit.getFollowRange());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The owner entry has to be defined here, with a default of empty meaning unowned, before
        // getOwnerName or setOwnerName read or write it.
        builder.define(ownerDataAccessor, "");
    }

    /**
     * Returning false keeps the hero from despawning however far it is from players.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    // ===================== Unit =====================

    @Override public BlockPos getAnchor() { return anchorPos; }
    @Override public void setAnchor(BlockPos pos) { anchorPos = pos; }
    @Override public ArrayList<Checkpoint> getCheckpoints() { return checkpoints; }
    /**
     * No garrison or portal goal exists, and the matching can-methods report false.
     */
    @Override public @Nullable GarrisonGoal getGarrisonGoal() { return null; }
    @Override public boolean canGarrison() { return false; }
    @Override public @Nullable MoveToTargetBlockGoal getUsePortalGoal() { return null; }
    @Override public boolean canUsePortal() { return false; }
    /**
     * The faction is looked up from the owner's name on every call, so it follows a change of
     * owner.
     */
    @Override public Faction getFaction() { return NationUtil.getFaction(this.level(), this.getOwnerName()); }
    @Override public List<AbilityButton> getAbilityButtons() { return abilityButtons; }
    @Override public List<Ability> getAbilities() { return abilities; }
    @Override public List<ItemStack> getItems() { return items; }
    @Override public MoveToTargetBlockGoal getMoveGoal() { return moveGoal; }
    @Override public SelectedTargetGoal<? extends LivingEntity> getTargetGoal() { return targetGoal; }
    @Override public @Nullable ReturnResourcesGoal getReturnResourcesGoal() { return returnResourcesGoal; }
    @Override public int getMaxResources() { return maxResources; }
    @Override public @Nullable LivingEntity getFollowTarget() { return followTarget; }
    @Override public void setFollowTarget(@Nullable LivingEntity target) { this.followTarget = target; }
    @Override public boolean getHoldPosition() { return holdPosition; }
    @Override public void setHoldPosition(boolean hold) { this.holdPosition = hold; }
    @Override public String getOwnerName() { return this.entityData.get(ownerDataAccessor); }
    @Override public void setOwnerName(String name) { this.entityData.set(ownerDataAccessor, name); }
    @Override public float getMovementSpeed() { return movementSpeed; }
    @Override public float getUnitMaxHealth() { return maxHealth; }
    @Override public float getUnitArmorValue() { return armorValue; }
    @Override public @Nullable ResourceCost getCost() { return HeroUnit.COST; }

    // ===================== Attacker =====================

    @Override public int getAttackCooldown() { return (int) (20 / getAttacksPerSecond()); }
    @Override public float getAttacksPerSecond() { return attacksPerSecond; }
    @Override public float getAggroRange() { return aggroRange; }
    @Override public boolean getWillRetaliate() { return willRetaliate; }
    @Override public boolean getAggressiveWhenIdle() { return aggressiveWhenIdle; }
    @Override public float getAttackRange() { return attackRange; }
    @Override public float getUnitAttackDamage() { return attackDamage; }
    @Override public @Nullable BlockPos getAttackMoveTarget() { return attackMoveTarget; }
    @Override public void setAttackMoveTarget(@Nullable BlockPos bp) { this.attackMoveTarget = bp; }
    /**
     * True once initialiseGoals has built the building attack goal.
     */
    @Override public boolean canAttackBuildings() { return getAttackBuildingGoal() != null; }
    @Override public Goal getAttackGoal() { return attackGoal; }
    @Override public Goal getAttackBuildingGoal() { return attackBuildingGoal; }

    // ===================== Ranged attacker =====================

    @Override public int getFogRevealDuration() { return fogRevealDuration; }
    @Override public void setFogRevealDuration(int duration) { this.fogRevealDuration = duration; }

    @Override
    public void performUnitRangedAttack(LivingEntity target, float velocity) {
        // Aims at the middle of the target's hitbox height.
        shootSkull(new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ()), attackDamage);
    }

    @Override
    public void performUnitRangedAttack(double x, double y, double z, float velocity) {
        shootSkull(new Vec3(x, y, z), attackDamage);
    }

    /**
     * Calls on the client fire nothing, so each skull exists only as a server entity. The skull
     * starts at 0.8 of the hitbox height, with the unit vector from there to the aimed point as
     * its direction. It carries the owner's name, the splash radius, the building damage and the
     * wither duration.
     */
    private void shootSkull(Vec3 at, float damage) {
        if (this.level().isClientSide())
            return;
        Vec3 from = new Vec3(this.getX(), this.getY() + this.getBbHeight() * 0.8, this.getZ());
        this.level().addFreshEntity(HeroWitherSkull.create(this.level(), this, this.getOwnerName(), from,
                at.subtract(from).normalize(), damage, SKULL_RADIUS, SKULL_BUILDING_DAMAGE, WITHER_TICKS));
    }

    // ===================== Goals =====================

    @Override
    public void initialiseGoals() {
        // Fills every goal field; returnResourcesGoal is null because this unit carries no
        // resources, and the building attack reuses the bow attack goal.
        this.moveGoal = new FlyingMoveToTargetGoal(this, 0);
        this.targetGoal = new SelectedTargetGoal<>(this, true, false);
        this.returnResourcesGoal = null;
        this.attackGoal = new UnitBowAttackGoal<>(this);
        this.attackBuildingGoal = new RangedAttackBuildingGoal<>(this, this.attackGoal);
    }

    @Override
    protected void registerGoals() {
        // The goals must exist before they are added; otherwise null would be registered below.
        this.initialiseGoals();
        // a lower number is a higher priority
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Floating outranks both attack goals, which share priority 2 and outrank moving.
        this.goalSelector.addGoal(2, this.attackGoal);
        this.goalSelector.addGoal(2, this.attackBuildingGoal);
        this.targetSelector.addGoal(2, this.targetGoal);
        this.goalSelector.addGoal(3, this.moveGoal);
    }

    @Override
    public void tick() {
        // This is set every tick, before the superclass tick runs, so loot pickup stays off.
        this.setCanPickUpLoot(false);
        super.tick();
        Unit.tick(this);
        AttackerUnit.tick(this);
        HeroUnit.tickHero(this);
        // Everything below runs on the server only.
        if (this.level().isClientSide())
            return;
        // For the 60 birth ticks, 3 seconds at 20 ticks a second, navigation is stopped every tick
        // and no barrage skull fires. A barrage ordered meanwhile waits until the birth ends.
        if (birthTicks > 0) {
            birthTicks--;
            this.getNavigation().stop();
            return;
        }
        tickBarrage();
    }

    // ===================== Hero =====================

    public static final String NAME_KEY = "units.heroes.reignofnether.wither";
    public static final float SCALE = 0.8f;
    public static final float SKULL_RADIUS = 2.0f;
    public static final int SKULL_BUILDING_DAMAGE = 2;
    /**
     * Passed to every skull, both single shots and barrage skulls.
     */
    public static final int WITHER_TICKS = 100;
    /** The barrage: 12 skulls, one every 4 ticks, within 5 blocks of the target, 12 damage each. */
    public static final int BARRAGE_SKULLS = 12;
    /**
     * A full barrage spans 12 × 4 = 48 ticks and deals up to 12 × 12 = 144 damage.
     */
    public static final int BARRAGE_INTERVAL = 4;
    public static final float BARRAGE_RADIUS = 5.0f;
    public static final float BARRAGE_DAMAGE = 12.0f;
    public static final int BIRTH_TICKS = 60;

    /**
     * Null means no barrage is under way.
     */
    private @Nullable BlockPos barrageTarget = null;
    private int barrageSkullsLeft = 0;
    /**
     * Counts down in tick, and while it is nonzero the hero is held still.
     */
    private int birthTicks = 0;

    @Override public String getHeroNameKey() { return NAME_KEY; }
    @Override public float getRenderScale() { return SCALE; }

    /** Risen from the crypt: it holds still while the birth plays out. */
    public void startBirth() {
        this.birthTicks = BIRTH_TICKS;
        this.getNavigation().stop();
    }

    /**
     * A new order replaces the target and restarts the count, cutting short any barrage in
     * progress.
     */
    public void orderBarrage(BlockPos target) {
        this.barrageTarget = target;
        this.barrageSkullsLeft = BARRAGE_SKULLS;
    }

    private void tickBarrage() {
        // Skulls fire only on ticks where tickCount is a multiple of 4, so the first skull can
        // come up to 3 ticks after the order.
        if (barrageTarget == null || this.tickCount % BARRAGE_INTERVAL != 0)
            return;
        double angle = this.random.nextDouble() * Math.PI * 2;
        // The square root spreads skulls evenly over the disc's area, where a plain random radius
        // would crowd them at the centre. A draw of 0.25 gives 0.5 × 5 = 2.5 blocks out.
        double dist = Math.sqrt(this.random.nextDouble()) * BARRAGE_RADIUS;
        // Aims at the target block's centre in x and z, one block up, shifted by the random point
        // on the disc.
        shootSkull(new Vec3(barrageTarget.getX() + 0.5 + Math.cos(angle) * dist, barrageTarget.getY() + 1,
                barrageTarget.getZ() + 0.5 + Math.sin(angle) * dist), BARRAGE_DAMAGE);
        // After the twelfth skull the count reaches 0 and the barrage ends.
        if (--barrageSkullsLeft <= 0)
            barrageTarget = null;
    }

    @Override
    public void die(DamageSource source) {
        // Read before super.die marks the entity dead, so a repeated die call on a dead or removed
        // hero announces nothing.
        boolean wasAlive = !this.isRemoved() && !this.dead;
        super.die(source);
        // The death is announced on the server only.
        if (!this.level().isClientSide() && wasAlive)
            HeroUnit.announceDeath(this);
    }
}
