package com.britenix.reignofnether.unitcontrol;

import com.britenix.reignofnether.orthoview.CameraTransitions;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class UnitControlTransitions {
    private static final Minecraft MC = Minecraft.getInstance();
    
    // Smooth transition to unit control
    private static boolean isTransitioning = false;
    private static int transitionTicks = 0;
    private static final int TRANSITION_DURATION = 30; // Duration in game ticks
    
    /**
     * Both positions start at zero until a transition stores real values; reset() returns them to
     * zero.
     */
    private static Vec3 startPos = Vec3.ZERO;
    private static Vec3 targetPos = Vec3.ZERO;
    private static float startYaw = 0, targetYaw = 0;
    private static float startPitch = 0, targetPitch = 0;
    
    // Start transition to controlled unit perspective
    public static void startTransitionToUnit(LivingEntity unit) {
        if (MC.player == null) return;
        
        // Store start position/rotation
        startPos = MC.player.position();
        startYaw = MC.player.getYRot();
        startPitch = MC.player.getXRot();
        
        // Calculate target position/rotation - place camera at unit's eye level
        targetPos = unit.position().add(0, unit.getEyeHeight(), 0);
        targetYaw = unit.getYRot();
        targetPitch = 0; // Level-horizon view
        
        System.out.println("[UnitTransitions] Starting transition from " + startPos + " to " + targetPos);
        System.out.println("[UnitTransitions] Rotation from " + startYaw + "," + startPitch + 
                          " to " + targetYaw + "," + targetPitch);
        
        // Set last so tick() never sees a half-written start and target pair.
        isTransitioning = true;
        transitionTicks = 0;
    }
    
    // Start transition back to orthographic view
    public static void startTransitionToOrthoview(Vec3 orthoPos, float orthoYaw, float orthoPitch) {
        if (MC.player == null) return;
        
        // Store start position/rotation
        startPos = MC.player.position();
        startYaw = MC.player.getYRot();
        startPitch = MC.player.getXRot();
        
        // Use provided target position/rotation
        targetPos = orthoPos;
        targetYaw = orthoYaw;
        targetPitch = orthoPitch;
        
        isTransitioning = true;
        transitionTicks = 0;
    }
    
    // Update transition each tick
    public static void tick() {
        if (!isTransitioning || MC.player == null) return;
        
        transitionTicks++;
        // Ticks are counted before dividing, so the first tick already moves 1/30 of the way and
        // tick 30 reaches 1.0 exactly.
        float progress = transitionTicks / (float) TRANSITION_DURATION;
        
        // Log progress every 10 ticks
        if (transitionTicks % 10 == 0) {
            System.out.println("[UnitTransitions] Transition progress: " + String.format("%.2f", progress) + 
                             " (" + transitionTicks + "/" + TRANSITION_DURATION + ")");
        }
        
        // End transition if complete
        if (progress >= 1.0f) {
            progress = 1.0f;
            isTransitioning = false;
            
            System.out.println("[UnitTransitions] Transition complete - final pos: " + targetPos);
            
            // Snap to final position/rotation
            MC.player.setPos(targetPos);
            MC.player.setYRot(targetYaw);
            MC.player.setXRot(targetPitch);
            return;
        }
        
        // Apply smooth interpolation for position
        float smoothProgress = CameraTransitions.smootherStep(progress);
        // The eased factor, not the raw progress, drives both position and rotation, so they speed
        // up and slow down together.
        Vec3 currentPos = startPos.lerp(targetPos, smoothProgress);
        
        // Apply position directly
        MC.player.setPos(currentPos);
        
        // Interpolate rotation with special handling for yaw
        float currentYaw = lerpAngle(startYaw, targetYaw, smoothProgress);
        // Pitch is interpolated linearly with no wrapping, because pitch stays within a limited
        // range and never crosses a seam.
        float currentPitch = startPitch + (targetPitch - startPitch) * smoothProgress;
        
        MC.player.setYRot(currentYaw);
        MC.player.setXRot(currentPitch);
    }
    
    // Check if currently transitioning
    public static boolean isTransitioning() {
        return isTransitioning;
    }
    
    // Force end transition
    public static void forceEndTransition() {
        // Snaps only while a transition is running; calling this when idle just clears the
        // counters and leaves the camera where it is.
        if (isTransitioning && MC.player != null) {
            MC.player.setPos(targetPos);
            MC.player.setYRot(targetYaw);
            MC.player.setXRot(targetPitch);
        }
        
        isTransitioning = false;
        transitionTicks = 0;
    }
    
    // Helper for smooth angle interpolation that handles the 360 -> 0 transition
    private static float lerpAngle(float start, float target, float progress) {
        float diff = target - start;
        
        // Adjust for shortest path around circle
        while (diff > 180) diff -= 360;
        while (diff < -180) diff += 360;
        
        // The result may fall outside 0..360 (350 + 20 = 370 at full progress); only the end snap
        // sets the exact target yaw.
        return start + diff * progress;
    }
    
    // Reset all state
    public static void reset() {
        isTransitioning = false;
        transitionTicks = 0;
        startPos = Vec3.ZERO;
        targetPos = Vec3.ZERO;
        startYaw = 0;
        targetYaw = 0;
        startPitch = 0;
        targetPitch = 0;
    }
}
