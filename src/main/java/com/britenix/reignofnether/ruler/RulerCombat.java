package com.britenix.reignofnether.ruler;

import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.ProjectileImpactEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingAttackEvent;
import com.britenix.reignofnether.forge.eventbus.api.EventPriority;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Ruler's self-controlled melee, bow and dodge. Strikes and shots are
 * player-driven and validated on the server at fire time (cooldowns live on the
 * server, so a spam-packet does nothing), and damage scales with the Ruler's
 * gear tiers.
 */
public final class RulerCombat {

    private RulerCombat() {}

    // ------------------------------------------------------------------
    // Melee tuning
    // ------------------------------------------------------------------
    /** Swing rest in game ticks, by sword tier 1-5. */
    private static final int[] SWING_TICKS = {12, 11, 10, 10, 9};
    /** Extra recovery after the finisher. */
    public static final int FINISHER_EXTRA_TICKS = 4;
    /** A hit this soon after the last extends the combo; past it, the combo resets. */
    public static final int COMBO_WINDOW_TICKS = 24;

    public static final double MELEE_REACH = 3.0;
    public static final double FINISHER_REACH = 3.6;
    /** The swing cone's half-angle, in degrees. */
    public static final double ARC_HALF_DEG = 55;
    /** The finisher's sweep opens much wider. */
    public static final double FINISHER_ARC_HALF_DEG = 80;
    /** The finisher's damage multiplier. */
    public static final float FINISHER_MULT = 1.6F;

    /** Sword damage by tier, 1-5. */
    private static final float[] SWORD_DAMAGE = {3, 4, 5, 6, 7};

    // ------------------------------------------------------------------
    // Bow tuning
    // ------------------------------------------------------------------
    private static final int[] DRAW_TICKS = {20, 18, 16, 14, 12};
    /** Base damage per arrow, by bow tier 1-5. */
    private static final double[] ARROW_DAMAGE = {2.0, 2.4, 2.8, 3.3, 3.8};
    /** Minimum spacing between shots. */
    public static final int SHOT_REST_TICKS = 8;
    /** Releases below this draw fraction are taps, not shots. */
    public static final float MIN_DRAW = 0.15F;
    /** Launch speed at the shortest hold; full draw reaches the maximum. */
    public static final double ARROW_SPEED_MIN = 1.2;
    public static final double ARROW_SPEED_MAX = 3.0;
    /** Aim points farther than this are pulled in to this range. */
    public static final double MAX_SHOT_RANGE = 48.0;

    /** Tag on the Ruler's own arrows — the only projectiles whose hits count as strikes. */
    public static final String ARROW_TAG = "ronRulerArrow";

    // ------------------------------------------------------------------
    // Dodge tuning
    // ------------------------------------------------------------------
    public static final int DODGE_COOLDOWN_TICKS = 50;
    /** Invulnerability frames from the moment of the dodge. */
    public static final int DODGE_IFRAMES = 10;
    /** How long the sidestep carries. */
    public static final int DASH_TICKS = 5;
    /** Horizontal dodge speed. */
    public static final double DASH_SPEED = 0.7;

    public static int swingTicks(int tier) {
        // Tiers outside 1-5 are clamped, so any tier value indexes the table safely. The same
        // holds for the three lookups below.
        return SWING_TICKS[Mth.clamp(tier, 1, 5) - 1];
    }

    /** Bare-sword damage for a tier. */
    public static float swordDamage(int tier) {
        return SWORD_DAMAGE[Mth.clamp(tier, 1, 5) - 1];
    }

    public static int drawTicks(int tier) {
        return DRAW_TICKS[Mth.clamp(tier, 1, 5) - 1];
    }

    public static double arrowDamage(int tier) {
        return ARROW_DAMAGE[Mth.clamp(tier, 1, 5) - 1];
    }

