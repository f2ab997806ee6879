package com.britenix.reignofnether.ruler;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.forge.client.event.RenderLevelStageEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.MyRenderer;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Client-side combat state for the orbit view.
 *
 * Left-click swings the sword at the target under the cursor (or walks toward a
 * foe that is out of reach), hold right to draw a tier-scaled arrow toward the
 * cursor's world point, and sneak dodges.
 *
 * The mouse icon shows what the click means before it is made (red over a foe
 * in reach, gold over a block, white elsewhere, a live draw indicator while
 * bow-aiming), and a sweeping arc is painted on the ground for every swing.
 */
public class RulerCombatClient {

    private static final Minecraft MC = Minecraft.getInstance();

    /** Vertical soft-lock tolerance: forgives height differences and pitch jitter. */
    private static final double SOFT_LOCK = 2.5;
    /** Range at which a left-click on a foe means "walk to it and strike". */
    private static final double APPROACH_RANGE = 16;
    /** Beyond this, pixel-hunt clicks and approach commands find nothing. */
    private static final double TARGET_RANGE = 40;

    /** What this click means: the entity the cursor isolates, if any. */
    private static LivingEntity target = null;
    /** Whether a swing will land on the target from here. */
    private static boolean targetInReach = false;
    /**
     * The target's centre, else the cursor's world point: where shots aim, the
     * bow sight points and the body turns while drawing.
     */
    private static Vec3 aimPoint = null;

    private static int combo = -1;
    private static int lastSwingTick = -1000;
    private static boolean approaching = false;

    private static boolean drawing = false;
    private static long drawStartMs = 0;
    /** Dodge gate: next tick allowed, plus the wall clock the HUD counts. */
    private static int dodgeReadyTick = 0;
    private static long dodgeReadyAtMs = 0;
    private static int dashTicksLeft = 0;
    private static Vec3 dashDir = Vec3.ZERO;
    /** For edge-detecting the sneak key into dodges. */
    private static boolean shiftWasDown = false;

    /** One strike's arc telegraph, kept until it stops being worth drawing. */
    private record Swing(long startMs, Vec3 origin, float yaw, boolean finisher) {}

    private static final List<Swing> swings = new ArrayList<>();
    private static final long SWING_FLASH_MS = 230;

    // =====================================================================
    // Targeting
    // =====================================================================

    /**
     * Enemies the local player may fight: hostile owned units and non-creative
     * players the nation rules allow engaging, and monsters.
     */
    static boolean isFoe(LivingEntity e) {
        LocalPlayer me = MC.player;
        if (me == null || e == me || !e.isAlive() || e.isSpectator())
            return false;
        if (e instanceof Unit unit)
            return !unit.getOwnerName().isBlank() &&
                   UnitClientEvents.getPlayerToEntityRelationship(e) == Relationship.HOSTILE &&
                   NationClient.canIEngage(unit.getOwnerName(), e);
        if (e instanceof Player p)
            return !p.isCreative() &&
                   UnitClientEvents.getPlayerToEntityRelationship(e) == Relationship.HOSTILE &&
                   NationClient.canIEngage(p.getName().getString(), e);
        return e instanceof Enemy;
    }

    /**
     * Chickens, cows and their kin. Only struck on a deliberate click-on: an
     * untargeted swing next to a farm still strikes the ground.
     */
    private static boolean isStrikable(LivingEntity e) {
        return isFoe(e) || e instanceof Animal && !(e instanceof Unit) && e.isAlive();
    }

