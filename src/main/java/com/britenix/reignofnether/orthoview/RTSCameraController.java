package com.britenix.reignofnether.orthoview;

import com.britenix.reignofnether.config.ReignOfNetherCommonConfigs;
import com.britenix.reignofnether.player.PlayerServerboundPacket;
import com.britenix.reignofnether.util.MyMath;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * RTSCameraController - Core camera movement and control system
 * 
 * Main controller for RTS camera behavior including panning, zooming,
 * rotation, and vertical movement (height following terrain).
 */
public class RTSCameraController {
    
    private static final Minecraft MC = Minecraft.getInstance();
    
    // Configuration constants
    private static final float ZOOM_MIN = 10.0f;
    private static final float ZOOM_MAX = 90.0f;
    private static final float ZOOM_DEFAULT = 30.0f;
    private static final float YAW_DEFAULT = 135.0f;
    private static final float PITCH_DEFAULT = -45.0f;
    
    // Camera rotation and zoom state
    private static float zoom = ZOOM_DEFAULT;
    private static float yaw = YAW_DEFAULT;
    private static float pitch = PITCH_DEFAULT;
    private static float yawAdj = 0.0f;
    private static float pitchAdj = 0.0f;
    
    // Velocity estimation / smoothing (client-side)
    private static Vec3 lastPos = Vec3.ZERO;
    private static Vec3 emaVel = Vec3.ZERO;
    private static final double EMA_ALPHA = 0.25; // velocity smoothing factor
    private static final double LOOKAHEAD_TICKS = 2.0; // predictive lookahead for smoother navigation
    private static boolean initialized = false;

    // Vertical spring-damper state for smooth human-like motion
    private static double verticalVelocity = 0.0;
    private static final double SPRING_STIFFNESS = 0.18;
    private static final double SPRING_DAMPING   = 0.65;
    private static final double MAX_VERTICAL_STEP = 2.5; // safety clamp

    /**
     * Resets all camera state to default values.
     */
    public static void reset() {
        zoom = ZOOM_DEFAULT;
        yaw = YAW_DEFAULT;
        pitch = PITCH_DEFAULT;
        yawAdj = 0.0f;
        pitchAdj = 0.0f;
        lastPos = Vec3.ZERO;
        emaVel = Vec3.ZERO;
        verticalVelocity = 0.0;

        // Reset dynamic vertical planning state
        targetHeight = 100.0;
        filteredTargetHeight = 100.0;
        minHeightFloor = 0.0;

        // Clearing this makes the next update reseed lastPos and yaw from the player.
        initialized = false;
        
        // Reset sub-systems
        CameraCollision.clearCache();
        VisibilityCulling.clearCache();
        TerrainFollowing.clearCache();
    }
    