    public static double arrowSpeed(float draw) {
        // Draw is clamped to 0..1, so speed stays between 1.2 and 3.0. For example, half draw
        // gives 1.2 + 1.8 * 0.5 = 2.1.
        return ARROW_SPEED_MIN + (ARROW_SPEED_MAX - ARROW_SPEED_MIN) * Mth.clamp(draw, 0, 1);
    }

    /** Where Ruler arrows launch from — the shooter's eye, lowered slightly. */
    public static Vec3 arrowStart(LivingEntity shooter) {
        return new Vec3(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
    }

    /**
     * The launch velocity that carries an arrow from `from` to `to` at `speed`,
     * found by binary search over the launch pitch against the simulated arc.
     * If even the steepest allowed pitch falls short, that pitch is used.
     */
    public static Vec3 launchVelocity(Vec3 from, Vec3 to, double speed) {
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        double dy = to.y - from.y;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Below 0.05 blocks of horizontal distance, dividing by `horiz` below would blow up, so
        // the shot goes straight up or down at full speed.
        if (horiz < 0.05) // straight up/down: no horizontal angle to solve
            return new Vec3(0, dy >= 0 ? speed : -speed, 0);
        double lo = Math.toRadians(-85);
        double hi = Math.toRadians(42); // upper bound of the pitch search
        // Is even the highest pitch not enough vertically?
        if (heightAt(hi, speed, horiz) < dy) {
            lo = hi; // use the ceiling; the shot will fall short
        } else {
            // Each pass halves a 127 degree range, so 28 passes leave the pitch accurate to well
            // under a millionth of a degree.
            for (int i = 0; i < 28; i++) {
                double mid = (lo + hi) / 2.0;
                // This relies on the landing height rising with pitch between -85 and 42 degrees.
                if (heightAt(mid, speed, horiz) < dy) lo = mid; else hi = mid;
            }
        }
        double pitch = (lo + hi) / 2.0;
        double h = Math.cos(pitch) * speed;
        return new Vec3(dx / horiz * h, Math.sin(pitch) * speed, dz / horiz * h);
    }

    /** Height of a `speed`-launched projectile at horizontal distance `horiz`,
     * simulated with drag (0.99 per tick) and gravity (0.05/tick). */
    private static double heightAt(double pitch, double speed, double horiz) {
        double vx = Math.cos(pitch) * speed;
        double vy = Math.sin(pitch) * speed;
        double x = 0;
        double y = 0;
        for (int t = 0; t < 400; t++) {
            // Interpolates inside the final tick so the height is read at exactly `horiz`, not at
            // the last whole step.
            if (x + vx >= horiz) return y + vy * (horiz - x) / vx;
            x += vx;
            y += vy;
            vx *= 0.99;
            vy = vy * 0.99 - 0.05; // drag then gravity
            // Without this break, a near-vertical launch would spin through all 400 steps while
            // barely moving.
            if (vx < 0.001) break; // the arc stalled before the target
        }
        // A very low value makes a stalled or overlong arc count as "falls short", which pushes
        // the search toward higher pitches.
        return -1e9;
    }

    /** Per-Ruler rhythm state, in memory, keyed by player name. */
    private static class State {
        /**
         * Starting far in the past means the first swing, shot or dodge is never rate-limited.
         */
        long lastSwing = -1000;
        long lastShot = -1000;
        long lastDodge = -1000;
        long iframesUntil = -1;
        int combo = -1; // 0,1 = opening swings; 2 = finisher; -1 = fresh start
    }

    private static final Map<String, State> states = new HashMap<>();

    // The Ruler's own arrows in flight, tracked so arrows that hit nothing are cleared.
    private static final List<AbstractArrow> arrows = new ArrayList<>();

    /**
     * State is keyed by name string, not entity, so it outlives respawns until onRulerEnd removes
     * it.
     */
    private static State state(ServerPlayer player) {
        return states.computeIfAbsent(player.getName().getString(), n -> new State());
    }

    private static boolean canFight(ServerPlayer player) {
        return RulerServer.isRuler(player) && player.isAlive() && !player.isSpectator();
    }

    private static int tier(ServerPlayer player, RulerGear.Slot slot) {
        return RulerServer.getTiers(player)[slot.ordinal()];
    }

    // ------------------------------------------------------------------
    // Melee
    // ------------------------------------------------------------------

    /** The strike rules, shared with {@link RulerAbilities}: any foe, plus an
     *  Animal that is not a Unit when it is the chosen target. */
    static boolean canStrike(ServerPlayer player, Entity e, boolean chosen) {
        if (!(e instanceof LivingEntity living) || e == player || !living.isAlive()) return false;
        if (RulerAbilities.isFoeOf(player, e)) return true;
        return chosen && e instanceof Animal && !(e instanceof Unit);
    }

    /** Swing at `aim`, dealing strength-buffed damage to every valid target in the frontal arc. */
    public static void melee(ServerPlayer player, Vec3 aim, int targetId) {
        if (!canFight(player) || !(player.level() instanceof ServerLevel level)) return;
        State s = state(player);
        long now = level.getGameTime();
        int swordTier = tier(player, RulerGear.Slot.SWORD);
        // The finisher's extra recovery is added when the previous swing was the finisher, so the
        // swing after it waits longer.
        int rest = swingTicks(swordTier) + (s.combo == 2 ? FINISHER_EXTRA_TICKS : 0);
        // The minus one lets a swing packet that lands one tick early still count. With tier 1 and
        // no finisher, rest is 12, so a swing 11 ticks after the last goes through.
        if (now - s.lastSwing < rest - 1) return; // rhythm: a spam-packet swings no faster
        // The combo advances only if this swing follows the last within the window plus the rest;
        // otherwise it restarts at 0. With rest 12 the limit is 36 ticks, and after the finisher
        // (combo 2) the next swing wraps back to 0.
        s.combo = (now - s.lastSwing <= COMBO_WINDOW_TICKS + rest) ? (s.combo + 1) % 3 : 0;
        s.lastSwing = now;
        boolean finisher = s.combo == 2;

        Vec3 origin = player.position();
        Vec3 dir = new Vec3(aim.x - origin.x, 0, aim.z - origin.z);
        // If the aim is on top of the player, the facing yaw is used, so normalize never sees a
        // zero vector.
        if (dir.lengthSqr() < 1.0E-4) dir = Vec3.directionFromRotation(0, player.getYRot());
        dir = dir.normalize();
        double reach = finisher ? FINISHER_REACH : MELEE_REACH;
        double cosHalf = Math.cos(Math.toRadians(finisher ? FINISHER_ARC_HALF_DEG : ARC_HALF_DEG));
        float damage = swordDamage(swordTier);
        MobEffectInstance strength = player.getEffect(MobEffects.STRENGTH);
        // Each Strength level adds 3 before the finisher multiplier. For example, tier 3 with
        // Strength II on a finisher gives (5 + 6) * 1.6 = 17.6.
        if (strength != null) damage += 3.0F * (strength.getAmplifier() + 1);
        if (finisher) damage *= FINISHER_MULT;

        Entity chosen = targetId >= 0 ? level.getEntity(targetId) : null;
        int hits = 0;
        // The box is one block wider than reach because the reach test below measures to the
        // target's box edge, which can lie outside a center-based box.
        AABB around = player.getBoundingBox().inflate(reach + 1.0, 2.0, reach + 1.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, around,
                candidate -> candidate != player && candidate.isAlive())) {
            if (!canStrike(player, e, e == chosen)) continue;
            AABB bb = e.getBoundingBox(); // reach measured to the box edge, not the center
            double nx = Mth.clamp(origin.x, bb.minX, bb.maxX) - origin.x;
            double nz = Mth.clamp(origin.z, bb.minZ, bb.maxZ) - origin.z;
            // The extra 0.4 gives a small allowance beyond the nominal reach.
            if (Math.sqrt(nx * nx + nz * nz) > reach + 0.4) continue;
            // Targets within 0.8 blocks, or the chosen target, are hit regardless of the arc.
            Vec3 to = new Vec3(e.getX() - origin.x, 0, e.getZ() - origin.z);
            // The chosen target bypasses only the arc test. It must still pass the reach and
            // height tests.
            if (to.lengthSqr() > 0.8 * 0.8 && to.normalize().dot(dir) < cosHalf && e != chosen) continue;
            if (Math.abs(e.getY() - origin.y) > 2.5) continue; // too far above or below
            if (strike(player, level, e, damage, finisher, dir)) hits++;
        }

        player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false); // everyone sees the arm move
        Vec3 front = origin.add(dir.scale(1.4)).add(0, 1.0, 0);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, front.x, front.y, front.z, finisher ? 2 : 1, 0.2, 0.0, 0.2, 0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                hits == 0 ? SoundEvents.PLAYER_ATTACK_NODAMAGE
                        : finisher ? SoundEvents.PLAYER_ATTACK_STRONG : SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, hits == 0 ? 0.6F : 1.0F, finisher ? 0.85F : 1.0F + s.combo * 0.08F);
    }

    private static boolean strike(ServerPlayer player, ServerLevel level, LivingEntity target,
                                  float damage, boolean finisher, Vec3 dir) {
        // Clearing the invulnerable time lets hits land faster than vanilla's hurt cooldown would
        // allow.
        target.setInvulnerableTime(0); // each swing must be able to land
        DamageSource source = player.damageSources().playerAttack(player);
        // A refused hit does not count as a strike, so it triggers no knockback, particles or
        // strike callback.
        if (!target.hurtServer(level, source, damage)) return false;
        // The direction is negated because knockback pushes away from the given vector. Here it
        // sends the target along the swing direction.
        target.knockback(finisher ? 0.9 : 0.3, -dir.x, -dir.z, source, damage);
        if (finisher) {
            level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.6), target.getZ(),
                    12, 0.3, 0.4, 0.3, 0.25);
        }
        RulerAbilities.onRulerStrike(player, target);
        return true;
    }

    // ------------------------------------------------------------------
    // Bow
    // ------------------------------------------------------------------

    /** Loose an arrow at `aim`. `draw` is the client's hold fraction; it is capped
     * by the time since the last shot, and the rest period and the shortest legal
     * hold are enforced here. */
    public static void shoot(ServerPlayer player, Vec3 aim, float draw) {
        if (!canFight(player) || !(player.level() instanceof ServerLevel level)) return;
        State s = state(player);
        long now = level.getGameTime();
        if (now - s.lastShot < SHOT_REST_TICKS) return;
        int bowTier = tier(player, RulerGear.Slot.BOW);
        // The client's draw is never trusted beyond the time since the last shot. With a tier 1
        // bow (20 ticks) and 10 ticks since the last shot, draw is capped at 0.5 whatever the
        // client sent.
        draw = Math.min(draw, Math.min(1.0F, (float) (now - s.lastShot) / drawTicks(bowTier)));
        // This check runs before lastShot is set, so a rejected tap does not restart the rest
        // period.
        if (draw < MIN_DRAW) return;
        s.lastShot = now;

        Vec3 from = arrowStart(player);
        // Far aims are pulled back along the same line, so the direction is kept and only the
        // distance drops to 48.
        if (aim.distanceTo(from) > MAX_SHOT_RANGE)
            aim = from.add(aim.subtract(from).normalize().scale(MAX_SHOT_RANGE));
        double speed = arrowSpeed(draw);
        Vec3 v = launchVelocity(from, aim, speed);

        ItemStack bow = ItemStack.EMPTY;
        // The loop stops at the first kit bow. Without one, a plain bow stands in as the arrow's
        // weapon.
        for (int i = 0; i < player.getInventory().getContainerSize() && bow.isEmpty(); i++)
            if (RulerGear.isKitBow(player.getInventory().getItem(i)))
                bow = player.getInventory().getItem(i);
        Arrow arrow = new Arrow(level, player, new ItemStack(Items.ARROW),
                bow.isEmpty() ? new ItemStack(Items.BOW) : bow.copy());
        arrow.setPos(from.x, from.y, from.z);
        arrow.shoot(v.x, v.y, v.z, (float) speed, 0); // no inaccuracy
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED; // never a free drop
        arrow.setBaseDamage(arrowDamage(bowTier));
        // Only a full draw, within float tolerance, makes a crit arrow.
        arrow.setCritArrow(draw >= 0.999F);
        arrow.addTag(ARROW_TAG);
        level.addFreshEntity(arrow);
        // Tracked so that onServerTick can discard the arrow if it sticks or flies too long.
        arrows.add(arrow);

        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARROW_SHOOT,
                SoundSource.PLAYERS, 1.0F, 1.0F / (level.getRandom().nextFloat() * 0.4F + 1.2F) + draw * 0.5F);
    }

    // ------------------------------------------------------------------
    // Dodge
    // ------------------------------------------------------------------

    /** A dodge: short-lived invulnerability frames, with particles and a sound. */
    public static void dodge(ServerPlayer player) {
        if (!canFight(player) || player.isPassenger() || !(player.level() instanceof ServerLevel level)) return;
        State s = state(player);
        long now = level.getGameTime();
        // The hardcoded 48 is used here, not DODGE_COOLDOWN_TICKS (50).
        if (now - s.lastDodge < 48) return;
        s.lastDodge = now;
        s.iframesUntil = now + RulerCombat.DODGE_IFRAMES;
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.2, player.getZ(),
                8, 0.3, 0.05, 0.3, 0.02);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BREEZE_JUMP, SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    public static void onRulerEnd(ServerPlayer player) {
        states.remove(player.getName().getString());
    }

    /** Cancels attacks on a player during their dodge invulnerability frames,
     * unless the damage bypasses invulnerability. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent evt) {
        if (!(evt.getEntity() instanceof ServerPlayer player)) return;
        // Damage tagged to bypass invulnerability is always let through, even during a dodge.
        if (evt.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        State s = states.get(player.getName().getString());
        // The check is inclusive, so with 10 i-frames a dodge at tick T blocks attacks through
        // tick T+10.
        if (s != null && s.iframesUntil >= player.level().getGameTime()) evt.setCanceled(true);
    }

    /** Count a Ruler arrow that hits a valid target as a strike; hits on anything
     * else the Ruler may not strike are cancelled. */
    @SubscribeEvent
    public static void onArrowHit(ProjectileImpactEvent evt) {
        if (!evt.getProjectile().entityTags().contains(ARROW_TAG)) return;
        if (evt.getRayTraceResult() instanceof EntityHitResult hit
                && evt.getProjectile().getOwner() instanceof ServerPlayer player) {
            // This passes chosen as true, so an arrow may hit a non-Unit Animal just like a melee
            // chosen target.
            if (!canStrike(player, hit.getEntity(), true))
                evt.setCanceled(true); // not a valid target: the hit is ignored
            else if (hit.getEntity() instanceof LivingEntity target)
                RulerAbilities.onRulerStrike(player, target);
        }
    }

    /** Clear our arrows that are stuck or have flown too long. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END || arrows.isEmpty()) return;
        arrows.removeIf(a -> {
            // Arrows already removed elsewhere are only dropped from the list.
            if (a.isRemoved()) return true;
            // After 3 ticks of flight, near-zero motion means the arrow has stuck in something.
            // Arrows older than 120 ticks are removed either way.
            boolean stuck = a.tickCount > 3 && a.getDeltaMovement().lengthSqr() < 1.0E-4;
            if (stuck || a.tickCount > 120) { a.discard(); return true; }
            return false;
        });
    }
}