    /**
     * Resolve what the cursor means and where the click will strike. The resulting
     * {@link #target} draws the lock ring and mouse icon, and {@link #aimPoint} aims shots.
     *
     * A strikable entity under the cursor wins; otherwise the foe closest to the cursor
     * line is chosen. Targets further than {@link #TARGET_RANGE} are dropped.
     */
    public static void updateTarget(Entity hover, Vec3 cursorPoint, Vec3 rayFrom, Vec3 rayDir) {
        LocalPlayer me = MC.player;
        if (me == null || MC.level == null) {
            target = null;
            return;
        }

        LivingEntity best = null;
        // A strikable entity directly under the cursor always wins.
        if (hover instanceof LivingEntity le && isStrikable(le))
            best = le;
        else {
            // While attacking or drawing, keep the current foe as long as it stays
            // near the cursor line, so small cursor misses don't drop it mid-fight.
            boolean fighting = RulerView.isLeftDown() || drawing;
            // The sticky foe is kept within 6 blocks of the cursor line, which is looser than the
            // SOFT_LOCK used for new picks, so a held foe is harder to lose than to gain.
            if (fighting && target != null && target.isAlive() && isFoe(target) &&
                rayDistance(target, rayFrom, rayDir) < 6)
                best = target;
            else {
                // Otherwise the foe closest to the cursor line, within soft-lock distance.
                double bestD = SOFT_LOCK;
                // The search box is 30 blocks out horizontally but TARGET_RANGE is 40, so fresh
                // soft-lock picks never come from beyond about 30. Only a hovered or held entity
                // can reach the 40 cutoff below.
                AABB around = me.getBoundingBox().inflate(30, 12, 30);
                for (LivingEntity e : MC.level.getEntitiesOfClass(LivingEntity.class, around, RulerCombatClient::isFoe)) {
                    // Subtracting half the hitbox width measures to the foe's edge, so wide foes
                    // lock from further off the line. A result below zero always beats SOFT_LOCK.
                    double d = rayDistance(e, rayFrom, rayDir) - e.getBbWidth() / 2f;
                    if (d < bestD) {
                        bestD = d;
                        best = e;
                    }
                }
            }
        }
        // A foe out of reach may still be approached, but only one within reach is swung at.
        if (best != null && best.distanceTo(me) > TARGET_RANGE)
            best = null; // too far even to chase

        target = best;
        // Reach is the horizontal distance to the hitbox, up to 3 blocks, and height has its own
        // limit. A foe one block below but touching horizontally is in reach; one 3 blocks up is
        // not.
        targetInReach = best != null
            && reachTo(me, best) <= 3.0
            && Math.abs(best.getY() - me.getY()) <= SOFT_LOCK;
        // Aim at the hitbox centre so arrows and facing point at the body, not the feet.
        aimPoint = best != null ? best.getBoundingBox().getCenter() : cursorPoint;
    }

    /**
     * Perpendicular distance from the ray (origin, direction) to the entity's
     * centre. Maximal when the entity is behind the ray's origin.
     */
    private static double rayDistance(LivingEntity e, Vec3 from, Vec3 dir) {
        Vec3 c = e.getBoundingBox().getCenter().subtract(from);
        double t = c.dot(dir);
        // A ray hitting the entity's centre behind its origin returns MAX_VALUE, which fails both
        // the 6-block keep test and the SOFT_LOCK test, so nothing behind the camera is ever
        // picked.
        if (t <= 0)
            return Double.MAX_VALUE;
        return c.subtract(dir.scale(t)).length();
    }

    /**
     * Horizontal distance from {@code from} to {@code to}'s hitbox -- the real
     * reach, not the centre-to-centre distance.
     */
    private static double reachTo(Entity from, Entity to) {
        AABB bb = to.getBoundingBox();
        // The clamp gives the closest hitbox point to the player's feet. When the player stands
        // inside the box horizontally, both offsets are 0 and reach is 0.
        double nx = Mth.clamp(from.getX(), bb.minX, bb.maxX) - from.getX();
        double nz = Mth.clamp(from.getZ(), bb.minZ, bb.maxZ) - from.getZ();
        return Math.sqrt(nx * nx + nz * nz);
    }

    // =====================================================================
    // Combat input
    // =====================================================================

    public static boolean hasTarget() {
        return target != null;
    }

    public static boolean isDrawing() {
        return drawing;
    }

    /**
     * Run combat for this tick. Returns whether left-click was consumed.
     */
    public static boolean tick(LocalPlayer player,
                               boolean leftDown, boolean leftPressed,
                               boolean rightDown, boolean rightOnPassage,
                               HitResult hit) {
        // The dash is applied before dodge input so a dodge started this tick is not counted down
        // yet: its own velocity is set in tryDodge and the following ticks hold it.
        if (dashTicksLeft > 0) {
            dashTicksLeft--;
            Vec3 v = player.getDeltaMovement();
            // Vertical speed is kept, so the dash does not cancel gravity or the 0.2 hop from
            // tryDodge.
            player.setDeltaMovement(dashDir.x * 0.7, v.y, dashDir.z * 0.7);
        }

        // Pressing sneak dodges.
        boolean shift = MC.options.keyShift.isDown();
        // Only the press edge dodges; holding sneak triggers one dodge, not one per tick.
        if (shift && !shiftWasDown)
            tryDodge(player);
        shiftWasDown = shift;

        approaching = false;
        boolean leftUsed = false;
        // Left-click is ignored while drawing the bow.
        if (leftDown && !drawing) {
            if (target != null) {
                leftUsed = true;
                if (targetInReach) {
                    // Right here: strike it.
                    trySwing(player, target.position(), target.getId());
                } else if (isFoe(target) && player.distanceTo(target) <= APPROACH_RANGE &&
                           dashTicksLeft == 0) {
                    // Within approach range and not dashing: walk to it.
                    approaching = true;
                }
            } else if (!(hit instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK)) {
                // Strike the ground/air (not a block the player is working on).
                leftUsed = true;
                Vec3 at = RulerView.getCursorPoint();
                if (at != null)
                    trySwing(player, at, -1);
            }
        }

        // Bow: hold right to draw, release to loose. Right-click on a passage doesn't draw.
        if (rightDown && !rightOnPassage && !drawing && !leftDown) {
            drawing = true;
            drawStartMs = Util.getMillis();
            RulerView.selectTool(RulerGear::isKitBow);
        }

        // Releasing right ends the draw. A draw under 0.15 (15% of full) is cancelled with no
        // shot, so quick right taps are harmless.
        if (drawing && !rightDown) {
            float draw = drawFraction();
            drawing = false;
            // aimPoint is null only before the first updateTarget or after a null cursor point;
            // then the draw is discarded.
            if (draw >= 0.15f && aimPoint != null) {
                RulerCombatPacket.shoot(aimPoint, draw);
                faceTowards(player, aimPoint);
            }
        }

        return leftUsed;
    }

