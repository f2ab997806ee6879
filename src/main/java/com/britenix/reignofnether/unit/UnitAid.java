package com.britenix.reignofnether.unit;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.ruler.RulerAbilities;
import com.britenix.reignofnether.unit.goals.AbstractMeleeAttackUnitGoal;
import com.britenix.reignofnether.unit.goals.FlyingMoveToTargetGoal;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.unit.units.nations.ShipUnit;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Two small acts of mutual aid between units:
 *  - When a unit is hurt, nearby idle units of the same owner rally to it.
 *  - When a building is attacked, nearby idle units of the owner deal with the
 *    attacker.
 *
 * Both stay out of the way of anything a unit was told to do: only idle units
 * (or units walking back to their post) are redirected.
 */
public final class UnitAid {

    /** How far a hurt unit calls for help, and a building rallies defenders. */
    private static final double HELP_RADIUS = 12.0;
    /**
     * The building radius is widened by half the footprint when rallying.
     */
    private static final double BUILDING_HELP_RADIUS = 14.0;
    /**
     * Extra reach beyond a defender's aggro/attack range within which it still
     * answers a call.
     */
    private static final double CHASE_EXTRA = 10.0;
    /** Don't replay the same rally over and over for one bad moment. */
    private static final int CALL_COOLDOWN_TICKS = 20;

    private UnitAid() {}

    /**
     * A defender's post: where a defensive-stance unit returns to once the fight
     * is over. The leash lets it follow the attacker a few more blocks beyond its
     * aggro range, then it walks home on its own.
     */
    private static final double LEASH_EXTRA = 8.0;
    private static final double AT_POST = 2.5;
    private static final int RETURN_TRIES = 2;

    private static final class Post {
        final BlockPos pos;
        int tries = 0;
        /**
         * True once the leash has pulled the unit off its target and sent it
         * home; from then on the walk no longer counts as returning.
         */
        boolean leashed = false;

        Post(BlockPos pos) {
            this.pos = pos;
        }
    }

    /** Weak keys so a unit's post never keeps its entity alive. */
    private static final Map<Mob, Post> posts = new WeakHashMap<>();

    /**
     * Keyed by entity id; building calls are keyed by originPos.asLong().
     */
    private static final Map<Integer, Long> lastUnitCall = new HashMap<>();
    private static final Map<Long, Long> lastBuildingCall = new HashMap<>();

    /** a unit was hurt: nearby idle units of its owner may answer the call */
    public static void onUnitHurt(LivingEntity victim, DamageSource source) {
        // Only server-side hits from a living attacker other than the victim itself trigger a
        // call.
        if (victim.level().isClientSide() || !(victim instanceof Unit victimUnit)
                || !(source.getEntity() instanceof LivingEntity attacker)
                || attacker == victim || !attacker.isAlive())
            return;

        String owner = victimUnit.getOwnerName();
        if (owner == null || owner.isEmpty())
            return;

        // Creative and spectator players never trigger a rally.
        if (attacker instanceof Player player && (player.isCreative() || player.isSpectator()))
            return;

        // only answer a hostile or neutral attacker: friendly fire must not
        // get friendlies fighting each other
        Relationship rs = UnitServerEvents.getUnitToEntityRelationship(victimUnit, attacker);
        if (rs != Relationship.HOSTILE && rs != Relationship.NEUTRAL)
            return;

        long now = victim.level().getGameTime();
        Long last = lastUnitCall.get(victim.getId());
        // This throttles calls per victim. A call at tick 100 blocks further calls until tick 120.
        if (last != null && now - last < CALL_COOLDOWN_TICKS)
            return;
        lastUnitCall.put(victim.getId(), now);
        // Pruning only starts above 512 or 256 entries. It drops only stamps already past the
        // cooldown, which can no longer block a call.
        prune(now);

        rally((ServerLevel) victim.level(), owner, victim.position(), HELP_RADIUS, attacker, victim);
    }

    /**
     * A building was attacked by a unit: idle armed units of the owner near
     * the building take on the attacker.
     */
    public static void onBuildingAttacked(Building building, Mob attacker) {
        if (attacker.level().isClientSide() || building.invulnerable || building.ownerName.isEmpty()
                || !(attacker instanceof Unit attackerUnit) || !(attacker instanceof AttackerUnit au))
            return;

        if (!NationUtil.canHarmBuilding(attacker.level(), attackerUnit.getOwnerName(), building.ownerName))
            return;

        // only rally when the attacker is actually within its attack range of
        // the building's footprint (horizontal distance to the centre)
        double halfSize = Math.max(building.maxCorner.getX() - building.minCorner.getX(),
                building.maxCorner.getZ() - building.minCorner.getZ()) / 2.0;
        Vec3 centre = Vec3.atCenterOf(building.centrePos);
        double reach = au.getAttackRange() + halfSize + 3.0;
        // The attacker's own Y is used, so height difference is ignored.
        if (attacker.position().distanceToSqr(centre.x, attacker.getY(), centre.z) > reach * reach)
            return;

        long now = attacker.level().getGameTime();
        long key = building.originPos.asLong();
        Long last = lastBuildingCall.get(key);
        if (last != null && now - last < CALL_COOLDOWN_TICKS)
            return;
        lastBuildingCall.put(key, now);
        prune(now);

        // a building rallies from its centre, and stretches the call with its size
        rally((ServerLevel) attacker.level(), building.ownerName, centre, BUILDING_HELP_RADIUS + halfSize, attacker, null);
    }

    /**
     * Pull nearby idle units of the owner onto an attacker, callable from
     * outside this class.
     */
    public static void callToDefend(ServerLevel level, String owner, Vec3 at, LivingEntity attacker) {
        if (owner != null && !owner.isEmpty() && attacker.isAlive())
            rally(level, owner, at, HELP_RADIUS, attacker, null);
    }