    /**
     * Main camera update method - called each client tick
     */
    public static void update() {
        // Without a player or level there is nothing to move, and all state is left untouched.
        if (MC.player == null || MC.level == null) {
            return;
        }
        
        // Initialize reference position for velocity estimation
        if (!initialized) {
            // Seeding lastPos with the current position keeps the first velocity sample at zero
            // instead of a jump measured from the origin.
            lastPos = MC.player.position();
            // The stored yaw is the negation of the entity yaw, matching the negation in
            // applyRotationToPlayer and getExternalCamRotX.
            yaw = -MC.player.getYRot();
            initialized = true;
        }
        
        // Estimate velocity from position deltas + EMA smoothing
        Vec3 pos = MC.player.position();
        Vec3 instVel = pos.subtract(lastPos);
        // Exponential moving average with alpha 0.25, so each tick keeps 75% of the old velocity.
        // For example, a jump from 0 to an instant X velocity of 1.0 gives 0.25, then 0.4375 on
        // the next tick.
        emaVel = new Vec3(lerp(emaVel.x,  instVel.x, EMA_ALPHA),
                          lerp(emaVel.y,  instVel.y, EMA_ALPHA),
                          lerp(emaVel.z,  instVel.z, EMA_ALPHA));
        lastPos = pos;
        
        // Handle camera locks
        if (cameraLockTicksLeft > 0) {
            // The timed lock counts down once per update tick.
            cameraLockTicksLeft--;
        }
        
        // === Predictive vertical target ===
        // Sample a look-ahead point along XZ movement to avoid popping when crossing height discontinuities.
        double speedXZ = Math.hypot(emaVel.x, emaVel.z);

        // Dynamic lookahead based on horizontal speed (clamped)
        double cfgLookaheadScale = ReignOfNetherCommonConfigs.EXP_CAM_LOOKAHEAD_SPEED_SCALE.get();
        // The lookahead runs from 2 to 5 ticks. With speed 0.5 and scale 2.0 the extra is 1.0,
        // giving 3 ticks ahead.
        double lookaheadTicks    = LOOKAHEAD_TICKS + clamp(speedXZ * cfgLookaheadScale, 0.0, 3.0);
        Vec3   futurePos = pos.add(emaVel.x * lookaheadTicks, 0, emaVel.z * lookaheadTicks);

        // Get target heights using both look-ahead optimal and predicted heights
        double optimal   = TerrainFollowing.calculateOptimalHeight(futurePos);
        double predicted = TerrainFollowing.predictHeight(pos, emaVel);
        double minH      = TerrainFollowing.getMinimumHeight(futurePos);

        // Mix optimal vs predicted by horizontal speed (using config)
        double cfgSpeedForMaxPred = ReignOfNetherCommonConfigs.EXP_CAM_SPEED_FOR_MAX_PRED.get();
        // The weight is 0 when still and reaches 1 at the configured speed. At half that speed,
        // optimal and predicted heights are averaged equally.
        double predWeight    = clamp(speedXZ / cfgSpeedForMaxPred, 0.0, 1.0);
        double desiredMixed  = lerp(optimal, predicted, predWeight);

        // --- Monotonic floor logic: lock to the tallest recent surface and let it drop slowly ---
        if (minHeightFloor <= 0.0) {
            minHeightFloor = Math.max(minH, minOrthoviewY);
        } else {
            // Speed-based configurable floor drop
            double baseDrop          = ReignOfNetherCommonConfigs.EXP_CAM_FLOOR_DROP_BASE.get();
            double speedDropScale    = ReignOfNetherCommonConfigs.EXP_CAM_FLOOR_DROP_SPEED_SCALE.get();
            double downStep          = baseDrop + speedXZ * speedDropScale;
            // The floor can fall by at most downStep per tick but never below the current minimum
            // height or minOrthoviewY. A tall surface just passed therefore keeps the camera up
            // for a while.
            minHeightFloor           = Math.max(Math.max(minH, minOrthoviewY), minHeightFloor - downStep);
        }

        double desiredClamped = Math.max(desiredMixed, minHeightFloor);

        // Per-tick rise/fall caps of the target height - use config
        double cfgMaxUp   = ReignOfNetherCommonConfigs.EXP_CAM_MAX_UP_PER_TICK.get();
        double cfgMaxDown = ReignOfNetherCommonConfigs.EXP_CAM_MAX_DOWN_PER_TICK.get();
        double riseCap = cfgMaxUp   + speedXZ * 1.0;
        double fallCap = cfgMaxDown + speedXZ * 0.6;

        // The target is rate limited. With a 10 block rise, a max-up of 1.0 and speed 0.5, the
        // target moves 1.5 this tick and the rest on later ticks.
        double deltaTarget = desiredClamped - filteredTargetHeight;
        deltaTarget = clamp(deltaTarget, -fallCap, riseCap);

        filteredTargetHeight += deltaTarget;
        targetHeight = filteredTargetHeight;

        // === Vertical spring-damper follow ===
        double currentY = MC.player.getY();
        double delta    = targetHeight - currentY;

        // ----- Dynamic stiffness & damping based on error magnitude -----
        // Error divided by ERROR_STIFFNESS_SCALE, capped at 2
        double stiffMult = 1.0 + Math.min(Math.abs(delta) / 48.0, 2.0); // up to 3x
        double dampMult  = 1.0 + Math.min(Math.abs(delta) / 48.0, 2.0);

        // Read stiffness/damping from config
        double baseK = ReignOfNetherCommonConfigs.EXP_CAM_STIFFNESS.get();
        double baseD = ReignOfNetherCommonConfigs.EXP_CAM_DAMPING.get();

        double k = baseK * stiffMult;
        double d = baseD * dampMult;

        // Spring-damper step: pull toward the target, minus a velocity-proportional drag. The
        // result is clamped to ±1.2 per tick before it is added to the velocity.
        double accel = k * delta - d * verticalVelocity;
        accel = clamp(accel, -MAX_ACCEL_DOWN, MAX_ACCEL_UP);
        verticalVelocity += accel;

        // Read per-tick clamps from config
        double stepMaxUp   = cfgMaxUp   + speedXZ * 1.0;
        double stepMaxDown = cfgMaxDown + speedXZ * 0.6;
        // These are the same caps used for the target rate limit, so the camera never moves faster
        // vertically than its target may.
        double step = clamp(verticalVelocity, -stepMaxDown, stepMaxUp);

        // Enforce per-block slope limits (using config)
        double slopeLimitUp   = Math.max(ReignOfNetherCommonConfigs.EXP_CAM_SLOPE_UP_PER_BLOCK.get() * speedXZ, cfgMaxUp);
        double slopeLimitDown = Math.max(ReignOfNetherCommonConfigs.EXP_CAM_SLOPE_DOWN_PER_BLOCK.get() * speedXZ, cfgMaxDown);

        step = clamp(step, -slopeLimitDown, slopeLimitUp);

        // Sub-millimetre steps are skipped so bounds and collision checks do not run for
        // negligible motion.
        if (Math.abs(step) > 0.001) {
            // Apply bounds and collision
            Vec3 move = new Vec3(0, step, 0);
            Vec3 bounded = CameraBounds.applyCameraBounds(MC.player.position(), move);
            // Bounds are applied before collision, so collision only ever shortens an already
            // bounded move.
            Vec3 safe    = CameraCollision.checkCameraCollision(MC.player.position(), bounded);
            MC.player.move(MoverType.SELF, safe);
        }
        
        // Handle smooth camera transitions
        if (smoothPanActive && smoothPanTicksLeft > 0) {
            // Progress grows from 0 as ticksLeft counts down from the duration. Easing is applied
            // inside lerp2D.
            float progress = 1.0f - (smoothPanTicksLeft / (float)SMOOTH_PAN_DURATION);
            float[] posLerp = CameraTransitions.lerp2D(
                smoothPanStartX, smoothPanStartZ,
                smoothPanTargetX, smoothPanTargetZ,
                progress, smoothPanEasing
            );
            
            // The move is the gap between the eased point and the current position. If collision
            // shortens one tick's move, later ticks still aim at the eased path.
            float deltaX = posLerp[0] - (float)MC.player.getX();
            float deltaZ = posLerp[1] - (float)MC.player.getZ();
            Vec3 intended = new Vec3(deltaX, 0, deltaZ);
            
            Vec3 safe = CameraCollision.checkCameraCollision(MC.player.position(), intended);
            MC.player.move(MoverType.SELF, safe);
            
            smoothPanTicksLeft--;
            if (smoothPanTicksLeft <= 0) {
                smoothPanActive = false;
            }
        }
        
        // Smooth zoom update
        if (smoothZoomActive && smoothZoomTicksLeft > 0) {
            float progress = 1.0f - (smoothZoomTicksLeft / (float)SMOOTH_ZOOM_DURATION);
            zoom = CameraTransitions.lerp(smoothZoomStart, smoothZoomTarget, progress, smoothZoomEasing);
            
            smoothZoomTicksLeft--;
            if (smoothZoomTicksLeft <= 0) {
                smoothZoomActive = false;
            }
        }
        
        // Smooth rotation update
        if (smoothRotActive && smoothRotTicksLeft > 0) {
            float progress = 1.0f - (smoothRotTicksLeft / (float)SMOOTH_ROT_DURATION);
            // Wrapping the difference into [-180, 180) takes the short way round. For example,
            // start 350 and target 10 give a diff of 20, not -340.
            float diff = wrapDegrees180(smoothRotTargetYaw - smoothRotStartYaw);
            yaw = smoothRotStartYaw + CameraTransitions.lerp(0.0f, diff, progress, smoothRotEasing);
            // The result is kept in [0, 360) while rotating, unlike rotateCam's (-360, 360) range.
            yaw = wrapDegrees360(yaw);
            
            smoothRotTicksLeft--;
            if (smoothRotTicksLeft <= 0) {
                smoothRotActive = false;
            }
        }
    }
    