    private static int tier(RulerGear.Slot slot) {
        return RulerClient.getTier(slot);
    }

    /**
     * Swing the sword at a point once its tier-scaled rest has passed. Quick
     * follow-ups cycle a three-hit combo whose third hit is a finisher, and the
     * body turns to face the swing.
     */
    private static void trySwing(LocalPlayer player, Vec3 aim, int targetId) {
        int now = player.tickCount;
        // The rest depends on the combo index before it advances, so the recovery tail applies to
        // the swing after a finisher (combo == 2), not to the finisher itself.
        int rest = RulerCombat.swingTicks(tier(RulerGear.Slot.SWORD))
            + (combo == 2 ? 4 : 0); // the finisher carries a recovery tail
        // A swing attempted during the rest is dropped silently, leaving the combo, facing and
        // swing list unchanged.
        if (now - lastSwingTick < rest)
            return;

        // A follow-up within 24 ticks after the rest ends continues the combo (0, 1, 2, then back
        // to 0); a slower one restarts at 0. With lastSwingTick starting at -1000, the first swing
        // always starts at 0.
        combo = (now - lastSwingTick <= 24 + rest) ? (combo + 1) % 3 : 0;
        lastSwingTick = now;

        // Switch to a sword before swinging.
        RulerView.selectTool(s -> s.is(ItemTags.SWORDS));
        faceTowards(player, aim);
        player.swing(InteractionHand.MAIN_HAND, player.getMainHandItem().getAttackAnimation(), false);
        RulerCombatPacket.melee(aim, targetId);
        swings.add(new Swing(Util.getMillis(), player.position(),
            player.getYRot(), combo == 2));
    }

    /** Turn the body to face a world point, keeping head and body in step. */
    private static void faceTowards(LocalPlayer player, Vec3 point) {
        double dx = point.x - player.getX();
        double dz = point.z - player.getZ();
        // Under 1/100 of a block horizontally, atan2 would give a jittery yaw, so the facing is
        // left as is.
        if (dx * dx + dz * dz < 1e-4)
            return;
        // atan2(-dx, dz) matches Minecraft's yaw convention: 0 faces +Z and 90 faces -X. For
        // example, a point due east (dx = 1, dz = 0) gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        player.yBodyRot = yaw;
    }

    public static float drawFraction() {
        if (!drawing)
            return 0;
        long ms = Util.getMillis() - drawStartMs;
        // Draw time in ticks times 50 ms gives a wall-clock duration, so the fraction rises
        // smoothly between ticks. With 20 draw ticks, 500 ms gives 0.5 and anything from 1000 ms
        // on gives 1.
        return Math.min(1f, ms / (RulerCombat.drawTicks(tier(RulerGear.Slot.BOW)) * 50f));
    }

