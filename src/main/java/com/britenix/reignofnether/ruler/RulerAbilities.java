package com.britenix.reignofnether.ruler;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.PersistentData;
import com.britenix.reignofnether.forge.event.entity.EntityJoinLevelEvent;
import com.britenix.reignofnether.forge.event.entity.EntityMountEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingDeathEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingHurtEvent;
import com.britenix.reignofnether.forge.event.entity.player.AttackEntityEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitAid;
import com.britenix.reignofnether.unit.UnitStuckHandler;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.unit.units.nations.ShipUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Variant;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Ruler's own deeds. Each {@link Ability} levels from 0 (not yet learnt) to {@link #MAX_LEVEL},
 * is paid for with food / wood / ore, and is used with one key.
 *
 * <ul>
 *   <li>{@link Ability#CRY}: nearby own soldiers and the Ruler get Strength + Speed, plus Resistance
 *       from level 2 and Regeneration at level 3.</li>
 *   <li>{@link Ability#ESCORT}: nearby soldiers become a bodyguard that follows the Ruler and attacks
 *       what the Ruler fights.</li>
 *   <li>{@link Ability#HORSE}: summons a tamed, saddled horse, better the higher the level.</li>
 *   <li>{@link Ability#HOME}: after a channel, teleports the Ruler to their Capitol.</li>
 * </ul>
 * Own soldiers close to the Ruler also get a short Resistance effect.
 */
public class RulerAbilities {

    /** Each ability tops out at level 3. */
    public static final int MAX_LEVEL = 3;

    // persisted ability levels, indexed by ability ordinal, stored on the ruler
    private static final String TAG_LEVELS = "ronRulerDeeds";

    /** The hotbar deeds. */
    public enum Ability {
        CRY,    // buff nearby soldiers and the ruler
        ESCORT, // gather nearby soldiers as bodyguards
        HORSE,  // summon a horse
        HOME    // teleport to the Capitol
    }

    // scaling by level 1..3 (indexes 0..2)
    private static final int[] CRY_RADIUS = {16, 20, 24};
    private static final int[] CRY_SECONDS = {10, 12, 15};
    private static final int[] CRY_COOLDOWN_SECONDS = {60, 45, 35};

    private static final int[] ESCORT_SIZE = {4, 8, 12};

    private static final double[] HORSE_SPEED = {0.26, 0.30, 0.34};
    private static final int[] HORSE_HEALTH = {20, 28, 36};
    private static final double[] HORSE_JUMP = {0.7, 0.8, 0.9};

    // channel time before teleporting to the Capitol, and the cooldown after
    private static final int[] HOME_SECONDS = {6, 4, 2};
    private static final int[] HOME_COOLDOWN_SECONDS = {120, 80, 50};

    /** Upgrade costs per ability, for levels 1..3. */
    private static final ResourceCost[][] COSTS = {
            {   // CRY
                    ResourceCost.Building(100, 150, 150, 0),
                    ResourceCost.Building(200, 300, 350, 0),
                    ResourceCost.Building(400, 500, 700, 0)
            },
            {   // ESCORT
                    ResourceCost.Building(150, 100, 150, 0),
                    ResourceCost.Building(300, 250, 350, 0),
                    ResourceCost.Building(500, 450, 700, 0)
            },
            {   // HORSE
                    ResourceCost.Building(200, 150, 100, 0),
                    ResourceCost.Building(350, 300, 300, 0),
                    ResourceCost.Building(600, 500, 600, 0)
            },
            {   // HOME
                    ResourceCost.Building(100, 200, 200, 0),
                    ResourceCost.Building(200, 350, 400, 0),
                    ResourceCost.Building(350, 600, 700, 0)
            }
    };

    /** Soldiers within this of the Ruler can join the escort; beyond {@link #ESCORT_LEASH} an escort
     *  drops its fight, beyond {@link #ESCORT_LOST} it leaves the escort. */
    private static final double ESCORT_GATHER_RADIUS = 24.0;
    private static final double ESCORT_LEASH = 26.0;
    private static final double ESCORT_LOST = 96.0;

    /** Cooldown (ticks) after the horse dies. */
    private static final int HORSE_COOLDOWN_DIED = 600;

    /** Cooldown (ticks) after dismissing the horse, to refuse spam. */
    private static final int HORSE_COOLDOWN = 60;

    /** Allowed wobble while channelling. */
    private static final double HOME_MOVE_LIMIT = 1.2;

    /** Own soldiers inside this radius get a short Resistance effect. */
    private static final double AURA_RADIUS = 8.0;

    /** Min ticks between two "call to defend" pulses. */
    private static final int AID_COOLDOWN = 20;

    /** Persistent tag marking a summoned ruler horse, so stale ones can be culled when reloaded. */
    private static final String HORSE_TAG = "ronRulerHorse";

    /**
     * Maps a level to an array index, clamping out-of-range input: level 0 or below uses the
     * level-1 column (index 0), and 5 uses the level-3 column (index 2). Callers must still check
     * for level 0 themselves if it should mean "not learnt".
     */
    private static int lv(int level) {
        return Math.max(1, Math.min(MAX_LEVEL, level)) - 1;
    }

    public static int cryRadius(int level) { return CRY_RADIUS[lv(level)]; }
    public static int crySeconds(int level) { return CRY_SECONDS[lv(level)]; }
    public static int cryCooldownSeconds(int level) { return CRY_COOLDOWN_SECONDS[lv(level)]; }
    public static int escortSize(int level) { return ESCORT_SIZE[lv(level)]; }
    public static int horseHealth(int level) { return HORSE_HEALTH[lv(level)]; }
    /** Horse speed scaled to a display number. */
    public static int horseSpeedShown(int level) {
        // Speeds 0.26, 0.30 and 0.34 become 11.18, 12.9 and 14.62, which round to 11, 13 and 15.
        return (int) Math.round(HORSE_SPEED[lv(level)] * 43.0);
    }
    public static int homeSeconds(int level) { return HOME_SECONDS[lv(level)]; }
    public static int homeCooldownSeconds(int level) { return HOME_COOLDOWN_SECONDS[lv(level)]; }

    public static @Nullable ResourceCost getCost(Ability ability, int toLevel) {
        if (toLevel < 1 || toLevel > MAX_LEVEL)
            return null;
        return COSTS[ability.ordinal()][toLevel - 1];
    }

    /** This player's deed levels, indexed by {@link Ability} ordinal (0 = not yet learnt). */
    public static int[] getLevels(Player player) {
        // A ruler with no saved tag gets an empty array, so every ability reads as level 0.
        int[] saved = RulerServer.persisted(player).getIntArray(TAG_LEVELS).orElse(new int[0]);
        int[] levels = new int[Ability.values().length];
        // Copies into a fresh array sized to the enum, so a shorter saved array is padded with 0.
        // Stored values are clamped to 0..MAX_LEVEL, so a bad tag cannot index past the tables.
        for (int i = 0; i < levels.length; i++)
            levels[i] = i < saved.length ? Math.max(0, Math.min(MAX_LEVEL, saved[i])) : 0;
        return levels;
    }

    public static int getLevel(Player player, Ability ability) {
        return getLevels(player)[ability.ordinal()];
    }

    /* ----------------------------- upgrading ----------------------------- */

    /** Pay for and raise one ability a level. */
    public static void upgrade(ServerPlayer player, Ability ability) {
        String owner = player.getName().getString();
        if (!PlayerServerEvents.isRTSPlayer(owner)) return;

        int[] levels = getLevels(player);
        int current = levels[ability.ordinal()];
        int next = current + 1;
        // The cost of the next level; null once the ability is at MAX_LEVEL.
        ResourceCost cost = getCost(ability, next);
        if (cost == null) return; // already maxed

        // All three resources are checked before any are taken, so a failed upgrade never charges
        // part of the cost.
        if (ResourcesServerEvents.canAfford(owner, ResourceName.FOOD, cost.food)
                && ResourcesServerEvents.canAfford(owner, ResourceName.WOOD, cost.wood)
                && ResourcesServerEvents.canAfford(owner, ResourceName.ORE, cost.ore)) {
            ResourcesServerEvents.addSubtractResources(new Resources(owner,
                    -cost.food, -cost.wood, -cost.ore));
            levels[ability.ordinal()] = next;
            // The whole array is written back, which also stores any padding or clamping done in
            // getLevels.
            RulerServer.persisted(player).putIntArray(TAG_LEVELS, levels);
            RulerServer.syncTiers(player);
            player.level().playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.PLAYERS, 1.0f, 1.0f);
        } else {
            // Each flag says whether that one resource is affordable, so the warning can point at
            // only the short ones.
            ResourcesClientboundPacket.warnInsufficientResources(owner,
                    ResourcesServerEvents.canAfford(owner, ResourceName.FOOD, cost.food),
                    ResourcesServerEvents.canAfford(owner, ResourceName.WOOD, cost.wood),
                    ResourcesServerEvents.canAfford(owner, ResourceName.ORE, cost.ore));
        }
    }

    /* ----------------------------- runtime state ----------------------------- */

    /** Per-ruler runtime state; not persisted. */
    private static final class State {
        /**
         * Game-time ticks at which each ability is ready again. A value of 0 means ready from the
         * start.
         */
        long cryReady = 0, horseReady = 0, homeReady = 0;

        final List<Mob> escort = new ArrayList<>();
        @Nullable Horse horse = null;
        /**
         * -1 means no channel is running; a positive value is the ticks left in the channel.
         */
        int homeLeft = -1;
        /**
         * The level at the start of the channel, so the cooldown set at the end matches the level
         * that was cast.
         */
        int homeLevel = 1;
        Vec3 homeFrom = Vec3.ZERO;
        /**
         * Starts one cooldown in the past, so the very first hit can call for aid even at game
         * time 0.
         */
        long lastAid = -AID_COOLDOWN;
    }

    /**
     * Keyed by player name, so the state outlives a ServerPlayer object, for example across a
     * respawn.
     */
    private static final Map<String, State> states = new HashMap<>();

    /** Every mob currently in any ruler's escort. Weak-keyed, so mobs that are gone drop out on
     *  their own. */
    private static final Set<Mob> allEscorts = Collections.newSetFromMap(new WeakHashMap<>());

    private static State state(Player player) {
        return states.computeIfAbsent(player.getName().getString(), n -> new State());
    }

    /** Whether the mob is currently in any ruler's escort. */
    public static boolean isEscort(Mob mob) {
        // The isEmpty check is a cheap early exit, since this is asked about many mobs when
        // usually nobody has an escort.
        return !allEscorts.isEmpty() && allEscorts.contains(mob);
    }

    /** The {@code ruler.reignofnether.ability.*} action-bar messages shared by the casts. */
    private static void message(ServerPlayer player, String key, Object... args) {
        player.sendOverlayMessage(Component.translatable(key, args));
    }

    /** Sends particles around a point to every player in the level. */
    private static void particles(ServerLevel level, ParticleOptions type, double x, double y,
                                  double z, int count, double dx, double dy, double dz, double speed) {
        // Sent to each player one by one with force on, so the effect shows at long range.
        for (ServerPlayer p : level.players())
            level.sendParticles(p, type, true, false, x, y, z, count, dx, dy, dz, speed);
    }

    /* ----------------------------- use ----------------------------- */

    public static void use(ServerPlayer player, Ability ability) {
        // Only a living ruler in a server level can use an ability. Everything below relies on the
        // ServerLevel cast.
        if (!RulerServer.isRuler(player) || !player.isAlive()
                || !(player.level() instanceof ServerLevel level))
            return;

        int lvl = getLevel(player, ability);
        // Level 0 means the ability is not learnt yet; the message names the deed that is locked.
        if (lvl <= 0) {
            message(player, "ruler.reignofnether.ability.locked",
                    Component.translatable("ruler.reignofnether.deed." + ability.name().toLowerCase()));
            return;
        }

        switch (ability) {
            case CRY -> battleCry(player, level, lvl);
            case ESCORT -> toggleEscort(player, level, lvl);
            case HORSE -> toggleHorse(player, level, lvl);
            case HOME -> startHome(player, level, lvl);
        }
        // Sent after every cast, including refused ones, so the hotbar always shows the current
        // cooldowns.
        sync(player);
    }

    /* ----------------------------- sync ----------------------------- */

    /**
     * {@code [cryLeft, horseLeft, homeLeft, escortCount, horseAlive, homeChannelLeft]} (ticks/count/0-1)
     * to paint the hotbar's cooldowns and counts.
     */
    public static void sync(ServerPlayer player) {
        State s = state(player);
        long now = player.level().getGameTime();
        // The remaining times are clamped at 0 so a ready ability never shows a negative number.
        // The int casts hold because cooldowns are at most a few thousand ticks.
        RulerClientboundPacket.syncAbilities(player, new int[]{
                (int) Math.max(0, s.cryReady - now),
                (int) Math.max(0, s.horseReady - now),
                (int) Math.max(0, s.homeReady - now),
                s.escort.size(),
                s.horse != null && s.horse.isAlive() ? 1 : 0,
                Math.max(0, s.homeLeft)
        });
    }

    /* ----------------------------- CRY ----------------------------- */

    /** One of your own living units that can fight and isn't a worker. */
    private static boolean isOwnSoldier(Entity e, String owner) {
        // Workers are left out on purpose, and so are units with no aggro range, since they cannot
        // fight back.
        return e instanceof Mob mob
                // soldier = not a worker, with an aggro range
                && mob.isAlive() && e instanceof AttackerUnit au && e instanceof Unit unit
                && !(e instanceof WorkerUnit) && au.getAggroRange() > 0
                && owner.equals(unit.getOwnerName());
    }

    private static void battleCry(ServerPlayer player, ServerLevel level, int lvl) {
        State s = state(player);
        long now = level.getGameTime();
        if (now < s.cryReady) {
            // Ticks are rounded up to whole seconds, so 21 ticks left shows as 2 and never as 0
            // while still resting.
            message(player, "ruler.reignofnether.ability.resting", (int) Math.ceil((s.cryReady - now) / 20.0));
            return;
        }
        // The cooldown starts before the buffs are handed out, so it is spent even if no soldier
        // is in range.
        s.cryReady = now + cryCooldownSeconds(lvl) * 20L;

        String owner = player.getName().getString();
        int radius = cryRadius(lvl);
        int duration = crySeconds(lvl) * 20;

        // the ruler is buffed along with the soldiers
        List<LivingEntity> rallied = new ArrayList<>();
        rallied.add(player);
        // The box is square and 8 blocks tall. The distance check below trims it to a true sphere
        // of the cry radius.
        for (Mob mob : level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(radius, 8.0, radius))) {
            if (isOwnSoldier(mob, owner) && mob.distanceToSqr(player) <= (double) radius * radius)
                rallied.add(mob);
        }
        for (LivingEntity le : rallied) {
            // Amplifier 0 is effect level I. Higher levels add more effects instead of making
            // these stronger.
            le.addEffect(new MobEffectInstance(MobEffects.STRENGTH, duration, 0));
            le.addEffect(new MobEffectInstance(MobEffects.SPEED, duration, 0));
            if (lvl >= 2)
                le.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, duration, 0));
            if (lvl >= 3)
                le.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, 0));
            particles(level, ParticleTypes.ANGRY_VILLAGER, le.getX(), le.getY() + le.getBbHeight() + 0.3,
                    le.getZ(), 3, 0.3, 0.2, 0.3, 0);
        }

        // a ring of flame around the ruler and the war horn
        for (int i = 0; i < 24; i++) {
            double a = i * Math.PI * 2 / 24;
            particles(level, ParticleTypes.FLAME, player.getX() + Math.cos(a) * 1.6, player.getY() + 0.2,
                    player.getZ() + Math.sin(a) * 1.6, 2, 0.05, 0.1, 0.05, 0.02);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS, 3.0f, 1.1f);
        level.playSound(null, player.blockPosition(), SoundEvents.PILLAGER_CELEBRATE, SoundSource.PLAYERS, 1.2f, 0.8f);
        // The ruler is in the list too, so 1 is taken off to report only the soldiers rallied.
        message(player, "ruler.reignofnether.ability.cry_done", rallied.size() - 1);
    }

    /* ----------------------------- ESCORT ----------------------------- */

    private static boolean canGuard(Mob mob, String owner) {
        // Ships, and soldiers already guarding any ruler, are never drafted.
        if (!isOwnSoldier(mob, owner) || mob instanceof ShipUnit || isEscort(mob))
            return false;
        Unit unit = (Unit) mob;
        // garrisoned units and units holding position keep their post
        return GarrisonableBuilding.getGarrison(unit) == null && !unit.getHoldPosition();
    }

    private static void toggleEscort(ServerPlayer player, ServerLevel level, int lvl) {
        State s = state(player);
        // Pressing the key while an escort exists releases it instead of forming a second one.
        if (!s.escort.isEmpty()) {
            dismissEscort(s, true);
            message(player, "ruler.reignofnether.ability.escort_dismissed");
            return;
        }

        String owner = player.getName().getString();
        List<Mob> near = new ArrayList<>();
        for (Mob mob : level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(ESCORT_GATHER_RADIUS, 10.0, ESCORT_GATHER_RADIUS))) {
            if (canGuard(mob, owner) && mob.distanceToSqr(player) <= ESCORT_GATHER_RADIUS * ESCORT_GATHER_RADIUS)
                near.add(mob);
        }
        if (near.isEmpty()) {
            message(player, "ruler.reignofnether.ability.escort_none");
            return;
        }
        // Sorted nearest first, so a size cap keeps the closest soldiers.
        near.sort(Comparator.comparingDouble(m -> m.distanceToSqr(player)));

        // clear the closest soldiers' current orders and take them into the escort
        for (Mob mob : near.subList(0, Math.min(escortSize(lvl), near.size()))) {
            Unit unit = (Unit) mob;
            // Drops the soldiers' own orders so they do not wander off after their old targets.
            UnitStuckHandler.onOrder(mob);
            unit.setFollowTarget(null);
            ((AttackerUnit) mob).setAttackMoveTarget(null);
            s.escort.add(mob);
            allEscorts.add(mob);
        }
        // force makes every new escort walk to its slot at once.
        moveEscort(player, s, true);

        level.playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_IRON.value(),
                SoundSource.PLAYERS, 1.5f, 0.9f);
        message(player, "ruler.reignofnether.ability.escort_formed", s.escort.size());
    }

    private static void dismissEscort(State s, boolean stopThem) {
        for (Mob mob : s.escort) {
            // Taken out of the shared set too, or the mob would still count as an escort and could
            // never be drafted again.
            allEscorts.remove(mob);
            // stop them moving, unless they are still fighting something
            if (stopThem && mob.isAlive() && ((Unit) mob).getTargetGoal().getTarget() == null)
                ((Unit) mob).getMoveGoal().stopMoving();
        }
        // Cleared after the loop; removing inside a for-each would throw.
        s.escort.clear();
    }

    /**
     * Escort slot {@code i}: a spiral around the Ruler, each slot a golden angle further round and a
     * little further out. Snapped to the terrain top when that is near the Ruler's height, otherwise
     * to the Ruler's own height.
     */
    private static BlockPos slotFor(ServerPlayer player, int i) {
        // 2.39996 rad is about 137.5 degrees, which spreads the slots evenly without lining them
        // up. The radius grows from 2.6 for slot 0 to 6.1 for slot 10.
        double a = i * 2.39996; // golden angle
        double r = 2.6 + 0.35 * i;
        int x = (int) Math.floor(player.getX() + Math.cos(a) * r);
        int z = (int) Math.floor(player.getZ() + Math.sin(a) * r);
        // Y 0 is only a placeholder; the heightmap supplies the column's height.
        BlockPos top = player.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, 0, z));
        // only trust the top at this tile if it's within 4 blocks of the ruler's height
        int y = Math.abs(top.getY() - player.getBlockY()) <= 4 ? top.getY() : player.getBlockY();
        // One below the top gives the block to stand on, which is why moveEscort measures arrival
        // against slot.above().
        return new BlockPos(x, y - 1, z);
    }

    /**
     * Orders the escort to their slots. Escorts fighting close to the Ruler, or attacking a building
     * close by, are left alone; those already at or heading to their slot are only re-ordered when
     * {@code force}d. Also drops escort mobs that died, were removed, changed level or strayed beyond
     * {@link #ESCORT_LOST}.
     */
    private static void moveEscort(ServerPlayer player, State s, boolean force) {
        int changed = 0;
        // The first pass removes the lost mobs through the iterator, so the index-based pass below
        // hands out packed slots 0..n-1.
        for (Iterator<Mob> it = s.escort.iterator(); it.hasNext(); ) {
            Mob mob = it.next();
            if (!mob.isAlive() || mob.isRemoved() || mob.level() != player.level()
                    || mob.distanceTo(player) > ESCORT_LOST) {
                allEscorts.remove(mob);
                it.remove();
                changed++;
            }
        }

        for (int i = 0; i < s.escort.size(); i++) {
            Mob mob = s.escort.get(i);
            Unit unit = (Unit) mob;
            AttackerUnit au = (AttackerUnit) mob;
            double toRuler = mob.distanceTo(player);

            // A soldier fighting within ESCORT_LEASH keeps its target. Past it the target is
            // dropped and the soldier is sent back to its slot below.
            if (unit.getTargetGoal().getTarget() != null) {
                if (toRuler <= ESCORT_LEASH) continue; // keeps the fight it's in…
                // …but a fight that drew it too far from the ruler is dropped
                au.setUnitAttackTarget(null);
            } else if (AttackerUnit.isAttackingBuilding(au) && toRuler <= ESCORT_LEASH) {
                continue; // attacking a building close by
            }

            BlockPos slot = slotFor(player, i);
            BlockPos current = unit.getMoveGoal().getMoveTarget();
            // don't re-order units already at their slot or walking to it
            boolean isThere = mob.distanceToSqr(Vec3.atBottomCenterOf(slot.above())) <= 9.0;
            boolean isHeadingThere = current != null && current.distSqr(slot) <= 9.0;
            // Without force, only idle or stray escorts get a new order, so the half-second tick
            // does not keep restarting their paths.
            if (force || !isThere && !isHeadingThere)
                unit.setMoveTarget(slot);
        }
        // The count is sent only when it changed, not every re-form.
        if (changed > 0) sync(player); // escort count changed
    }

    /** Every living escort other than the target attacks it. */
    private static void setGuardOn(ServerPlayer player, LivingEntity target) {
        State s = states.get(player.getName().getString());
        // The escort never turns on one of its own, even when a struck escort is the target.
        if (s == null || s.escort.isEmpty() || !target.isAlive() || s.escort.contains(target))
            return;
        for (Mob mob : s.escort) {
            if (mob.isAlive() && mob != target) ((AttackerUnit) mob).setUnitAttackTarget(target);
        }
    }

    /** The Ruler struck something, so the escort attacks it too, if it is a foe. */
    public static void onRulerStrike(ServerPlayer player, LivingEntity target) {
        if (isFoeOf(player, target))
            setGuardOn(player, target);
    }

    /**
     * Whether {@code e} is a foe: another owner's unit that may be harmed, a non-creative,
     * non-spectator player who isn't friendly or at peace, or a hostile mob.
     */
    static boolean isFoeOf(ServerPlayer player, Entity e) {
        String owner = player.getName().getString();
        // Units are judged by owner and nation rules. Their entity type is not looked at.
        if (e instanceof Unit unit)
            return !owner.equals(unit.getOwnerName()) && NationUtil.canHarm(player.level(), owner, e);
        if (e instanceof Player other)
            return !other.isCreative() && !other.isSpectator()
                    && !NationUtil.isFriendlyOrPeaceful(player.level(), owner, other.getName().getString());
        // Passive mobs and neutral animals are never treated as foes.
        return e instanceof Enemy; // plain hostiles, and only those
    }

    /* ----------------------------- HORSE ----------------------------- */

    private static void toggleHorse(ServerPlayer player, ServerLevel level, int lvl) {
        State s = state(player);

        // dismissing starts only a short cooldown
        if (s.horse != null && s.horse.isAlive()) {
            removeHorse(s, true);
            s.horseReady = level.getGameTime() + HORSE_COOLDOWN;
            return;
        }

        long now = level.getGameTime();
        if (now < s.horseReady) {
            message(player, "ruler.reignofnether.ability.resting", (int) Math.ceil((s.horseReady - now) / 20.0));
            return;
        }

        Horse horse = EntityTypes.HORSE.create(level, EntitySpawnReason.TRIGGERED);
        // create may return null, and then nothing is spent.
        if (horse == null) return;
        horse.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0);
        horse.setComponent(DataComponents.HORSE_VARIANT, Variant.WHITE);
        horse.setTamed(true);
        horse.setOwner(player);
        // The tag lets onJoin tell a ruler horse apart from an ordinary one.
        PersistentData.of(horse).putString(HORSE_TAG, player.getName().getString()); // the ruler-horse marker
        horse.getAttribute(Attributes.MAX_HEALTH).setBaseValue(HORSE_HEALTH[lv(lvl)]);
        horse.setHealth(horse.getMaxHealth());
        horse.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(HORSE_SPEED[lv(lvl)]);
        horse.getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(HORSE_JUMP[lv(lvl)]);
        // Stored before addFreshEntity, so onJoin finds it tracked and lets it into the level.
        s.horse = horse;
        level.addFreshEntity(horse);
        // The saddle and armour are fitted after the horse is in the level.
        horse.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        ItemStack armour = switch (lvl) {   // leather at 1, iron at 2, diamond at 3
            case 1 -> new ItemStack(Items.LEATHER_HORSE_ARMOR);
            case 2 -> new ItemStack(Items.IRON_HORSE_ARMOR);
            default -> new ItemStack(Items.DIAMOND_HORSE_ARMOR);
        };
        horse.setItemSlot(EquipmentSlot.BODY, armour);
        // The ruler is put straight on the horse. Dismounting it later removes it through onMount.
        player.startRiding(horse, true, true);

        particles(level, ParticleTypes.CLOUD, horse.getX(), horse.getY() + 0.8,
                horse.getZ(), 20, 0.6, 0.4, 0.6, 0.02);
        level.playSound(null, horse.blockPosition(), SoundEvents.HORSE_AMBIENT,
                SoundSource.PLAYERS, 1.5f, 1.0f);
    }

    /** Let it go: eject its riders and discard it. */
    private static void removeHorse(State s, boolean withPuff) {
        Horse horse = s.horse;
        // Cleared before ejecting, so the dismount event from ejectPassengers no longer matches
        // s.horse and onMount does not schedule a second discard.
        s.horse = null;
        if (horse == null || horse.isRemoved()) return;
        horse.ejectPassengers();
        if (withPuff && horse.level() instanceof ServerLevel level) {
            particles(level, ParticleTypes.CLOUD, horse.getX(), horse.getY() + 0.8,
                    horse.getZ(), 20, 0.6, 0.4, 0.6, 0.02);
            level.playSound(null, horse.blockPosition(), SoundEvents.HORSE_GALLOP,
                    SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        horse.discard();
    }

    /* ----------------------------- HOME (teleport to Capitol) ----------------------------- */

    /** The ruler's built Capitol, if they have one. */
    private static @Nullable Building capitolOf(String owner) {
        for (Building b : BuildingServerEvents.getBuildings()) {
            if (b.isCapitol && b.isBuilt && owner.equals(b.ownerName)) return b;
        }
        return null;
    }

    private static void startHome(ServerPlayer player, ServerLevel level, int lvl) {
        State s = state(player);
        // Pressing the key again mid-channel cancels it and spends no cooldown.
        if (s.homeLeft > 0) { // pressed again mid-channel: abort
            s.homeLeft = -1;
            message(player, "ruler.reignofnether.ability.home_cancelled");
            return;
        }
        long now = level.getGameTime();
        if (now < s.homeReady) {
            message(player, "ruler.reignofnether.ability.resting", (int) Math.ceil((s.homeReady - now) / 20.0));
            return;
        }
        // Checked at the start so the ruler is not made to wait through a channel that can only
        // fail. The Capitol is looked up again at the end in case it is gone by then.
        if (capitolOf(player.getName().getString()) == null) {
            message(player, "ruler.reignofnether.ability.home_no_capitol");
            return;
        }
        // Channel of 6, 4 or 2 seconds, which is 120, 80 or 40 ticks.
        s.homeLeft = homeSeconds(lvl) * 20;
        s.homeLevel = lvl;
        s.homeFrom = player.position();
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.4f);
        message(player, "ruler.reignofnether.ability.home_started", homeSeconds(lvl));
    }

    /** Ticked per ruler: the channel, then the teleport to the Capitol. */
    private static void tickHome(ServerPlayer player, State s, ServerLevel level) {
        if (s.homeLeft < 0) return;

        // Checked every tick against the start point. More than 1.2 blocks of movement, riding
        // included, cancels the channel.
        if (player.position().distanceTo(s.homeFrom) > HOME_MOVE_LIMIT) { // moved: broken
            s.homeLeft = -1;
            message(player, "ruler.reignofnether.ability.home_cancelled");
            sync(player);
            return;
        }
        // Particles every 4 ticks, not every tick.
        if (s.homeLeft % 4 == 0)
            particles(level, ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0,
                    player.getZ(), 12, 0.4, 0.8, 0.4, 0.4);

        // The count goes down first, so a 120-tick channel teleports on the 120th tick of ticking.
        if (--s.homeLeft > 0) return;
        // Reset before the teleport, so a failed landing does not retry every tick.
        s.homeLeft = -1;

        Building capitol = capitolOf(player.getName().getString());
        BlockPos spot = null;
        if (capitol != null) {
            BlockPos ground = capitol.getClosestGroundPos(capitol.centrePos, 2);
            spot = RulerServer.findStandingSpot(level, ground);
        }
        // No Capitol or no room to stand means no teleport, and no cooldown is set.
        if (spot == null) {
            message(player, "ruler.reignofnether.ability.home_no_room");
            sync(player);
            return;
        }

        // the horse doesn't come along
        if (player.isPassenger())
            player.stopRiding();
        removeHorse(s, false);

        particles(level, ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0,
                player.getZ(), 40, 0.4, 0.8, 0.4, 0.05);
        Compat.teleport(player, level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        particles(level, ParticleTypes.TOTEM_OF_UNDYING, spot.getX() + 0.5, spot.getY() + 1,
                spot.getZ() + 0.5, 40, 0.5, 0.8, 0.5, 0.2);
        level.playSound(null, spot, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);

        // The cooldown uses the level stored at the start of the channel.
        s.homeReady = level.getGameTime() + homeCooldownSeconds(s.homeLevel) * 20L;
        // The escort is left behind and stopped, since it could not follow across the distance.
        dismissEscort(s, true);
        sync(player);
    }

    /* ----------------------------- Ticking ----------------------------- */

    /**
     * Ruler tick: the home channel, re-forming the escort, noticing a dead horse, and a short
     * Resistance effect on own soldiers nearby.
     */
    public static void tick(ServerPlayer player) {
        State s = states.get(player.getName().getString());
        if (!(player.level() instanceof ServerLevel level)) return;

        // The state may not exist yet. The Resistance aura below still runs for rulers who never
        // used an ability.
        if (s != null) {
            tickHome(player, s, level);
            // re-form the escort every half second
            if (!s.escort.isEmpty() && player.tickCount % 10 == 0)
                moveEscort(player, s, false);

            // Only a horse still tracked here counts as killed. A dismissed or dismounted horse
            // was already cleared, so it gets the short cooldown.
            if (s.horse != null && !s.horse.isAlive()) {   // killed
                s.horse = null;
                s.horseReady = level.getGameTime() + HORSE_COOLDOWN_DIED;
                sync(player);
            }
        }

        // own soldiers near the ruler get a short Resistance effect
        if (player.tickCount % 20 == 0) {
            String owner = player.getName().getString();
            for (Mob mob : level.getEntitiesOfClass(Mob.class,
                    player.getBoundingBox().inflate(AURA_RADIUS, 4.0, AURA_RADIUS))) {
                // Duration 40 ticks is renewed every 20, so the effect lasts only while the
                // soldier stays near the ruler.
                if (isOwnSoldier(mob, owner)) // short, ambient, and never shown as a hud effect
                    mob.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, 0, true, false, false));
            }
        }
    }

    /** Put the deeds down: the escort is released, the horse removed, the channel broken. */
    public static void onRulerEnd(ServerPlayer player) {
        State s = states.get(player.getName().getString());
        // A ruler who never used an ability has nothing to release.
        if (s == null) return;
        dismissEscort(s, true);
        removeHorse(s, false);
        // Only the channel is broken here. Cooldowns are kept.
        s.homeLeft = -1;
    }

    /* ----------------------------- Events ----------------------------- */

    /** The Ruler attacked a foe, so the escort attacks it too. */
    @SubscribeEvent
    public static void onRulerAttack(AttackEntityEvent evt) {
        if (evt.getEntity() instanceof ServerPlayer player && RulerServer.isRuler(player)
                && evt.getTarget() instanceof LivingEntity target && isFoeOf(player, target))
            setGuardOn(player, target);
    }

    /**
     * The Ruler was hurt by a foe: the escort attacks the attacker, nearby units are called to defend,
     * and a home channel breaks.
     */
    @SubscribeEvent
    public static void onRulerHurt(LivingHurtEvent evt) {
        if (evt.getEntity() instanceof ServerPlayer player && RulerServer.isRuler(player)
                && evt.getSource().getEntity() instanceof LivingEntity attacker
                && attacker != player && player.level() instanceof ServerLevel level
                && isFoeOf(player, attacker)) {
            setGuardOn(player, attacker);
            State s = state(player);

            // call for help, at most once per AID_COOLDOWN per ruler
            long now = level.getGameTime();
            // With AID_COOLDOWN at 20 ticks, a flurry of hits calls for aid at most once a second.
            if (now - s.lastAid >= AID_COOLDOWN) {
                s.lastAid = now;
                UnitAid.callToDefend(level, player.getName().getString(), player.position(), attacker);
            }

            // Any hit from a foe breaks the channel. Hits from non-foes do not.
            if (s.homeLeft > 0) { // hit: broken
                s.homeLeft = -1;
                message(player, "ruler.reignofnether.ability.home_cancelled");
                sync(player);
            }
        }
    }

    /** Dismounting the summoned horse removes it. */
    @SubscribeEvent
    public static void onMount(EntityMountEvent evt) {
        if (evt.getLevel().isClientSide() || !evt.isDismounting()
                || !(evt.getEntityMounting() instanceof ServerPlayer player))
            return;
        State s = states.get(player.getName().getString());
        // Only the horse this ruler summoned counts. Other mounts are left alone.
        if (s == null || s.horse == null || evt.getEntityBeingMounted() != s.horse)
            return;

        // discard the horse a tick later, after the dismount has gone through
        Horse horse = s.horse;
        // Cleared now so tick does not later treat the horse as killed and give the death
        // cooldown.
        s.horse = null;
        s.horseReady = player.level().getGameTime() + HORSE_COOLDOWN;
        // Runs one server tick later, once the dismount has finished.
        player.level().getServer().schedule(new TickTask(
                player.level().getServer().getTickCount() + 1, () -> {
            // The horse may already be gone, for example unloaded, by the time the task runs.
            if (!horse.isRemoved()) {
                if (horse.level() instanceof ServerLevel level)
                    particles(level, ParticleTypes.CLOUD, horse.getX(), horse.getY() + 0.8,
                            horse.getZ(), 20, 0.6, 0.4, 0.6, 0.02);
                horse.discard();
            }
            sync(player);
        }));
    }

    /** A dead ruler horse loses its tag. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent evt) {
        // Without the tag, onJoin will not cancel a dead horse's entity.
        if (evt.getEntity() instanceof Horse horse
                && PersistentData.of(horse).contains(HORSE_TAG))
            PersistentData.of(horse).remove(HORSE_TAG);
    }

    /** Tagged ruler horses that no ruler is tracking are refused when they join a level. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent evt) {
        if (evt.getLevel().isClientSide()) return;
        if (evt.getEntity() instanceof Horse horse
                && PersistentData.of(horse).contains(HORSE_TAG)) {
            // Only the horse a ruler is tracking right now may join.
            for (State s : states.values()) {
                if (s.horse == horse) return;   // ours — allow it in
            }
            // A tagged horse nobody tracks is left over, for example from before a restart, and is
            // kept out of the level.
            evt.setCanceled(true);              // stale horse from an earlier session
        }
    }
}