    /**
     * Updates the orthoview player's target Y position.
     */
    public static void updateOrthoviewY() {
        if (MC.player == null) {
            return;
        }
        
        Vec3 pos = MC.player.position();
        Vec3 futurePos = pos.add(emaVel.x * LOOKAHEAD_TICKS, 0, emaVel.z * LOOKAHEAD_TICKS);
        
        // Calculate target heights
        double predictedHeight = TerrainFollowing.predictHeight(pos, emaVel);
        double optimalHeight = TerrainFollowing.calculateOptimalHeight(futurePos);
        double minimumHeight = TerrainFollowing.getMinimumHeight(futurePos);
        
        // Use predicted critical heights when moving, otherwise optimal
        double base = emaVel.lengthSqr() > 0.01 ? predictedHeight : optimalHeight;
        CameraManager.orthoviewPlayerBaseY = Math.max(base, minOrthoviewY);
        // The max Y is at least 60 above ground and 30 above the base. For example, ground 64 and
        // base 80 give max(124, 110) = 124.
        CameraManager.orthoviewPlayerMaxY = Math.max(minimumHeight + 60.0, CameraManager.orthoviewPlayerBaseY + 30.0);
    }
    
    /**
     * Moves the camera around the XZ horizontal plane (relative to the camera).
     * 
     * @param x world coordinate adjustment
     * @param y world coordinate adjustment
     * @param z world coordinate adjustment
     */
    public static void panCam(float x, float y, float z) {
        if (MC.player == null) {
            return;
        }
        
        // Check if camera is locked
        if (isCameraLocked()) {
            return;
        }
        
        // Apply rotation to XZ coordinates
        Vec2 xz = MyMath.rotateCoords(x, z, getExternalCamRotX());
        
        // Apply shake
        float shakeX = CameraShake.getShakeX();
        float shakeY = CameraShake.getShakeY();
        float shakeZ = CameraShake.getShakeZ();
        
        // Shake is added before bounds and collision, so shake can never push the camera out of
        // bounds or into blocks.
        Vec3 intended = new Vec3(xz.x + shakeX, y + shakeY, xz.y + shakeZ);
        
        // Apply camera bounds
        Vec3 bounded = CameraBounds.applyCameraBounds(MC.player.position(), intended);
        
        // Apply collision detection
        Vec3 safe = CameraCollision.checkCameraCollision(MC.player.position(), bounded);
        
        MC.player.move(MoverType.SELF, safe);
    }
    