    /**
     * Dash in the direction of the movement keys (relative to the camera), else
     * toward the cursor point, else along the body's facing.
     */
    private static void tryDodge(LocalPlayer player) {
        // The dodge is refused while on cooldown, mounted, airborne or with a screen open. The
        // edge is still consumed, so holding sneak will not fire once the gate opens.
        if (player.tickCount < dodgeReadyTick || player.isPassenger() || !player.onGround() ||
            MC.gui.screen() != null)
            return;

        float f = (MC.options.keyUp.isDown() ? 1 : 0) - (MC.options.keyDown.isDown() ? 1 : 0);
        float l = (MC.options.keyLeft.isDown() ? 1 : 0) - (MC.options.keyRight.isDown() ? 1 : 0);

        Vec3 dir;
        if (f != 0 || l != 0) {
            // Input is relative to the camera yaw, not the body: a sidestep goes
            // where the ruler pushed, not where the body happens to be turned.
            double c = Math.toRadians(RulerView.getCamYaw());
            // This rotates (strafe, forward) by the camera yaw. At yaw 0, forward is +Z and left
            // is +X, matching the directionFromRotation convention.
            dir = new Vec3(l * Math.cos(c) - f * Math.sin(c), 0, f * Math.cos(c) + l * Math.sin(c));
        } else if (RulerView.getCursorPoint() != null) {
            // Without input, dodge toward the cursor.
            Vec3 at = RulerView.getCursorPoint();
            dir = new Vec3(at.x - player.getX(), 0, at.z - player.getZ());
        } else {
            dir = Vec3.directionFromRotation(0, player.getYRot());
        }
        // Covers a cursor point directly under the player, where normalize would otherwise give a
        // zero or NaN direction.
        if (dir.lengthSqr() < 1e-4)
            dir = Vec3.directionFromRotation(0, player.getYRot());
        dashDir = dir.normalize();
        dashTicksLeft = 5; // ~0.7 blocks/tick over the 5

        // The tick gate and the wall-clock gate both stand for 2.5 s (50 ticks at 20 per second).
        // The tick gate allows the dodge and the clock gate drives the HUD, so they can drift
        // apart under lag.
        dodgeReadyTick = player.tickCount + 50;
        dodgeReadyAtMs = Util.getMillis() + 2500;
        player.setDeltaMovement(dashDir.x * 0.7, 0.2, dashDir.z * 0.7);
        // The body visibly turns the way the ruler dodged.
        faceTowards(player, player.position().add(dashDir));
        RulerCombatPacket.dodge();
    }

    /** 0..1 recovery rest left on the dodge, for the HUD ring. */
    public static float dodgeRest() {
        long left = dodgeReadyAtMs - Util.getMillis();
        // Scaled by 2500 ms: 1 right after a dodge, 0.5 halfway through, 0 once ready.
        return left <= 0 ? 0f : Math.min(1f, left / 2500f);
    }

    /** Milliseconds left until the next dodge is allowed. */
    public static long dodgeRestMs() {
        return Math.max(0L, dodgeReadyAtMs - Util.getMillis());
    }

    /**
     * Clears sneak from the input (sneak is the dodge key), steers approaches,
     * and returns the yaw the body should face, or null to leave it alone.
     */
    public static Float adjustMovement(LocalPlayer player, ClientInput input) {
        Input k = input.keyPresses;
        // Sneak is stripped every tick so the dodge key never crouches the player.
        if (k.shift())
            input.keyPresses = new Input(k.forward(), k.backward(), k.left(), k.right(), k.jump(), false, k.sprint());

        boolean keys = input.moveVector.x != 0 || input.moveVector.y != 0;
        // Drawing takes priority over melee facing, so a bowman turns to the aim point even with a
        // target locked.
        if (drawing && aimPoint != null) // turn the bowman to the aim
            return yawTowards(player, aimPoint);

        // Face the target while attacking or approaching it.
        if (target != null && (RulerView.isLeftDown() || approaching)) {
            if (approaching && !keys) {
                // The move vector is read relative to the camera yaw, so aim it
                // at the target in camera terms to walk straight toward it.
                // A player's own key input is left untouched.
                double c = Math.toRadians(RulerView.getCamYaw());
                float yaw = yawTowards(player, target.position());
                // The angle is relative to the camera. The vector (-sin d, cos d) is forward when
                // the target lies straight along the camera yaw (d = 0).
                double d = Math.toRadians(yaw) - c;
                input.moveVector = new Vec2((float) -Math.sin(d), (float) Math.cos(d));
                // Jump when walking into a wall on the way.
                if (player.horizontalCollision && player.onGround())
                    input.keyPresses = new Input(input.keyPresses.forward(), input.keyPresses.backward(),
                        input.keyPresses.left(), input.keyPresses.right(), true, false, input.keyPresses.sprint());
            }
            return yawTowards(player, target.position());
        }
        return null;
    }

    private static float yawTowards(Entity entity, Vec3 point) {
        return (float) Math.toDegrees(Math.atan2(-(point.x - entity.getX()), point.z - entity.getZ()));
    }

    /**
     * Cooldowns, the combo and the sneak edge are kept, so a reset cannot be used to skip the
     * dodge rest or a finisher's recovery.
     */
    public static void reset() {
        target = null;
        drawing = false;
        approaching = false;
        dashTicksLeft = 0;
        swings.clear();
    }