    private static void prune(long now) {
        if (lastUnitCall.size() > 512)
            lastUnitCall.values().removeIf(t -> now - t > CALL_COOLDOWN_TICKS);
        if (lastBuildingCall.size() > 256)
            lastBuildingCall.values().removeIf(t -> now - t > CALL_COOLDOWN_TICKS);
    }

    private static void rally(ServerLevel level, String owner, Vec3 at, double radius,
                              LivingEntity attacker, @Nullable Entity except) {
        // The vertical reach is always 8 blocks either way, whatever the radius.
        AABB box = new AABB(at, at).inflate(radius, 8.0, radius);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box)) {
            if (mob == except || !(mob instanceof AttackerUnit au) || !(mob instanceof Unit unit)
                    || !mob.isAlive() || !owner.equals(unit.getOwnerName())
                    || !canHelp(mob, au, unit, attacker))
                continue;

            // A returning unit already has a post, so its first post is kept and only its walk is
            // cancelled.
            if (UnitAid.isReturning(mob))
                unit.getMoveGoal().stopMoving();   // a new threat beats the walk home
            else if (UnitStance.get(mob) == UnitStance.DEFENSIVE)
                notePost(mob);         // only a defensive unit remembers its spot

            au.setUnitAttackTarget(attacker);
        }
    }

    private static boolean canHelp(Mob mob, AttackerUnit au, Unit unit, LivingEntity attacker) {
        // Workers, units with no attack goal, and units with zero aggro range never answer.
        if (mob instanceof WorkerUnit || au.getAttackGoal() == null || au.getAggroRange() <= 0)
            return false;
        // an explicit stance or hold order always wins over a rally
        if (UnitStance.get(mob) == UnitStance.HOLD_FIRE || unit.getHoldPosition())
            return false;
        // a unit already doing something keeps doing it
        if (!unit.isIdle() && !UnitAid.isReturning(mob))
            return false;
        // units attacking a building or garrisoned keep their station
        if (AttackerUnit.isAttackingBuilding(au) || GarrisonableBuilding.getGarrison(unit) != null)
            return false;
        // melee units can't reach ships, flying units or garrisoned attackers
        if (au.getAttackGoal() instanceof AbstractMeleeAttackUnitGoal
                && (attacker instanceof ShipUnit
                || (attacker instanceof Unit attackerAsUnit
                && (attackerAsUnit.getMoveGoal() instanceof FlyingMoveToTargetGoal
                || GarrisonableBuilding.getGarrison(attackerAsUnit) != null))))
            return false;
        // For example, aggro 10 and attack 3 give 10 + 10 = 20 blocks.
        double reach = Math.max(au.getAggroRange(), au.getAttackRange()) + CHASE_EXTRA;
        return mob.distanceToSqr(attacker) <= reach * reach;
    }

    // ===== THE RECLAIM =====
    //
    // A defensive unit that answers a call wanders away from where it stood.
    // Its spot is remembered here, and once the fight is over it walks itself
    // back with an ordinary move order - or, if it chases too far past its
    // aggro range, the leash drops the target and sends it home.

    public static void notePost(Mob mob) {
        // Only the first spot is kept, so repeated rallies still lead back to where the unit first
        // stood. Escorts get no post.
        if (!posts.containsKey(mob) && !(mob instanceof WorkerUnit) && !RulerAbilities.isEscort(mob))
            posts.put(mob, new Post(mob.blockPosition()));
    }

    public static void forget(Mob mob) {
        posts.remove(mob);
    }

    /**
     * True while a unit is walking home to its post (not after the leash
     * has fired).
     */
    public static boolean isReturning(Mob mob) {
        Post post = posts.get(mob);
        // Returning means the move target is exactly the post. A leashed unit is not returning, so
        // canHelp treats it as busy and no rally redirects it.
        return post != null && !post.leashed && mob instanceof Unit unit
                && post.pos.equals(unit.getMoveGoal().getMoveTarget());
    }

    /**
     * Keeps the leash and owns the walk home; gives up after a few tries so an
     * unreachable post isn't retried forever.
     */
    public static void tickPost(Mob mob, AttackerUnit au, Unit unit, UnitStance stance, boolean attackingBuilding) {
        Post post = posts.get(mob);
        if (post == null)
            return;

        // Any other order or stance ends the reclaim for good.
        if (stance != UnitStance.DEFENSIVE || unit.getHoldPosition() || attackingBuilding
                || unit.getFollowTarget() != null || au.getAttackMoveTarget() != null) {
            posts.remove(mob);     // the unit has other orders now
            return;
        }

        // This is the 3D distance to the bottom centre of the post block.
        double fromPost = Math.sqrt(mob.distanceToSqr(Vec3.atBottomCenterOf(post.pos)));
        LivingEntity target = unit.getTargetGoal().getTarget();
        if (target != null) {
            // a forced target is never leashed off
            if (!unit.getTargetGoal().forced && fromPost > au.getAggroRange() + LEASH_EXTRA) {
                au.setUnitAttackTarget(null);
                unit.setMoveTarget(post.pos);   // the leash: it followed far enough, now starts walking home
                // The leash uses up one of the RETURN_TRIES.
                post.tries++;
                post.leashed = true;
            }
            return;
        }

        // Wait for the current walk to finish before judging arrival.
        if (unit.getMoveGoal().getMoveTarget() != null)
            return;                // still moving somewhere

        // At most two walks home happen, counting a leash, before the post is dropped.
        if (fromPost <= AT_POST || post.tries >= RETURN_TRIES) {
            posts.remove(mob);     // home, or out of tries
            return;
        }

        unit.setMoveTarget(post.pos);   // no target, no order: go home
        post.tries++;
    }
}