    /**
     * Adjusts camera zoom level.
     * 
     * @param zoomAdj zoom adjustment (positive = zoom out, negative = zoom in)
     */
    public static void zoomCam(float zoomAdj) {
        if (isCameraLocked()) {
            return;
        }
        
        float newZoom = zoom + zoomAdj;
        // Zoom is held in [10, 90].
        zoom = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, newZoom));
    }
    
    /**
     * Smoothly zooms the camera to a target zoom level.
     * 
     * @param zoomAdj zoom adjustment from current
     */
    public static void smoothZoomCam(float zoomAdj) {
        // The target is clamped here too, so the eased path never leaves the zoom range.
        float target = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, zoom + zoomAdj));
        smoothZoomTo(target, CameraTransitions.CameraMovementType.ZOOM);
    }
    
    /**
     * Turns the camera around the Y axis.
     * 
     * @param x adjustment
     * @param y adjustment (currently unused)
     */
    public static void rotateCam(float x, float y) {
        if (isCameraLocked()) {
            return;
        }
        
        // A single wrap keeps yaw inside (-360, 360) for adjustments smaller than 360 degrees.
        yaw += x;
        
        // Wrap yaw to -360 to 360 range
        if (yaw >= 360.0f) {
            yaw -= 360.0f;
        }
        if (yaw <= -360.0f) {
            yaw += 360.0f;
        }
    }
    
    /**
     * Sets rotation adjustment values for temporary rotations.
     * 
     * @param adjYaw yaw adjustment in degrees
     * @param adjPitch pitch adjustment in degrees
     */
    public static void setRotAdj(float adjYaw, float adjPitch) {
        yawAdj = adjYaw;
        pitchAdj = adjPitch;
    }
    
    /**
     * Commits rotation adjustment to actual rotation.
     */
    public static void commitRotAdj() {
        // The pending adjustment is added to yaw before being cleared, so the view does not jump
        // when the temporary rotation ends.
        rotateCam(yawAdj, pitchAdj);
        yawAdj = 0.0f;
        pitchAdj = 0.0f;
    }
    
    /**
     * Applies rotation to the player entity.
     */
    public static void applyRotationToPlayer() {
        if (MC.player == null) {
            return;
        }
        
        MC.player.setXRot(-(pitch + pitchAdj));
        MC.player.setYRot(-(yaw + yawAdj));
    }
    
    /**
     * Updates rotation from mouse input. Intentionally does nothing.
     */
    public static void updateRotation() {
    }
    
    // Getters for external access
    
    public static float getExternalZoom() {
        return zoom;
    }
    
    public static float getExternalCamRotX() {
        return -(yaw + yawAdj);
    }
    
    public static float getExternalCamRotY() {
        return -(pitch + pitchAdj);
    }
    
    public static boolean isCameraLocked() {
        // The camera is locked either manually or while a timed lock from forceMoveCam is still
        // counting down.
        return cameraLocked || cameraLockTicksLeft > 0;
    }
    
    // Camera lock state
    private static boolean cameraLocked = false;
    private static int cameraLockTicksLeft = 0;
    
    public static void lockCam() {
        cameraLocked = true;
    }
    
    public static void unlockCam() {
        cameraLocked = false;
    }
    
    // Smooth transition state
    private static boolean smoothPanActive = false;
    private static int smoothPanTicksLeft = 0;
    private static float smoothPanStartX = 0;
    private static float smoothPanStartZ = 0;
    private static float smoothPanTargetX = 0;
    private static float smoothPanTargetZ = 0;
    private static CameraTransitions.EasingType smoothPanEasing = CameraTransitions.EasingType.EASE_OUT_CUBIC;
    private static final int SMOOTH_PAN_DURATION = 30;
    
    private static boolean smoothZoomActive = false;
    private static int smoothZoomTicksLeft = 0;
    private static float smoothZoomStart = 0;
    private static float smoothZoomTarget = 0;
    private static CameraTransitions.EasingType smoothZoomEasing = CameraTransitions.EasingType.EASE_IN_OUT_QUAD;
    private static final int SMOOTH_ZOOM_DURATION = 15;
    
    private static boolean smoothRotActive = false;
    private static int smoothRotTicksLeft = 0;
    private static float smoothRotStartYaw = 0;
    private static float smoothRotTargetYaw = 0;
    private static CameraTransitions.EasingType smoothRotEasing = CameraTransitions.EasingType.EASE_IN_OUT_CUBIC;
    private static final int SMOOTH_ROT_DURATION = 25;
    
    // Smooth transition methods
    
    /**
     * Smoothly pans the camera to a target world position using eased interpolation.
     * 
     * @param targetX target world X position
     * @param targetZ target world Z position
     * @param movementType type of movement for easing selection
     */
    public static void smoothPanTo(float targetX, float targetZ, CameraTransitions.CameraMovementType movementType) {
        if (MC.player == null) return;
        
        smoothPanActive = true;
        smoothPanTicksLeft = SMOOTH_PAN_DURATION;
        smoothPanStartX = (float)MC.player.getX();
        smoothPanStartZ = (float)MC.player.getZ();
        smoothPanTargetX = targetX;
        smoothPanTargetZ = targetZ;
        smoothPanEasing = CameraTransitions.getRecommendedEasing(movementType);
    }
    
    /**
     * Smoothly zooms the camera to a target zoom level.
     * 
     * @param targetZoom target zoom distance
     * @param movementType type of movement for easing selection
     */
    public static void smoothZoomTo(float targetZoom, CameraTransitions.CameraMovementType movementType) {
        smoothZoomActive = true;
        smoothZoomTicksLeft = SMOOTH_ZOOM_DURATION;
        smoothZoomStart = zoom;
        smoothZoomTarget = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, targetZoom));
        smoothZoomEasing = CameraTransitions.getRecommendedEasing(movementType);
    }
    
    /**
     * Smoothly rotates the camera to a target rotation.
     * 
     * @param targetRotX target X rotation (yaw equivalent)
     * @param movementType type of movement for easing selection
     */
    public static void smoothRotateTo(float targetRotX, CameraTransitions.CameraMovementType movementType) {
        // Callers pass the external rotation, which is the negated yaw, so it is negated back
        // here.
        float targetYaw = -targetRotX;
        smoothRotActive = true;
        smoothRotTicksLeft = SMOOTH_ROT_DURATION;
        // Starting from the current yaw lets a new rotation interrupt a running one without a
        // jump.
        smoothRotStartYaw = yaw;
        smoothRotTargetYaw = targetYaw;
        smoothRotEasing = CameraTransitions.getRecommendedEasing(movementType);
    }
    
    /**
     * Smoothly centers the camera on a world position.
     * 
     * @param pos target world position
     * @param movementType type of movement for easing selection
     */
    public static void smoothCenterCameraOnPos(Vec3 pos, CameraTransitions.CameraMovementType movementType) {
        if (MC.player == null) return;
        
        Vec2 XZRotated = MyMath.rotateCoords(0, -20f, getExternalCamRotX());
        // This scales with the square root of zoom, normalised to 1 at zoom 90. For example, zoom
        // 22.5 gives 0.5.
        float offset = (float)(Math.sqrt(getExternalZoom()) / Math.sqrt(90));
        // Truncating to int keeps the height correction in whole blocks. The 40 subtracts the
        // usual camera height above the target.
        int yDiff = (int)(MC.player.getY() - pos.y) - 40;
        // The camera sits above and behind the target, so it is pulled back along the view
        // direction. The pull-back grows with zoom and shrinks as the height gap grows.
        Vec2 XZRotatedOffset = MyMath.rotateCoords(0, -(offset * 35) - yDiff, getExternalCamRotX());
        
        float targetX = (float)(pos.x + XZRotated.x + XZRotatedOffset.x);
        float targetZ = (float)(pos.z + XZRotated.y + XZRotatedOffset.y);
        
        smoothPanTo(targetX, targetZ, movementType);
    }
    
    /**
     * Smoothly centers the camera on a block position.
     * 
     * @param bp target block position
     * @param movementType type of movement for easing selection
     */
    public static void smoothCenterCameraOnPos(BlockPos bp, CameraTransitions.CameraMovementType movementType) {
        smoothCenterCameraOnPos(new Vec3(bp.getX(), bp.getY(), bp.getZ()), movementType);
    }
    
    /**
     * Instantly centers the camera on a position.
     * 
     * @param bp target block position
     */
    public static void centreCameraOnPos(BlockPos bp) {
        centreCameraOnPos(new Vec3(bp.getX(), bp.getY(), bp.getZ()));
    }
    
    /**
     * Instantly centers the camera on a position.
     * 
     * @param pos target world position
     */
    public static void centreCameraOnPos(Vec3 pos) {
        if (MC.player == null) return;
        
        // This uses the same offsets as smoothCenterCameraOnPos, so instant and smooth centring
        // land on the same spot.
        Vec2 XZRotated = MyMath.rotateCoords(0, -20f, getExternalCamRotX());
        float offset = (float)(Math.sqrt(getExternalZoom()) / Math.sqrt(90));
        int yDiff = (int)(MC.player.getY() - pos.y) - 40;
        Vec2 XZRotatedOffset = MyMath.rotateCoords(0, -(offset * 35) - yDiff, getExternalCamRotX());
        
        // Y is left unchanged. The height is handled later by terrain following.
        PlayerServerboundPacket.teleportPlayer(
            pos.x + XZRotated.x + XZRotatedOffset.x,
            MC.player.getY(),
            pos.z + XZRotated.y + XZRotatedOffset.y
        );
    }
    
    /**
     * Rotates camera to fixed angle positions.
     * 
     * @param clockwise true to rotate clockwise, false for counter-clockwise
     */
    public static void fixedRotateCam(boolean clockwise) {
        float step = clockwise ? 90.0f : -90.0f;
        // The current external rotation shifted by 90 degrees is handed to smoothRotateTo, which
        // negates it again.
        smoothRotateTo(getExternalCamRotX() - step, CameraTransitions.CameraMovementType.ROTATION);
    }
    
    /**
     * Teleports camera to XZ position immediately.
     * 
     * @param x world X coordinate
     * @param z world Z coordinate
     * @param cameraLockTicks number of ticks to lock camera
     */
    public static void forceMoveCam(int x, int z, int cameraLockTicks) {
        if (MC.player == null) return;
        
        PlayerServerboundPacket.teleportPlayer((double)x, MC.player.getY(), (double)z);
        // Negative lock durations become 0, meaning no lock.
        cameraLockTicksLeft = Math.max(cameraLockTicks, 0);
    }
    
    /**
     * Teleports camera to XZ position immediately.
     * 
     * @param pos target block position
     * @param cameraLockTicks number of ticks to lock camera
     */
    public static void forceMoveCam(Vec3i pos, int cameraLockTicks) {
        forceMoveCam(pos.getX(), pos.getZ(), cameraLockTicks);
    }
    
    // Edge panning sensitivity
    private static float panSensitivityMult = 1.0f;
    public static final float MAX_PAN_SENSITIVITY = 3.0f;
    
    /**
     * Gets the sensitivity for edge camera panning.
     * 
     * @return sensitivity multiplier
     */
    public static float getEdgeCamPanSensitivity() {
        // Pan speed follows the same zoom curve as the centring offset: full speed at zoom 90,
        // half at 22.5.
        return (float)(Math.sqrt(getExternalZoom()) / Math.sqrt(90)) * panSensitivityMult;
    }
    
    /**
     * Gets the pan sensitivity multiplier.
     * 
     * @return pan sensitivity multiplier
     */
    public static float getPanSensitivityMult() {
        return panSensitivityMult;
    }
    
    /**
     * Adjusts the pan sensitivity.
     * 
     * @param increase true to increase, false to decrease
     */
    public static void adjustPanSensitivityMult(boolean increase) {
        if (increase) {
            // The comparison is in rounded tenths so float drift from repeated 0.1 steps does not
            // overshoot. The multiplier stays in 0.1 to 3.0.
            if (Math.round(panSensitivityMult * 10) < (MAX_PAN_SENSITIVITY * 10)) {
                panSensitivityMult += 0.1f;
            }
        } else if (Math.round(panSensitivityMult * 10) > 1) {
            panSensitivityMult -= 0.1f;
        }
    }
    
    // Minimum orthoview Y
    private static double minOrthoviewY = 0.0d;

    // --- Dynamic height planning state ---
    private static double targetHeight = 100.0d;
    private static double filteredTargetHeight = 100.0d; // rate-limited target height
    // Minimum floor that only drops slowly below recently seen surfaces
    private static double minHeightFloor = 0.0d;

    // Acceleration limits (units per tick^2)
    private static final double MAX_ACCEL_UP   = 1.2;
    private static final double MAX_ACCEL_DOWN = 1.2;

    // Error-adaptive stiffness: multiply base k based on |delta|
    private static final double ERROR_STIFFNESS_SCALE = 48.0; // blocks; error >= twice this triples k
    private static final double ERROR_STIFFNESS_MULT  = 2.0;  // up to +200% when large errors
    private static final double ERROR_DAMPING_MULT    = 2.0;  // scale damping as well for stability

    // Slope constraints (blocks gained per block moved)
    private static final double MAX_SLOPE_UP_PER_BLOCK   = 1.4; // ~54° uphill
    private static final double MAX_SLOPE_DOWN_PER_BLOCK = 1.1; // ~47° downhill
    
    /**
     * Sets the minimum allowed orthoview Y target.
     * Sets the minimum camera Y when using terrain following
     * 
     * @param value minimum Y in blocks
     */
    public static void setMinOrthoviewY(double value) {
        minOrthoviewY = value;

        // Immediately push camera up if currently below the new floor
        if (MC.player != null && MC.level != null) {
            // The camera is pushed to 15 blocks above the new floor when it is below that, using
            // the same clearance as the check.
            if (MC.player.getY() < minOrthoviewY + 15) {
                MC.player.move(MoverType.SELF, new Vec3(0, minOrthoviewY - MC.player.getY() + 15, 0));
            }
        }
    }
    
    /**
     * Sets height transition smoothing for terrain following.
     * 
     * @param enabled true to enable smooth height transitions
     */
    public static void setTerrainFollowingSmooth(boolean enabled) {
        TerrainFollowing.setHeightTransitionsEnabled(enabled);
    }
    
    // Velocity prediction
    
    /**
     * Updates the camera's position tracking for velocity prediction.
     * 
     * @param newPos new camera position
     */
    public static void updateCameraPosition(Vec3 newPos) {
        // This shares lastPos and emaVel with update(), so a call here also changes the delta that
        // update() measures next tick.
        Vec3 delta = newPos.subtract(lastPos);
        emaVel = new Vec3(lerp(emaVel.x, delta.x, EMA_ALPHA),
                          lerp(emaVel.y, delta.y, EMA_ALPHA),
                          lerp(emaVel.z, delta.z, EMA_ALPHA));
        lastPos = newPos;
    }
    
    /**
     * Gets the currently estimated velocity vector.
     * 
     * @return velocity vector
     */
    public static Vec3 getEstimatedVelocity() {
        return emaVel;
    }
    
    // Utility methods
    
    private static double lerp(double a, double b, double alpha) {
        return a + (b - a) * alpha;
    }
    
    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
    
    private static float wrapDegrees360(float deg) {
        // The result is in [0, 360). Java's % keeps the sign, so negatives are shifted up.
        float out = deg % 360.0f;
        if (out < 0) {
            out += 360.0f;
        }
        return out;
    }
    
    private static float wrapDegrees180(float deg) {
        // The result is in [-180, 180). For example, 190 becomes -170 and -190 becomes 170.
        float out = deg % 360.0f;
        if (out >= 180.0f) {
            out -= 360.0f;
        }
        if (out < -180.0f) {
            out += 360.0f;
        }
        return out;
    }
}