    // =====================================================================
    // World-space rings on the ground: where the swing lands, what is locked,
    // and the live arrow draw.
    // =====================================================================

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent evt) {
        if (evt.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS ||
            !RulerView.isActive() || MC.player == null || MC.level == null || MC.gui.screen() != null)
            return;
        // Cleared per frame rather than per ring, so rings sharing ground samples in one frame
        // reuse them.
        groundCache.clear(); // fresh samples every frame: blocks break and build under the ring

        PoseStack pose = evt.getPoseStack();
        Vec3 cam = MC.gameRenderer.mainCamera().position();
        long now = Util.getMillis();
        // Wrapping every 100 s keeps the seconds value small enough for float sin and spin math.
        // It causes a visible jump in spin phase once per wrap.
        float t = (now % 100000) / 1000f; // wrapped to keep float precision
        LocalPlayer me = MC.player;

        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);

        List<float[]> rings = new ArrayList<>();
        // All ground rings are built inside one submit.
        MyRenderer.submit(pose, RenderTypes.debugQuads(), (p, vc) -> {
            // Expired swings are pruned inside the render pass, so the list only grows while no
            // frame is rendered.
            swings.removeIf(s -> now - s.startMs > SWING_FLASH_MS);
            for (Swing s : swings) {
                float age = (now - s.startMs) / (float) SWING_FLASH_MS;
                // The alpha fades quadratically from 0.42 to 0 over SWING_FLASH_MS; halfway
                // through it is 0.105.
                float a = 0.42f * (1f - age) * (1f - age);
                double half = s.finisher ? 80 : 55;         // half arc width, degrees
                double reach = s.finisher ? 3.6 : 3.0;      // the finisher overreaches
                float r = s.finisher ? 1.0f : 1.00f;
                float g = s.finisher ? 0.82f : 1.00f;
                float b = s.finisher ? 0.32f : 1.00f;
                // Adding 90 converts Minecraft yaw to the cos/sin angle used by onGround: yaw 0
                // (+Z) becomes 90 degrees, where sin = 1 on the z axis.
                double mid = Math.toRadians(s.yaw + 90);    // yaw -> world angle of the facing direction
                // The inner edge grows from 45% to 70% of reach as the swing ages, so the band
                // thins outward.
                arcBand(vc, p, s.origin, reach * (0.45 + 0.25 * age), reach,
                    mid - Math.toRadians(half), mid + Math.toRadians(half), 20, r, g, b, a, 0.06);
            }

            if (drawing && aimPoint != null)
                drawBowSight(vc, p, me, now);
            else if (target != null)
                drawLock(vc, p, target, t);
            else if (RulerView.getCursorPoint() != null)
                drawCursorRing(vc, p, RulerView.getCursorPoint(), t);
        });
        // The health bar is submitted outside the ground batch because it needs an on-top render
        // type.
        if (target != null && !drawing)
            drawHealthBar(pose, target, cam);
        pose.popPose();
    }

    /** No target: white ring on open ground, gold over a block. */
    private static void drawCursorRing(VertexConsumer vc, PoseStack.Pose p, Vec3 at, float t) {
        boolean work = MC.hitResult instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK;
        float r = work ? 1.0f : 1.00f;
        float g = work ? 0.82f : 1.00f;
        float b = work ? 0.32f : 1.00f;
        arcBand(vc, p, at, 0.32, 0.46, 0, Math.PI * 2, 28, r, g, b, 0.75f, 0.05);
        double spin = t * 0.6; // four slow sparks orbiting the ring
        for (int i = 0; i < 4; i++) {
            double a = spin + i * Math.PI / 2;
            arcBand(vc, p, at, 0.54, 0.74, a - 0.11, a + 0.11, 2, r, g, b, 0.9f, 0.05);
        }
        arcBand(vc, p, at, 0.0, 0.08, 0, Math.PI * 2, 10, r, g, b, 0.9f, 0.05);
    }

    /** The lock: warm ring, red once the strike will land. */
    private static void drawLock(VertexConsumer vc, PoseStack.Pose p, LivingEntity e, float t) {
        float pt = MC.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Vec3 at = e.getPosition(pt);
        float r = targetInReach ? 1.0f : 1.00f;
        float g = targetInReach ? 0.27f : 0.62f;
        float b = targetInReach ? 0.22f : 0.20f;
        double base = Math.max(0.5, e.getBbWidth() * 0.75);
        double pulse = 1 + 0.06 * Math.sin(t * 7);
        arcBand(vc, p, at, base - 0.07, base + 0.07, 0, Math.PI * 2, 36, r, g, b, 0.85f, 0.05);
        double spin = t * (targetInReach ? 1.6 : 0.8); // four slow brackets turning in
        for (int i = 0; i < 4; i++) {
            double a = spin + i * Math.PI / 2;
            arcBand(vc, p, at, (base + 0.16) * pulse, (base + 0.36) * pulse,
                a - 0.34, a + 0.34, 6, r, g, b, 0.95f, 0.05);
        }
    }

    /**
     * While drawing: the predicted arrow path to the aim point with a landing
     * ring. Draw strength colours it pale blue to gold, and the ring tightens as
     * the draw builds and pulses at full.
     */
    private static void drawBowSight(VertexConsumer vc, PoseStack.Pose p, LocalPlayer me, long now) {
        float draw = drawFraction();
        Vec3 from = RulerCombat.arrowStart(me);
        Vec3 aim = aimPoint;
        // The aim is capped at 48 blocks along the same line, and the path at 56, so a far cursor
        // cannot stretch the preview without bound.
        if (aim.distanceTo(from) > 48.0)
            aim = from.add(aim.subtract(from).normalize().scale(48.0));
        // The preview speed uses at least the 0.15 minimum draw, so an early sight shows the
        // weakest real shot, not a zero-speed arc.
        double speed = RulerCombat.arrowSpeed(Math.max(draw, 0.15f));
        Vec3 v = RulerCombat.launchVelocity(from, aim, speed);
        boolean full = draw >= 0.999f;
        float r = full ? 1.0f : Mth.lerp(draw, 0.55f, 0.9f);
        float g = full ? 0.82f : Mth.lerp(draw, 0.8f, 0.85f);
        float b = full ? 0.32f : Mth.lerp(draw, 1.0f, 0.55f);

        Vec3 pos = from, land = aim, vel = v;
        Vec3 up = new Vec3(0, 1, 0);
        // Each step is one tick of flight, up to 120 ticks. Speed is damped by 0.99 and gravity
        // lowers vy by 0.05 per tick, which must mirror the arrow the server fires for the landing
        // ring to be true.
        for (int i = 0; i < 120; i++) {
            Vec3 next = pos.add(vel);
            BlockHitResult hit = MC.level.clip(new ClipContext(pos, next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, me));
            boolean stop = hit.getType() != HitResult.Type.MISS;
            Vec3 end = stop ? hit.getLocation() : next;
            // Only every other step is drawn and the first is skipped, giving a dashed ribbon that
            // starts clear of the bow.
            if (i % 2 == 0 && i > 0) { // ribbon segments stepping along the path
                Vec3 d = end.subtract(pos);
                Vec3 side = d.cross(up);
                // For a vertical path the cross product with up vanishes, so a fixed sideways
                // offset stands in to keep the ribbon from collapsing.
                if (side.lengthSqr() < 1e-6) side = new Vec3(0.05, 0, 0);
                side = side.normalize().scale(0.06);
                quad(vc, p, pos.subtract(side), pos.add(side), end.add(side), end.subtract(side), r, g, b, 0.75f);
            }
            if (stop) {
                land = end;
                break;
            }
            pos = next;
            vel = new Vec3(vel.x * 0.99, vel.y * 0.99 - 0.05, vel.z * 0.99);
            if (pos.distanceTo(from) > 56.0) {
                land = pos;
                break;
            }
        }

        double radius = Mth.lerp(draw, 1.3, 0.35) * (full ? 1 + 0.08 * Math.sin(now / 90.0) : 1);
        arcBand(vc, p, land, radius - 0.08, radius + 0.07, 0, Math.PI * 2, 32, r, g, b, 0.9f, 0.05);
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2 + Math.PI / 4;
            arcBand(vc, p, land, radius + 0.1, radius + 0.32, a - 0.06, a + 0.06, 2, r, g, b, 0.85f, 0.05);
        }
        arcBand(vc, p, land, 0.0, 0.07, 0, Math.PI * 2, 10, r, g, b, 0.9f, 0.05);
    }

    /**
     * The target's health, drawn as a bar in the world above it. Turns with the
     * camera yaw so it reads from any side.
     */
    private static void drawHealthBar(PoseStack pose, LivingEntity e, Vec3 cam) {
        float pt = MC.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Vec3 top = e.getPosition(pt).add(0, e.getBbHeight() + 0.45, 0);
        // The divisor is floored at 1 so a zero max health cannot divide by zero; the clamp holds
        // overheal and negatives in 0..1.
        float frac = Mth.clamp(e.getHealth() / Math.max(1f, e.getMaxHealth()), 0f, 1f);

        // A horizontal bar facing the camera: right along the screen, in the ground plane.
        float yaw = MC.gameRenderer.mainCamera().yRot();
        double c = Math.toRadians(yaw);
        // For camera yaw c, (-cos c, 0, -sin c) is the screen's rightward direction in the ground
        // plane. At yaw 0 the camera faces +Z and right is -X.
        Vec3 right = new Vec3(-Math.cos(c), 0, -Math.sin(c));
        double w = Math.max(0.8, e.getBbWidth() * 1.2);
        double h = 0.10;
        Vec3 left  = top.subtract(right.scale(w / 2));
        Vec3 lUp   = left.add(0, h, 0);
        Vec3 rgt   = top.add(right.scale(w / 2));
        Vec3 rUp   = rgt.add(0, h, 0);
        Vec3 mid   = left.add(right.scale(w * frac));
        Vec3 mUp   = mid.add(0, h, 0);
        boolean foe = isFoe(e);

        // on-top: must read through the terrain the target stands under.
        MyRenderer.submitOnTop(pose, RenderTypes.debugQuads(), (p, vc) -> {
            Vec3 border = right.scale(0.03);
            quad(vc, p, left.subtract(border).add(0, -0.03, 0), rgt.add(border).add(0, -0.03, 0),
                rUp.add(border).add(0, 0.03, 0), lUp.subtract(border).add(0, 0.03, 0), 0.05f, 0.05f, 0.06f, 0.75f);
            quad(vc, p, left, mid, mUp, lUp,
                // red when the target is a foe, green otherwise
                foe ? 0.90f : 0.45f, foe ? 0.20f : 0.85f, foe ? 0.18f : 0.35f, 0.95f);
        });
    }

    /** Ground heights sampled this frame, keyed by block; cleared every frame. */
    private static final Long2DoubleOpenHashMap groundCache = new Long2DoubleOpenHashMap();

    private static double groundY(double x, double z, double nearY) {
        int bx = Mth.floor(x), bz = Mth.floor(z);
        // Start half a block above the sample height and scan 4 blocks down (dy 0 to -3). A centre
        // standing on a slab or step still finds the surface it is on.
        int by = Mth.floor(nearY + 0.5); // start half a block up, then search down
        // The cache key includes the start block's Y, so rings at different heights over the same
        // column never share a sample.
        long key = BlockPos.asLong(bx, by, bz);
        if (groundCache.containsKey(key))
            return groundCache.get(key);
        // If no collision shape is found in the 4 blocks, the ring vertex stays at the centre's
        // height instead of dropping.
        double y = nearY; // no ground found below: keep the centre's height
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy >= -3; dy--) {
            pos.set(bx, by + dy, bz);
            VoxelShape shape = MC.level.getBlockState(pos).getCollisionShape(MC.level, pos);
            if (!shape.isEmpty()) {
                // Using the shape's top, not the block's top, seats rings on slabs, carpets and
                // paths.
                y = by + dy + shape.max(Direction.Axis.Y);
                break;
            }
        }
        groundCache.put(key, y);
        return y;
    }

    private static void arcBand(VertexConsumer vc, PoseStack.Pose p, Vec3 centre,
                                double r0, double r1, double a0, double a1, int segments,
                                float r, float g, float b, float a, double lift) {
        // Arcs are cut into equal angular segments. Each segment's four corners are ground-sampled
        // on their own, so the band follows the terrain at the cost of up to four groundY calls
        // per segment.
        double step = (a1 - a0) / segments;
        for (int i = 0; i < segments; i++) {
            double s0 = a0 + i * step, s1 = s0 + step;
            Vec3 i0 = onGround(centre, r0, s0, lift);
            Vec3 o0 = onGround(centre, r1, s0, lift);
            Vec3 i1 = onGround(centre, r0, s1, lift);
            Vec3 o1 = onGround(centre, r1, s1, lift);
            quad(vc, p, i0, o0, o1, i1, r, g, b, a);
        }
    }

    private static Vec3 onGround(Vec3 centre, double radius, double angle, double lift) {
        double x = centre.x + Math.cos(angle) * radius;
        double z = centre.z + Math.sin(angle) * radius;
        return new Vec3(x, groundY(x, z, centre.y) + lift, z);
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose p, Vec3 v0, Vec3 v1, Vec3 v2, Vec3 v3,
                             float r, float g, float b, float a) {
        vc.addVertex(p, (float) v0.x, (float) v0.y, (float) v0.z).setColor(r, g, b, a);
        vc.addVertex(p, (float) v1.x, (float) v1.y, (float) v1.z).setColor(r, g, b, a);
        vc.addVertex(p, (float) v2.x, (float) v2.y, (float) v2.z).setColor(r, g, b, a);
        vc.addVertex(p, (float) v3.x, (float) v3.y, (float) v3.z).setColor(r, g, b, a);
    }

    // =====================================================================
    // The mouse icon
    // =====================================================================

    public static void drawCursor(GuiGraphicsExtractor pose) {
        Window window = MC.getWindow();
        // The raw mouse position is in window pixels; scaling by gui-width over window-width
        // converts it to GUI units. Max(1, …) avoids dividing by zero on a minimised window.
        float mx = (float) (MC.mouseHandler.xpos() * window.getGuiScaledWidth() / Math.max(1, window.getScreenWidth()));
        float my = (float) (MC.mouseHandler.ypos() * window.getGuiScaledHeight() / Math.max(1, window.getScreenHeight()));
        long now = Util.getMillis();
        pose.pose().pushMatrix();
        pose.pose().translate(mx, my);

        if (drawing) {
            float draw = drawFraction();
            boolean full = draw >= 0.999f;
            int col = full ? 0xFFF2C94C : lerpColour(0xFF8CC8FF, 0xFFE8D890, draw);
            float radius = Mth.lerp(draw, 15f, 6f);                    // the ring narrows as the draw builds
            for (int i = 0; i < 12; i++) {                             // the bowstring made literal, pulled taut as the draw builds
                double a = i * Math.PI / 6 + (full ? now / 400.0 : 0); // then orbits at full draw
                int x = Math.round((float) Math.cos(a) * radius);
                int y = Math.round((float) Math.sin(a) * radius);
                dot(pose, x, y, col);
            }
            dot(pose, 0, 0, col);
        } else if (target != null) {
            // Red exactly when the swing will land.
            int col = targetInReach ? 0xFFFF4A3A : 0xFFFFA040;
            // The rotation is undone by the opposite angle after the brackets, so the dot and any
            // later drawing stay unrotated without another push.
            pose.pose().rotate((float) (now / 1000.0 * (targetInReach ? 2.2 : 1))); // slow rotating brackets, faster once the hit will land
            float s = 1 + (targetInReach ? 0.12f * (float) Math.sin(now / 110.0) : 0);
            corners(pose, Math.round(7 * s), 4, col);
            pose.pose().rotate((float) -(now / 1000.0 * (targetInReach ? 2.2 : 1)));
            dot(pose, 0, 0, col);
        } else if (MC.hitResult instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK) {
            corners(pose, 6, 3, 0xFFF2C94C);  // warm gold over a block
            dot(pose, 0, 0, 0xFFF2C94C);
        } else {
            // A calm sight: faint white cross and dot.
            int col = 0xFFF4F4F4;
            for (int i = 0; i < 4; i++) {
                pose.pose().pushMatrix();
                pose.pose().rotate((float) (i * Math.PI / 2));
                outlinedRect(pose, 4, -1, 10, 1, col);
                pose.pose().popMatrix();
            }
            dot(pose, 0, 0, col);
        }

        pose.pose().popMatrix();
    }

    private static void dot(GuiGraphicsExtractor pose, int x, int y, int col) {
        outlinedRect(pose, x - 1, y - 1, x + 1, y + 1, col);
    }

    /** Four L-shaped brackets at radius {@code d}, each {@code len} px long. */
    private static void corners(GuiGraphicsExtractor pose, int d, int len, int col) {
        for (int i = 0; i < 4; i++) {
            pose.pose().pushMatrix();
            pose.pose().rotate((float) (i * Math.PI / 2));
            outlinedRect(pose, d - len, -d - 1, d + 1, -d + 1, col); // top arm
            outlinedRect(pose, d - 1, -d - 1, d + 1, -d + len, col); // side arm
            pose.pose().popMatrix();
        }
    }

    private static void outlinedRect(GuiGraphicsExtractor pose, int x0, int y0, int x1, int y1, int col) {
        // Each rect first gets a dark margin one pixel wider on every side, so the icon reads on
        // light and dark backgrounds.
        GuiComponent.fill(pose, x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0xB0101010);
        GuiComponent.fill(pose, x0, y0, x1, y1, col);
    }

    private static int lerpColour(int a, int b, float t) {
        int ar = a >> 16 & 0xFF, ag = a >> 8 & 0xFF, ab = a & 0xFF;
        int br = b >> 16 & 0xFF, bg = b >> 8 & 0xFF, bb = b & 0xFF;
        // Alpha is forced to opaque and each of red, green and blue is interpolated on its own. At
        // t = 0.5 between 0x00 and 0xFF a channel gives 0x80 (127.5 rounds up).
        return 0xFF000000 | Math.round(Mth.lerp(t, ar, br)) << 16
            | Math.round(Mth.lerp(t, ag, bg)) << 8 | Math.round(Mth.lerp(t, ab, bb));
    }
}
