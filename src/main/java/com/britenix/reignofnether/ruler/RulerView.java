package com.britenix.reignofnether.ruler;

import com.mojang.blaze3d.platform.Window;
import com.britenix.reignofnether.compat.Mouse;
import com.britenix.reignofnether.forge.client.event.InputEvent;
import com.britenix.reignofnether.forge.client.event.MovementInputUpdateEvent;
import com.britenix.reignofnether.forge.client.event.RenderHandEvent;
import com.britenix.reignofnether.forge.client.event.RenderLivingEvent;
import com.britenix.reignofnether.forge.client.event.ViewportEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.EventPriority;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;

import java.util.function.Predicate;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Ruler camera: a third-person view above and behind the real player with a free cursor.
 *
 * Control layer only:
 *  - pitch / FOV are locked, distance is set by scrolling; the camera yaw is turned with
 *    the rotation keys and middle-drag;
 *  - the hit-result under the cursor is picked from the CAMERA, limited to block and
 *    entity reach around the player;
 *  - mouse buttons are consumed here and handled once per tick in {@link #tickActions()}.
 */
public class RulerView {

    private static final Minecraft MC = Minecraft.getInstance();

    /** Default key code for the ruler view toggle. */
    public static final int TOGGLE_KEY = 25;

    private static final float PITCH = 55f;
    private static final float FOV = 50f;
    private static final float MIN_DISTANCE = 6f;
    private static final float MAX_DISTANCE = 30f;
    /** Reach from the player's eyes within which blocks and entities become the hit-result. */
    private static final double BLOCK_REACH = 4.5D;
    private static final double ENTITY_REACH = 3.2D;
    /** Max degrees the player's body turns toward its target per tick (movement response). */
    private static final float TURN_PER_TICK = 40f;
    private static final float ARROW_DEGREES_PER_SECOND = 120f;

    private static boolean wanted = true;
    private static boolean wasActive = false;
    private static CameraType savedCameraType = null;
    private static Boolean savedBob = null;

    private static float camYaw = 0f;
    private static float distance = 14f;

    private static Vec3 camPos = Vec3.ZERO;
    private static long lastFrameNanos = 0L;

    private static boolean leftDown = false;
    private static boolean rightDown = false;
    private static boolean middleDown = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static double lastMouseX = 0D;

    private static int useDelay = 0;
    private static boolean breaking = false;

    /** Visible surface point under the cursor (block/entity), or null when it points at sky. */
    private static Vec3 cursorPoint = null;

    public static boolean isActive() {
        return wanted
            && MC.player != null
            && MC.player.isAlive()
            && RulerClientHooks.isRuler(MC.player)
            && !OrthoviewClientEvents.isEnabled();
    }

    public static boolean isWanted() {
        return wanted;
    }

    public static void toggle() {
        wanted = !wanted;
    }

    public static float getCamYaw() {
        return camYaw;
    }

    public static float getCamPitch() {
        return PITCH;
    }

    public static Vec3 getCamPos() {
        return camPos;
    }

    public static float getFov() {
        return FOV;
    }

    public static boolean isLeftDown() {
        return leftDown;
    }

    public static Vec3 getCursorPoint() {
        return cursorPoint;
    }

    /**
     * Turns the camera (keys + middle drag), then places it above and behind the player
     * along the camera yaw, pulled in front of solid blocks.
     */
    public static Vec3 placeCamera(BlockGetter level, Entity cameraEntity, float partialTick) {
        turnCamera();
        // Look at the player's interpolated position, one block above the feet
        Vec3 target = new Vec3(
                Mth.lerp(partialTick, cameraEntity.xo, cameraEntity.getX()),
                Mth.lerp(partialTick, cameraEntity.yo, cameraEntity.getY()) + 1.0D,
                Mth.lerp(partialTick, cameraEntity.zo, cameraEntity.getZ())
        );

        Vec3 look = forward();
        Vec3 wantedPos = target.subtract(look.scale(distance));

        // Don't shoot into walls — leaves, logs and non-occluding blocks are passed through
        Vec3 from = target;
        // Bounded to 8 pass-throughs so a dense canopy can't loop forever. Each pass restarts just
        // beyond the skipped surface.
        for (int i = 0; i < 8; i++) {
            BlockHitResult hit = level.clip(new ClipContext(from, wantedPos,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, cameraEntity));
            if (hit.getType() == HitResult.Type.MISS) break;
            BlockState bs = level.getBlockState(hit.getBlockPos());
            if (bs.getBlock() instanceof LeavesBlock || !bs.canOcclude() || bs.is(BlockTags.LOGS)) {
                // Steps 0.05 back along the view direction (further from the target) so the next
                // clip starts past this surface and doesn't hit it again.
                from = hit.getLocation().subtract(look.scale(0.05D));
                continue;
            }
            // Sets the camera 0.4 in front of the wall, toward the player.
            wantedPos = hit.getLocation().add(look.scale(0.4D));
            break;
        }
        // Don't end up inside a block: step forward along the view until collision-free
        for (int i = 0; i < 24; i++) {
            BlockPos at = BlockPos.containing(wantedPos);
            BlockState bs = level.getBlockState(at);
            if (bs.getBlock() instanceof LeavesBlock || bs.getCollisionShape(level, at).isEmpty()) {
                break;
            }
            wantedPos = wantedPos.add(look.scale(0.5D));
        }
        camPos = wantedPos;
        return wantedPos;
    }

    // ---------------------------------------------------------------------
    // Camera math — yaw convention is Minecraft's so movement direction and
    // cursor ray agree with the third-person back view
    // ---------------------------------------------------------------------

    /** Turns the camera yaw with the rotation keys and middle-drag. */
    private static void turnCamera() {
        long now = System.nanoTime();
        // Frame time in seconds, capped at 0.1 so a stall doesn't snap the camera; the first call
        // yields 0. Example: 16 ms between frames turns 120 * 0.016 = about 1.9 degrees.
        float dt = lastFrameNanos == 0L ? 0f : Math.min(0.1f, (now - lastFrameNanos) / 1_000_000_000f);
        lastFrameNanos = now;

        // The frame clock is updated before this return, so closing a screen doesn't produce one
        // large dt.
        if (MC.gui.screen() != null) {
            return;
        }
        if (Keybindings.rotateCamLeft.isDown()) {
            camYaw -= ARROW_DEGREES_PER_SECOND * dt;
        }
        if (Keybindings.rotateCamRight.isDown()) {
            camYaw += ARROW_DEGREES_PER_SECOND * dt;
        }
        if (middleDown) {
            double x = MC.mouseHandler.xpos();
            // Middle-drag turns 0.3 degrees per pixel of horizontal mouse travel, so a 100 px drag
            // turns 30 degrees.
            camYaw += (float) (x - lastMouseX) * 0.3f;
            lastMouseX = x;
        }
        // Keeps camYaw in [-180, 180) so the difference camYaw - getYRot() stays small.
        camYaw = Mth.wrapDegrees(camYaw);
    }

    /**
     * Unit view vector in Minecraft's yaw convention. Yaw 0 looks toward +Z, and pitch 55 points
     * it downward: (0, -0.819, 0.574) at yaw 0.
     */
    private static Vec3 forward() {
        double y = Math.toRadians(camYaw);
        double p = Math.toRadians(PITCH);
        return new Vec3(
                -Math.sin(y) * Math.cos(p),
                -Math.sin(p),
                Math.cos(y) * Math.cos(p)
        );
    }

    /** Direction from the camera through the mouse position, world space. */
    private static Vec3 cursorRay() {
        Vec3 f = forward();
        double y = Math.toRadians(camYaw);
        // At yaw 0 this is +X, which is screen-left when looking toward +Z; mouse X is therefore
        // subtracted along it.
        Vec3 left = new Vec3(Math.cos(y), 0.0D, Math.sin(y)); // horizontal, perpendicular to forward
        Vec3 up = f.cross(left);
        Window window = MC.getWindow();
        // The clamp to 1 avoids division by zero while the window is minimised.
        double w = Math.max(1, window.getScreenWidth());
        double h = Math.max(1, window.getScreenHeight());
        // Normalised device coordinates run from -1 to 1, with Y flipped because screen Y grows
        // downward. Example: the mouse at x = 960 of 1920 gives ndcX = 0, the centre ray.
        double ndcX = 2.0D * MC.mouseHandler.xpos() / w - 1.0D;
        double ndcY = 1.0D - 2.0D * MC.mouseHandler.ypos() / h;
        double tanHalf = Math.tan(Math.toRadians(FOV) / 2.0D);
        // Aspect uses the framebuffer size, which matches the projection; the mouse is scaled by
        // the screen size because that is the mouse's own coordinate space.
        double aspect = (double) Math.max(1, window.getWidth()) / Math.max(1, window.getHeight());

        // Pinhole projection with a vertical FOV of 50: the screen edge at ndcY = 1 lies tan(25) =
        // 0.466 up per unit forward.
        return f.add(up.scale(ndcY * tanHalf))
                .subtract(left.scale(ndcX * tanHalf * aspect))
                .normalize();
    }

    // ---------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov evt) {
        if (isActive()) {
            evt.setFOV(FOV);
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent evt) {
        if (isActive()) {
            evt.setCanceled(true);
        }
    }

    /** Living things blocking the line of sight from the camera to the player are not rendered. */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<? extends LivingEntity, ?> evt) {
        LocalPlayer player = MC.player;
        if (!isActive() || player == null || evt.getEntity() == player
                || evt.getEntity() == player.getVehicle()) {
            return;
        }
        AABB box = evt.getEntity().getBoundingBox().inflate(0.2D);
        Vec3 head = player.getEyePosition();
        if (box.contains(camPos) || box.clip(camPos, head).isPresent()) {
            evt.setCanceled(true);
        }
    }

    /**
     * Re-targets MC.hitResult from the CAMERA along the cursor ray. Entities and blocks
     * within reach become the hit-result; anything else becomes a miss at the cursor point
     * or at the end of the ray.
     */
    public static void pick(float partialTick) {
        LocalPlayer player = MC.player;
        if (!isActive() || player == null || MC.level == null) {
            return;
        }
        cursorPoint = null;
        MC.crosshairPickEntity = null;
        Vec3 dir = cursorRay();
        // The ray reaches 48 blocks past the player's distance, so the maximum distance of 30
        // gives 78.
        double range = distance + 48.0F; // reach the ground under the cursor even from far away
        Vec3 from = camPos;
        Vec3 to = camPos.add(dir.scale(range));

        BlockHitResult blockHit = RulerLeafHiding.clipSeen(MC.level, from, to, player);
        // Entities are searched only up to the first visible block, so mobs behind walls are never
        // picked.
        double maxDist = blockHit.getType() == HitResult.Type.MISS
                ? range
                : blockHit.getLocation().distanceTo(from);

        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player, from, from.add(dir.scale(maxDist)),
                new AABB(from, from.add(dir.scale(maxDist))).inflate(1.0D),
                e -> !e.isSpectator() && e.isPickable() && e != player,
                maxDist * maxDist);

        // Always publish the target under the cursor, independent of reach
        Vec3 eye = player.getEyePosition(partialTick);
        // The combat target gets the entity's feet position, or the block surface, before the
        // reach checks run.
        RulerCombatClient.updateTarget(
                entityHit != null ? entityHit.getEntity() : null,
                entityHit != null ? new Vec3(entityHit.getEntity().getX(), entityHit.getEntity().getY(), entityHit.getEntity().getZ())
                        : (blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : null),
                from, dir);

        if (entityHit != null) {
            cursorPoint = entityHit.getLocation();
            // Reach is measured from the eyes to the nearest point of the entity's box
            AABB bb = entityHit.getEntity().getBoundingBox();
            // The nearest point of the box is found by clamping the eye to the box on each axis.
            // When the eye is inside the box the distance is 0.
            Vec3 nearest = new Vec3(
                Mth.clamp(eye.x, bb.minX, bb.maxX),
                Mth.clamp(eye.y, bb.minY, bb.maxY),
                Mth.clamp(eye.z, bb.minZ, bb.maxZ)
            );
            if (nearest.distanceTo(eye) <= ENTITY_REACH) {
                MC.hitResult = entityHit;
                MC.crosshairPickEntity = entityHit.getEntity();
                return;
            }
            // Too far to hit — fall through to a miss
        } else if (blockHit.getType() == HitResult.Type.BLOCK) {
            cursorPoint = blockHit.getLocation();
            // Block reach is measured to the block centre, not to the hit point.
            if (Vec3.atCenterOf(blockHit.getBlockPos()).distanceTo(eye) <= BLOCK_REACH) {
                MC.hitResult = blockHit;
                return;
            }
            // Too far to interact — fall through to a miss
        }
        // The miss still carries a position: the visible surface when the ray hit one,
        // otherwise the end of the ray
        Vec3 at = cursorPoint != null ? cursorPoint : to;
        // Miss results still carry a point, so code reading hitResult.getLocation() always gets a
        // position.
        MC.hitResult = BlockHitResult.miss(at, Direction.UP, BlockPos.containing(at));
    }

    /**
     * Camera-relative movement: the player turns toward a combat target, the hit under the
     * cursor while a button is held, the travel direction while moving, or the cursor point
     * while idle; the move vector is then rotated so the keys stay relative to the camera.
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent evt) {
        LocalPlayer player = MC.player;
        if (!isActive() || evt.getEntity() != player) {
            return;
        }
        ClientInput input = evt.getInput();

        // Combat facing first, then the fallbacks below
        Float faceYaw = RulerCombatClient.adjustMovement(player, input);

        float strafe = input.moveVector.x; // right/left
        float fwd = input.moveVector.y;    // forward/back
        double yawRad = Math.toRadians(camYaw);
        HitResult hit = MC.hitResult;

        if (faceYaw == null) {
            if ((leftDown || rightDown) && hit != null && hit.getType() != HitResult.Type.MISS) {
                // Button held on a hit: keep facing it, even while moving
                faceYaw = yawTowards(player, hit.getLocation());
            } else if (strafe == 0f && fwd == 0f) {
                // Idle: the player stands facing what the cursor is on
                if (cursorPoint != null && player.position().distanceToSqr(cursorPoint) > 1.0D) {
                    faceYaw = yawTowards(player, cursorPoint);
                }
            } else {
                // Moving: face the camera-relative travel direction
                double vx = strafe * Math.cos(yawRad) - fwd * Math.sin(yawRad);
                double vz = fwd * Math.cos(yawRad) + strafe * Math.sin(yawRad);
                faceYaw = (float) Math.toDegrees(Math.atan2(-vx, vz));
            }
        }
        if (faceYaw != null) {
            // Body follows facing quickly, but caps its turn rate per tick
            float current = player.getYRot();
            // The wrapped difference takes the short way round; at most 40 degrees per tick, so a
            // 180-degree turn takes 5 ticks.
            float turned = current + Mth.clamp(Mth.wrapDegrees(faceYaw - current),
                    -TURN_PER_TICK, TURN_PER_TICK);
            player.setYRot(turned);
            player.setYHeadRot(turned);
        }

        // Pitch tracks the pointed spot: the hit-result's point if any, else the cursor point
        Vec3 lookAt = hit != null && hit.getType() != HitResult.Type.MISS ? hit.getLocation() : cursorPoint;
        if (lookAt != null) {
            Vec3 eye = player.getEyePosition();
            double h = Math.sqrt((lookAt.x - eye.x) * (lookAt.x - eye.x)
                    + (lookAt.z - eye.z) * (lookAt.z - eye.z));
            // Minecraft pitch is positive looking down, hence the negation. Clamped to [-60, 80].
            player.setXRot(Mth.clamp((float) -Math.toDegrees(Math.atan2(lookAt.y - eye.y, h)), -60f, 80f));
        }

        // The input is camera-relative; rotate it by the camera-to-player yaw difference
        // so the keys keep moving relative to the camera whatever way the player faces.
        double moveRad = Math.toRadians(camYaw - player.getYRot());
        input.moveVector = new Vec2(
                (float) (strafe * Math.cos(moveRad) - fwd * Math.sin(moveRad)),
                (float) (strafe * Math.sin(moveRad) + fwd * Math.cos(moveRad))
        );
    }

    /** Player yaw convention: positive = west, negative = east, 0 = south. */
    private static float yawTowards(Entity entity, Vec3 point) {
        return (float) Math.toDegrees(Math.atan2(-(point.x - entity.getX()), point.z - entity.getZ()));
    }

    /** Consumes mouse buttons at the highest priority so other handlers never see them. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseButton(InputEvent.MouseButton.Pre evt) {
        if (!isActive() || MC.gui.screen() != null || MC.gui.overlay() != null) {
            return;
        }
        // Action 1 is a press; anything else is treated as a release.
        boolean press = evt.getAction() == 1;
        switch (evt.getButton()) {
            // Button ids here are 1 = left, 3 = right, 2 = middle, as this handler maps them.
            case 1 -> {
                leftDown = press;
                if (press) {
                    leftPressed = true;
                }
            }
            case 3 -> {
                rightDown = press;
                if (press) {
                    rightPressed = true;
                }
            }
            case 2 -> {
                middleDown = press;
                // Resets the drag origin on press and release so the first drag frame doesn't
                // jump.
                lastMouseX = MC.mouseHandler.xpos();
            }
            default -> {
                // Unhandled buttons return before the cancel and still reach other handlers.
                return;
            }
        }
        evt.setCanceled(true);
    }

    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent evt) {
        if (!isActive() || MC.gui.screen() != null) {
            return;
        }
        // Each scroll notch changes distance by 1.5 blocks, clamped to 6..30; scrolling up moves
        // the camera closer.
        distance = Mth.clamp(distance - (float) evt.getScrollDelta() * 1.5f, MIN_DISTANCE, MAX_DISTANCE);
        evt.setCanceled(true);
    }

    /**
     * Runs the buttons once per tick: combat, then mining (continued per tick while left is
     * held) and using doors, trapdoors, gates, buttons and levers (while right is held).
     */
    public static void tickActions() {
        LocalPlayer player = MC.player;
        if (player == null || MC.gameMode == null || MC.level == null) {
            return;
        }
        // Drop button states whose release was not seen
        if (leftDown && !Mouse.leftDown()) {
            leftDown = false;
        }
        if (rightDown && !Mouse.rightDown()) {
            rightDown = false;
        }
        if (middleDown && !Mouse.middleDown()) {
            middleDown = false;
        }

        HitResult hit = MC.hitResult;

        // Right held on a door-like block within reach
        BlockHitResult passage = rightDown && hit instanceof BlockHitResult b
                && hit.getType() == HitResult.Type.BLOCK
                && isPassage(MC.level.getBlockState(b.getBlockPos()).getBlock()) ? b : null;

        // Combat gets the buttons first and reports whether the left button went to the sword
        boolean leftToSword = RulerCombatClient.tick(player, leftDown, leftPressed, rightDown, passage != null, hit);

        // Left hold: mine the hit block — only when not attacking and not using an item.
        // A matching axe or pickaxe from the hotbar is selected first.
        boolean keptBreaking = false;
        if (leftDown && !leftToSword && !player.isUsingItem()
                && hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.getBlockPos();
            BlockState bs = MC.level.getBlockState(pos);
            if (!bs.isAir()) {
                if (bs.is(BlockTags.MINEABLE_WITH_AXE)) {
                    selectTool(s -> s.is(ItemTags.AXES));
                } else if (bs.is(BlockTags.MINEABLE_WITH_PICKAXE)) {
                    selectTool(s -> s.is(ItemTags.PICKAXES));
                }
                MC.gameMode.continueDestroyBlock(pos, blockHit.getDirection());
                player.swing(InteractionHand.MAIN_HAND,
                    player.getMainHandItem().getAttackAnimation(), false);
                breaking = true;
                keptBreaking = true;
            }
        }
        // Stops an ongoing break as soon as the hold, target or condition ends, so gameMode isn't
        // left mid-destroy.
        if (!keptBreaking && breaking) {
            MC.gameMode.stopDestroyBlock();
            breaking = false;
        }
        // Press flags are one-shot and are cleared every tick, whether used or not.
        leftPressed = false;

        // Use: fresh clicks immediately, held button on a short repeat
        if (useDelay > 0) {
            useDelay--;
        }
        // A fresh press acts at once; a held button repeats every 4 ticks.
        if (passage != null && (rightPressed || useDelay == 0)) {
            useOn(player, passage);
            useDelay = 4;
        }
        rightPressed = false;
    }

    /** Doors, trapdoors, fence gates, buttons and levers. */
    private static boolean isPassage(Block block) {
        return block instanceof DoorBlock
                || block instanceof TrapDoorBlock
                || block instanceof FenceGateBlock
                || block instanceof ButtonBlock
                || block instanceof LeverBlock;
    }

    private static void useOn(LocalPlayer player, BlockHitResult blockHit) {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = MC.gameMode.useItemOn(player, hand, blockHit);
            // Tries the main hand, then the off hand, and stops at the first hand that consumes
            // the action.
            if (result.consumesAction()) {
                if (result instanceof InteractionResult.Success success
                        && success.swingSource() == InteractionResult.SwingSource.PREDICTED) {
                    player.swing(hand, player.getItemInHand(hand).getAttackAnimation(), false);
                }
                break;
            }
        }
    }

    /**
     * Places a dirt block: selects the kit dirt from the hotbar and uses it against the
     * pointed block.
     */
    public static void placeDirt() {
        LocalPlayer player = MC.player;
        if (!isActive() || player == null || MC.gameMode == null || MC.level == null) {
            return;
        }
        if (!(MC.hitResult instanceof BlockHitResult blockHit)
                || MC.hitResult.getType() != HitResult.Type.BLOCK) {
            return; // only place dirt against a block within reach
        }
        selectTool(RulerGear::isKitDirt);
        // Checked again because selectTool leaves the slot unchanged when no hotbar dirt exists.
        if (RulerGear.isKitDirt(player.getMainHandItem())) {
            useOn(player, blockHit);
        }
    }

    /**
     * Keeps the selected stack if it matches, otherwise switches to the first matching
     * stack in the hotbar.
     */
    static void selectTool(Predicate<ItemStack> fits) {
        // Searches only hotbar slots 0..8; with no match the selection stays as it was.
        Inventory inv = MC.player.getInventory();
        if (fits.test(inv.getSelectedItem())) {
            return; // already wielding a matching stack
        }
        for (int i = 0; i < 9; i++) {
            if (fits.test(inv.getItem(i))) {
                inv.setSelectedSlot(i);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END) {
            return;
        }
        boolean active = isActive();

        // Leaf hiding ticks even while inactive, so it can update its state after the view turns
        // off.
        RulerLeafHiding.tick();

        // Activation and deactivation run only on transitions, so the saved options are captured
        // once.
        if (active != wasActive) {
            wasActive = active;
            if (active) {
                activate();
            } else {
                deactivate();
            }
        }

        // Hide the cursor while the ruler view is active and no screen is open
        Mouse.setRulerHidden(active && MC.gui.screen() == null);

        if (!active) {
            return;
        }

        // Keep the third-person back view even if the player switches it with F5
        if (MC.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
            MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
        // The mouse stays free: the ruler acts through the cursor
        if (MC.gui.screen() == null && MC.mouseHandler.isMouseGrabbed()) {
            MC.mouseHandler.releaseMouse();
        }
        // While a screen is open, mouse buttons no longer reach the handlers here, so a
        // held button would stick — release everything and stop mining.
        if (MC.gui.screen() != null) {
            middleDown = rightDown = leftDown = false;
            if (breaking && MC.gameMode != null) {
                MC.gameMode.stopDestroyBlock();
                breaking = false;
            }
        }
    }

    private static void activate() {
        if (MC.player != null) {
            // Starts the camera behind the player's current facing.
            camYaw = MC.player.getYRot();
        }
        savedCameraType = MC.options.getCameraType();
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        savedBob = MC.options.bobView().get();
        MC.options.bobView().set(false);
        middleDown = rightDown = leftDown = false;
        // Free the mouse so the cursor can be used in the view
        if (MC.gui.screen() == null) {
            MC.mouseHandler.releaseMouse();
        }
    }

    private static void deactivate() {
        // Falls back to first person when nothing was saved.
        MC.options.setCameraType(savedCameraType != null ? savedCameraType : CameraType.FIRST_PERSON);
        if (savedBob != null) {
            MC.options.bobView().set(savedBob);
        }
        savedCameraType = null;
        savedBob = null;
        middleDown = rightDown = leftDown = false;
        if (breaking && MC.gameMode != null) {
            MC.gameMode.stopDestroyBlock();
        }
        breaking = false;
        cursorPoint = null;
        RulerCombatClient.reset();
        // Grab the mouse again for the normal view
        if (MC.gui.screen() == null && MC.player != null) {
            MC.mouseHandler.grabMouse();
        }
    }
}
