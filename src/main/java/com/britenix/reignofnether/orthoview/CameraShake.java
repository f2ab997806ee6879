/*
 * Produces a combined camera offset from overlapping shake effects such as explosions or hits.
 * addShake scales a type's base strength, caps it and queues it, keeping at most ten effects.
 * updateShakes, throttled to about one run per 16 ms, advances every effect one step. Each
 * effect's strength fades over time and with the player's distance from its source, and the
 * results are summed into clamped X/Y/Z offsets that the getters read until the next update. The
 * queue and offsets are static and shared by all callers.
 */
package com.britenix.reignofnether.orthoview;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class CameraShake {
    
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * FIFO queue: offer appends new effects and poll drops the oldest, which is how the ten-effect
     * limit evicts.
     */
    private static final ConcurrentLinkedQueue<ShakeEffect> activeShakes = new ConcurrentLinkedQueue<>();
    
    /**
     * Summed offsets from the most recent update run; these stay unchanged between throttled runs.
     */
    private static float currentShakeX = 0;
    private static float currentShakeY = 0;
    private static float currentShakeZ = 0;
    private static boolean shakeEnabled = true;
    private static float globalShakeMultiplier = 1.0f;
    private static float maxShakeIntensity = 5.0f;
    /**
     * Distance at which an effect's strength reaches zero; it falls off linearly from full
     * strength at the source.
     */
    private static double maxShakeDistance = 100.0; // Max distance for shake effects
    
    // Performance optimization
    private static long lastUpdateTime = 0;
    /**
     * Minimum gap between update runs. Because durations count update runs, a 30-step shake lasts
     * at least about 480 ms.
     */
    private static final long UPDATE_INTERVAL_MS = 16; // ~60 FPS
    
    /**
     * Each type gives a base intensity, a duration counted in update steps, and a fade curve.
     */
    public enum ShakeType {
        EXPLOSION(0.8f, 30, FalloffPattern.EXPONENTIAL),
        COMBAT_HIT(0.3f, 8, FalloffPattern.LINEAR),
        BUILDING_DESTROYED(1.2f, 45, FalloffPattern.EXPONENTIAL),
        EARTHQUAKE(0.5f, 120, FalloffPattern.SINE_WAVE),
        IMPACT(0.4f, 12, FalloffPattern.QUADRATIC),
        LIGHTNING(0.6f, 15, FalloffPattern.SHARP_DECAY),
        ARTILLERY(1.0f, 35, FalloffPattern.EXPONENTIAL),
        SPELL_CAST(0.2f, 10, FalloffPattern.LINEAR);
        
        final float baseIntensity;
        final int baseDuration;
        final FalloffPattern falloffPattern;
        
        ShakeType(float intensity, int duration, FalloffPattern pattern) {
            baseIntensity = intensity;
            baseDuration = duration;
            falloffPattern = pattern;
        }
    }
    
    public enum FalloffPattern {
        LINEAR, QUADRATIC, EXPONENTIAL, SINE_WAVE, SHARP_DECAY, BOUNCE
    }
    
    private static class ShakeEffect {
        final ShakeType type;
        final Vec3 sourcePosition;
        final float intensity;
        final int maxDuration;
        final FalloffPattern falloffPattern;
        final long startTime;
        
        /**
         * Decremented once per update call; the effect expires when it reaches zero.
         */
        int ticksRemaining;
        float currentIntensity;
        
        ShakeEffect(ShakeType type, Vec3 source, float intensity, int duration) {
            this.type = type;
            this.sourcePosition = source;
            this.intensity = intensity;
            this.maxDuration = duration;
            this.falloffPattern = type.falloffPattern;
            this.startTime = System.currentTimeMillis();
            this.ticksRemaining = duration;
            this.currentIntensity = intensity;
        }
        
        boolean isExpired() {
            return ticksRemaining <= 0;
        }
        
        /**
         * Recomputes currentIntensity from time and distance each step. For EXPLOSION with
         * duration 30, the first update leaves 29 steps, so progress = 1 - 29/30 ≈ 0.033 and
         * exp(-0.133) ≈ 0.875. At 25 blocks with a max distance of 100 the distance factor is
         * 0.75, giving 0.8 × 0.875 × 0.75 ≈ 0.525 for multiplier 1.
         */
        void update() {
            ticksRemaining--;
            if (ticksRemaining <= 0) {
                currentIntensity = 0;
                return;
            }
            
            float progress = 1.0f - (float) ticksRemaining / maxDuration;
            float falloffMultiplier = calculateFalloff(progress, falloffPattern);
            
            // Calculate distance-based intensity
            float distanceMultiplier = 1.0f;
            if (MC.player != null && sourcePosition != null) {
                // Distance is taken from the player's current position to the fixed source on
                // every step, so walking away weakens an ongoing shake.
                double distance = MC.player.position().distanceTo(sourcePosition);
                distanceMultiplier = (float) Math.max(0, 1.0 - (distance / maxShakeDistance));
            }
            
            currentIntensity = intensity * falloffMultiplier * distanceMultiplier;
        }
        
        /**
         * progress runs from near 0 to below 1. LINEAR, QUADRATIC, EXPONENTIAL and SHARP_DECAY
         * start at 1 and fall at increasing rates. SINE_WAVE oscillates with amplitude 0.3·(1−p)
         * around 0.7·(1−p), and BOUNCE mixes a rectified sine weighted 0.4 with a 0.6 linear fade,
         * so both start below 1.
         */
        private float calculateFalloff(float progress, FalloffPattern pattern) {
            switch (pattern) {
                case LINEAR:
                    return 1.0f - progress;
                    
                case QUADRATIC:
                    return (float) Math.pow(1.0f - progress, 2);
                    
                case EXPONENTIAL:
                    return (float) Math.exp(-progress * 4);
                    
                case SINE_WAVE:
                    return (1.0f - progress) * (float) Math.sin(progress * Math.PI * 4) * 0.3f + (1.0f - progress) * 0.7f;
                    
                case SHARP_DECAY:
                    return (float) Math.exp(-progress * 8);
                    
                case BOUNCE:
                    float bounce = (float) Math.abs(Math.sin(progress * Math.PI * 6)) * (1.0f - progress);
                    return bounce * 0.4f + (1.0f - progress) * 0.6f;
                    
                default:
                    return 1.0f - progress;
            }
        }
    }
    
    public static void addShake(ShakeType type, Vec3 sourcePosition, float intensityMultiplier) {
        if (!shakeEnabled || MC.player == null) {
            return;
        }
        
        OrthoviewErrorHandler.safeExecute(() -> {
            // Calculate final intensity
            float finalIntensity = type.baseIntensity * intensityMultiplier * globalShakeMultiplier;
            finalIntensity = Math.min(finalIntensity, maxShakeIntensity);
            
            // Don't add weak effects
            if (finalIntensity <= 0.01f) {
                return;
            }
            
            ShakeEffect effect = new ShakeEffect(type, sourcePosition, finalIntensity, type.baseDuration);
            activeShakes.offer(effect);
            
            // Limit active shakes for performance
            while (activeShakes.size() > 10) {
                activeShakes.poll();
            }
            
        }, OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "camera shake addition");
    }
    
    public static void addShake(ShakeType type, float intensityMultiplier) {
        if (MC.player != null) {
            // The source is the player's position at the moment of the call, so the shake fades as
            // the player moves away from that spot.
            addShake(type, MC.player.position(), intensityMultiplier);
        }
    }
    
    public static void addShake(ShakeType type, Vec3 sourcePosition) {
        addShake(type, sourcePosition, 1.0f);
    }
    
    /**
     * Must be called regularly for shakes to progress and expire; calls within 16 ms of the last
     * run return without changing anything.
     */
    public static void updateShakes() {
        if (!shakeEnabled) {
            currentShakeX = currentShakeY = currentShakeZ = 0;
            return;
        }
        
        // Throttle updates for performance
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < UPDATE_INTERVAL_MS) {
            return;
        }
        // lastUpdateTime starts at 0, so the first call always runs.
        lastUpdateTime = currentTime;
        
        OrthoviewErrorHandler.safeExecute(() -> {
            currentShakeX = currentShakeY = currentShakeZ = 0;
            
            // Update all active shakes
            activeShakes.removeIf(shake -> {
                shake.update();
                
                if (!shake.isExpired()) {
                    // Calculate shake offset for this effect
                    float shakeAmount = shake.currentIntensity;
                    
                    // Generate pseudo-random shake based on time and effect properties
                    long seed = shake.startTime + currentTime;
                    float randomX = (float)(Math.sin(seed * 0.01) * shakeAmount);
                    float randomY = (float)(Math.cos(seed * 0.013) * shakeAmount);
                    float randomZ = (float)(Math.sin(seed * 0.017) * shakeAmount * 0.5f);
                    
                    // Add to total shake
                    currentShakeX += randomX;
                    currentShakeY += randomY;
                    currentShakeZ += randomZ;
                    
                    return false;
                }
                
                return true; // Remove expired shakes
            });
            
            // Apply limits
            currentShakeX = Mth.clamp(currentShakeX, -maxShakeIntensity, maxShakeIntensity);
            currentShakeY = Mth.clamp(currentShakeY, -maxShakeIntensity, maxShakeIntensity);
            currentShakeZ = Mth.clamp(currentShakeZ, -maxShakeIntensity, maxShakeIntensity);
            
        }, OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "camera shake update");
    }
    
    public static float getShakeX() {
        return currentShakeX;
    }
    
    public static float getShakeY() {
        return currentShakeY;
    }
    
    public static float getShakeZ() {
        return currentShakeZ;
    }
    
    public static float getTotalShakeIntensity() {
        // Length of the combined offset vector from the last update.
        return (float) Math.sqrt(currentShakeX * currentShakeX + currentShakeY * currentShakeY + currentShakeZ * currentShakeZ);
    }
    
    public static boolean hasActiveShakes() {
        // Uses the offsets from the last update, so newly added shakes report false until the next
        // update run.
        return !activeShakes.isEmpty() && getTotalShakeIntensity() > 0.01f;
    }
    
    public static void clearAllShakes() {
        activeShakes.clear();
        currentShakeX = currentShakeY = currentShakeZ = 0;
    }
    
    public static void setShakeEnabled(boolean enabled) {
        shakeEnabled = enabled;
        // Disabling also empties the queue, so re-enabling does not resume old shakes.
        if (!enabled) {
            clearAllShakes();
        }
    }
    
    public static boolean isShakeEnabled() {
        return shakeEnabled;
    }
    
    public static void setGlobalShakeMultiplier(float multiplier) {
        // Clamped to 0..2; a value of 0 makes every new shake fall under the 0.01 threshold and be
        // dropped.
        globalShakeMultiplier = Math.max(0, Math.min(2.0f, multiplier));
    }
    
    public static float getGlobalShakeMultiplier() {
        return globalShakeMultiplier;
    }
    
    public static void setMaxShakeIntensity(float maxIntensity) {
        // Clamped to 0.1..10; this one value both caps each new effect's intensity and clamps each
        // axis of the summed offset.
        maxShakeIntensity = Math.max(0.1f, Math.min(10.0f, maxIntensity));
    }
    
    public static void setMaxShakeDistance(double distance) {
        // Clamped to 10..500 blocks.
        maxShakeDistance = Math.max(10.0, Math.min(500.0, distance));
    }
    
    /**
     * Get statistics about current shake system
     * @return Shake system statistics
     */
    public static String getShakeStatistics() {
        return String.format(
            "Camera Shake: %d active effects, Total intensity: %.2f, Settings: Enabled=%s, Global=%.1fx",
            activeShakes.size(),
            getTotalShakeIntensity(),
            shakeEnabled,
            globalShakeMultiplier
        );
    }
    
    // Convenience methods for common shake effects
    
    public static void explosionAt(Vec3 position, float power) {
        addShake(ShakeType.EXPLOSION, position, power);
    }
    
    public static void combatHit(Vec3 position) {
        addShake(ShakeType.COMBAT_HIT, position, 1.0f);
    }
    
    public static void buildingDestroyed(Vec3 position) {
        addShake(ShakeType.BUILDING_DESTROYED, position, 1.0f);
    }
    
    public static void lightningStrike(Vec3 position) {
        addShake(ShakeType.LIGHTNING, position, 1.0f);
    }
    
    public static void artilleryStrike(Vec3 position, float power) {
        addShake(ShakeType.ARTILLERY, position, power);
    }
    
    public static void spellCast(Vec3 position, float intensity) {
        addShake(ShakeType.SPELL_CAST, position, intensity);
    }
    
    /**
     * The source is fixed at the player's position when called.
     */
    public static void earthquake(float intensity) {
        if (MC.player != null) {
            addShake(ShakeType.EARTHQUAKE, MC.player.position(), intensity);
        }
    }
}
