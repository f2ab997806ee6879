/*
 * Controls a covert unit that reveals itself near enemies and carries out sabotage or theft
 * missions against enemy buildings. On the server, each tick runs Unit.tick, advances any active
 * mission, and every fifth tick works out the synced revealed flag from a reveal countdown and a
 * scan of enemy units and buildings. Being hurt or finishing a mission sets that countdown
 * straight away. startMission checks the target with missionProblem and then walks the spy there.
 * tickMission checks the target again every tick, starts channeling when the spy is close, and
 * then applies the effect and cleans up. Only revealTicks is saved, so a reloaded spy has no
 * active mission.
 */
package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.ability.AbilityClientboundPacket;
import com.britenix.reignofnether.ability.abilities.SpyMission;
import com.britenix.reignofnether.alliance.AlliancesServerEvents;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.building.walls.WallSegment;
import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.SaveTags;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.DiplomacyServerEvents;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.Checkpoint;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.goals.GarrisonGoal;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.goals.RandomLookAroundUnitGoal;
import com.britenix.reignofnether.unit.goals.ReturnResourcesGoal;
import com.britenix.reignofnether.unit.goals.SelectedTargetGoal;
import com.britenix.reignofnether.unit.goals.UsePortalGoal;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.pathfinding.PathfindingManager;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public class SpyUnit extends Vindicator implements Unit {

    //region Unit interface boilerplate
    private BlockPos anchorPos = new BlockPos(0,0,0);
    public void setAnchor(BlockPos bp) { anchorPos = bp; }
    public BlockPos getAnchor() { return anchorPos; }
    private final ArrayList<Checkpoint> checkpoints = new ArrayList<>();
    public ArrayList<Checkpoint> getCheckpoints() { return checkpoints; }
    /**
     * A null garrison goal and a false canGarrison keep the spy from entering buildings.
     */
    public GarrisonGoal getGarrisonGoal() { return null; }
    public boolean canGarrison() { return false; }
    UsePortalGoal usePortalGoal;
    public UsePortalGoal getUsePortalGoal() { return usePortalGoal; }
    /**
     * This is false until initialiseGoals has assigned usePortalGoal.
     */
    public boolean canUsePortal() { return getUsePortalGoal() != null; }
    public Faction getFaction() { return NationUtil.getFaction(level(), getOwnerName()); }
    private final List<AbilityButton> abilityButtons = new ArrayList<>();
    private final List<Ability>  abilities = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    public List<AbilityButton> getAbilityButtons() { return abilityButtons; }
    public List<Ability> getAbilities() { return abilities; }
    public List<ItemStack> getItems() { return items; }
    private MoveToTargetBlockGoal moveGoal;
    private SelectedTargetGoal<? extends LivingEntity> targetGoal;
    public MoveToTargetBlockGoal getMoveGoal() { return moveGoal; }
    public SelectedTargetGoal<? extends LivingEntity> getTargetGoal() { return targetGoal; }
    public ReturnResourcesGoal getReturnResourcesGoal() { return null; }
    /**
     * With a cap of zero and no return goal, the spy never gathers resources.
     */
    public int getMaxResources() { return 0; }
    private LivingEntity followTarget = null;
    private boolean holdPosition = false;
    public LivingEntity getFollowTarget() { return followTarget; }
    public boolean getHoldPosition() { return holdPosition; }
    public void setHoldPosition(boolean holdPosition) { this.holdPosition = holdPosition; }
    public void setFollowTarget(@Nullable LivingEntity target) { this.followTarget = target; }
    public String getOwnerName() { return entityData.get(ownerDataAccessor); }
    public void setOwnerName(String name) { this.entityData.set(ownerDataAccessor, name); }
    public static final EntityDataAccessor<String> ownerDataAccessor = SynchedEntityData.defineId(SpyUnit.class, EntityDataSerializers.STRING);
    // whether the spy is currently spotted by enemies
    private static final EntityDataAccessor<Boolean> revealedDataAccessor = SynchedEntityData.defineId(SpyUnit.class,
         EntityDataSerializers.BOOLEAN);
    /**
     * The owner name starts empty and revealed starts false, so a new spy stays hidden until the
     * first detection check.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ownerDataAccessor, "");
        builder.define(revealedDataAccessor, false);
    }
    //endregion

    //region stats
    public float getMovementSpeed() { return movementSpeed; }
    public float getUnitMaxHealth() { return maxHealth; }
    public float getUnitArmorValue() { return armorValue; }
    public @Nullable ResourceCost getCost() { return SpyProd.cost; }

    public static final float maxHealth = 30;
    public static final float armorValue = 0;
    public static final float movementSpeed = 0.32f;

    // how close an enemy unit needs to be to notice the spy
    public static final int DETECTION_RANGE = 6;
    // the same, while the spy is standing still
    public static final int DETECTION_RANGE_STILL = 3;
    // how close an enemy building needs to be to notice the spy
    public static final int BUILDING_DETECTION_RANGE = 4;
    // the same, while the spy is standing still
    public static final int BUILDING_DETECTION_RANGE_STILL = 2;
    // built garrisonable buildings (except walls) see further
    public static final int TOWER_DETECTION_RANGE = 10;

    // 5 seconds revealed after being hurt
    public static final int REVEAL_ON_HURT_TICKS = 100;
    private static final int DETECTION_CHECK_TICKS = 5;
    private int revealTicks = 0;

    // minimum ticks between warnings sent to the owner
    private static final int SPOTTED_WARNING_COOLDOWN = 200;
    private long lastSpottedWarning = -SPOTTED_WARNING_COOLDOWN;

    public static final int MISSION_CHANNEL_TICKS = 50;
    public static final int REVEAL_AFTER_MISSION_TICKS = 100;
    public static final float SABOTAGE_DAMAGE = 0.12f;
    public static final float STEAL_FRACTION = 0.1f;
    public static final int STEAL_MAX = 150;
    private static final int MISSION_TIMEOUT_TICKS = 1200;
    private static final double MISSION_REACH = 2.5;
    //endregion

    public SpyUnit(EntityType<? extends Vindicator> entityType, Level level) {
        super(entityType, level);
        SpyMission sabotage = new SpyMission(this, SpyMission.Kind.SABOTAGE);
        SpyMission steal = new SpyMission(this, SpyMission.Kind.STEAL);
        this.abilities.add(sabotage);
        this.abilities.add(steal);
        // The abilities exist on both sides so the server can run them, but their HUD buttons are
        // only built on the client. Sabotage is bound to Q and steal to W.
        if (level.isClientSide()) {
            this.abilityButtons.add(sabotage.getButton(Keybindings.keyQ));
            this.abilityButtons.add(steal.getButton(Keybindings.keyW));
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        AttributeSupplier.Builder b = Monster.createMonsterAttributes();
        b.add(Attributes.MOVEMENT_SPEED, movementSpeed);
        // With zero attack damage and doHurtTarget returning false, the spy can be given a target
        // but never deals damage.
        b.add(Attributes.ATTACK_DAMAGE, 0);
        b.add(Attributes.ARMOR, armorValue);
        b.add(Attributes.MAX_HEALTH, maxHealth);
        b.add(Attributes.FOLLOW_RANGE, Unit.getFollowRange());
        return b;
    }

    public boolean isRevealed() {
        return entityData.get(revealedDataAccessor);
    }

    /**
     * Null or empty owners, the spy's own owner and allied owners all count as non-enemies.
     * Unowned units and buildings therefore never reveal the spy.
     */
    private boolean isEnemy(String otherOwner) {
        String owner = getOwnerName();
        return otherOwner != null && !otherOwner.isEmpty() && !otherOwner.equals(owner)
                && !AlliancesServerEvents.isAllied(owner, otherOwner);
    }

    // a spy that's walking disguises itself pretty well, one standing still can be spotted up close
    private boolean isKeepingStill() {
        // Still means the navigation has no path and the horizontal speed is under 0.02 blocks per
        // tick, because 0.02 squared is compared with the squared horizontal speed.
        return getNavigation().isDone() && getDeltaMovement().horizontalDistanceSqr() < 0.02 * 0.02;
    }

    /**
     * Gives the horizontal distance from the spy to the nearest edge of the building's block
     * bounds, and zero if the spy stands over the footprint. Height is ignored. For example, with
     * bounds starting at x=10, a spy at x=7 whose z lies within the bounds gets dx=3 and dz=0, so
     * the distance is 3.
     */
    private double distanceTo(Building building) {
        AABB bounds = AABB.encapsulatingFullBlocks(building.minCorner, building.maxCorner);
        double dx = Math.max(0, Math.max(bounds.minX - getX(), getX() - bounds.maxX));
        double dz = Math.max(0, Math.max(bounds.minZ - getZ(), getZ() - bounds.maxZ));
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Unit checks use 6 blocks, or 3 while still. Buildings use 4, or 2 while still. Built
     * garrisonable non-wall buildings always use 10, whether the spy moves or not.
     */
    private boolean isNearEnemy() {
        boolean still = isKeepingStill();
        int unitRange = still ? DETECTION_RANGE_STILL : DETECTION_RANGE;
        AABB area = getBoundingBox().inflate(unitRange);
        for (LivingEntity le : UnitServerEvents.getAllUnits()) {
            // The inflated box is a cheap cube pre-filter. The distanceTo check below then makes
            // the unit range spherical, so a unit in the cube's corner can be inside the box but
            // still too far away.
            if (le == this || !le.isAlive() || le.level() != level() || !area.contains(le.position()))
                continue;
            // other spies don't reveal a spy
            if (!(le instanceof SpyUnit) && le instanceof Unit u && isEnemy(u.getOwnerName())) {
                if (le.distanceTo(this) <= unitRange)
                    return true;
            }
        }
        for (Building building : BuildingServerEvents.getBuildings()) {
            if (building.getLevel() != level() || !isEnemy(building.ownerName))
                continue;
            int range;
            if (building instanceof GarrisonableBuilding && building.isBuilt
                && !(building instanceof WallSegment))
                range = TOWER_DETECTION_RANGE;
            else
                range = still ? BUILDING_DETECTION_RANGE_STILL : BUILDING_DETECTION_RANGE;
            if (distanceTo(building) <= range)
                return true;
        }
        return false;
    }

    @Override
    public void tick() {
        // never pick up items
        this.setCanPickUpLoot(false);
        // Loot pickup is turned off before super.tick so the parent's item pickup never acts on
        // this tick.
        super.tick();
        Unit.tick(this);
        if (level().isClientSide())
            return;
        if (mission != null)
            tickMission();
        // Checks run every 5 ticks, so the countdown drops by 5 per check. A full
        // REVEAL_ON_HURT_TICKS of 100 lasts 20 checks, about 100 ticks, before an enemy scan alone
        // decides again.
        if (tickCount % DETECTION_CHECK_TICKS == 0) {
            revealTicks = Math.max(0, revealTicks - DETECTION_CHECK_TICKS);
            boolean revealed = revealTicks > 0 || isNearEnemy();
            // The warning only fires on the change from hidden to revealed. Staying revealed does
            // not warn again.
            if (revealed && !isRevealed())
                warnOwner("hud.reignofnether.spy_spotted");
            if (revealed != isRevealed())
                entityData.set(revealedDataAccessor, revealed);
        }
    }

    // overlay text + sound for the spy's owner, throttled so repeated warnings don't spam
    private void warnOwner(String key) {
        // The spotted warning and the interrupted warning share one timestamp, so either one
        // blocks the other for 200 ticks. The starting value of -200 lets a warning through at
        // game time 0, because 0 - (-200) = 200 is not below the cooldown.
        if (level().getGameTime() - lastSpottedWarning < SPOTTED_WARNING_COOLDOWN)
            return;
        lastSpottedWarning = level().getGameTime();
        ServerPlayer player = NationServerEvents.getPlayer(getOwnerName());
        if (player != null) {
            player.sendOverlayMessage(Component.translatable(key)
                    .withStyle(s -> s.withColor(0xFF6060)));
            Compat.playNotifySound(player, SoundEvents.NOTE_BLOCK_BASS, SoundSource.MASTER, 1f, 0.6f);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // The flag is set directly here instead of waiting for the next 5-tick check. As a side
        // effect, that check then sees the flag already true and sends no spotted warning.
        if (hurt && !level().isClientSide()) {
            revealTicks = REVEAL_ON_HURT_TICKS;
            entityData.set(revealedDataAccessor, true);
            // being hit interrupts whatever the spy was doing
            if (channelTicks > 0) {
                cancelMission();
                warnOwner("hud.reignofnether.spy_interrupted");
            }
        }
        return hurt;
    }

    //region missions (sabotage / steal) against enemy buildings

    @Nullable private SpyMission mission = null;
    @Nullable private BlockPos missionBuilding = null;
    private int missionTicks = 0;
    // > 0 once the spy is standing nearby and channeling the mission
    private int channelTicks = 0;

    // null means the spy can carry out the mission, otherwise a message key explaining why not
    public @Nullable String missionProblem(SpyMission.Kind kind, @Nullable Building building) {
        if (building == null)
            return "hud.reignofnether.spy_no_building";
        if (!isEnemy(building.ownerName))
            return "hud.reignofnether.spy_not_enemy";
        // diplomacy may forbid spying on this player
        if (!DiplomacyServerEvents.canSpyOn(getOwnerName(), building.ownerName))
            return "hud.reignofnether.spy_at_peace";
        if (kind == SpyMission.Kind.STEAL && (!building.canAcceptResources || !building.isBuilt))
            return "hud.reignofnether.spy_not_storehouse";
        return null;
    }

    public void startMission(SpyMission ability, @Nullable Building building) {
        String problem = missionProblem(ability.kind, building);
        // On failure, only the owner gets the message. Any earlier mission is left as it was.
        if (problem != null) {
            ServerPlayer player = NationServerEvents.getPlayer(getOwnerName());
            if (player != null)
                player.sendOverlayMessage(Component.translatable(problem));
            return;
        }
        this.mission = ability;
        // Only the origin position is kept. tickMission looks the building up again from it each
        // tick, so a destroyed building is caught by missionProblem receiving null.
        this.missionBuilding = building.originPos;
        this.missionTicks = 0;
        this.channelTicks = 0;
        getMoveGoal().setMoveTarget(building.getClosestGroundPos(getOnPos(), 1));
    }

    private void cancelMission() {
        this.mission = null;
        this.missionBuilding = null;
        this.channelTicks = 0;
    }

    // any new order cancels the current mission
    @Override
    public void resetBehaviours() {
        cancelMission();
    }

    /**
     * missionTicks counts walking and channeling together, so the whole mission must finish within
     * 1200 ticks. A missing building, a changed diplomatic state or an ability on cooldown also
     * ends it without effect.
     */
    private void tickMission() {
        Building building = BuildingUtils.findBuilding(false, this.missionBuilding);
        this.missionTicks++;
        if (this.missionTicks > MISSION_TIMEOUT_TICKS
                || !mission.isOffCooldown()
                || missionProblem(mission.kind, building) != null) {
            cancelMission();
            return;
        }
        if (channelTicks > 0) { // channeling the mission, standing still next to the target
            // The navigation is stopped every tick while channeling, so the spy cannot drift away
            // from the target.
            getNavigation().stop();
            channelTicks++;
            // particles shown only to the owner and allies
            if (channelTicks % 6 == 0 && level() instanceof ServerLevel serverLevel) {
                for (ServerPlayer player : serverLevel.players()) {
                    if (isEnemy(player.getName().getString()))
                        continue;
                    serverLevel.sendParticles(player,
                            mission.kind == SpyMission.Kind.SABOTAGE ? ParticleTypes.SMALL_FLAME
                                    : ParticleTypes.WAX_OFF,
                            true, true, getX(), getY() + 1, getZ(), 3, 0.3, 0.3, 0.3, 0.01);
                }
            }
            // channelTicks starts at 1 on arrival, so the effect fires after 49 more ticks, when
            // it reaches 50. The incident, cooldown and reveal follow even when steal finds
            // nothing to take.
            if (channelTicks >= MISSION_CHANNEL_TICKS) {
                if (mission.kind == SpyMission.Kind.SABOTAGE)
                    sabotage(building);
                else
                    steal(building);
                DiplomacyServerEvents.onIncident(getOwnerName(), building.ownerName);
                AbilityClientboundPacket.sendSetCooldownPacket(getId(), mission.action, mission.cooldownMax);
                // blown, just like being hurt
                revealTicks = REVEAL_ON_HURT_TICKS;
                entityData.set(revealedDataAccessor, true);
                cancelMission();
            }
            return;
        }
        // walking to the target
        if (distanceTo(building) <= MISSION_REACH &&
                Math.abs(getY() - building.originPos.getY()) < 4) {
            getMoveGoal().stopMoving();
            channelTicks = 1;
        } else if (getMoveGoal().getMoveTarget() == null) {
            // the move goal stopped early, head for the building again
            getMoveGoal().setMoveTarget(building.getClosestGroundPos(getOnPos(), 1));
        }
    }

    // set the target building on fire
    private void sabotage(Building building) {
        // SpyServerEvents.ignite receives the building and the spy's owner. The owner gets a
        // success message and the building's owner a victim notice.
        SpyServerEvents.ignite(building, getOwnerName());
        message(getOwnerName(), Component.translatable("server.reignofnether.spy_sabotage_done"));
        message(building.ownerName, Component.translatable("server.reignofnether.spy_sabotage_victim")
                .withStyle(s -> s.withColor(0xFF6060)));
    }

    // take a share of the victim's stockpile and give it to the owner
    private void steal(Building building) {
        Resources victim = null;
        // The list is scanned fully and the last entry matching the victim's name wins. If none
        // match, all amounts stay zero.
        for (Resources res : ResourcesServerEvents.resourcesList) {
            if (res.ownerName.equals(building.ownerName))
                victim = res;
        }
        // Each resource gives 10% of the victim's stock, rounded, capped at 150, with negative
        // stock counted as 0. For example, food 2000 gives 200, capped to 150; wood 400 gives 40;
        // ore -5 gives 0.
        int food = victim == null ? 0 : Math.min(SpyUnit.STEAL_MAX, Math.round(Math.max(0, victim.food) * SpyUnit.STEAL_FRACTION));
        int wood = victim == null ? 0 : Math.min(SpyUnit.STEAL_MAX, Math.round(Math.max(0, victim.wood) * SpyUnit.STEAL_FRACTION));
        int ore  = victim == null ? 0 : Math.min(SpyUnit.STEAL_MAX, Math.round(Math.max(0, victim.ore)  * SpyUnit.STEAL_FRACTION));

        // A victim with nothing to take only produces a message to the thief. tickMission still
        // records the incident and starts the cooldown afterwards.
        if (food + wood + ore <= 0) {
            message(getOwnerName(), Component.translatable("server.reignofnether.spy_steal_empty"));
            return;
        }
        // The same amounts are taken from the victim and given to the owner as two separate
        // Resources entries, so nothing is created or lost in the transfer.
        ResourcesServerEvents.addSubtractResources(
                new Resources(building.ownerName, -food, -wood, -ore));
        Resources loot = new Resources(getOwnerName(), food, wood, ore);
        ResourcesServerEvents.addSubtractResources(loot);
        ResourcesClientboundPacket.showFloatingText(loot, this.blockPosition());
        level().playSound(null, this.blockPosition(), SoundEvents.BUNDLE_INSERT,
                SoundSource.NEUTRAL, 1.5f, 0.8f);
        message(getOwnerName(), Component.translatable("server.reignofnether.spy_steal_done", food, wood, ore));
        message(building.ownerName, Component.translatable("server.reignofnether.spy_steal_victim", food, wood, ore)
                .withStyle(s -> s.withColor(0xFF6060)));
    }

    /**
     * Owners without an online player are skipped without notice.
     */
    private static void message(String playerName, Component msg) {
        ServerPlayer player = NationServerEvents.getPlayer(playerName);
        if (player != null)
            player.sendSystemMessage(msg);
    }
    //endregion

    public void initialiseGoals() {
        this.usePortalGoal = new UsePortalGoal(this);
        this.moveGoal = PathfindingManager.createGroundMovementGoal(this, false, 0);
        this.targetGoal = new SelectedTargetGoal<>(this, true, true);
    }

    @Override
    protected void registerGoals() {
        this.initialiseGoals();
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, this.usePortalGoal);
        this.targetSelector.addGoal(2, this.targetGoal);
        this.goalSelector.addGoal(3, this.moveGoal);
        // passive AI goals
        this.goalSelector.addGoal(4, new RandomLookAroundUnitGoal(this));
    }

    //region no AI behaviour

    public boolean doHurtTarget(ServerLevel level, Entity entity) { return false; }
    protected SoundEvent getAmbientSound() { return null; }
    /**
     * A hidden spy is always silent. Once revealed, the parent's silent setting applies.
     */
    public boolean isSilent() { return !isRevealed() || super.isSilent();  }

    @Override
    public void setupEquipmentAndUpgradesServer() {}

    /**
     * Returning false stops the game from despawning the spy when no player is near.
     */
    public boolean removeWhenFarAway(double distance) { return false; }
    //endregion

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        CompoundTag tag = new CompoundTag();
        // Only the reveal countdown is stored, inside a tag written through SaveTags.
        tag.putInt("SpyRevealTicks", revealTicks);
        SaveTags.write(output, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        CompoundTag tag = SaveTags.read(input);
        // Loaded values are clamped to the range 0 to 100, so a bad or negative stored value
        // cannot give a reveal longer than a hit would.
        revealTicks = Mth.clamp(tag.getIntOr("SpyRevealTicks", 0), 0, REVEAL_ON_HURT_TICKS);
    }

    /**
     * The spawn data is returned without calling the parent, so none of the parent's spawn-time
     * setup runs.
     */
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor pLevel, DifficultyInstance pDifficulty,
                                                  EntitySpawnReason pReason, @Nullable SpawnGroupData pSpawnData) {
        return pSpawnData;
    }
}
